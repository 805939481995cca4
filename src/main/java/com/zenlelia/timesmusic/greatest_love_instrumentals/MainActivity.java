/*
 * Hosts the player drawer and exposes static handles (context, drawer, notification helper) so
 * receivers, listeners and services can reach the UI. onCreate routes the Play/Pause buttons to a
 * GenericOnTouchListner, listens for call-state changes, registers the error receiver and acts on
 * extras forwarded from SplashActivity. PlaySong resets the shared MediaPlayer, prepares the new
 * URL asynchronously, starts playback once it is prepared, requests audio focus and posts the song
 * notification. The fire* methods replay button taps through the same touch path.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals;

import android.app.Activity;
import android.content.*;
import android.media.*;
import android.os.Bundle;
import android.telephony.*;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.*;

import com.zenlelia.timesmusic.greatest_love_instrumentals.util.*;

import java.io.IOException;

public class MainActivity extends Activity {

	public static Context cContext;
	/**
	 * Set true in onDestroy and cleared again by the next onCreate.
	 */
	public static boolean appExited = false;
	public static boolean isOnResume = false;
	public static NotificationHelper mNotificationHelper;
	public static SlidingDrawer mainPlayerDrawer;
	private AudioPlayerBroadcastReceiver mErrorReceiver = new AudioPlayerBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestAudioFocus reads this static context, so it must be set before any song plays.
		cContext = this;
		appExited = false;
		setContentView(R.layout.activity_main);
		// PlaySong and fireTouchUp look their views up under this drawer. It must therefore be
		// assigned before either runs, including the noti_songDetails case below.
		mainPlayerDrawer = findViewById(R.id.mainPlayerDrawer);

		GenericOnTouchListner touchListener = new GenericOnTouchListner();
		findViewById(R.id.btnPlay).setOnTouchListener(touchListener);
		findViewById(R.id.btnPause).setOnTouchListener(touchListener);

		mNotificationHelper = new NotificationHelper(this);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(new WhitePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);

		IntentFilter filter = new IntentFilter(Constants.ERR_TIMEOUT);
		filter.addAction(Constants.ERR_SERVER);
		filter.addAction(Constants.ERR_NETWORK);
		// Registered here and unregistered in onDestroy, so each activity instance holds exactly
		// one registration.
		registerReceiver(mErrorReceiver, filter);

		// SplashActivity passes on its own intent's extras, so a song sent through the splash
		// screen arrives here.
		String[] song = getIntent().getStringArrayExtra("noti_songDetails");
		if (song != null) {
			PlaySong(song);
			mainPlayerDrawer.open();
		}

		// Any non-null "upgrade" value starts a download of base URL + apkName.
		if (getIntent().getStringExtra("upgrade") != null)
			CommonMethods.UpdateApp(Constants.strBaseUrl + Constants.apkName, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Focus is requested again only when something is already playing. isOnResume is set true
		// here and never reset in this class.
		if (GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying()) {
			isOnResume = true;
			requestAudioFocus();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mErrorReceiver);
		appExited = true;
		super.onDestroy();
	}

	private static void requestAudioFocus() {
		((AudioManager) cContext.getSystemService(AUDIO_SERVICE)).requestAudioFocus(new AudioFocusChange(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * Needs onCreate to have run, because it uses mainPlayerDrawer, mNotificationHelper and
	 * cContext.
	 */
	public static void PlaySong(String[] song) {

		Constants.strCurrentSong_URL = song[Constants.SONG_URL];
		((TextView) mainPlayerDrawer.findViewById(R.id.tvSongTitle)).setText(song[Constants.SONG_TITLE]);

		if (GenericOnTouchListner.mediaPlayer == null)
			GenericOnTouchListner.mediaPlayer = new MediaPlayer();
		MediaPlayer mp = GenericOnTouchListner.mediaPlayer;

		try {
			// reset returns the player to its idle state, so setDataSource is legal whatever state
			// the previous song left it in.
			mp.reset();
			mp.setDataSource(Constants.strCurrentSong_URL);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// prepareAsync returns at once, and playback begins in onPrepared. isPlaying stays
			// false until the main looper runs that callback.
			mp.prepareAsync();
		} catch (IOException e) {
			// The failure is only logged, and the title, focus request and notification below
			// still go ahead.
			Log.e("PlaySong", "Cannot play " + Constants.strCurrentSong_URL);
		}

		requestAudioFocus();
		mNotificationHelper.createNotification(song);
	}

	public static void firePuaseButtonTouch() {
		fireTouchUp(R.id.btnPause);
	}

	public static void firePlayButtonTouch(String strUrl) {
		// A Play request is ignored unless it names the current song's URL. For example, asking
		// for another URL while paused leaves the player paused.
		if (Constants.strCurrentSong_URL.equals(strUrl))
			fireTouchUp(R.id.btnPlay);
	}

	private static void fireTouchUp(int iButtonId) {
		// The synthetic ACTION_UP is dispatched to the button, so it reaches GenericOnTouchListner
		// by the same path as a real tap.
		mainPlayerDrawer.findViewById(iButtonId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
