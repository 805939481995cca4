/*
 * Picks one random cached song and posts notification 1000000 for it. Tapping that notification
 * broadcasts ACTION_PLAY_NOTIFICATION carrying the song's row. An empty cache posts nothing.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals.services;

import android.app.*;
import android.content.Intent;
import android.os.IBinder;

import com.zenlelia.timesmusic.greatest_love_instrumentals.CommonMethods;
import com.zenlelia.timesmusic.greatest_love_instrumentals.util.NotificationHelper;

public class NotifyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The condition "1" is always true, so the query picks one row at random from every cached
		// song.
		String[][] songs = CommonMethods.querySongs(this, "1 ORDER BY RANDOM() LIMIT 1");

		if (songs != null) {
			// Index 1 of a song row is its title.
			Intent extras = new Intent().putExtra("noti_songDetails", songs[0]).putExtra("noti_songTitle", songs[0][1]);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1000000, new Notification.Builder(this).setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(songs[0][1]).setContentIntent(NotificationHelper.toReceiver(this, 0, "ACTION_PLAY_NOTIFICATION", extras)).build());
		}

		stopSelf();
		return START_NOT_STICKY;
	}
}
