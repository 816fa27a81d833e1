package com.mivorio.dev295341.app767228;

/** Playback states an audio service broadcast names (InterstitialHelperBase.AudioServiceReceiver). */
public final class PlaybackState {
    public enum Status {
        Paused
    }
}
