package com.mivorio.dev295341.app767228;

import android.content.Context;
import android.content.Intent;

public final class AppSettings {
    /**
     * The Up intent of a feed list: back to that list, above any screen opened from it.
     */
    public static Intent buildIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
