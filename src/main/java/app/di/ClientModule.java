package app.di;

import rest.RestConfig;

import com.google.inject.AbstractModule;

import org.jetbrains.annotations.NotNull;

import rest.JettyRestService;

public class ClientModule extends AbstractModule {

    private final @NotNull RestConfig client;
    private final @NotNull JettyRestService store;

    public ClientModule(
            final @NotNull RestConfig client,
            final @NotNull JettyRestService store
    ) {
        this.client = client;
        this.store = store;
    }

    @Override
    protected void configure() {
        super.configure();
        bind(RestConfig.class).toInstance(client);
        bind(JettyRestService.class).toInstance(store);
    }

}
