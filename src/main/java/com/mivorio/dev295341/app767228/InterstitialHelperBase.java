/*
 * Holds static audio state shared through the class: on a playback broadcast that reports Paused
 * while capturingAudioItem is set, the receiver stores the broadcast's AudioItem in
 * currentAudioItem and clears the flag, so only the first such pause is kept.
 */
package com.mivorio.dev295341.app767228;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase 
{
	static boolean capturingAudioItem;
	static AudioServiceReceiver audioServiceReceiver;
	static AudioItem currentAudioItem;
	
	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null && "".equals(intent.getAction()))
			{
				String status = intent.getStringExtra("");
				// The status extra must be the exact, case-sensitive name of a
				// PlaybackState.Status constant for valueOf to match.
				PlaybackState.Status state = PlaybackState.Status.valueOf(status);
				
				switch (state)
				{
				
					case Paused:
				
						if (capturingAudioItem)
				
						{
							currentAudioItem = intent.getParcelableExtra("");
				
							capturingAudioItem = false;
				
						}
				
						break;
				
					default:
						break;
				
				}
			}
		}
	}
}
