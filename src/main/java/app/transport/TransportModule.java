/*
 * Binds NettyTransport to a single DefaultNettyTransport instance, so every injection shares one
 * event loop group.
 */
package app.transport;

import com.google.inject.AbstractModule;

public class TransportModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(NettyTransport.class).toInstance(new NettyTransport.DefaultNettyTransport());
    }
}
