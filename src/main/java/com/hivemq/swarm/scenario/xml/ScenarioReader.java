/*
 * Turns a scenario file or string into a ScenarioEntity. A file ending in ".vm" is first rendered
 * as a Velocity template, using variables built once in the constructor. Every scenario then
 * passes XSD validation against scenario.xsd and JAXB unmarshalling. Three semantic checks follow
 * in a fixed order: command references, id pattern capacity and timer pairing. Schema,
 * unmarshalling and semantic failures surface as InvalidScenarioException, with the file path when
 * one is known.
 */
package com.hivemq.swarm.scenario.xml;

import cli.CliOptions;

import swarm.util.DurationParser;

import com.hivemq.swarm.scenario.xml.broker.BrokerEntity;
import com.hivemq.swarm.scenario.xml.broker.DefaultBrokerEntity;
import com.hivemq.swarm.scenario.xml.broker.WebsocketBrokerEntity;
import com.hivemq.swarm.scenario.xml.clientGroup.ClientGroupEntity;
import com.hivemq.swarm.scenario.xml.stage.StageEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.CommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.ConnectCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.DelayCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.DisconnectCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.ForCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.LifecycleEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.PublishCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.ReceiveCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.StartTimerCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.StopTimerCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.SubscribeCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.UnsubscribeCommandEntity;
import com.hivemq.swarm.scenario.xml.subscription.SubscriptionEntity;
import com.hivemq.swarm.scenario.xml.topicGroup.TopicGroupEntity;
import com.hivemq.swarm.scenario.xml.velocity.StringUtils;
import com.hivemq.swarm.scenario.xml.velocity.VelocityLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.helpers.DefaultValidationEventHandler;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import app.action.Command;
import app.scenario.build.CommandFlattener;
import lombok.SneakyThrows;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import pattern.ids.PatternIdGenerator;

/**
 * The template variable map is filled only from the constructor and only read afterwards, so every
 * render of this singleton sees the same variables.
 */
@Singleton
public class ScenarioReader {

    private static final @NotNull Logger logger = LoggerFactory.getLogger(ScenarioReader.class);

    private static final @NotNull String TEMPLATE_VAR_SEPARATOR = "=";
    /**
     * Values are Strings, Numbers, Class objects or helper instances. A later put overwrites an
     * earlier one with the same key, which sets the override order used in initTemplateVariables.
     */
    private final @NotNull Map<String, Object> templateVariables = new HashMap<>();
    /**
     * Uses the JVM default locale, so grouping and decimal separators in parsed values depend on
     * it. This instance is shared by convertValue and by templates through the "NumberFormat"
     * variable.
     */
    private final @NotNull NumberFormat numberFormat = NumberFormat.getInstance();

    @Inject
    public ScenarioReader(final @NotNull CliOptions cliOptions) {
        initTemplateVariables(cliOptions);
    }

    @SneakyThrows
    public @NotNull ScenarioEntity readScenario(final @NotNull File file) {

        // The suffix check is case-sensitive, so "scenario.VM" is read as plain XML and not
        // rendered.
        if (file.getName().endsWith(".vm")) {
            return parseScenario(renderTemplate(file));
        }

        // Two streams are opened because schema validation consumes the first one, and JAXB must
        // read the file again from its start. Try-with-resources closes both.
        try (FileInputStream scenarioFileInputStreamForSchemaValidation = new FileInputStream(file);
             FileInputStream scenarioFileInputStreamForJAXB = new FileInputStream(file)) {

            // Validation runs first, so a schema violation surfaces as SAXException before any
            // unmarshalling or semantic check.
            validateSchema(new StreamSource(scenarioFileInputStreamForSchemaValidation));
            return unmarshalScenario(new StreamSource(scenarioFileInputStreamForJAXB));
        } catch (final JAXBException e) {
            // Some JAXB exceptions carry no message, hence the fallback without "reason".
            if (e.getMessage() != null) {
                throw new InvalidScenarioException("Could not unmarshall '" + file.getPath() + "', reason: " + e.getMessage());
            } else {
                throw new InvalidScenarioException("Could not unmarshall '" + file.getPath() + "'");
            }
        } catch (final SAXException e) {
            if (e.getMessage() != null) {
                throw new InvalidScenarioException("Could not validate '" + file.getPath() + "' against scenario.xsd, reason: " + e.getMessage());
            } else {
                throw new InvalidScenarioException("Could not validate '" + file.getPath() + "' against scenario.xsd");
            }
        }
    }

