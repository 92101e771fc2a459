/*
 * Checked exception that the license reader throws for an unsupported or unreadable license.
 */
package app.license.error;

import org.jetbrains.annotations.NotNull;

/**
 * Exception to represent an invalid license
 *
 */
public class InvalidLicenseException extends Exception
{


    public InvalidLicenseException(final @NotNull String msg)
    {
        super(msg);
    }

    /**
     * The cause keeps the original runtime failure attached.
     */
    public InvalidLicenseException(final @NotNull String msg, final @NotNull Throwable cause)
    {
        super(msg, cause);
    }

}
