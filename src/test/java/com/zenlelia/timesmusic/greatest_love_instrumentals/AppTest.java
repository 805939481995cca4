/*
 * Robolectric tests that run the whole app against a local HTTP gateway built from the gateway
 * file, driving activities, broadcasts, services and the shared player. @Before resets static
 * state that would otherwise carry over between tests. Helpers idle the main looper because player
 * preparation and broadcast delivery finish there. waitFor polls because SplashActivity loads on a
 * real thread.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.*;

import com.zenlelia.timesmusic.greatest_love_instrumentals.reemparser.ReemParser;
import com.zenlelia.timesmusic.greatest_love_instrumentals.services.*;
import com.zenlelia.timesmusic.greatest_love_instrumentals.util.*;

import java.nio.file.*;
import java.util.function.Supplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	Application app = RuntimeEnvironment.getApplication();
	String[] song = { "5002", "Unchained Melody", "http://localhost/5002.mp3" }, song1 = { "5001", "Moonlight Serenade", "http://localhost/5001.mp3" };

	@Before
	public void startGateway() throws Exception {
		// Port 0 lets the server take any free port, and the base URL is pointed at it.
		Constants.strBaseUrl = "http://127.0.0.1:" + stubs.Gateway.start("stubs/gateway.txt", 0).getAddress().getPort() + "/";
		// The app keeps its state in statics that outlive a single test, so these are cleared each
		// time.
		Constants.player_queue.clear();
		MainActivity.cContext = null;
		GenericOnTouchListner.mediaPlayer = null;
		// Registers each line's sixth field (the song URL) with ShadowMediaPlayer, with a duration
		// of 9000 ms and no preparation delay, so prepareAsync can succeed.
		for (String line : Files.readAllLines(Paths.get("stubs/gateway.txt")))
			ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(line.split("\\|")[5]), new ShadowMediaPlayer.MediaInfo(9000, 0));
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Tries up to 200 times, sleeping 0, 1, 2, … ms and idling the looper each time, for at most
	 * 19.9 seconds in all. Returns null if next never yields anything.
	 */
	Intent waitFor(Supplier<Intent> next) throws Exception {
		Intent started = null;
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(i);
			idle();
			started = next.get();
		}
		return started;
	}

	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Asserts that the next started activity is SplashActivity and returns its intent.
	 */
	Intent splash() {
		Intent i = next();
		assertEquals(SplashActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * setup() runs SplashActivity.onCreate, which starts the loader thread. MainActivity is then
	 * built from the intent the splash started, so the splash's extras reach it.
	 */
	MainActivity startApp(Intent splashIntent) throws Exception {
		Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
		return Robolectric.buildActivity(MainActivity.class, waitFor(this::next)).setup().get();
	}

	/**
	 * Idling first lets onPrepared run, so the answer reflects the last play or pause.
	 */
	boolean playing() {
		idle();
		return GenericOnTouchListner.mediaPlayer.isPlaying();
	}

	MainActivity play() throws Exception {
		MainActivity main = startApp(null);
		MainActivity.PlaySong(song);
		assertTrue(playing());
		return main;
	}

	// extras: the song as noti_songDetails, then name, value, ...
	void broadcast(String strAction, String... extras) {
		// Names without a dot get the package prefix: "RELOAD" becomes the package name +
		// ".RELOAD", while Intent.ACTION_BOOT_COMPLETED is sent unchanged. song is always attached
		// as noti_songDetails.
		Intent i = new Intent(strAction.contains(".") ? strAction : "com.zenlelia.timesmusic.greatest_love_instrumentals." + strAction);
		for (int e = 0; e < extras.length; e += 2)
			i.putExtra(extras[e], extras[e + 1]);
		app.sendBroadcast(i.putExtra("noti_songDetails", song));
		idle();
	}

	Notification notification(int id) {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
	}

	String downloaded() {
		// Reads only the first DownloadManager request.
		return shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0)).getUri().toString();
	}

	// The README's start command: prints the list titles of the home strip
	@Test
	public void startShowsTheLists() throws Exception {
		// The expected titles are those the gateway returns for GETPROGRAMLIST.
		startApp(null);
		LinearLayout strip = GHoriListViewAdapter.ll_txt_progList_container;
		String titles = "";
		for (int i = 0; i < strip.getChildCount(); i++)
			titles += ((TextView) strip.getChildAt(i)).getText() + "\n";
		System.out.print("Lists shown:\n" + titles);
		assertEquals("Top Love Themes\nPiano Romance\nSaxophone Nights\n", titles);
	}

	@Test
	public void tappedListShowsItsSongsAndPlaysOne() throws Exception {
		startApp(null);
		// One song is queued beforehand, so a size of 2 shows that tapping the list added exactly
		// one more. A text color of -1 is opaque white.
		Constants.player_queue.add(song1);
		TextView title = (TextView) GHoriListViewAdapter.ll_txt_progList_container.getChildAt(0);
		title.performClick();
		assertTrue(Constants.player_queue.size() == 2 && title.getCurrentTextColor() == -1 && HomeFragment.lv_SongList.getAnimation() != null);
		// performItemClick reaches the listener that CallSongListAdapter installed. Position 1 is
		// the second song of list 0, which is expected to be song.
		HomeFragment.lv_SongList.performItemClick(null, 1, 1);
		assertEquals(song[2], Constants.strCurrentSong_URL);
	}

	@Test
	public void playSongAndButtons() throws Exception {
		MainActivity main = play();
		assertEquals(song[1], ((TextView) main.findViewById(R.id.tvSongTitle)).getText().toString());
		assertTrue(shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener instanceof AudioFocusChange);
		assertTrue(Constants.bIsSongNoti && notification(1) != null);
		// After the pause, a Play for song1's URL is ignored because song1 is not current. Only
		// the current URL resumes playback.
		MainActivity.firePuaseButtonTouch();
		MainActivity.firePlayButtonTouch(song1[2]);
		assertFalse(playing());
		MainActivity.firePlayButtonTouch(song[2]);
		assertTrue(playing());
	}

	@Test
	public void ringingAndFocusLossPause() throws Exception {
		play();
		// The shadow TelephonyManager notifies the registered listener, so WhitePhoneStateListener
		// pauses playback.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(playing());
		MainActivity.firePlayButtonTouch(song[2]);
		AudioFocusChange focus = new AudioFocusChange();
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		// With isOnResume set, a full focus loss is expected to leave playback running, while the
		// transient loss that follows is expected to pause it.
		MainActivity.isOnResume = true;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(playing());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(playing());
	}

	@Test
	public void songNotificationAndOutgoingCall() throws Exception {
		play();
		// The content intent is expected to open the drawer, and the close action is expected to
		// stop playback, clear bIsSongNoti and remove notification 1.
		notification(1).contentIntent.send();
		idle();
		assertTrue(MainActivity.mainPlayerDrawer.isOpened());
		notification(1).actions[0].actionIntent.send();
		assertFalse(playing() || Constants.bIsSongNoti || notification(1) != null);
		MainActivity.firePlayButtonTouch(song[2]);
		// An outgoing-call broadcast is expected to pause playback.
		broadcast(Intent.ACTION_NEW_OUTGOING_CALL);
		assertFalse(playing());
	}

	@Test
	public void actionsWhileNotRunningOpenSplash() throws Exception {
		// cContext is null after @Before, so the receiver is expected to open SplashActivity. Its
		// extras then carry the song into MainActivity, which plays it and opens the drawer.
		broadcast("ACTION_PLAY_NOTIFICATION");
		startApp(splash());
		assertTrue(playing() && MainActivity.mainPlayerDrawer.isOpened());
		// Once appExited is true, the receiver is expected to route through the splash screen and
		// keep noti_item_id.
		MainActivity.appExited = true;
		broadcast("ACTION_OPEN_ALBUM", "noti_item_id", "7");
		assertEquals("7", splash().getStringExtra("noti_item_id"));
		// The upgrade request travels through the splash screen's extras to MainActivity.onCreate,
		// which downloads the APK.
		broadcast("ACTION_UPGRADE");
		startApp(splash());
		assertEquals(Constants.strBaseUrl + Constants.apkName, downloaded());
	}

	@Test
	public void actionsWhileRunning() throws Exception {
		startApp(null);
		broadcast("ACTION_PLAY", "from", "downloadNotification", "song_url", song1[2]);
		assertEquals(song1[2], Constants.strCurrentSong_URL);
		broadcast("ACTION_UPGRADE");
		assertEquals(Constants.strBaseUrl + Constants.apkName, downloaded());
		// A DownloadReceiver is expected to be registered for ACTION_DOWNLOAD_COMPLETE.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).get(0) instanceof DownloadReceiver);
		broadcast(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	}

	@Test
	public void loungePlaysTrackOfGrid() throws Exception {
		startApp(null);
		// Without a grid nothing is fetched and the player is never created. With grid 5001, the
		// track is expected to be cached under list "banner" and played.
		broadcast("ACTION_LOUNGE_PLAY_SONG");
		assertNull(GenericOnTouchListner.mediaPlayer);
		broadcast("ACTION_LOUNGE_PLAY_SONG", "grid", "5001");
		assertEquals(song1[2], CommonMethods.querySongs(app, "list = 'banner'")[0][2]);
		assertTrue(playing());
	}

	@Test
	public void notifyServiceAndClearNoti() throws Exception {
		startApp(null);
		// The boot and START_NOTIFY_SERVICE broadcasts are expected to start NotifyService, whose
		// command the test runs by hand. A further service start is expected after it.
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		broadcast("START_NOTIFY_SERVICE");
		Robolectric.buildService(NotifyService.class, waitFor(shadowOf(app)::getNextStartedService)).startCommand(0, 1);
		assertNotNull(shadowOf(app).getNextStartedService());
		notification(1000000).contentIntent.send();
		assertTrue(playing() && MainActivity.mainPlayerDrawer.isOpened());
		// With no context and a fresh receiver, CLEARNOTI is still expected to cancel notification
		// 1000000.
		MainActivity.cContext = null;
		// as on a device, a new receiver
		new AudioPlayerBroadcastReceiver().onReceive(app, new Intent("com.zenlelia.timesmusic.greatest_love_instrumentals.CLEARNOTI"));
		assertNull(notification(1000000));
	}

	@Test
	public void downloadServiceEnqueuesNextSong() throws Exception {
		// With this manufacturer set, START_DOWNLOAD_SERVICE is expected to start
		// DownloadServices8 and schedule an alarm.
		ShadowBuild.setManufacturer("xiaomi");
		Constants.player_queue.add(song1);
		Constants.player_queue.add(song);
		// song1 is current, so the next song in the queue, song, is the one enqueued.
		Constants.strCurrentSong_URL = song1[2];
		broadcast("START_DOWNLOAD_SERVICE");
		Robolectric.buildService(DownloadServices8.class, waitFor(shadowOf(app)::getNextStartedService)).startCommand(0, 1);
		assertEquals(song[2], downloaded());
		assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}

	@Test
	public void reloadTakesEveryDirtyList() throws Exception {
		// Records two failed lists at indexes 0 and 1, in the "index,listItemType,programId"
		// format that SplashActivity writes.
		Constants.astrProgramListSong.add(null);
		Constants.astrProgramListSong.add(null);
		Constants.arrDirtyProgramList.add("0,1,101");
		Constants.arrDirtyProgramList.add("1,2,102");
		broadcast("RELOAD");
		// The reload finishes off the main thread, so the test waits until the failed-list table
		// empties.
		waitFor(() -> Constants.arrDirtyProgramList.isEmpty() ? new Intent() : null);
		assertTrue(Constants.arrDirtyProgramList.isEmpty());
		// The second song of list 1 is expected to be titled "River Flows".
		assertEquals("River Flows", Constants.astrProgramListSong.get(1)[1][1]);
	}

	@Test
	public void gatewayErrorsShowOneAlert() throws Exception {
		MainActivity main = startApp(null);
		ReemParser rp = new ReemParser();
		// Sending no RId makes the gateway answer 500, which gives ERR_SERVER.
		rp.getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet", main);
		// The socket is bound but never accepts or answers, so the read times out after 10 s,
		// which gives ERR_TIMEOUT.
		rp.getPlainRecord("http://127.0.0.1:" + new java.net.ServerSocket(0).getLocalPort(), main);
		// With no active network, getPlainRecord broadcasts ERR_NETWORK without sending any
		// request.
		shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertNull(rp.getPlainRecord(Constants.strBaseUrl, main));
		idle();
		new AudioPlayerBroadcastReceiver().onReceive(main, new Intent(Constants.ERR_NETWORK));
		// ERR_MSG_SHOWN stays true while the first alert, the server one, is showing. Later
		// errors, including the direct ERR_NETWORK delivery, therefore add no dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(main.getString(R.string.msg_server), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(shadowOf(app).getBroadcastIntents().toString().matches(".*ERR_SERVER.*ERR_TIMEOUT.*ERR_NETWORK.*"));
	}
}