    /**
     * Runs the same validate-then-unmarshal pipeline on an in-memory string. Each step gets its
     * own StringReader because a consumed reader cannot be rewound. Error messages carry no file
     * path.
     */
    public @NotNull ScenarioEntity parseScenario(final @NotNull String scenario) throws InvalidScenarioException, IOException {

        try {
            validateSchema(new StreamSource(new StringReader(scenario)));
            return unmarshalScenario(new StreamSource(new StringReader(scenario)));
        } catch (final JAXBException e) {
            if (e.getMessage() != null) {
                throw new InvalidScenarioException("Could not unmarshall scenario, reason: " + e.getMessage());
            } else {
                throw new InvalidScenarioException("Could not unmarshall scenario");
            }
        } catch (final SAXException e) {
            if (e.getMessage() != null) {
                throw new InvalidScenarioException("Could not validate scenario against scenario.xsd, reason: " + e.getMessage());
            } else {
                throw new InvalidScenarioException("Could not validate scenario against scenario.xsd");
            }
        }
    }


    private @NotNull ScenarioEntity unmarshalScenario(final @NotNull Source source) throws InvalidScenarioException, JAXBException {
        // The unmarshaller's event handler aborts this call on the first error event, so a partly
        // bound entity is never returned.
        ScenarioEntity scenarioEntity = createUnmarshaller().unmarshal(source, ScenarioEntity.class).getValue();
        // Checks run in this order, and the first failing one throws, so later checks never see a
        // scenario that failed an earlier one.
        validateCommandReferences(scenarioEntity);
        validateGroupPatterns(scenarioEntity);
        validateTimers(scenarioEntity);
        return scenarioEntity;
    }

    /**
     * For each client group and topic group, builds a PatternIdGenerator from the pattern, offset
     * and count, and rejects it when hasCapacity is false. An IllegalArgumentException from
     * building or checking the generator becomes InvalidScenarioException, and the original is
     * kept as the cause.
     */
    private void validateGroupPatterns(@NotNull ScenarioEntity scenarioEntity) throws InvalidScenarioException {

        for (final ClientGroupEntity clientGroup : scenarioEntity.getClientGroups()) {
            try{
                PatternIdGenerator patternIdGenerator = new PatternIdGenerator(clientGroup.getClientIdPattern(), clientGroup.getClientIdPatternOffset(), clientGroup.getCount());
                if ( ! patternIdGenerator.hasCapacity()) {
                    throw new InvalidScenarioException("Client Group '" + clientGroup.getId() + "': clientIdPattern '" + clientGroup.getClientIdPattern() + "' with pattern offset "+clientGroup.getClientIdPatternOffset()+" is not large enough to generate " + clientGroup.getCount() + " ids.");
                }
            } catch (IllegalArgumentException e) {
                throw new InvalidScenarioException("Can not parse clientIdPattern of client group '" + clientGroup.getId() + "'", e);
            }
        }

        for (final TopicGroupEntity topicGroupEntity : scenarioEntity.getTopicGroups()) {
            try{
                PatternIdGenerator patternIdGenerator = new PatternIdGenerator(topicGroupEntity.getTopicNamePattern(), topicGroupEntity.getTopicNamePatternOffset(), topicGroupEntity.getCount());
                if ( ! patternIdGenerator.hasCapacity()) {
                    throw new InvalidScenarioException("Topic Group '" + topicGroupEntity.getId() + "': topicNamePattern '" + topicGroupEntity.getTopicNamePattern() + "' with pattern offset "+topicGroupEntity.getTopicNamePatternOffset()+" is not large enough to generate " + topicGroupEntity.getCount() + " ids.");
                }
            } catch (IllegalArgumentException e) {
                throw new InvalidScenarioException("Can not parse topicNamePattern of topic group '" + topicGroupEntity.getId() + "'", e);
            }
        }

    }

