/*
 * Builds one shared Dropwizard registry for the agent and sends its contents to optional outputs.
 * The constructor registers JVM memory, garbage-collector and thread-state gauges. It also adds a
 * CPU-load gauge when the OS supports it, which is driven by a monitor on a private single-thread
 * scheduler. It then optionally starts a periodic InfluxDB push and, if the REST service has a
 * servlet context, serves the same registry for Prometheus scraping. Other code records into the
 * registry under the agent_* names declared here. resetAgentMetrics flushes the Influx reporter,
 * logs a summary and drops those agent metrics, and shutdown stops the reporter and the scheduler.
 */
package app.metrics;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Snapshot;
import com.codahale.metrics.jvm.CachedThreadStatesGaugeSet;
import com.codahale.metrics.jvm.GarbageCollectorMetricSet;
import com.codahale.metrics.jvm.MemoryUsageGaugeSet;
import com.codahale.metrics.jvm.ThreadDeadlockDetector;
import com.izettle.metrics.influxdb.InfluxDbHttpSender;
import com.izettle.metrics.influxdb.InfluxDbReporter;
import com.sun.jna.Platform;

import io.netty.util.concurrent.DefaultThreadFactory;
import io.prometheus.client.CollectorRegistry;
import io.prometheus.client.dropwizard.DropwizardExports;
import io.prometheus.client.exporter.MetricsServlet;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;

import rest.JettyRestService;
import swarm.util.DurationParser;

/**
 * Only one instance should build per registry, because calling registerAll again with the same JVM
 * gauge sets would throw IllegalArgumentException on the duplicate names.
 */
@Singleton
public class AgentMetrics {
    @NotNull private final MetricRegistry registry;
    /**
     * Stays null when there is no Influx config, when host or database is missing, or when setup
     * throws before the assignment, so every use checks it first.
     */
    @Nullable private InfluxDbReporter reporter;

