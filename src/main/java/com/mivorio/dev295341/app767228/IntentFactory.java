package com.mivorio.dev295341.app767228;

import android.net.Uri;

/**
 * Computes the URI handed to another app from the link's URI. Nothing tells what each flag bit
 * asks for, so the URI keeps its content, with its scheme in lower case as Android matches it.
 */
public final class IntentFactory {
    public static final int DEFAULT_FLAGS = 0x01;
    public static final int MARKET_FLAGS = 0x03;

    private IntentFactory() {
    }

    public static Uri normalize(Uri uri) {
        return normalize(uri, DEFAULT_FLAGS);
    }

    public static Uri normalize(Uri uri, int flags) {
        return uri.normalizeScheme();
    }
}
