package com.mivorio.dev295341.app767228;

import android.net.Uri;

import java.util.Locale;

/**
 * Computes the URI handed to another app from the link's URI. Each flag bit is one step.
 */
public final class IntentFactory {
    /** The scheme in lower case (Android matches schemes case-sensitively). */
    public static final int LOWER_SCHEME = 0x01;
    /** The host in lower case, as intent filters name hosts (market://details). */
    public static final int LOWER_HOST = 0x02;
    /** Spaces trimmed from both ends of the part after the scheme. */
    public static final int TRIM = 0x08;
    /** Every space removed from the part after the scheme (phone numbers, package names). */
    public static final int NO_SPACES = 0x10;
    /** The fragment dropped. */
    public static final int NO_FRAGMENT = 0x20;

    public static final int DEFAULT_FLAGS = LOWER_SCHEME;
    public static final int MARKET_FLAGS = LOWER_SCHEME | LOWER_HOST;

    private static final String SPACE = "(\\s|%20)";

    private IntentFactory() {
    }

    public static Uri normalize(Uri uri) {
        return normalize(uri, DEFAULT_FLAGS);
    }

    public static Uri normalize(Uri uri, int flags) {
        String scheme = uri.getScheme();
        String part = uri.getEncodedSchemeSpecificPart();
        String fragment = uri.getEncodedFragment();
        String authority = uri.getEncodedAuthority();
        if ((flags & LOWER_SCHEME) != 0 && scheme != null) {
            scheme = scheme.toLowerCase(Locale.ROOT);
        }
        if ((flags & LOWER_HOST) != 0 && authority != null && part.startsWith("//" + authority)) {
            part = "//" + authority.toLowerCase(Locale.ROOT) + part.substring(2 + authority.length());
        }
        if ((flags & TRIM) != 0) {
            part = part.replaceAll("^" + SPACE + "+|" + SPACE + "+$", "");
        }
        if ((flags & NO_SPACES) != 0) {
            part = part.replaceAll(SPACE, "");
        }
        if ((flags & NO_FRAGMENT) != 0) {
            fragment = null;
        }
        return Uri.parse((scheme != null ? scheme + ":" : "") + part + (fragment != null ? "#" + fragment : ""));
    }
}
