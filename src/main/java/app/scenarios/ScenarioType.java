package app.scenarios;

import org.jetbrains.annotations.NotNull;

public enum ScenarioType {
    /**
     * A scenario of type VM.
     */
    VM,

    /**
     * A scenario of type XML.
     */
    XML;

    @NotNull
    public static final String XML_NAME = "XML";

    @NotNull
    public static final String VM_NAME = "VM";

    /**
     * Gets the name of the given type.
     *
     * @param type the type.
     *
     * @return the name of the given type.
     */
    @NotNull
    public static String nameOf(final @NotNull ScenarioType type) {
        return type == XML ? XML_NAME : VM_NAME;
    }

    /**
     * Parses a type from a given string.
     */
    public static @NotNull ScenarioType parse(final @NotNull String string) {
        if (XML_NAME.equalsIgnoreCase(string)) {
            return XML;
        }
        if (VM_NAME.equalsIgnoreCase(string)) {
            return VM;
        }

        throw new IllegalArgumentException("Can not parse scenarioType '" + string + "'.");
    }
}
