/*
 * Fetches gateway responses in a line-based text format and turns them into record sets. On any
 * failure it broadcasts one of the Constants.ERR_* actions and returns null. getListItems chains
 * such a fetch with saveSongs, which caches the first record set in the songs table and returns
 * it.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals.reemparser;

import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenlelia.timesmusic.greatest_love_instrumentals.*;
import com.zenlelia.timesmusic.greatest_love_instrumentals.util.Utilities;

import java.io.*;
import java.net.*;
import java.util.ArrayList;

public class ReemParser {

	// A row a line, fields split on '|', record sets split by an empty line
	public ArrayList<String[][]> getPlainRecord(String strUrl, Context context) {

		// The default covers both a missing network and a generic IOException.
		String strError = Constants.ERR_NETWORK;

		if (Utilities.isNetworkAvailable(context)) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
				// Both limits are 10 seconds. Exceeding either raises SocketTimeoutException,
				// which the catch below turns into ERR_TIMEOUT. That catch must stay ahead of the
				// IOException catch, because SocketTimeoutException is a subclass of IOException.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);

				// A status of 500 or more becomes ERR_SERVER. For a 4xx status,
				// HttpURLConnection's getInputStream throws, which ends in ERR_NETWORK.
				if (conn.getResponseCode() < 500) {
					ArrayList<String[][]> arrRecords = new ArrayList<String[][]>();
					ArrayList<String[]> arrRows = new ArrayList<String[]>();
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

					for (String strLine = br.readLine(); strLine != null; strLine = br.readLine()) {
						if (strLine.length() > 0)
							arrRows.add(strLine.split("\\|", -1));
						else {
							// For example, the body "x|1", "", "y|2" gives the two sets [[x,1]]
							// and [[y,2]].
							arrRecords.add(arrRows.toArray(new String[0][]));
							arrRows.clear();
						}
					}
					br.close();
					// The last set has no blank line after it, so it is added here. An empty body
					// therefore gives one empty set, not null.
					arrRecords.add(arrRows.toArray(new String[0][]));

					return arrRecords;
				}
				strError = Constants.ERR_SERVER;
			} catch (SocketTimeoutException e) {
				strError = Constants.ERR_TIMEOUT;
			} catch (IOException e) {
				Log.e("ReemParser", "Network error " + e);
			}
		}

		// Reached only on failure. MainActivity registers its receiver for these three actions.
		context.sendBroadcast(new Intent(strError));
		return null;
	}

	public String[][] getListItems(String strListItemType, String strProgramId, Context context) {
		// The program id is also the list key under which the songs are cached.
		return saveSongs(getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet?RS=BRTimes&RId=GETLISTITEMS&m::p1=" + strListItemType + "&m::p2=" + strProgramId, context), strProgramId, context);
	}

	public String[][] saveSongs(ArrayList<String[][]> arrRecords, String strList, Context context) {

		// A null result or an empty first set writes nothing and returns null, which
		// SplashActivity records as a failed list.
		if (arrRecords == null || arrRecords.get(0).length == 0)
			return null;

		SQLiteDatabase db = CommonMethods.openDatabase(context);
		// Only the first record set is saved. Each row must have at least three fields, laid out
		// as [grid, title, url].
		for (String[] song : arrRecords.get(0)) {
			db.execSQL("INSERT OR REPLACE INTO songs VALUES (?, ?, ?, ?)", new Object[] { strList, song[Constants.SONG_GRID], song[Constants.SONG_TITLE], song[Constants.SONG_URL] });
		}
		db.close();

		return arrRecords.get(0);
	}
}
