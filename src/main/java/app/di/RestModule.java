package app.di;

import rest.RestConfig;

import com.google.inject.AbstractModule;

import org.jetbrains.annotations.NotNull;

import rest.JettyRestService;

public class RestModule extends AbstractModule {

    private final @NotNull RestConfig restConfig;
    private final @NotNull JettyRestService restService;

    public RestModule(
            final @NotNull RestConfig restConfig,
            final @NotNull JettyRestService restService
    ) {
        this.restConfig = restConfig;
        this.restService = restService;
    }

    @Override
    protected void configure() {
        super.configure();
        bind(RestConfig.class).toInstance(restConfig);
        bind(JettyRestService.class).toInstance(restService);
    }

}
