package extension;

import com.google.inject.AbstractModule;
import com.hivemq.swarm.extension.sdk.ExtensionRegistry;

import org.jetbrains.annotations.NotNull;

public class ExtensionModule extends AbstractModule
{
    private final @NotNull ExtensionRegistryImpl registry;

    public ExtensionModule(final @NotNull ExtensionRegistryImpl registry)
    {
        this.registry = registry;
    }

    @Override
    protected void configure()
    {
        bind(ExtensionRegistry.class).toInstance(registry);
    }
}
