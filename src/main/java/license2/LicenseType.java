package license2;

/**
 * The kind of a {@link app.license.model.License}.
 */
public enum LicenseType
{
    TRIAL,
    LIMITED
}
