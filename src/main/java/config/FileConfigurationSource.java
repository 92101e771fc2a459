package config;

import app.config.CommanderConfig;
import app.config.RemoteAgent;
import app.config.JarDirectory;
import app.config.AgentConfig;
import app.metrics.InfluxConfig;
import rest.HttpListener;
import rest.HttpsListener;
import rest.RestConfig;
import tls.TlsConfig;

import com.google.common.collect.ImmutableMap;
import com.hivemq.swarm.config.remote.xml.AgentConfigEntity;
import com.hivemq.swarm.config.remote.xml.CommanderConfigEntity;
import com.hivemq.swarm.config.remote.xml.SwarmConfigEntity;
import com.hivemq.swarm.config.remote.xml.SwarmConfigReader;
import com.hivemq.swarm.config.remote.xml.commander.RemoteAgentEntity;
import com.hivemq.swarm.config.remote.xml.metrics.InfluxDBTagEntity;
import com.hivemq.swarm.config.remote.xml.metrics.MetricsConfigEntity;
import com.hivemq.swarm.config.remote.xml.rest.HttpListenerEntity;
import com.hivemq.swarm.config.remote.xml.rest.HttpsListenerEntity;
import com.hivemq.swarm.config.remote.xml.rest.RestConfigEntity;
import com.hivemq.swarm.config.remote.xml.tls.KeystoreEntity;
import com.hivemq.swarm.config.remote.xml.tls.TlsEntity;
import com.hivemq.swarm.config.remote.xml.tls.TruststoreEntity;
import com.hivemq.swarm.scenario.xml.ScenarioEntity;
import com.hivemq.swarm.scenario.xml.ScenarioReader;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import swarm.SwarmException;

/**
 * A Configuration source that loads a configuration file and a scenario from disk, each from an individual directory.
 */
@Singleton
public class FileConfigurationSource implements ConfigurationSource {

    @NotNull
    private static final Logger logger = LoggerFactory.getLogger(SwarmConfigReader.class);
    @NotNull
    public static final String CONFIG_FILE_NAME = "config.xml";
    @NotNull
    public static final String SOURCE_NAME = "File Configuration Source";

    @NotNull
    private final SwarmConfigReader configReader;

    @NotNull
    private final File configDirectory;

    @NotNull
    private final File extensionsDirectory;

    @NotNull
    private final File scenarioDirectory;

    @NotNull
    private final ScenarioReader scenarioReader;

    @Nullable
    private SwarmConfigEntity config = null;

    private boolean configUnavailable;

    @Inject
    public FileConfigurationSource(@NotNull final SwarmConfigReader configReader,
                                   @ConfigDir @NotNull final File configDirectory,
                                   @NotNull final ScenarioReader scenarioReader,
                                   @ScenarioDir @NotNull final File scenarioDirectory,
                                   @ExtensionsDir @NotNull final File extensionsDirectory) {
        this.configReader = configReader;
        this.configDirectory = configDirectory;
        this.extensionsDirectory = extensionsDirectory;
        this.scenarioDirectory = scenarioDirectory;
        this.scenarioReader = scenarioReader;
        this.configUnavailable = false;
    }

    /**
     * Loads the configuration file from disk, if it is not loaded already
     */
    private void loadConfig() throws SwarmException {
        if (this.config == null && !configUnavailable) {

            final File configFile = new File(configDirectory, CONFIG_FILE_NAME);
            if (!configFile.exists()) {
                logger.warn("Configuration " + configFile.getAbsolutePath() + " was not found.");
                this.configUnavailable = true;
                return;
            }

            if (!configFile.isFile() || !configFile.canRead()) {
                logger.warn("Configuration " + configFile.getAbsolutePath() + " is not readable.");
                this.configUnavailable = true;
                return;
            }

            logger.info("Discovered configuration at {}", configFile.getAbsolutePath());
            this.config = configReader.read(configFile);
        }
    }

    @Override
    @Nullable
    public ScenarioEntity getScenario() {
        final List<File> scenarioFiles = Arrays.stream(scenarioDirectory.listFiles())
                .filter(file -> file.getName().endsWith(".xml") || file.getName().endsWith(".vm"))
                .collect(Collectors.toList());

        if (scenarioFiles.size() != 1) {
            logger.warn("Scenario Directory '{}' does not contain exactly one .xml file. " +
                    "No scenario will be loaded from this source.", scenarioDirectory.getAbsolutePath());
            return null;
        }

        final File onlyScenario = scenarioFiles.get(0);

        return scenarioReader.readScenario(onlyScenario);
    }

    @Override
    @Nullable
    public CommanderConfig getCommanderConfig() throws SwarmException {
        loadConfig();
        if (config != null) {
            return toCommanderConfig(config.getCommander());
        }
        return null;
    }

