/*
 * A one-shot service. When started with a downloadNextSong extra, it finds the current song in
 * player_queue and gives the song after it to DownloadManager, then stops.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals.services;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.zenlelia.timesmusic.greatest_love_instrumentals.Constants;

public class DownloadServices8 extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The bound size() - 1 keeps i + 1 inside the queue. If the current song is last or not
		// queued at all, nothing is enqueued. A null intent also ends the loop at once.
		for (int i = 0; intent != null && intent.hasExtra("downloadNextSong") && i < Constants.player_queue.size() - 1; i++) {
			if (Constants.player_queue.get(i)[Constants.SONG_URL].equals(Constants.strCurrentSong_URL)) {
				String[] song = Constants.player_queue.get(i + 1);
				((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(song[Constants.SONG_URL])).setTitle(song[Constants.SONG_TITLE]));
				break;
			}
		}

		stopSelf();
		// START_NOT_STICKY: the system will not restart the service after it stops.
		return START_NOT_STICKY;
	}
}
