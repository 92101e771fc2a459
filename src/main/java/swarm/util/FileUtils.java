/*
 * Loads a logback.xml from a given directory into the global Logback context and reports whether
 * that worked. When the file is readable, the context is reset, configured from the file, and a
 * shared in-memory list appender is attached to the root logger. A missing or unreadable file
 * leaves logging untouched and returns false.
 */
package swarm.util;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.read.ListAppender;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
    /**
     * Shared by every call, so repeated successful calls attach this same instance to the root
     * logger.
     */
    private static @NotNull ListAppender<ILoggingEvent> appender = new ListAppender<>();
    private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

    public static boolean configureLogging(final @NotNull File directory) {

        final File overrideFile = new File(directory, "logback.xml");

        if (overrideFile.canRead()) {

            log.info("Log Configuration was overridden by {}", overrideFile.getAbsolutePath());

            final LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

            try {
                // The reset discards the current appenders and levels, so a parse failure after
                // this point leaves the context without the earlier setup.
                context.reset();
                final JoranConfigurator configurator = new JoranConfigurator();
                configurator.setContext(context);
                configurator.doConfigure(overrideFile);

                // The appender is added after the file is applied because the reset just removed
                // anything attached before.
                appender.setContext(context);
                final ch.qos.logback.classic.Logger rootLogger = context.getLogger("ROOT");
                rootLogger.addAppender(appender);

                return true;

            } catch (JoranException ignored) {
                // StatusPrinter will print informations about errors
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, but prints only when the context recorded errors
                // or warnings.
                StatusPrinter.printInCaseOfErrorsOrWarnings(context);
            }

            // Reached after any exception from configuring.
            return false;

        } else {
            log.warn("The logging configuration file {} does not exist. Using HiveMQ Swarm default logging configuration.", overrideFile.getAbsolutePath());
            return false;
        }
    }

}