    @Override
    @Nullable
    public AgentConfig getAgentConfig() throws SwarmException {
        loadConfig();
        if (config != null) {
            return toAgentConfig(config.getAgent());
        }
        return null;
    }

    @Override
    @Nullable
    public RestConfig getRestConfig() throws SwarmException {
        loadConfig();
        if (config != null) {
            return toRestConfig(config.getRest());
        }
        return null;
    }

    @Override
    @Nullable
    public InfluxConfig getMetricsConfig() throws SwarmException {
        loadConfig();
        if (config != null) {
            return toMetricsConfig(config.getMetrics());
        }
        return null;
    }

    @NotNull
    public JarDirectory getExtensionsConfig() {
        return JarDirectory.fromDirectory(extensionsDirectory.getAbsolutePath());
    }

    @NotNull
    @Override
    public String getName() {
        return SOURCE_NAME;
    }

    @Override
    public void refresh() {
        // Nothing to do here - no-op
    }

    @Nullable
    private RestConfig toRestConfig(@Nullable final RestConfigEntity restConfigEntity) {
        if (restConfigEntity == null) {
            return null;
        }
        return RestConfig.builder()
                .withEnabled(restConfigEntity.isEnabled())
                .withHttpListeners(toHttpListeners(restConfigEntity.getHttpListeners()))
                .withHttpsListeners(toHttpsListeners(restConfigEntity.getHttpsListeners()))
                .build();
    }

    @NotNull
    private List<HttpListener> toHttpListeners(@NotNull final List<HttpListenerEntity> entities) {
        return entities.stream()
                .map(entry -> new HttpListener(entry.isEnabled(), entry.getBindAddress(), entry.getBindPort()))
                .collect(Collectors.toList());
    }

    @NotNull
    private List<HttpsListener> toHttpsListeners(@NotNull final List<HttpsListenerEntity> entries) {
        return entries.stream()
                .map(entry -> new HttpsListener(entry.isEnabled(), entry.getBindAddress(), entry.getBindPort(), toTlsConfig(entry.getTls())))
                .collect(Collectors.toList());
    }

    @NotNull
    private TlsConfig toTlsConfig(@Nullable final TlsEntity entity) {
        TlsConfig.TlsConfigBuilder builder = TlsConfig.builder();
        if (entity == null) {
            return builder.build();
        }
        KeystoreEntity keystore = entity.getKeystore();
        if (keystore != null) {
            builder.withKeystore(keystore.getPath(), keystore.getPassword(), keystore.getPrivateKeyPassword());
        }
        TruststoreEntity truststore = entity.getTruststore();
        if (truststore != null) {
            builder.withTruststore(truststore.getPath(), truststore.getPassword());
        }
        return builder.build();
    }

    @Nullable
    private InfluxConfig toMetricsConfig(@Nullable final MetricsConfigEntity metrics) {
        if (metrics == null) {
            return null;
        }
        return InfluxConfig.builder().setTags(toTagMap(metrics.getTags()))
                .setHost(metrics.getInfluxDBHost())
                .setDatabase(metrics.getInfluxDB())
                .setInterval(metrics.getInfluxDBInterval())
                .setPrefix(metrics.getInfluxDBPrefix())
                .setAuthString(metrics.getInfluxDBAuthString())
                .build();
    }

    @Nullable
    private CommanderConfig toCommanderConfig(@Nullable final CommanderConfigEntity commander) {
        if (commander == null) {
            return null;
        }
        return CommanderConfig.builder().setAgents(toRemoteAgents(commander.getAgents()))
                .setConnectRetryInterval(commander.getConnectRetryInterval())
                .setConnectAttempts(commander.getConnectAttempts())
                .setMode(commander.getMode())
                .build();
    }

    @NotNull
    private List<RemoteAgent> toRemoteAgents(@NotNull final List<RemoteAgentEntity> agents) {
        return agents.stream()
                .map(agent -> new RemoteAgent(agent.getHost(), agent.getPort()))
                .collect(Collectors.toList());
    }

    @Nullable
    private AgentConfig toAgentConfig(@Nullable final AgentConfigEntity agentConfig) {
        if (agentConfig == null) {
            return null;
        }
        return AgentConfig.builder().setBindAddress(agentConfig.getBindAddress())
                .setBindPort(agentConfig.getBindPort())
                .build();
    }

    @NotNull
    private ImmutableMap<String, String> toTagMap(@NotNull final List<InfluxDBTagEntity> tags) {
        return tags.stream().collect(ImmutableMap.toImmutableMap(InfluxDBTagEntity::getKey, InfluxDBTagEntity::getValue));
    }
}
