/*
 * Pauses the shared player when a call starts ringing during playback, by sending a Pause tap
 * through MainActivity. Other call states are ignored here.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals;

import android.telephony.*;

public class WhitePhoneStateListener extends PhoneStateListener {

	// 1 once a ringing call paused the song, for AudioFocusChange
	public static int iCallStateRinging = 0;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		if (state == TelephonyManager.CALL_STATE_RINGING && GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying()) {
			// Nothing in this class resets the flag to 0.
			iCallStateRinging = 1;
			MainActivity.firePuaseButtonTouch();
		}
	}
}