    public static final Duration DEFAULT_INTERVAL = Duration.ofSeconds(10);
    @NotNull private static final Logger LOG = LoggerFactory.getLogger(AgentMetrics.class);
    /**
     * Every name below starts with "agent", which is the prefix resetAgentMetrics matches when it
     * removes metrics.
     */
    public static final String SUBSCRIBE_OUTGOING_COUNT = "agent_subscribe_outgoing_count";
    public static final String UNSUBSCRIBE_OUTGOING_COUNT = "agent_unsubscribe_outgoing_count";
    public static final String PUBLISH_OUTGOING_COUNT = "agent_publish_outgoing_count";
    public static final String PUBLISH_INCOMING_COUNT = "agent_publish_incoming_count";
    public static final String PUBLISH_ERROR_COUNT = "agent_publish_error_count";
    public static final String CONNECT_FAILED_COUNT = "agent_connect_failed_count";
    public static final String CONNECT_SUCCESSFUL_COUNT = "agent_connect_successful_count";
    public static final String CONNECTION_COUNT = "agent_connection_count";
    public static final String PUBLISH_SUCCESSFUL_COUNT = "agent_publish_successful_count";
    public static final String SUBSCRIBE_SUCCESSFUL_COUNT = "agent_subscribe_successful_count";
    public static final String SUBSCRIBE_FAILED_COUNT = "agent_subscribe_failed_count";
    public static final String UNSUBSCRIBE_SUCCESSFUL_COUNT = "agent_unsubscribe_successful_count";
    public static final String UNSUBSCRIBE_FAILED_COUNT = "agent_unsubscribe_failed_count";
    public static final String END_TO_END_LATENCY_HISTOGRAM = "agent_end_to_end_latency_histogram";
    @NotNull public static final String CONNECT_OUTGOING_METER = "agent_connect_outgoing_meter";
    @NotNull public static final String CONNECT_SUCCESSFUL_METER = "agent_connect_successful_meter";
    @NotNull public static final String CONNECT_FAILED_METER = "agent_connect_failed_meter";
    @NotNull public static final String SUBSCRIBE_OUTGOING_METER = "agent_subscribe_outgoing_meter";
    @NotNull public static final String SUBSCRIBE_SUCCESSFUL_METER = "agent_subscribe_successful_meter";
    @NotNull public static final String SUBSCRIBE_FAILED_METER = "agent_subscribe_failed_meter";
    @NotNull public static final String UNSUBSCRIBE_OUTGOING_METER = "agent_unsubscribe_outgoing_meter";
    @NotNull public static final String UNSUBSCRIBE_SUCCESSFUL_METER = "agent_unsubscribe_successful_meter";
    @NotNull public static final String UNSUBSCRIBE_FAILED_METER = "agent_unsubscribe_failed_meter";
    @NotNull public static final String PUBLISH_QOS_0_OUTGOING_METER = "agent_publish_qos_0_outgoing_meter";
    @NotNull public static final String PUBLISH_QOS_0_SUCCESSFUL_METER = "agent_publish_qos_0_successful_meter";
    @NotNull public static final String PUBLISH_QOS_0_FAILED_METER = "agent_publish_qos_0_failed_meter";
    @NotNull public static final String PUBLISH_QOS_0_OUTGOING_PAYLOAD_METER = "agent_publish_qos_0_outgoing_payload_meter";
    @NotNull public static final String PUBLISH_QOS_1_OUTGOING_METER = "agent_publish_qos_1_outgoing_meter";
    @NotNull public static final String PUBLISH_QOS_1_SUCCESSFUL_METER = "agent_publish_qos_1_successful_meter";
    @NotNull public static final String PUBLISH_QOS_1_FAILED_METER = "agent_publish_qos_1_failed_meter";
    @NotNull public static final String PUBLISH_QOS_1_OUTGOING_PAYLOAD_METER = "agent_publish_qos_1_outgoing_payload_meter";
    @NotNull public static final String PUBLISH_QOS_2_OUTGOING_METER = "agent_publish_qos_2_outgoing_meter";
    @NotNull public static final String PUBLISH_QOS_2_SUCCESSFUL_METER = "agent_publish_qos_2_successful_meter";
    @NotNull public static final String PUBLISH_QOS_2_FAILED_METER = "agent_publish_qos_2_failed_meter";
    @NotNull public static final String PUBLISH_QOS_2_OUTGOING_PAYLOAD_METER = "agent_publish_qos_2_outgoing_payload_meter";
    @NotNull public static final String PUBLISH_TOTAL_OUTGOING_METER = "agent_publish_total_outgoing_meter";
    @NotNull public static final String PUBLISH_TOTAL_SUCCESSFUL_METER = "agent_publish_total_successful_meter";
    @NotNull public static final String PUBLISH_TOTAL_FAILED_METER = "agent_publish_total_failed_meter";
    @NotNull public static final String PUBLISH_TOTAL_OUTGOING_PAYLOAD_METER = "agent_publish_total_outgoing_payload_meter";
    @NotNull public static final String PUBLISH_QOS_0_INCOMING_METER = "agent_publish_qos_0_incoming_meter";
    @NotNull public static final String PUBLISH_QOS_0_INCOMING_PAYLOAD_METER = "agent_publish_qos_0_incoming_payload_meter";
    @NotNull public static final String PUBLISH_QOS_1_INCOMING_METER = "agent_publish_qos_1_incoming_meter";
    @NotNull public static final String PUBLISH_QOS_1_INCOMING_PAYLOAD_METER = "agent_publish_qos_1_incoming_payload_meter";
    @NotNull public static final String PUBLISH_QOS_2_INCOMING_METER = "agent_publish_qos_2_incoming_meter";
    @NotNull public static final String PUBLISH_QOS_2_INCOMING_PAYLOAD_METER = "agent_publish_qos_2_incoming_payload_meter";
    @NotNull public static final String PUBLISH_TOTAL_INCOMING_METER = "agent_publish_total_incoming_meter";
    @NotNull public static final String PUBLISH_TOTAL_INCOMING_PAYLOAD_METER = "agent_publish_total_incoming_payload_meter";
    @NotNull public static final String DISCONNECT_OUTGOING_METER = "agent_disconnect_outgoing_meter";
    /**
     * Excluded from the reset because the gauge is registered only once, in the constructor, so
     * removing it would stop CPU reporting until a new instance is built.
     */
    public static final String CPU_TOTAL = "agent_cpu_total";
    /**
     * Read together with TimeUnit.SECONDS when the CPU gauge is created, so the gauge is polled
     * every 3 seconds.
     */
    public static final int CPU_POLL_PERIOD = 3; // in seconds
    public static final String METRICS_PATH = "/metrics";
    /**
     * The summary filters histograms on "agent_timer", which every name built from this prefix
     * satisfies.
     */
    public static final String TIMER_PREFIX = "agent_timer_";

    /**
     * Created in the constructor before the CPU monitor that needs it, and shut down in shutdown.
     */
    @NotNull private final ScheduledExecutorService executor;

    /**
     * Used when the Influx host URI has no explicit port: getPort returns -1 for a
     * scheme-and-host-only string, so 8086 is used, while an explicit port such as 9000 is kept.
     */
    private static final int DEFAULT_PORT = 8086;
    /**
     * Both timeouts are passed with TimeUnit.SECONDS, so the connect timeout and the read timeout
     * are each 30 seconds.
     */
    public static final int CONNECT_TIMEOUT = 30;
    public static final int READ_TIMEOUT = 30;

