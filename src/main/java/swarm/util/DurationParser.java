/*
 * Converts between text and nanosecond counts. parseDuration turns a number with a unit suffix
 * into nanoseconds, and parseRateInterval reuses it to split a period evenly over a message count.
 * isDuration checks a token against the same suffixes without converting it. formatNanos goes the
 * other way, and latencyNanos measures elapsed time from an epoch-millisecond timestamp carried in
 * an MQTT user property.
 */
package swarm.util;

import com.hivemq.client.mqtt.mqtt5.datatypes.Mqtt5UserProperty;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parses strings containing durations and rates. String can have suffixes for units.
 * <p>
 * Durations can have the following units and suffixes: Milliseconds: ms Seconds: s Minutes: m Hours: h Days: d
 * <p>
 * Rate strings have the following format (whitespaces are ignored): 1 / 2s
 * <p>
 * That is [non-negative integer] / [duration]
 */
public class DurationParser {
    public static final long NO_RATE = -1;
    public static final long NO_DURATION = -1;

    /**
     * Returns the gap between messages in nanoseconds, for example "1 / 2s" gives 2_000_000_000 /
     * 1 and "4/1s" gives 250_000_000. The division is integer division, a count of zero throws
     * ArithmeticException, and input without "/" throws ArrayIndexOutOfBoundsException.
     */
    public static long parseRateInterval(final @Nullable String input) {
        if (input == null) {
            return NO_RATE;
        }

        final String[] parsed = input.split("/");

        final int messageCount = Integer.parseInt(parsed[0].trim());
        final long periodNs = parseDuration(parsed[1].trim());

        return periodNs / messageCount;
    }

    public static long parseDuration(final @Nullable String input) {
        if (input == null) {
            return NO_DURATION;
        }

        final String text = input.trim();

        long result;
        long millis;
        long seconds;
        long minutes;
        long hours;
        long days;

        // "ms" must be tested before "s", because "5ms" also ends with "s" and would leave "5m"
        // for Long.parseLong, which throws NumberFormatException.
        if (text.endsWith("ms")) {
            // Only the whole string is trimmed, so "5 ms" leaves "5 " here and parsing fails. A
            // leading minus sign is accepted.
            final String value = text.substring(0, text.length() - 2);
            millis = Long.parseLong(value);

            // TimeUnit.convert saturates at Long.MAX_VALUE instead of overflowing, which can
            // happen for large day counts.
            result = TimeUnit.NANOSECONDS.convert(millis, TimeUnit.MILLISECONDS);
        } else if (text.endsWith("s")) {
            final String value = text.substring(0, text.length() - 1);
            seconds = Long.parseLong(value);

            result = TimeUnit.NANOSECONDS.convert(seconds, TimeUnit.SECONDS);
        } else if (text.endsWith("m")) {
            final String value = text.substring(0, text.length() - 1);
            minutes = Long.parseLong(value);

            result = TimeUnit.NANOSECONDS.convert(minutes, TimeUnit.MINUTES);
        } else if (text.endsWith("h")) {
            final String value = text.substring(0, text.length() - 1);
            hours = Long.parseLong(value);

            result = TimeUnit.NANOSECONDS.convert(hours, TimeUnit.HOURS);
        } else if (text.endsWith("d")) {
            final String value = text.substring(0, text.length() - 1);
            days = Long.parseLong(value);

            result = TimeUnit.NANOSECONDS.convert(days, TimeUnit.DAYS);
        } else {
            throw new IllegalArgumentException();
        }

        return result;
    }

    /**
     * Demands digits directly followed by the suffix with no sign or spaces, so it is stricter
     * than parseDuration, which trims and accepts negatives.
     */
    public static boolean isDuration(final @NotNull String unit) {
        return unit.matches("\\d+ms") ||
                unit.matches("\\d+s") ||
                unit.matches("\\d+m") ||
                unit.matches("\\d+h") ||
                unit.matches("\\d+d");
    }

    /**
     * Picks the largest unit whose threshold the value stays under and rounds, so 1_500_000 gives
     * "2ms". Rounding can reach the next unit's size: 999_600 gives "1000us". Negative values fall
     * into the "ns" case, and NaN or anything from 1e21 upward gives "-".
     */
    public static @NotNull String formatNanos(final double timeNs) {

        if (timeNs < 1000) {
            return Math.round(timeNs) + "ns";
        }

        if (timeNs < 1000000) {
            return Math.round(timeNs / 1000.0) + "us";
        }

        if (timeNs < 1000000000) {
            return Math.round(timeNs / 1000000.0) + "ms";
        }

        if (timeNs < 60000000000D) {
            return Math.round(timeNs / 1000000000.0) + "s";
        }

        if (timeNs < 3600000000000D) {
            return Math.round(timeNs / 60000000000.0) + "m";
        }

        if (timeNs < 86400000000000D) {
            return Math.round(timeNs / 3600000000000.0) + "h";
        }

        if (timeNs < 1000000000000000000000D) {
            return Math.round(timeNs / 86400000000000.0) + "d";
        }

        return "-";
    }

    public static long latencyNanos(final @NotNull Mqtt5UserProperty property) {
        // The property value must be epoch milliseconds, so the result only has millisecond
        // resolution. A non-numeric value throws NumberFormatException.
        return Duration.ofMillis(System.currentTimeMillis() - Long.parseLong(property.getValue().toString())).toNanos();
    }
}
