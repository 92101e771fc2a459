package app.license.reader;

public class PropertyKeys
{
    //The id of the license.
    public static final String ID_KEY = "id";
    //The date the license was created.
    public static final String CREATION_DATE_KEY = "creationDate";
    //The name of the licensee's company.
    public static final String LICENSEE_COMPANY_KEY = "licensee.company";
    //The name of the licensee's contact.
    public static final String LICENSEE_CONTACT_KEY = "licensee.contact";
    //The e-mail of the licensee's contact.
    public static final String LICENSEE_EMAIL_KEY = "licensee.email";
    //The name of the vendor.
    public static final String VENDOR_COMPANY_KEY = "vendor.company";
    //The name of the vendor contact.
    public static final String VENDOR_CONTACT_KEY = "vendor.contact";
    //The e-mail of the vendor contact.
    public static final String VENDOR_EMAIL_KEY = "vendor.email";
    //The website of the vendor.
    public static final String VENDOR_WEBSITE_KEY = "vendor.website";
    //The maximum number of clients.
    public static final String CLIENTS_TOTAL_KEY = "limitations.clients.total";
    //The maximum number of agents.
    public static final String AGENTS_TOTAL_KEY = "limitations.agents.total";
    //The starting date from which the license is valid.
    public static final String VALIDITY_START_KEY = "validity.start";
    //The ending date by which the license becomes invalid.
    public static final String VALIDITY_END_KEY = "validity.end";
}
