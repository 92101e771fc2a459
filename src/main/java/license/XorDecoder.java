package license;

import org.jetbrains.annotations.NotNull;

/**
 * STAND-IN: the key of this decoder is not part of this source and is not invented or recovered here.
 * The bytes are NOT decoded: they are rendered as hex, marked "undecoded", so that a log line shows which
 * message was meant without claiming to be its text.
 */
final class XorDecoder
{
    private XorDecoder()
    {
    }

    static char @NotNull [] decodeWithSecondKey(final byte @NotNull [] obfuscated)
    {
        final StringBuilder builder = new StringBuilder("[undecoded license message 0x");
        for (final byte b : obfuscated) {
            builder.append(String.format("%02X", b));
        }
        return builder.append(']').toString().toCharArray();
    }
}
