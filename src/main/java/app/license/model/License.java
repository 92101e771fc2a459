package app.license.model;

import com.google.errorprone.annotations.Immutable;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Objects;

import license2.LicenseType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for Licenses. Contains all shipped attributes.
 *
 */
@Immutable
public abstract class License implements Serializable
{
    private static final long serialVersionUID = -6199529416905073822L;


    public static final long DEFAULT_VERSION = 23L;
    public static final long NO_LIMIT = -1L;

    private final @NotNull String productName;
    private final @NotNull String id;
    private final @NotNull LocalDateTime creationDate;
    private final @Nullable String licenseeCompany;
    private final @Nullable String licenseeContact;
    private final @Nullable String licenseeEmail;
    private final @NotNull String vendorCompany;
    private final @NotNull String vendorContact;
    private final @NotNull String vendorEmail;
    private final @NotNull String vendorWebsite;
    private final @NotNull LocalDateTime validityStart;
    private final @NotNull LocalDateTime validityEnd;

    private final @NotNull LicenseType type;


    /**
     * This class cannot be instantiated. Subclass constructors have to call this Constructor.
     *
     * @param id                of the license
     * @param creationDate      date that the license has been created at
     * @param productName       product name, may not be null
     * @param licenseeCompany   name of the licensee company
     * @param licenseeContact   name of the person responsible for the license
     * @param licenseeEmail     email of the person responsible of the license
     * @param vendorCompany     name of the company which issued the license
     * @param vendorContact     name of the vendors contact
     * @param vendorEmail       e-mail of the vendors contact
     * @param vendorWebsite     website of the vendor
     * @param validityStart     time the license becomes valid
     * @param validityEnd       time the license becomes invalid
     * @param type              of the license
     */
    License(@NotNull final String id,
            @NotNull final LocalDateTime creationDate,
            @NotNull final String productName,
            @Nullable final String licenseeCompany,
            @Nullable final String licenseeContact,
            @Nullable final String licenseeEmail,
            @NotNull final String vendorCompany,
            @NotNull final String vendorContact,
            @NotNull final String vendorEmail,
            @NotNull final String vendorWebsite,
            @NotNull final LocalDateTime validityStart,
            @NotNull final LocalDateTime validityEnd,
            @NotNull final LicenseType type)
    {
        this.id = id;
        this.creationDate = creationDate;
        this.productName = productName;
        this.licenseeCompany = licenseeCompany;
        this.licenseeContact = licenseeContact;
        this.licenseeEmail = licenseeEmail;
        this.vendorCompany = vendorCompany;
        this.vendorContact = vendorContact;
        this.vendorEmail = vendorEmail;
        this.vendorWebsite = vendorWebsite;
        this.validityStart = validityStart;
        this.validityEnd = validityEnd;
        this.type = type;
    }

    /**
     * Get the id of the license
     *
     * @return id
     */
    public @NotNull String getId()
    {
        return id;
    }

    /**
     * Returns the date the license was created on.
     *
     * @return the creation date.
     */
    public @NotNull LocalDateTime getCreationDate()
    {
        return creationDate;
    }

    /**
     * Returns the name of the licensee company. The name of the company to which
     * the license was granted.
     *
     * @return the name of the licensee company
     */
    public @Nullable String getLicenseeCompany()
    {
        return licenseeCompany;
    }

    /**
     * Returns the name of the licensee contact. The name of the person responsible for the license.
     *
     * @return the name of the licensee contact
     */
    public @Nullable String getLicenseeContact()
    {
        return licenseeContact;
    }

    /**
     * Returns the licensee's e-mail contact.
     *
     * @return the e-mail address of the licensee's contact
     */
    public @Nullable String getLicenseeEmail()
    {
        return licenseeEmail;
    }

    /**
     * Returns the vendor company. The name of the vendor who issued the license.
     *
     * @return the name of the vendor company
     */
    public @NotNull String getVendorCompany()
    {
        return vendorCompany;
    }

    /**
     * Returns the name of the vendor contact.
     *
     * @return the name of the vendor contact
     */
    public @NotNull String getVendorContact()
    {
        return vendorContact;
    }

    /**
     * Returns the e-mail of the vendor contact.
     *
     * @return the e-mail of the vendor contact
     */
    public @NotNull String getVendorEmail()
    {
        return vendorEmail;
    }

    /**
     * Returns the website of the vendor company.
     *
     * @return the website of the vendor company
     */
    public @NotNull String getVendorWebsite()
    {
        return vendorWebsite;
    }

    /**
     * Returns the date the validity of the license begins.
     *
     * @return the begin of the license validity
     */
    public @NotNull LocalDateTime getValidityStart()
    {
        return validityStart;
    }

    /**
     * Returns the date the validity of the license ends.
     *
     * @return the end of the license validity
     */
    public @NotNull LocalDateTime getValidityEnd()
    {
        return validityEnd;
    }

    public @NotNull LicenseType getType()
    {
        return type;
    }

    /**
     * @return the product name this license was issued for.
     */
    public @NotNull String getProductName()
    {
        return productName;
    }


    @Override
    public boolean equals(final @Nullable Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final License that = (License) o;
        return productName.equals(that.productName) &&
                id.equals(that.id) &&
                creationDate.equals(that.creationDate) &&
                Objects.equals(licenseeCompany, that.licenseeCompany) &&
                Objects.equals(licenseeContact, that.licenseeContact) &&
                Objects.equals(licenseeEmail, that.licenseeEmail) &&
                vendorCompany.equals(that.vendorCompany) &&
                vendorContact.equals(that.vendorContact) &&
                vendorEmail.equals(that.vendorEmail) &&
                vendorWebsite.equals(that.vendorWebsite) &&
                validityStart.equals(that.validityStart) &&
                validityEnd.equals(that.validityEnd) &&
                type.equals(that.type);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(productName, id, creationDate, licenseeCompany, licenseeContact, licenseeEmail,
                vendorCompany, vendorContact, vendorEmail, vendorWebsite,
                validityStart, validityEnd, type);
    }

    /**
     * Casts this License to a LimitedLicense.
     *
     * @return A LimitedLicense with the same information as this.
     * @throws IllegalStateException if this is not a LimitedLicense
     */
    public @NotNull LimitedLicense asLimitedLicense()
    {
        if (this instanceof LimitedLicense)
        {
            return (LimitedLicense) this;
        }

        throw new IllegalStateException("wrong type");

    }

}
