package app.license.model;

import com.google.common.base.Preconditions;

import license.LicenseMessages;
import license2.LicenseType;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a limited license with client and agent limits.
 *
 */
public class LimitedLicense extends License
{
    private static final @NotNull Logger logger = LoggerFactory.getLogger(LimitedLicense.class);
    public static final int VERSION = 0;
    private final long maxClients;
    private final long maxAgents;

    public LimitedLicense(@NotNull final String id,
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
                          @NotNull final LicenseType type,
                          final long maxClients,
                          final long maxAgents
    )
    {
        super(id, creationDate, productName, licenseeCompany, licenseeContact, licenseeEmail, vendorCompany, vendorContact, vendorEmail, vendorWebsite, validityStart, validityEnd, type);
        this.maxClients = maxClients;
        this.maxAgents = maxAgents;
    }


    /**
     * Returns the maximum number of clients allowed.
     *
     * @return max clients
     */
    public long getMaxClients()
    {
        return maxClients;
    }

    /**
     * Returns the maximum number of agents allowed.
     *
     * @return max agents
     */
    public long getMaxAgents()
    {
        return maxAgents;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof LimitedLicense))
        {
            return false;
        }

        if (!super.equals(o))
        {
            return false;
        }

        final LimitedLicense that = (LimitedLicense) o;

        return maxClients == that.maxClients;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), maxClients);
    }

    /**
     * Builder for a limited license.
     *
     */
    public static final class Builder implements Serializable
    {
        private @Nullable String id = null;
        private @Nullable LocalDateTime creationDate;
        private @Nullable String productName;

        private @Nullable String licenseeCompany;
        private @Nullable String licenseeContact;
        private @Nullable String licenseeEmail;

        private @Nullable String vendorCompany;
        private @Nullable String vendorContact;
        private @Nullable String vendorEmail;
        private @Nullable String vendorWebsite;
        private @Nullable LocalDateTime validityStart;
        private @Nullable LocalDateTime validityEnd;
        private @Nullable Long maxClients;
        private @Nullable Integer maxAgents;




        /**
         * Set the id.
         *
         * @param id of the license
         * @return the builder
         */
        public @NotNull Builder setId(final @NotNull String id)
        {
            this.id = id;
            return this;
        }

        /**
         * Set the creationDate.
         *
         * @param creationDate of the license
         * @return the builder
         */
        public @NotNull Builder setCreationDate(final @NotNull LocalDateTime creationDate)
        {
            this.creationDate = creationDate;
            return this;
        }

        /**
         * Set the product name.
         *
         * @param productName of the license
         * @return the builder
         */
        public @NotNull Builder setProductName(final @NotNull String productName)
        {
            this.productName = productName;
            return this;
        }

        /**
         * Set the licensee's company.
         *
         * @param licenseeCompany company's name
         * @return the builder
         */
        public @NotNull Builder setLicenseeCompany(final @NotNull String licenseeCompany)
        {
            this.licenseeCompany = licenseeCompany;
            return this;
        }

        /**
         * Set the name of the person responsible for the license.
         *
         * @param licenseeContact contact's name
         * @return the builder
         */
        public @NotNull Builder setLicenseeContact(final @NotNull String licenseeContact)
        {
            this.licenseeContact = licenseeContact;
            return this;
        }

        /**
         * Set the e-mail address of the person responsible for the license.
         *
         * @param licenseeEmail contact's e-mail address
         * @return the builder
         */
        public @NotNull Builder setLicenseeEmail(final @NotNull String licenseeEmail)
        {
            this.licenseeEmail = licenseeEmail;
            return this;
        }

        /**
         * Set the vendor company.
         *
         * @param vendorCompany vendor's company name
         * @return the builder
         */
        public @NotNull Builder setVendorCompany(final @NotNull String vendorCompany)
        {
            this.vendorCompany = vendorCompany;
            return this;
        }

        /**
         * Set the name of the vendor contact.
         *
         * @param vendorContact contact's name
         * @return the builder
         */
        public @NotNull Builder setVendorContact(final @NotNull String vendorContact)
        {
            this.vendorContact = vendorContact;
            return this;
        }

        /**
         * Set the e-mail of the vendor contact
         *
         * @param vendorEmail contacts e-mail
         * @return the builder
         */
        public @NotNull Builder setVendorEmail(final @NotNull String vendorEmail)
        {
            this.vendorEmail = vendorEmail;
            return this;
        }

        /**
         * Set the website of the vendor.
         *
         * @param vendorWebsite vendor's website url
         * @return the builder
         */
        public @NotNull Builder setVendorWebsite(final @NotNull String vendorWebsite)
        {
            this.vendorWebsite = vendorWebsite;
            return this;
        }

        /**
         * Set the start date of the license validity.
         *
         * @param validityStart start of the validity
         * @return the builder
         */
        public @NotNull Builder setValidityStart(final @NotNull LocalDateTime validityStart)
        {
            this.validityStart = validityStart;
            return this;
        }

        /**
         * Set the end date of the license validity.
         *
         * @param validityEnd end of the validity
         * @return the builder
         */
        public @NotNull Builder setValidityEnd(final @NotNull LocalDateTime validityEnd)
        {
            this.validityEnd = validityEnd;
            return this;
        }

        /**
         * Set the maximum number of allowed clients.
         *
         * @param clients max number of clients
         * @return the builder
         */
        public @NotNull Builder setMaxClients(final long clients)
        {
            this.maxClients = clients;
            return this;
        }

        /**
         * Set the maximum number of allowed agents
         *
         * @param agents max number of agents
         * @return the builder
         */
        public @NotNull Builder setMaxAgents(final int agents)
        {
            this.maxAgents = agents;
            return this;
        }


        /**
         * Builds the license from the collected values.
         *
         * @return a limited license
         */
        public LimitedLicense build()
        {

            Preconditions.checkNotNull(this.id, "information incomplete");
            Preconditions.checkNotNull(this.creationDate, "information incomplete");
            Preconditions.checkNotNull(this.vendorCompany, "information incomplete");
            Preconditions.checkNotNull(this.vendorContact, "information incomplete");
            Preconditions.checkNotNull(this.vendorEmail, "information incomplete");
            Preconditions.checkNotNull(this.vendorWebsite, "information incomplete");
            Preconditions.checkNotNull(this.validityStart, "information incomplete");
            Preconditions.checkNotNull(this.validityEnd, "information incomplete");
            Preconditions.checkNotNull(this.maxClients, "information incomplete");
            Preconditions.checkNotNull(this.productName, "information incomplete");
            Preconditions.checkNotNull(this.maxAgents, "information incomplete");

            if (this.maxAgents < 0)
            {
                logger.warn(LicenseMessages.decode(LicenseMessages.encodedU));
                throw new IllegalArgumentException();
            }

            if (this.maxClients < 0)
            {
                logger.warn(LicenseMessages.decode(LicenseMessages.encodedV));
                throw new IllegalArgumentException();
            }
            return new LimitedLicense(this.id, this.creationDate, this.productName, this.licenseeCompany, this.licenseeContact, this.licenseeEmail, this.vendorCompany,
                    this.vendorContact, this.vendorEmail, this.vendorWebsite, this.validityStart, this.validityEnd, LicenseType.LIMITED, this.maxClients, this.maxAgents);
        }

    }
}