    /**
     * For each of four command kinds, walks every stage and lifecycle and expands each command
     * through CommandFlattener.flatten. Each matching command maps to whether its references have
     * the right types, and the results are ANDed. Example: one connect referencing a broker and
     * one referencing a subscription give true && false = false, so it throws. The message does
     * not say which command failed.
     */
    private void validateCommandReferences(final @NotNull ScenarioEntity scenarioEntity) throws InvalidScenarioException {

        final Optional<Boolean> validConnectCommands = scenarioEntity.getStages()
                .stream()
                .flatMap(stageEntity -> stageEntity.getLifecycles().stream())
                .flatMap(lifecycleEntity -> lifecycleEntity.getCommands().stream())
                .flatMap(CommandFlattener::flatten)
                .filter(command -> command instanceof ConnectCommandEntity)
                .map(command -> (ConnectCommandEntity) command)
                .map(connectCommandEntity -> allInstancesOf(connectCommandEntity.getBrokers(), BrokerEntity.class))
                .reduce((result, bool) -> result && bool);
        // With no commands of this kind, reduce returns an empty Optional and the check passes.
        if (validConnectCommands.isPresent() && !validConnectCommands.get()) {
            throw new InvalidScenarioException("ConnectCommand does not reference a Broker.");
        }

        final Optional<Boolean> validSubscribeCommands = scenarioEntity.getStages()
                .stream()
                .flatMap(stageEntity -> stageEntity.getLifecycles().stream())
                .flatMap(lifecycleEntity -> lifecycleEntity.getCommands().stream())
                .flatMap(CommandFlattener::flatten)
                .filter(command -> command instanceof SubscribeCommandEntity)
                .map(command -> (SubscribeCommandEntity) command)
                .map(subscribeCommandEntity -> allInstancesOf(subscribeCommandEntity.getTo(), SubscriptionEntity.class, TopicGroupEntity.class))
                .reduce((result, bool) -> result && bool);
        if (validSubscribeCommands.isPresent() && !validSubscribeCommands.get()) {
            throw new InvalidScenarioException("SubscribeCommand does not reference a Subscription or TopicGroup.");
        }

        final Optional<Boolean> validUnsubscribeCommands = scenarioEntity.getStages()
                .stream()
                .flatMap(stageEntity -> stageEntity.getLifecycles().stream())
                .flatMap(lifecycleEntity -> lifecycleEntity.getCommands().stream())
                .flatMap(CommandFlattener::flatten)
                .filter(command -> command instanceof UnsubscribeCommandEntity)
                .map(command -> (UnsubscribeCommandEntity) command)
                .map(unsubscribeCommandEntity -> allInstancesOf(unsubscribeCommandEntity.getFrom(), SubscriptionEntity.class, TopicGroupEntity.class))
                .reduce((result, bool) -> result && bool);
        if (validUnsubscribeCommands.isPresent() && !validUnsubscribeCommands.get()) {
            throw new InvalidScenarioException("UnsubscribeCommand does not reference a Subscription or TopicGroup.");
        }

        final Optional<Boolean> validReceiveCommands = scenarioEntity.getStages()
                .stream()
                .flatMap(stageEntity -> stageEntity.getLifecycles().stream())
                .flatMap(lifecycleEntity -> lifecycleEntity.getCommands().stream())
                .flatMap(CommandFlattener::flatten)
                .filter(command -> command instanceof ReceiveCommandEntity)
                .map(command -> (ReceiveCommandEntity) command)
                .map(receiveCommandEntity -> {
                    // Receive takes a single optional reference, not a list. Null is accepted, and
                    // otherwise only a topic group or subscription passes.
                    final Object from = receiveCommandEntity.getFrom();
                    return (null == from) || (from instanceof TopicGroupEntity) || (from instanceof SubscriptionEntity);
                })
                .reduce((result, bool) -> result && bool);
        if (validReceiveCommands.isPresent() && !validReceiveCommands.get()) {
            throw new InvalidScenarioException("ReceiveCommand does not reference a Subscription or TopicGroup.");
        }
    }

