/*
 * Builds notification PendingIntents that all target AudioPlayerBroadcastReceiver with a
 * package-prefixed action, and posts the now-playing notification under id 1.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals.util;

import android.app.*;
import android.content.*;

import com.zenlelia.timesmusic.greatest_love_instrumentals.*;

public class NotificationHelper {

	private Context mContext;
	private NotificationManager mManager;

	public NotificationHelper(Context context) {
		mContext = context;
		mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static PendingIntent toReceiver(Context context, int iRequest, String strAction, Intent extras) {
		Intent i = new Intent(context, AudioPlayerBroadcastReceiver.class).setAction("com.zenlelia.timesmusic.greatest_love_instrumentals." + strAction).putExtras(extras);
		// FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so the receiver gets
		// the newest extras. The content and close intents differ by request code (0 and 1) and by
		// action.
		return PendingIntent.getBroadcast(context, iRequest, i, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	public void createNotification(String[] song) {
		// Only the URL is passed, not the full song row.
		Intent extras = new Intent().putExtra("from", "songInfoNotification").putExtra("song_url", song[Constants.SONG_URL]);

		mManager.notify(1, new Notification.Builder(mContext).setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(song[Constants.SONG_TITLE])
			.setContentIntent(toReceiver(mContext, 0, "ACTION_PLAY_SONGINFONOTI", extras))
			.addAction(android.R.drawable.ic_menu_close_clear_cancel, mContext.getString(R.string.close), toReceiver(mContext, 1, "CLOSENOTI", new Intent())).build());
		// Set true after posting. Neither clearNotification nor any other code in this class sets
		// it back to false.
		Constants.bIsSongNoti = true;
	}

	public void clearNotification() {
		// Cancels only id 1 and leaves NotifyService's notification 1000000 in place.
		mManager.cancel(1);
	}
}
