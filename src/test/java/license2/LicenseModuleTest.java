package license2;

import app.license.model.License;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.google.inject.Guice;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicenseModuleTest
{
    private static @NotNull License licenseFrom(final @NotNull File licenseDir)
    {
        return Guice.createInjector(new LicenseModule(licenseDir)).getInstance(LicenseProvider.class).get();
    }

    private static void assertTrial(final @NotNull License license)
    {
        assertEquals(LicenseType.TRIAL, license.getType());
        assertEquals(25, license.asLimitedLicense().getMaxClients());
        assertEquals(1, license.asLimitedLicense().getMaxAgents());
    }

    @Test
    void emptyDirectory_trialInForce(final @TempDir @NotNull Path dir)
    {
        assertTrial(licenseFrom(dir.toFile()));
    }

    @Test
    void licenseFile_refusedAndTrialStays(final @TempDir @NotNull Path dir) throws Exception
    {
        final Path file = Files.write(dir.resolve("swarm.lic"), "limitations.clients.total=1000000\n".getBytes());
        final ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        final Logger logger = (Logger) LoggerFactory.getLogger(LicenseProvider.class);
        logger.addAppender(appender);
        try {
            assertTrial(licenseFrom(dir.toFile()));
        } finally {
            logger.detachAppender(appender);
        }
        assertTrue(appender.list.stream().anyMatch(e -> e.getLevel() == Level.WARN &&
                e.getFormattedMessage().contains(file.toFile().getAbsolutePath()) &&
                e.getFormattedMessage().contains("cannot be verified")));
    }
}
