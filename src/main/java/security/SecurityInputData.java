/*
 * Carries the values a security provider receives as one immutable holder: the constructor stores
 * the client id, attribute map and dependency file, and the getters hand back those same
 * references.
 */
package security;

import com.hivemq.swarm.extension.sdk.security.SecurityProviderInput;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Input handed to a security provider. It holds the client id, the additional attributes and the scenario
 * dependencies.
 */
public class SecurityInputData implements SecurityProviderInput {

    private final @NotNull String clientId;
    private final @NotNull Map<String, String> additionalAttributes;
    private final @NotNull File scenarioDependencies;

    /**
     * Each argument is kept by reference without a copy, so changes the caller later makes to the
     * map are visible through getAdditionalAttributes.
     */
    public SecurityInputData(
            final @NotNull String clientId,
            final @NotNull Map<String, String> additionalAttributes,
            final @NotNull File scenarioDependencies) {

        this.clientId = clientId;
        this.additionalAttributes = additionalAttributes;
        this.scenarioDependencies = scenarioDependencies;
    }

    public @NotNull String getClientId() {
        return clientId;
    }

    public @NotNull Map<String, String> getAdditionalAttributes() {
        return additionalAttributes;
    }

    public @NotNull File getScenarioDependencies() {
        return scenarioDependencies;
    }
}
