package license;

import java.util.Properties;

import license2.LicenseType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The information read from a license file: its type and its properties (see app.license.reader.PropertyKeys).
 */
public interface LicenseInfo
{
    @Nullable LicenseType getLicenseType();

    @NotNull Properties getProperties();
}