    /**
     * Checks timer pairing in each lifecycle's direct command list; unlike
     * validateCommandReferences, these commands are not flattened. A map holds true while a timer
     * runs and false once stopped. Example: startTimer a, stopTimer a, startTimer a leaves key "a"
     * present, so the second start throws "cannot be called twice".
     */
    private void validateTimers(@NotNull final ScenarioEntity scenarioEntity) throws InvalidScenarioException {
        for (final StageEntity stage : scenarioEntity.getStages()) {
            for (final LifecycleEntity lifecycle : stage.getLifecycles()) {
                // The map is fresh for each lifecycle, so the same timer id may be used
                // independently in different lifecycles.
                final Map<String, Boolean> timers = new HashMap<>();
                for (final CommandEntity command : lifecycle.getCommands()) {
                    if (command.getType() == Command.CommandType.START_TIMER) {
                        // The cast relies on getType reporting START_TIMER only for
                        // StartTimerCommandEntity instances; the STOP_TIMER cast below relies on
                        // the same pairing.
                        final StartTimerCommandEntity startTimerCommandEntity = (StartTimerCommandEntity) command;
                        if (timers.containsKey(startTimerCommandEntity.getId())) {
                            throw new InvalidScenarioException("startTimer with id: " + startTimerCommandEntity.getId() + " cannot be called twice within the lifecycle " + lifecycle.getId() + ".");
                        }
                        timers.put(startTimerCommandEntity.getId(), true);
                    } else if (command.getType() == Command.CommandType.STOP_TIMER) {
                        final StopTimerCommandEntity stopTimerCommandEntity = (StopTimerCommandEntity) command;
                        if (!timers.containsKey(stopTimerCommandEntity.getId())) {
                            throw new InvalidScenarioException("stopTimer with id: " + stopTimerCommandEntity.getId() + " cannot be called without a startTimer within the lifecycle " + lifecycle.getId() + ".");
                        }
                        // Unboxing is fine here because only true or false is ever stored, and the
                        // key was just checked to exist.
                        if (timers.get(stopTimerCommandEntity.getId()) == false) {
                            throw new InvalidScenarioException("stopTimer with id: " + stopTimerCommandEntity.getId() + " cannot be called twice within the lifecycle " + lifecycle.getId() + ".");
                        }
                        timers.put(stopTimerCommandEntity.getId(), false);
                    }
                }
                // Runs after all commands, catching a timer that was started but never stopped
                // before the lifecycle ends.
                for (final Map.Entry<String, Boolean> timer : timers.entrySet()) {
                    if (timer.getValue()) {
                        throw new InvalidScenarioException("Timer with id: " + timer.getKey() + " needs to be stopped within the lifecycle " + lifecycle.getId() + ".");
                    }
                }
            }
        }
    }

