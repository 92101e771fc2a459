/*
 * Velocity LogChute that forwards every Velocity log message to SLF4J at trace level and ignores
 * the Velocity level. isLevelEnabled reports true for every level, so all filtering is left to
 * SLF4J's trace setting.
 */
package com.hivemq.swarm.scenario.xml.velocity;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VelocityLogger implements LogChute {

    private static final @NotNull Logger logger = LoggerFactory.getLogger(VelocityLogger.class);

    public void init(final @NotNull RuntimeServices rs) {

    }

    public void log(
            final int level,
            final @NotNull String message) {

        if (logger.isTraceEnabled()) {
            logger.trace("{}", message);
        }

    }

    /**
     * Passes the throwable as the last argument so SLF4J logs its stack trace.
     */
    public void log(
            final int level,
            final @NotNull String message,
            final @NotNull Throwable t) {

        if (logger.isTraceEnabled()) {
            logger.trace("{}", message, t);
        }

    }

    public boolean isLevelEnabled(final int level) {

        return true;

    }

}
