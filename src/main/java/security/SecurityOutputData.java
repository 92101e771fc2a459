/*
 * Gathers a security provider's answer through chained setters that each assign one field and
 * return this; the interface methods at the end delegate to those setters. Credentials, key and
 * trust manager factories, cipher suites, protocols, handshake timeout and hostname verifier stay
 * null or unset until assigned. The getters return the stored references unchanged.
 */
package security;

import com.hivemq.swarm.extension.sdk.security.SecurityProviderOutput;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SecurityOutputData implements SecurityProviderOutput {

    /**
     * Sentinel kept in handshakeTimeout until setHandshakeTimeout runs; it is compared in
     * nanoseconds because that is the unit the field holds.
     */
    public final static long NO_TIMEOUT = -1;

    private @Nullable String userName;
    /**
     * Raw password bytes; null means a user name was supplied without a password.
     */
    private byte @Nullable [] password;

    private @Nullable KeyManagerFactory keyManagerFactory;
    private @Nullable TrustManagerFactory trustManagerFactory;

    private @Nullable Collection<String> cipherSuites;
    private @Nullable Collection<String> protocols;
    /**
     * Always held in nanoseconds, so callers reading getHandshakeTimeout must treat it as
     * nanoseconds whatever unit was passed in.
     */
    private long handshakeTimeout = NO_TIMEOUT;

    private @Nullable HostnameVerifier hostnameVerifier;

    /**
     * The array reference is stored as is, so later writes to the caller's array change the
     * password this object reports.
     */
    public @NotNull
    SecurityOutputData setUserNamePassword(final @NotNull String userName, final byte @Nullable [] password) {
        this.userName = userName;
        this.password = password;
        return this;
    }

    public @NotNull
    SecurityOutputData setKeyManagerFactory(final @Nullable KeyManagerFactory keyManagerFactory) {
        this.keyManagerFactory = keyManagerFactory;
        return this;
    }

    public @NotNull
    SecurityOutputData setTrustManagerFactory(final @Nullable TrustManagerFactory trustManagerFactory) {
        this.trustManagerFactory = trustManagerFactory;
        return this;
    }

    public @NotNull
    SecurityOutputData setCipherSuites(final @Nullable Collection<String> cipherSuites) {
        this.cipherSuites = cipherSuites;
        return this;
    }

    public @NotNull
    SecurityOutputData setProtocols(final @Nullable Collection<String> protocols) {
        this.protocols = protocols;
        return this;
    }

    public @NotNull
    SecurityOutputData setHandshakeTimeout(final long timeout, final @NotNull TimeUnit timeoutUnit) {
        // For example, 5 with TimeUnit.SECONDS becomes 5000000000; TimeUnit.convert saturates at
        // Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing. Only -1 given in nanoseconds
        // equals NO_TIMEOUT, because -1 seconds becomes -1000000000.
        this.handshakeTimeout = TimeUnit.NANOSECONDS.convert(timeout, timeoutUnit);
        return this;
    }

    public @NotNull
    SecurityOutputData setHostnameVerifier(final @Nullable HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        return this;
    }

    public @Nullable String getUserName() {
        return userName;
    }

    public byte @Nullable [] getPassword() {
        return password;
    }

    public @Nullable KeyManagerFactory getKeyManagerFactory() {
        return keyManagerFactory;
    }

    public @Nullable TrustManagerFactory getTrustManagerFactory() {
        return trustManagerFactory;
    }

    public @Nullable Collection<String> getCipherSuites() {
        return cipherSuites;
    }

    public @Nullable Collection<String> getProtocols() {
        return protocols;
    }

    public long getHandshakeTimeout() {
        return handshakeTimeout;
    }

    public @Nullable HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * Each interface method below delegates to the matching setter and returns this object typed
     * as the interface, so both call styles update the same fields.
     */
    @Override
    public @NotNull SecurityProviderOutput hostnameVerifier(final @Nullable HostnameVerifier verifier) {
        return setHostnameVerifier(verifier);
    }

    @Override
    public @NotNull SecurityProviderOutput handshakeTimeout(final long timeout, final @NotNull TimeUnit timeoutUnit) {
        return setHandshakeTimeout(timeout, timeoutUnit);
    }

    /**
     * The interface passes a raw Collection, which is handed to the typed setter through an
     * unchecked conversion, so element types are not checked here.
     */
    @Override
    public @NotNull SecurityProviderOutput protocols(final @Nullable Collection protocols) {
        return setProtocols(protocols);
    }

    @Override
    public @NotNull SecurityProviderOutput cipherSuites(final @Nullable Collection cipherSuites) {
        return setCipherSuites(cipherSuites);
    }

    @Override
    public @NotNull SecurityProviderOutput trustManagerFactory(final @Nullable TrustManagerFactory trustManagerFactory) {
        return setTrustManagerFactory(trustManagerFactory);
    }

    @Override
    public @NotNull SecurityProviderOutput keyManagerFactory(final @Nullable KeyManagerFactory keyManagerFactory) {
        return setKeyManagerFactory(keyManagerFactory);
    }

    /**
     * Same as setUserNamePassword, including keeping the caller's password array rather than a
     * copy.
     */
    @Override
    public @NotNull SecurityProviderOutput userNamePassword(
            final @NotNull String userName,
            final byte @Nullable [] password) {

        return setUserNamePassword(userName, password);
    }
}
