package license;

import license2.LicenseType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementations must accept a null licenseType; both byte arrays are non-null.
 */
public interface LicenseCache
{
    //Verifies the license using the passed signature.
    boolean verify(final byte @NotNull [] licenseBytes, byte @NotNull [] signature, @Nullable LicenseType licenseType);

}
