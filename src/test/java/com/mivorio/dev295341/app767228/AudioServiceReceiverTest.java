package com.mivorio.dev295341.app767228;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();

    // The action and both extras are named "" as written, so the status and the item share one
    // key: an intent that says Paused carries no AudioItem, and the item kept is null.
    private static Intent paused() {
        return new Intent("").putExtra("", PlaybackState.Status.Paused.name());
    }

    @Test
    public void keepsTheFirstPausedItemThenStopsCapturing() {
        InterstitialHelperBase.currentAudioItem = new AudioItem();
        InterstitialHelperBase.capturingAudioItem = true;
        receiver.onReceive(context, paused());
        assertFalse(InterstitialHelperBase.capturingAudioItem);
        assertNull(InterstitialHelperBase.currentAudioItem);
    }

    @Test
    public void ignoresOtherActionsAndLaterPauses() {
        AudioItem kept = new AudioItem();
        InterstitialHelperBase.currentAudioItem = kept;
        InterstitialHelperBase.capturingAudioItem = false;
        receiver.onReceive(context, paused());
        assertSame(kept, InterstitialHelperBase.currentAudioItem);

        InterstitialHelperBase.capturingAudioItem = true;
        receiver.onReceive(context, new Intent("other").putExtra("", "Paused"));
        receiver.onReceive(context, null);
        assertTrue(InterstitialHelperBase.capturingAudioItem);
        assertSame(kept, InterstitialHelperBase.currentAudioItem);
        // A status that is not a PlaybackState.Status name throws from valueOf.
        assertThrows(IllegalArgumentException.class, () -> receiver.onReceive(context, new Intent("").putExtra("", "Playing")));
    }
}
