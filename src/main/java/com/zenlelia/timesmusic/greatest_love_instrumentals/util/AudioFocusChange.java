/*
 * Pauses the shared media player through the main activity when audio focus is lost, unless the
 * phone-state listener has set its ringing flag, in which case the event is skipped and the flag
 * is cleared.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.zenlelia.timesmusic.greatest_love_instrumentals.GenericOnTouchListner;
import com.zenlelia.timesmusic.greatest_love_instrumentals.MainActivity;
import com.zenlelia.timesmusic.greatest_love_instrumentals.WhitePhoneStateListener;

public class AudioFocusChange implements AudioManager.OnAudioFocusChangeListener {

	public AudioFocusChange() {
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		
		System.out.println("Focus " + focusChange);
		
		// A nonzero ringing flag turns this one focus event into a no-op; the else branch resets
		// it to 0 so the next focus change is handled normally.
		if (WhitePhoneStateListener.iCallStateRinging == 0) {
		
			switch (focusChange) {
			
				case AudioManager.AUDIOFOCUS_GAIN:
					
					break;
					
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					
					Log.e("InAudio", "InAudio loss transient");
					
					// Playback is paused only when a player exists and is playing, so a transient
					// loss while paused does nothing.
					if (GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying()) {
						MainActivity.firePuaseButtonTouch();
					}
					
					break;
					
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
					
					break;
					
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					
					break;
					
				case AudioManager.AUDIOFOCUS_LOSS:
					
					if (GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying()) {
						
						Log.e("InAudio", "InAudio loss");
						
						// On a permanent loss focus is released first. If the activity has set its
						// resume flag, the pause is skipped once and the flag is cleared, so later
						// losses do pause playback.
						AudioManager mAudioManager = (AudioManager) MainActivity.cContext.getSystemService(Context.AUDIO_SERVICE);
						
						mAudioManager.abandonAudioFocus(this);
						
						if (MainActivity.isOnResume) {
							MainActivity.isOnResume = false;
						} else {
							MainActivity.firePuaseButtonTouch();
						}
					}
					
					break;
			}
		} else { 
			WhitePhoneStateListener.iCallStateRinging = 0;
		}
	}
}
