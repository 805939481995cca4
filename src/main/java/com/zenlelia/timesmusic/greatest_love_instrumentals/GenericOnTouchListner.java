/*
 * Drives the shared MediaPlayer from the Play and Pause buttons when the finger lifts. It returns
 * false so the view still handles the event itself. MainActivity also sends synthetic ACTION_UP
 * events through it.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals;

import android.media.MediaPlayer;
import android.view.*;

public class GenericOnTouchListner implements View.OnTouchListener {

	/**
	 * Shared by the whole app and null until MainActivity.PlaySong first creates it.
	 */
	public static MediaPlayer mediaPlayer;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP && mediaPlayer != null) {
			if (v.getId() == R.id.btnPlay) {
				mediaPlayer.start();
			} else if (v.getId() == R.id.btnPause && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}

		return false;
	}
}