    @Inject
    public AgentMetrics(@NotNull MetricRegistry registry,
                        @NotNull JettyRestService restService,
                        @Nullable InfluxConfig config) {
        this.registry = registry;

        // The JVM gauge names don't start with "agent", so resetAgentMetrics leaves them
        // registered.
        registry.registerAll(new MemoryUsageGaugeSet(ManagementFactory.getMemoryMXBean(), ManagementFactory.getMemoryPoolMXBeans()));
        registry.registerAll(new GarbageCollectorMetricSet(ManagementFactory.getGarbageCollectorMXBeans()));

        final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        // Thread states are cached for 10 seconds, so a scrape or report within that window reuses
        // the last thread dump instead of taking a new one.
        registry.registerAll(new CachedThreadStatesGaugeSet(threadMXBean, new ThreadDeadlockDetector(threadMXBean), 10, TimeUnit.SECONDS));

        // Must exist before the CPU block below, which hands it to CpuLoadMonitor.
        executor = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(new DefaultThreadFactory("metrics"));

        // An unsupported OS raises UnsupportedOperationException somewhere in this block;
        // construction then carries on without a CPU gauge and only logs at debug level.
        try {
            SystemInfo systemInfo = new SystemInfo();
            HardwareAbstractionLayer hal = systemInfo.getHardware();
            CpuLoadMonitor cpuLoadMonitor = new CpuLoadMonitor(hal, executor);
            registry.register(CPU_TOTAL, new CpuLoadGauge(CPU_POLL_PERIOD, TimeUnit.SECONDS, cpuLoadMonitor.getSystemTicks(), CPU_TOTAL));
        }
        catch (UnsupportedOperationException e) {
            LOG.debug("Operating system {} is not supported for extended OS metrics", Platform.getOSType());
        }


        // influx sender is optional
        if (config != null) {
            // With a null config, reporter stays null and nothing is pushed.
            startInfluxReporter(registry, config);
        }


        ServletContextHandler contextHandler = restService.getContextHandler();

        // With no context handler, no scrape endpoint is added, but the registry is still filled
        // and can still go to Influx.
        if (contextHandler != null) {

            // A separate CollectorRegistry is used instead of the default one. DropwizardExports
            // reads the Dropwizard registry at scrape time, so metrics created after construction
            // still appear at the path.
            CollectorRegistry collectorRegistry = new CollectorRegistry();
            collectorRegistry.register(new DropwizardExports(registry));
            contextHandler.addServlet(new ServletHolder(new MetricsServlet(collectorRegistry)), METRICS_PATH);

            LOG.info("Reporting metrics on Http Endpoint: {}", METRICS_PATH);
        }

    }

    /**
     * Needs both host and database; if either is null, it logs at trace level and no reporter is
     * created. Any exception during setup is caught and logged, so a bad Influx config never stops
     * the constructor.
     */
    private void startInfluxReporter(@NotNull MetricRegistry registry, @NotNull InfluxConfig config) {
        String host = config.getHost();
        String database = config.getDatabase();

        if (host != null && database != null) {

            String authString = config.getAuthString();

            String prefix = config.getPrefix();

            try {

                // The host setting is parsed as a full URI, and only its scheme, host and port
                // reach the sender. URI.create throws IllegalArgumentException on a malformed
                // string, and that exception lands in the catch below.
                URI uri = URI.create(host);
                int port = uri.getPort() == -1 ? DEFAULT_PORT : uri.getPort();
                InfluxDbHttpSender sender = new InfluxDbHttpSender(//
                    uri.getScheme(),//
                    uri.getHost(),//
                    port, //
                    database, //
                    authString,//
                    TimeUnit.SECONDS,
                    CONNECT_TIMEOUT,
                    READ_TIMEOUT,
                    prefix);
                // The configured tags go onto the sender.
                sender.setTags(config.getTags());
                // Rates go out per second and durations in milliseconds. Every metric is included,
                // gauges are sent one by one rather than grouped, and metrics that haven't changed
                // are still sent each interval.
                reporter = InfluxDbReporter.forRegistry(registry).convertRatesTo(TimeUnit.SECONDS)
                                           .convertDurationsTo(TimeUnit.MILLISECONDS)
                                           .filter(MetricFilter.ALL)
                                           .groupGauges(false)
                                           .skipIdleMetrics(false)
                                           .build(sender);

                Duration duration = config.getInterval();
                if (reporter != null) {
                    // The interval is passed as nanoseconds so sub-second settings keep their
                    // precision; for example, 1500 ms becomes 1,500,000,000 ns.
                    reporter.start(duration.toNanos(), TimeUnit.NANOSECONDS);
                }
            }
            catch (Exception e) {
                LOG.error("Failed to initialize InfluxDB sender", e);
            }

        }
        else {
            LOG.trace("InfluxDB sender not configured, will not report metrics.");
        }
    }


