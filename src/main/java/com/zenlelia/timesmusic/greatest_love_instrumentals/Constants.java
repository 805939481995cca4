/*
 * Process-wide mutable state read and written by the activities, receivers and services, together
 * with the row layouts and the broadcast action names. The fields are plain statics with no
 * locking. SplashActivity fills the list tables on a worker thread before it starts MainActivity.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals;

import java.util.ArrayList;

public class Constants {

	private static final String PACKAGE = "com.zenlelia.timesmusic.greatest_love_instrumentals";

	/**
	 * The base_url system property overrides this value. Paths are appended to it directly, so it
	 * must end with "/".
	 */
	public static String strBaseUrl = System.getProperty("base_url", "http://203.0.113.10:8080/");
	public static String apkName = "greatest_love_instrumentals.apk";
	public static String strCurrentSong_URL = "";
	public static String strCurrentListSelectedItem;
	public static boolean bIsSongNoti = false;
	public static boolean ERR_MSG_SHOWN = false;

	// A list row is [title, listItemType, programId]
	public static String[][] astrListTitle = new String[0][];
	public static final int LIST_TITLE = 0, LIST_ITEM_TYPE = 1, LIST_PROGRAM_ID = 2;
	// A song row is [grid, title, url]
	public static final int SONG_GRID = 0, SONG_TITLE = 1, SONG_URL = 2;

	/**
	 * Index i holds the songs of astrListTitle[i], or null when loading that list failed.
	 */
	public static ArrayList<String[][]> astrProgramListSong = new ArrayList<String[][]>();
	/**
	 * Each entry has the form "index,listItemType,programId" and names a list whose load failed.
	 */
	public static ArrayList<String> arrDirtyProgramList = new ArrayList<String>();
	public static ArrayList<String[]> player_queue = new ArrayList<String[]>();

	/**
	 * Each action is prefixed with the package name so it cannot clash with other apps' actions.
	 */
	public static final String RELOAD = PACKAGE + ".RELOAD";
	public static final String ERR_TIMEOUT = PACKAGE + ".ERR_TIMEOUT";
	public static final String ERR_SERVER = PACKAGE + ".ERR_SERVER";
	public static final String ERR_NETWORK = PACKAGE + ".ERR_NETWORK";
}
