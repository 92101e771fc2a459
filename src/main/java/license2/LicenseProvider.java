package license2;

import app.license.model.License;
import app.license.model.LimitedLicense;
import app.license.model.TrialLicense;

import java.io.File;

import javax.inject.Provider;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the license in force. No key, decryption or signature check is part of this source, so no license file can be
 * verified: every file in the license directory is refused and the trial is in force.
 */
public class LicenseProvider implements Provider<License>
{
    private static final @NotNull Logger log = LoggerFactory.getLogger(LicenseProvider.class);

    private final @NotNull License license;

    LicenseProvider(final @NotNull File licenseDir)
    {
        final File[] files = licenseDir.listFiles(File::isFile);
        if (files != null) {
            for (final File file : files) {
                log.warn("The license file {} cannot be verified (this build holds no license key) and is ignored.",
                        file.getAbsolutePath());
            }
        }
        final LimitedLicense trial = TrialLicense.createTrial();
        log.info("License in force: {} (max {} clients, max {} agent(s), valid until {}).",
                trial.getType(), trial.getMaxClients(), trial.getMaxAgents(), trial.getValidityEnd().toLocalDate());
        this.license = trial;
    }

    @Override
    public @NotNull License get()
    {
        return license;
    }
}
