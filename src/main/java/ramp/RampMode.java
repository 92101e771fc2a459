package ramp;

public enum RampMode {
    NONE,
    LINEAR;

    /**
     * @return the possible values of the enum
     */
    public static RampMode[] allValues() {
        final RampMode[] values = RampMode.values();
        return values.clone();
    }

    /**
     * @return the given value from the enum
     */
    public static RampMode fromName(final String mode) {
        return Enum.valueOf(RampMode.class, mode);
    }

}
