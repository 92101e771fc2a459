package app.license.error;

import org.jetbrains.annotations.NotNull;

/**
 * Exception occurs during Decryption of data.
 *
 */
public class DecryptionException extends Exception
{

    public DecryptionException(final @NotNull Throwable throwable)
    {
        super(throwable);
    }
}
