package license2;

import com.google.inject.AbstractModule;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class LicenseModule extends AbstractModule
{
    private final @NotNull File licenseDir;

    public LicenseModule(final @NotNull File licenseDir)
    {
        this.licenseDir = licenseDir;
    }

    @Override
    protected void configure()
    {
        bind(LicenseProvider.class).toInstance(new LicenseProvider(licenseDir));
    }
}
