package app.metrics;

import app.metrics.CpuLoadMonitor.CpuTicks;

import com.codahale.metrics.CachedGauge;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A gauge for CPU measures. The implementation is based on
 * CachedGauge. The values are read from CPU ticks which the
 * CpuLoadMonitor refreshes periodically.
 */
public abstract class CachedCpuGauge<T> extends CachedGauge<T> {

    private static final Logger logger = LoggerFactory.getLogger(CachedCpuGauge.class);

    private final @NotNull CpuTicks ticks;
    private final @NotNull String metricName;

    /**
     * Creates a new cached gauge.
     *
     * @param timeout the timeout
     * @param unit    the unit of {@code timeout}
     */
    CachedCpuGauge(final long timeout, final @NotNull TimeUnit unit,
                   final @NotNull CpuTicks ticks, final @NotNull String metricName) {
        super(timeout, unit);
        this.ticks = ticks;
        this.metricName = metricName;
        this.readValue(ticks);
    }

    @Override
    protected @Nullable T loadValue() {
        try {
            return readValue(ticks);
        } catch (final Exception e) {
            if (logger.isTraceEnabled()) {
                logger.trace("not able to fetch CPU metric {}", metricName, e);
            }
            return null;
        }
    }

    public abstract @NotNull T readValue(@NotNull CpuTicks ticks);
}
