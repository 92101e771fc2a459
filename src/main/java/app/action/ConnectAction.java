/*
 * Holds the settings for one connect step as final fields filled once by the constructor and read
 * back through getters. The broker list and extra attributes are Guava immutable collections, the
 * security provider and will may be null, and type() reports the CONNECT kind from Command.
 * Equality and hashing cover all nine fields, so two steps built from the same settings compare
 * equal and can serve as map keys or set members.
 */
package app.action;

import app.scenario.model.Broker;
import will.WillMessage;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public class ConnectAction extends Command {

    private final long keepAlive;
    private final @NotNull ImmutableList<Broker> brokers;
    private final long timeout;
    private final boolean cleanStart;
    private final long sessionExpiry;
    private final @Nullable String securityProvider;
    private final @NotNull ImmutableMap<String, String> extraAttributes;
    private final boolean autoReconnect;
    private final @Nullable WillMessage will;

    /**
     * Stores each argument as given, with no validation. brokers and extraAttributes must not be
     * null because equals dereferences them directly. The parameter order differs from the field
     * order: timeout comes before keepAlive.
     */
    public ConnectAction(
            final @NotNull ImmutableList<Broker> brokers,
            final long timeout,
            final long keepAlive,
            final boolean cleanStart,
            final long sessionExpiry,
            final @Nullable String securityProvider,
            final @NotNull ImmutableMap<String, String> extraAttributes,
            final boolean autoReconnect,
            final @Nullable WillMessage will) {
        this.brokers = brokers;
        this.timeout = timeout;
        this.keepAlive = keepAlive;
        this.cleanStart = cleanStart;
        this.sessionExpiry = sessionExpiry;
        this.securityProvider = securityProvider;
        this.extraAttributes = extraAttributes;
        this.autoReconnect = autoReconnect;
        this.will = will;
    }

    @Override
    public @NotNull Command.CommandType type() {
        return Command.CommandType.CONNECT;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getKeepAlive() {
        return keepAlive;
    }

    public @NotNull ImmutableList<Broker> getBrokers() {
        return brokers;
    }

    public boolean isCleanStart() {
        return cleanStart;
    }

    public long getSessionExpiry() {
        return sessionExpiry;
    }

    public @Nullable String getSecurityProvider() {
        return securityProvider;
    }

    public @NotNull ImmutableMap<String, String> getExtraAttributes() {
        return extraAttributes;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public @Nullable WillMessage getWill() {
        return will;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // ConnectAction, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        final ConnectAction other = (ConnectAction) o;
        // Broker order matters because list equality is positional, while the attribute map
        // compares entries regardless of order. The nullable securityProvider and will go through
        // Objects.equals, so two nulls count as equal.
        return keepAlive == other.keepAlive &&
                timeout == other.timeout &&
                cleanStart == other.cleanStart &&
                sessionExpiry == other.sessionExpiry &&
                autoReconnect == other.autoReconnect &&
                brokers.equals(other.brokers) &&
                Objects.equals(securityProvider, other.securityProvider) &&
                extraAttributes.equals(other.extraAttributes) &&
                Objects.equals(will, other.will);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keepAlive, brokers, timeout, cleanStart, sessionExpiry, securityProvider, extraAttributes, autoReconnect, will);
    }
}