    /**
     * Returns true only if every element is assignable to at least one of the given types. An
     * empty list returns true. Elements must be non-null because getClass is called on each.
     */
    private boolean allInstancesOf(final @NotNull List<?> list, final @NotNull Class<?>... referenceTypes) {

        for (final Object listElement : list) {
            boolean instanceOfAny = false;

            for (final Class<?> type : referenceTypes) {
                // isAssignableFrom accepts subclasses, so DefaultBrokerEntity and
                // WebsocketBrokerEntity both pass a check against BrokerEntity.
                if (type.isAssignableFrom(listElement.getClass())) {
                    instanceOfAny = true;
                }
            }
            if (!instanceOfAny) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a new JAXBContext on each call. The concrete broker and command subclasses are listed
     * explicitly, so the context knows them beyond what is reachable from ScenarioEntity. A
     * creation failure is logged with its cause and rethrown as a RuntimeException with no
     * message.
     */
    private @NotNull Unmarshaller createUnmarshaller() {
        // setup JAXB unmarshaller
        try {
            final JAXBContext context = JAXBContext.newInstance(ScenarioEntity.class,
                    DefaultBrokerEntity.class,
                    WebsocketBrokerEntity.class,
                    ConnectCommandEntity.class,
                    DisconnectCommandEntity.class,
                    ForCommandEntity.class,
                    PublishCommandEntity.class,
                    DelayCommandEntity.class,
                    SubscribeCommandEntity.class,
                    UnsubscribeCommandEntity.class,
                    ReceiveCommandEntity.class,
                    StartTimerCommandEntity.class,
                    StopTimerCommandEntity.class);
            final Unmarshaller unmarshaller = context.createUnmarshaller();
            // DefaultValidationEventHandler ends unmarshalling on the first error or fatal error
            // and continues only on warnings.
            unmarshaller.setEventHandler(new DefaultValidationEventHandler());
            return unmarshaller;
        } catch (final JAXBException e) {
            logger.error("Could not create JXB unmarshaller.", e);
            throw new RuntimeException();
        }
    }

    private void validateSchema(final @NotNull Source source) throws IOException, SAXException {
        final SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        // The schema is loaded from the classpath and compiled again on every call.
        final Schema schema = factory.newSchema(getClass().getResource("/scenario.xsd"));
        final Validator validator = schema.newValidator();
        // scenario files must not load external DTDs or entities
        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        // Throws SAXException on the first schema violation and IOException if the source cannot
        // be read.
        validator.validate(source);
    }


    @SneakyThrows
    private @NotNull String renderTemplate(final @NotNull File scenario) {


        try {

            final VelocityEngine velocityEngine = new VelocityEngine();
            final Properties props = new Properties();
            props.setProperty("runtime.log.logsystem.class", VelocityLogger.class.getName());
            velocityEngine.init(props);

            final VelocityContext context = new VelocityContext();

            // put variables into velocity
            for (final Map.Entry<String, Object> velocityMapping : templateVariables.entrySet()) {
                logger.trace("Adding mapping: {}", velocityMapping);
                context.put(velocityMapping.getKey(), velocityMapping.getValue());
            }


            final StringWriter writer = new StringWriter();
            logger.debug("Velocity context keys: {}", Arrays.toString(context.getKeys()));
            // "velocity" is the log tag Velocity uses in its messages. Files.readString decodes
            // the file as UTF-8.
            velocityEngine.evaluate(context, writer, "velocity", Files.readString(Paths.get(scenario.toURI())));
            final String renderedTemplate = writer.toString();
            // The full rendered scenario, including any variable values the template inserts, is
            // logged at info level.
            logger.info("Velocity output: {}", renderedTemplate);
            return renderedTemplate;
        } catch (VelocityException e) {
            throw new InvalidScenarioException("Could not render velocity template", e);
        }
    }

    /**
     * Fills templateVariables in three passes, and each later pass overrides earlier keys.
     * Environment variables come first, only when enabled, then CLI definitions, then fixed helper
     * names. Example: environment HOST=a and CLI HOST=b leave HOST bound to "b". An environment
     * variable named "Math" is replaced by Math.class.
     */
    private void initTemplateVariables(final @NotNull CliOptions cliOptions) {

        if (cliOptions.useEnvironmentVariables()) {
            // put environment variables into the template context with
            // automatic conversion
            for (final Map.Entry<String, String> envVar : System.getenv().entrySet()) {
                templateVariables.put(envVar.getKey(), convertValue(envVar.getValue()));
            }
        }

        // put defined template variables in to the template context with automatic conversion
        final String[] velocityVarDefinitions = cliOptions.getTemplateVariables();
        if (velocityVarDefinitions != null) {
            for (final String line : velocityVarDefinitions) {
                // The split limit of 2 splits only at the first '=', so "topic=a=b" gives key
                // "topic" and value "a=b". A line with no '=' gives one element and is skipped
                // with a warning.
                final String[] elements = line.split(TEMPLATE_VAR_SEPARATOR, 2);
                if (elements.length != 2) {
                    logger.warn("Invalid template variable definition: '{}', must follow format var{}value", line, TEMPLATE_VAR_SEPARATOR);
                    continue;
                }
                final String key = elements[0];
                final String value = elements[1];
                templateVariables.put(key, convertValue(value));
            }
        }

        // put java classes into the velocity context, these allow for nice static functions (Math, TimeUtil)
        // and some conversions/parsing functions (String, Integer ...)
        templateVariables.put("Math", Math.class);
        templateVariables.put("String", String.class);
        templateVariables.put("Integer", Integer.class);
        templateVariables.put("Double", Double.class);
        templateVariables.put("Float", Float.class);
        templateVariables.put("TimeUtil", DurationParser.class);
        templateVariables.put("NumberFormat", numberFormat);
        // These are encoder and decoder instances, not classes, so templates call decode or encode
        // on them directly.
        templateVariables.put("Base64D", Base64.getDecoder());
        templateVariables.put("Base64E", Base64.getEncoder());
        templateVariables.put("StringUtils", StringUtils.class);
    }

    /**
     * Tries to turn a value into a Number, keeping it as a String when it looks like a path,
     * parses as a duration, or is not wholly numeric. Example: "12abc" stops parsing at index 2,
     * which differs from length 5, so the String is returned.
     */
    private @NotNull Object convertValue(final @NotNull String value) {

        // takes a value and attempts to convert it to a number,
        // values containing path separators are kept as strings

        final String[] path = value.split("/");
        // split drops trailing empty parts, so "a/" yields one element and passes this check; "/x"
        // yields two and is kept as a String.
        if (path.length > 1) {
            return value;
        }

        // Durations are tested before number parsing, so a value DurationParser accepts stays a
        // String.
        if (DurationParser.isDuration(value)) {
            // time value
            return value;
        }

        // only a value that is a number as a whole, not one that merely starts with digits
        final ParsePosition position = new ParsePosition(0);
        final Number number = numberFormat.parse(value, position);
        // NumberFormat.parse returns a Long when the value fits and a Double otherwise. Grouping
        // follows the default locale, so "1,000" becomes 1000 in an English locale.
        return number != null && position.getIndex() == value.length() ? number : value;
    }
}
