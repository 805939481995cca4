/*
 * Keeps a local SQLite cache of songs and a few UI helpers shared across the app. openDatabase
 * creates the songs table keyed by (list, grid), ReemParser.saveSongs fills it, and querySongs
 * reads it back as [grid, title, url] arrays, which callers index with the Constants.SONG_*
 * values. CallSongListAdapter shows such rows in HomeFragment's static list view and hands a
 * tapped row to MainActivity.PlaySong. openAlert keeps Constants.ERR_MSG_SHOWN true from the
 * moment a dialog is shown until it is dismissed.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import java.util.ArrayList;

public class CommonMethods {

	/**
	 * Each call opens a new handle, and the caller must close it. Creating the table here means a
	 * fresh install never meets a missing table. The (list, grid) key makes a later INSERT OR
	 * REPLACE of the same grid in the same list overwrite that row.
	 */
	public static SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("songs.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS songs(list TEXT, grid TEXT, title TEXT, url TEXT, PRIMARY KEY (list, grid))");
		return db;
	}

	// null when none match
	public static String[][] querySongs(Context context, String strWhere, String... args) {
		SQLiteDatabase db = openDatabase(context);
		Cursor cur = db.rawQuery("SELECT grid, title, url FROM songs WHERE " + strWhere, args);
		ArrayList<String[]> arrSongs = new ArrayList<String[]>();

		while (cur.moveToNext()) {
			arrSongs.add(new String[] { cur.getString(0), cur.getString(1), cur.getString(2) });
		}
		cur.close();
		db.close();

		// No rows gives null, not an empty array, so callers test for null.
		return arrSongs.isEmpty() ? null : arrSongs.toArray(new String[0][]);
	}

	/**
	 * Finds the program id of the list with this title, then returns that list's cached rows in
	 * rowid order, which is the order they were last written. Returns null when no list has this
	 * title or the list has no cached rows.
	 */
	public static String[][] getProgramSongListFromDatabase(String strListTitle, Context context) {
		for (String[] list : Constants.astrListTitle) {
			if (list[Constants.LIST_TITLE].equals(strListTitle))
				return querySongs(context, "list = ? ORDER BY rowid", list[Constants.LIST_PROGRAM_ID]);
		}
		return null;
	}

	public static String[] getSongDetails(String strUrl, Context context) {
		String[][] songs = querySongs(context, "url = ?", strUrl);
		// A URL can be cached under several lists, and only the first matching row is returned.
		return songs == null ? null : songs[0];
	}

	/**
	 * Compares URLs only, so the same track with another grid or title counts as already queued.
	 */
	public static boolean CheckSongExistsinPlayerQueue(String[] song) {
		for (String[] queued : Constants.player_queue) {
			if (queued[Constants.SONG_URL].equals(song[Constants.SONG_URL]))
				return true;
		}
		return false;
	}

	public static void CallSongListAdapter(Context context, String[][] data) {
		// A null input becomes an empty array, which empties the list view and gives the click
		// handler nothing to index.
		final String[][] songs = data == null ? new String[0][] : data;
		String[] arrTitles = new String[songs.length];

		for (int i = 0; i < songs.length; i++) {
			arrTitles[i] = songs[i][Constants.SONG_TITLE];
		}

		// HomeFragment.onCreateView must already have set lv_SongList before this runs.
		HomeFragment.lv_SongList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, arrTitles));
		HomeFragment.lv_SongList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes songs directly because arrTitles was built from songs in the
				// same order.
				MainActivity.PlaySong(songs[position]);
			}
		});
	}

	/**
	 * The system DownloadManager fetches the file under the apkName title, and nothing here
	 * installs it.
	 */
	public static void UpdateApp(String strUrl, Context context) {
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(strUrl)).setTitle(Constants.apkName));
	}

	public static void openConnetionTimeoutAlert(Context context) {
		openAlert(context, R.string.msg_timeout);
	}

	public static void openInternalServerAlert(Context context) {
		openAlert(context, R.string.msg_server);
	}

	public static void openNetworkAlert(Context context) {
		openAlert(context, R.string.msg_network);
	}

	private static void openAlert(Context context, int iMessage) {
		// The flag is set before the dialog appears and cleared only by onDismiss. AppTest relies
		// on this to expect a single dialog when several gateway errors arrive.
		Constants.ERR_MSG_SHOWN = true;

		AlertDialog dialog = new AlertDialog.Builder(context).setMessage(iMessage).setPositiveButton(android.R.string.ok, null).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				Constants.ERR_MSG_SHOWN = false;
			}
		});
		dialog.show();
	}
}
