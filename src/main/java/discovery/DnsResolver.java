package discovery;

import com.google.common.base.Suppliers;

import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.resolver.dns.DnsNameResolver;
import io.netty.resolver.dns.DnsNameResolverBuilder;
import io.netty.util.concurrent.Future;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DnsResolver {

    @NotNull
    private static final Logger logger = LoggerFactory.getLogger(DnsResolver.class);

    @NotNull
    private final Supplier<NioEventLoopGroup> eventLoopGroup = Suppliers.memoize(NioEventLoopGroup::new);

    @NotNull
    public List<String> resolveAddresses(@Nullable final String dnsAddress, final int timeout) {

        if (dnsAddress == null) {
            return List.of();
        }

        try (DnsNameResolver resolver = new DnsNameResolverBuilder(eventLoopGroup.get().next())
                .channelType(NioDatagramChannel.class).build()) {

            final Future<List<InetAddress>> future = resolver.resolveAll(dnsAddress);
            final List<InetAddress> addresses = future.get(timeout, TimeUnit.SECONDS);
            return addresses.stream().map(InetAddress::getHostAddress).collect(Collectors.toList());
        } catch (final InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.debug("Failed to receive addresses", e);
        } catch (final TimeoutException e) {
            logger.debug("Could not resolve addresses in time", e);
        }

        return List.of();
    }

    public void shutdown() {
        eventLoopGroup.get().shutdownGracefully();
    }


}
