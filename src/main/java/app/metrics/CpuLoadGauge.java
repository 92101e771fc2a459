package app.metrics;

import app.metrics.CpuLoadMonitor.CpuTicks;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * A gauge for the busy CPU percentage.
 */
public class CpuLoadGauge extends CachedCpuGauge {

    /**
     * Creates a new cached gauge.
     *
     * @param timeout the timeout
     * @param unit    the unit of {@code timeout}
     */
    CpuLoadGauge(final long timeout, final @NotNull TimeUnit unit, final @NotNull CpuTicks ticks, @NotNull final String metricName) {
        super(timeout, unit, ticks, metricName);
    }

    public @NotNull Long readBusyPercent(final @NotNull CpuTicks ticks) {
        return ticks.getBusyPercent();
    }

    @Override
    public @NotNull Object readValue(final @NotNull CpuTicks ticks) {
        return readBusyPercent(ticks);
    }

}
