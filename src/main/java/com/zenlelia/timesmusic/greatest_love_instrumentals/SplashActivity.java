/*
 * Shows the app name while a background thread downloads the program list and then every list's
 * songs, and afterwards forwards to MainActivity. The results go into Constants: astrListTitle,
 * astrProgramListSong (aligned by index with it), and arrDirtyProgramList for the lists that
 * failed.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenlelia.timesmusic.greatest_love_instrumentals.reemparser.ReemParser;

import java.util.ArrayList;

public class SplashActivity extends Activity implements Runnable {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView tvName = new TextView(this);
		tvName.setText(R.string.app_name);
		setContentView(tvName);

		// The network calls in run() block, so they run on their own thread rather than the main
		// thread.
		new Thread(this).start();
	}

	// Off the main thread: loads the lists, then opens MainActivity with this intent's extras
	@Override
	public void run() {

		// Clearing both tables first stops a second launch in the same process from appending to
		// the old ones.
		Constants.astrProgramListSong.clear();
		Constants.arrDirtyProgramList.clear();

		ReemParser rp = new ReemParser();
		ArrayList<String[][]> arrRecords = rp.getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet?RS=BRTimes&RId=GETPROGRAMLIST", this);

		// Only the first record set is used. If the fetch fails, the previous titles stay, which
		// is an empty array on a first launch, so the loop below does nothing.
		if (arrRecords != null)
			Constants.astrListTitle = arrRecords.get(0);

		for (int i = 0; i < Constants.astrListTitle.length; i++) {
			String strListItemType = Constants.astrListTitle[i][Constants.LIST_ITEM_TYPE];
			String strProgramId = Constants.astrListTitle[i][Constants.LIST_PROGRAM_ID];
			// getListItems also writes the songs into the SQLite cache.
			String[][] songs = rp.getListItems(strListItemType, strProgramId, this);

			Constants.astrProgramListSong.add(songs);
			// For example, a failed list at index 1 with type 2 and program 102 is recorded as
			// "1,2,102".
			if (songs == null)
				Constants.arrDirtyProgramList.add(i + "," + strListItemType + "," + strProgramId);
		}

		// Copying the intent keeps extras such as noti_songDetails and upgrade for
		// MainActivity.onCreate. finish() takes the splash screen off the back stack.
		startActivity(new Intent(getIntent()).setClass(this, MainActivity.class));
		finish();
	}
}