    /**
     * Returns the same registry instance the gauges, reporter and servlet read, so metrics created
     * through it are exported.
     */
    @NotNull
    public MetricRegistry getRegistry() {
        return registry;
    }

    /**
     * Resets agent metrics by deleting everything prefixed with "agent". Force a report prior to the reset.
     */
    public void resetAgentMetrics() {
        // Steps run in this order: flush to Influx, log the final values, then remove the metrics.
        // Each later step would lose data if it ran before the earlier one.
        LOG.info("Resetting agent metrics.");

        if (reporter != null) {
            for (int i = 0; i < 3; i++) {
                // Each report() call sends the current values synchronously on the caller's
                // thread, independent of the scheduled interval.
                reporter.report();
            }
        }

        logMetricsSummary();

        // Only metrics named with "agent" are removed, apart from CPU_TOTAL. A later
        // registry.counter or meter call under the same name creates a fresh metric that starts
        // from zero.
        registry.removeMatching((name, metric) -> name.startsWith("agent") && !name.equals(CPU_TOTAL));
    }



    /**
     * Stops the Influx schedule first. The executor's shutdown lets already queued tasks finish
     * but accepts no new ones.
     */
    public void shutdown() {
        if (reporter != null) {
            reporter.stop();
        }

        executor.shutdown();
    }

    private void logMetricsSummary() {
        // The name is left-aligned in a 65-character column and the value follows it, so values
        // line up for names shorter than 65 characters.
        String format = "%-65s%s";
        StringBuilder sb = new StringBuilder("COUNTERS:\n");
        // Lists every counter in the registry, including names without the agent prefix.
        for (Map.Entry<String, Counter> entry : registry.getCounters().entrySet()) {
            sb.append(String.format(format, entry.getKey(), entry.getValue().getCount()));
            sb.append("\n");
        }

        sb.append("METERS:\n");
        for (Map.Entry<String, Meter> entry : registry.getMeters().entrySet()) {
            sb.append(String.format(format, entry.getKey() + " count", entry.getValue().getCount()));
            sb.append("\n");
            // Mean rate is events per second since the meter was created, so a meter marked 50
            // times over 10 seconds shows 5.0.
            sb.append(String.format(format, entry.getKey() + " meanRate", entry.getValue().getMeanRate()));
            sb.append("\n");
        }

        sb.append("TIMERS:\n");
        // Only histograms named with "agent_timer" are listed, and their values are read as
        // nanoseconds. END_TO_END_LATENCY_HISTOGRAM doesn't match this filter, so it doesn't
        // appear here.
        for (Map.Entry<String, Histogram> entry : registry.getHistograms((s, metric) -> s.startsWith("agent_timer")).entrySet()) {
            Snapshot snap = entry.getValue().getSnapshot();
            sb.append(String.format(format, entry.getKey() + " 99th", DurationParser.formatNanos(snap.get99thPercentile())));
            sb.append("\n");
            sb.append(String.format(format, entry.getKey() + " 95th", DurationParser.formatNanos(snap.get95thPercentile())));
            sb.append("\n");
            sb.append(String.format(format, entry.getKey() + " 75th", DurationParser.formatNanos(snap.get75thPercentile())));
            sb.append("\n");
            sb.append(String.format(format, entry.getKey() + " 50th", DurationParser.formatNanos(snap.getMedian())));
            sb.append("\n");
            // Count is the number of recorded values, not a duration, so it is printed without
            // formatNanos.
            sb.append(String.format(format, entry.getKey() + " count", entry.getValue().getCount()));
            sb.append("\n");
            sb.append(String.format(format, entry.getKey() + " min", DurationParser.formatNanos(snap.getMin())));
            sb.append("\n");
            sb.append(String.format(format, entry.getKey() + " max", DurationParser.formatNanos(snap.getMax())));
            sb.append("\n");
            sb.append(String.format(format, entry.getKey() + " mean", DurationParser.formatNanos(snap.getMean())));
            sb.append("\n");
            sb.append(String.format(format, entry.getKey() + " stdDev", DurationParser.formatNanos(snap.getStdDev())));
            sb.append("\n");
        }

        // The summary is written at debug level, so it only shows when debug logging is enabled
        // for this class.
        LOG.debug("Final Metrics:\n" + sb.toString());
    }

}
