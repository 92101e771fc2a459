/*
 * Turns parsed license information into a LimitedLicense. read accepts only the LIMITED type and
 * passes its properties to buildLicense. buildLicense fills a LimitedLicense.Builder from the keys
 * in PropertyKeys, trimming each value and parsing dates and counts. Failures of the caught kinds
 * become InvalidLicenseException.
 */
package app.license.reader;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.NoSuchElementException;
import java.util.Properties;

import app.license.error.InvalidLicenseException;
import app.license.model.License;
import app.license.model.LimitedLicense;
import license.LicenseInfo;
import license2.LicenseType;

import org.jetbrains.annotations.NotNull;

/**
 * Builds licenses from the license properties.
 *
 */
public class LicenseFactory
{

    /**
     * Creates a License based on the read properties
     *
     * @param licenseInfo the read license information in the file
     * @param productName name of the application
     * @return a License
     */
    public @NotNull License read(final @NotNull LicenseInfo licenseInfo, final @NotNull String productName) throws InvalidLicenseException
    {
        try
        {
            // Constant-first equals means a null license type simply fails the check rather than
            // throwing.
            if (LicenseType.LIMITED.equals(licenseInfo.getLicenseType()))
            {
                return buildLicense(licenseInfo, productName);
            }
            // Any type other than LIMITED, such as TRIAL, is rejected here.
            throw new InvalidLicenseException("unsupported type");

        }
        catch (final NoSuchElementException | NullPointerException | IllegalArgumentException exception)
        {
            // A missing property ends up here: getProperty returns null and trim throws a
            // NullPointerException. A non-numeric count lands here too, because
            // NumberFormatException is an IllegalArgumentException.
            throw new InvalidLicenseException("Invalid values.", exception);
        }
    }

    private License buildLicense(final @NotNull LicenseInfo licenseInfo, final @NotNull String productName)
    {
        final LimitedLicense.Builder licenseBuilder = new LimitedLicense.Builder();

        final Properties properties = licenseInfo.getProperties();

        // Every listed key is required. Client and agent counts are parsed as long and int, so a
        // value such as "12 " is accepted after trim, but "12.0" or an out-of-range number fails.
        licenseBuilder.setProductName(productName)
                .setId(properties.getProperty(PropertyKeys.ID_KEY).trim())
                .setCreationDate(LocalDateTime.parse(properties.getProperty(PropertyKeys.CREATION_DATE_KEY).trim(), DATE_TIME_FORMATTER))
                .setLicenseeCompany(properties.getProperty(PropertyKeys.LICENSEE_COMPANY_KEY).trim())
                .setLicenseeContact(properties.getProperty(PropertyKeys.LICENSEE_CONTACT_KEY).trim())
                .setLicenseeEmail(properties.getProperty(PropertyKeys.LICENSEE_EMAIL_KEY).trim())
                .setVendorCompany(properties.getProperty(PropertyKeys.VENDOR_COMPANY_KEY).trim())
                .setVendorContact(properties.getProperty(PropertyKeys.VENDOR_CONTACT_KEY).trim())
                .setVendorEmail(properties.getProperty(PropertyKeys.VENDOR_EMAIL_KEY).trim())
                .setVendorWebsite(properties.getProperty(PropertyKeys.VENDOR_WEBSITE_KEY).trim())
                .setValidityStart(LocalDateTime.parse(properties.getProperty(PropertyKeys.VALIDITY_START_KEY).trim(), DATE_TIME_FORMATTER))
                .setValidityEnd(LocalDateTime.parse(properties.getProperty(PropertyKeys.VALIDITY_END_KEY).trim(), DATE_TIME_FORMATTER))
                .setMaxClients(Long.parseLong(properties.getProperty(PropertyKeys.CLIENTS_TOTAL_KEY).trim()))
                .setMaxAgents(Integer.parseInt(properties.getProperty(PropertyKeys.AGENTS_TOTAL_KEY).trim()));

        return licenseBuilder.build();
    }

    /**
     * ISO_ZONED_DATE_TIME requires an offset in the text, with an optional bracketed zone.
     * LocalDateTime.parse keeps only the local date and time as written.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ISO_ZONED_DATE_TIME;
}
