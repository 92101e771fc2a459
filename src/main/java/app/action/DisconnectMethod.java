/*
 * Enumerates the disconnect methods, each paired with a lowercase hyphenated wire name;
 * fromWireName maps such a name back to its constant, while parse expects the Java constant name.
 */
package app.action;

import org.jetbrains.annotations.NotNull;

public enum DisconnectMethod {

    WITH_DISCONNECT_MESSAGE("with-disconnect-message"),
    CLOSE_TCP_SOCKET("close-tcp-socket"),
    SIMULATE_KEEPALIVE_TIME_OUT("simulate-keepalive-timeout");

    private final @NotNull String wireName;

    public static DisconnectMethod[] all() {
        return values().clone();
    }

    /**
     * Case-sensitive lookup by constant name, e.g. "CLOSE_TCP_SOCKET", not by wire name; an
     * unknown name throws IllegalArgumentException.
     */
    public static DisconnectMethod parse(String s) {
        return Enum.valueOf(DisconnectMethod.class, s);
    }

    DisconnectMethod(final @NotNull String wireName) {
        this.wireName = wireName;
    }

    /**
     * Linear scan ignoring case, so "Close-TCP-Socket" yields CLOSE_TCP_SOCKET; a null or
     * unmatched name falls through to the exception.
     */
    public static @NotNull DisconnectMethod fromWireName(final @NotNull String wireName) {
        for (final DisconnectMethod disconnectMethod : DisconnectMethod.all()) {
            if (disconnectMethod.wireName.equalsIgnoreCase(wireName)) {
                return disconnectMethod;
            }
        }
        throw new IllegalArgumentException("Unknown disconnect method: '" + wireName +"'.");
    }
}
