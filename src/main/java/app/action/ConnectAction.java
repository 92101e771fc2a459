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

    private final long sessionExpiry;
    private final @NotNull ImmutableList<Broker> steps;
    private final long keepAlive;
    private final boolean cleanStart;
    private final long receiveMaximum;
    private final @Nullable String userName;
    private final @NotNull ImmutableMap<String, String> userProperties;
    private final boolean requestResponse;
    private final @Nullable WillMessage authContext;

    public ConnectAction(
            final @NotNull ImmutableList<Broker> steps,
            final long keepAlive,
            final long sessionExpiry,
            final boolean cleanStart,
            final long receiveMaximum,
            final @Nullable String userName,
            final @NotNull ImmutableMap<String, String> userProperties,
            final boolean requestResponse,
            final @Nullable WillMessage authContext) {
        this.steps = steps;
        this.keepAlive = keepAlive;
        this.sessionExpiry = sessionExpiry;
        this.cleanStart = cleanStart;
        this.receiveMaximum = receiveMaximum;
        this.userName = userName;
        this.userProperties = userProperties;
        this.requestResponse = requestResponse;
        this.authContext = authContext;
    }

    @Override
    public @NotNull Command.CommandType type() {
        return Command.CommandType.CONNECT;
    }

    public long getKeepAlive() {
        return keepAlive;
    }

    public long getSessionExpiry() {
        return sessionExpiry;
    }

    public @NotNull ImmutableList<Broker> getSteps() {
        return steps;
    }

    public boolean isCleanStart() {
        return cleanStart;
    }

    public long getReceiveMaximum() {
        return receiveMaximum;
    }

    public @Nullable String getUserName() {
        return userName;
    }

    public @NotNull ImmutableMap<String, String> getUserProperties() {
        return userProperties;
    }

    public boolean isRequestResponse() {
        return requestResponse;
    }

    public @Nullable WillMessage getAuthContext() {
        return authContext;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ConnectAction other = (ConnectAction) o;
        return sessionExpiry == other.sessionExpiry &&
                keepAlive == other.keepAlive &&
                cleanStart == other.cleanStart &&
                receiveMaximum == other.receiveMaximum &&
                requestResponse == other.requestResponse &&
                steps.equals(other.steps) &&
                Objects.equals(userName, other.userName) &&
                userProperties.equals(other.userProperties) &&
                Objects.equals(authContext, other.authContext);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionExpiry, steps, keepAlive, cleanStart, receiveMaximum, userName, userProperties, requestResponse, authContext);
    }
}
