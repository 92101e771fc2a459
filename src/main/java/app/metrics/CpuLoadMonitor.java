/*
 * Samples the system-wide and per-processor CPU tick counters from OSHI's hardware layer and turns
 * the change between successive samples into percentages per tick type. The constructor takes a
 * baseline, runs one update at once, then schedules updateTicks on the given executor, so each
 * CpuTicks is mutated from that executor's thread while callers read it through the getters. Every
 * reading covers only the interval since the previous sample.
 */
package app.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import oshi.hardware.CentralProcessor;
import oshi.hardware.HardwareAbstractionLayer;

/**
 * The CPU load monitor contains the actual CPU load for the system
 * as well as for every available processor. The monitor schedules a
 * refresh of the metrics data periodically.
 */
public class CpuLoadMonitor {


    private final @NotNull HardwareAbstractionLayer hardware;
    /**
     * Keyed by the processor's index in the array returned by getProcessorCpuLoadTicks; entries
     * are added the first time an index appears and are never removed.
     */
    private final Map<Integer, CpuTicks> processorTicks = new ConcurrentHashMap<>();
    /**
     * Created once with the ticks read in the constructor, so its first update measures only the
     * brief gap before updateTicks runs.
     */
    private final @NotNull CpuTicks systemTicks;

    /**
     * @param hardware         the hardware information component
     * @param executorService  the scheduled executor service used to
     *                         periodically update the metrics data.
     */
    CpuLoadMonitor(final @NotNull HardwareAbstractionLayer hardware,
                   final @NotNull ScheduledExecutorService executorService) {
        this.hardware = hardware;
        this.systemTicks = new CpuTicks(hardware.getProcessor().getSystemCpuLoadTicks());
        updateTicks();
        // First refresh after 100 ms, then every 1000 ms, so the percents describe roughly the
        // last second of CPU time.
        executorService.scheduleAtFixedRate(this::updateTicks, 100, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * A newly seen processor gets its first sample as baseline only, so its percents stay 0 until
     * the next scheduled run.
     */
    private void updateTicks() {
        systemTicks.update(hardware.getProcessor().getSystemCpuLoadTicks());

        final long[][] tickData = hardware.getProcessor().getProcessorCpuLoadTicks();
        CpuTicks ticks;

        for (int i = 0; i < tickData.length; i++) {
            ticks = processorTicks.get(i);
            if (ticks == null) {
                ticks = new CpuTicks(tickData[i]);
                processorTicks.put(i, ticks);
            } else {
                ticks.update(tickData[i]);
            }
        }
    }

    @NotNull CpuTicks getSystemTicks() {
        return systemTicks;
    }

    /**
     * Returns the live map, whose values keep changing as updates run.
     */
    public @NotNull Map<Integer, CpuTicks> getProcessorTicks() {
        return processorTicks;
    }

    /**
     * CpuTicks, a clean and simple data object, is wrapping the individual
     * CPU ticks in percent.
     */
    public static class CpuTicks {

        /**
         * Replaced by each update so the next delta is measured from the latest sample.
         */
        private long @NotNull [] previousTicks;

        private long userPercent = 0;
        private long nicePercent = 0;
        private long systemPercent = 0;
        private long idlePercent = 0;
        private long iowaitPercent = 0;
        private long irqPercent = 0;
        private long softirqPercent = 0;
        private long stealPercent = 0;
        private long busyPercent = 0;

        /**
         * @param previousTicks the ticks known at the time of initialization
         */
        CpuTicks(final long @NotNull [] previousTicks) {
            this.previousTicks = previousTicks;
        }

        /**
         * @param ticks the actual ticks
         */
        void update(final long @NotNull [] ticks) {
            // Each delta is the number of ticks spent in that state since the previous sample,
            // read by OSHI's tick-type index.
            final long user = ticks[CentralProcessor.TickType.USER.getIndex()]
                    - previousTicks[CentralProcessor.TickType.USER.getIndex()];
            final long nice = ticks[CentralProcessor.TickType.NICE.getIndex()]
                    - previousTicks[CentralProcessor.TickType.NICE.getIndex()];
            final long system = ticks[CentralProcessor.TickType.SYSTEM.getIndex()]
                    - previousTicks[CentralProcessor.TickType.SYSTEM.getIndex()];
            final long idle = ticks[CentralProcessor.TickType.IDLE.getIndex()]
                    - previousTicks[CentralProcessor.TickType.IDLE.getIndex()];
            final long iowait = ticks[CentralProcessor.TickType.IOWAIT.getIndex()]
                    - previousTicks[CentralProcessor.TickType.IOWAIT.getIndex()];
            final long irq = ticks[CentralProcessor.TickType.IRQ.getIndex()]
                    - previousTicks[CentralProcessor.TickType.IRQ.getIndex()];
            final long softirq = ticks[CentralProcessor.TickType.SOFTIRQ.getIndex()]
                    - previousTicks[CentralProcessor.TickType.SOFTIRQ.getIndex()];
            final long steal = ticks[CentralProcessor.TickType.STEAL.getIndex()]
                    - previousTicks[CentralProcessor.TickType.STEAL.getIndex()];

            // Busy counts every state but idle, so busyPercent and idlePercent together cover the
            // whole interval apart from rounding.
            final long busy = user + nice + system + iowait + irq + softirq + steal;
            final long totalCpu = busy + idle;

            // Example: deltas user 30, system 10, iowait 5, idle 55, others 0 give busy 45, total
            // 100, so user 30, system 10, busy 45. Each value is rounded on its own, so the parts
            // need not add up to exactly 100. If no ticks elapsed, totalCpu is 0, the double
            // division yields NaN and Math.round returns 0, so every percent reads 0.
            userPercent = Math.round(100.0 * user / totalCpu);
            nicePercent = Math.round(100.0 * nice / totalCpu);
            systemPercent = Math.round(100.0 * system / totalCpu);
            idlePercent = Math.round(100.0 * idle / totalCpu);
            iowaitPercent = Math.round(100.0 * iowait / totalCpu);
            irqPercent = Math.round(100.0 * irq / totalCpu);
            softirqPercent = Math.round(100.0 * softirq / totalCpu);
            stealPercent = Math.round(100.0 * steal / totalCpu);
            busyPercent = Math.round(100.0 * busy / totalCpu);
            // Stores the caller's array itself rather than a copy.
            previousTicks = ticks;
        }

        public long getUserPercent() {
            return userPercent;
        }

        public long getNicePercent() {
            return nicePercent;
        }

        public long getSystemPercent() {
            return systemPercent;
        }

        public long getIdlePercent() {
            return idlePercent;
        }

        public long getIowaitPercent() {
            return iowaitPercent;
        }

        public long getIrqPercent() {
            return irqPercent;
        }

        public long getSoftirqPercent() {
            return softirqPercent;
        }

        public long getStealPercent() {
            return stealPercent;
        }

        long getBusyPercent() {
            return busyPercent;
        }
    }
}
