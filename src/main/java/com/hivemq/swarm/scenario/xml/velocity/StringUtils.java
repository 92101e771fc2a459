/*
 * Inherits the static helpers of commons-lang StringUtils and adds decoding of byte arrays as
 * UTF-8.
 */
package com.hivemq.swarm.scenario.xml.velocity;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public class StringUtils extends org.apache.commons.lang.StringUtils {

    public static String decodeUtf8(
            final @NotNull byte[] bytes) {

        // Malformed UTF-8 sequences become replacement characters rather than raising an error.
        return new String(bytes, StandardCharsets.UTF_8);

    }

}
