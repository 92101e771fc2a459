/*
 * Builds a trial license with fixed vendor details, open licensee fields and a client limit taken
 * from ChecksumHelper. The only way to get one is the static factory.
 */
package app.license.model;

import java.time.LocalDateTime;
import java.util.UUID;

import license2.LicenseType;

/**
 * A trial {@link LimitedLicense} whose client limit comes from {@link ChecksumHelper}.
 *
 */
public class TrialLicense extends LimitedLicense
{

    /**
     * The private constructor means callers must use createTrial, and each call gets a fresh
     * random "TRIAL-" id.
     */
    private TrialLicense()
    {
        // Validity starts one day before now and ends on December 31 of year 9999, keeping the
        // current time of day.
        super("TRIAL-" + UUID.randomUUID(),
                LocalDateTime.now(),
                "",
                "unknown",
                "unknown",
                "sales@vendor.example",
                "Example Vendor",
                "Example Vendor",
                "sales@vendor.example",
                "http://www.vendor.example",
                LocalDateTime.now().minusDays(1),
                LocalDateTime.now().withYear(9999).withMonth(12).withDayOfMonth(31),
                LicenseType.TRIAL,
                ChecksumHelper.getChecksum(),
                1L
        );
    }

    public static TrialLicense createTrial()
    {
        return new TrialLicense();
    }
}
