/*
 * Turns app-specific and system broadcasts into playback, service and UI actions. When the main
 * activity has no context or has exited, the notification, album, upgrade and song-info actions
 * start the splash activity with their extras copied, then return. Otherwise the action string is
 * tested against each known action in turn, so one intent can pass more than one check.
 * Service-start actions spawn a thread and can reschedule themselves with an alarm. A reload
 * refreshes dirty program lists on worker threads and applies the results through a handler. Error
 * alerts open only on the first pass through the time gate.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenlelia.timesmusic.greatest_love_instrumentals.CommonMethods;
import com.zenlelia.timesmusic.greatest_love_instrumentals.Constants;
import com.zenlelia.timesmusic.greatest_love_instrumentals.GenericOnTouchListner;
import com.zenlelia.timesmusic.greatest_love_instrumentals.MainActivity;
import com.zenlelia.timesmusic.greatest_love_instrumentals.SplashActivity;
import com.zenlelia.timesmusic.greatest_love_instrumentals.reemparser.ReemParser;
import com.zenlelia.timesmusic.greatest_love_instrumentals.services.DownloadServices8;
import com.zenlelia.timesmusic.greatest_love_instrumentals.services.NotifyService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AudioPlayerBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Timestamps in milliseconds. lLastTime stays 0 until the first action passes the 5000 ms
	 * gate; after that the error-alert block cannot run again in this instance.
	 */
	private long lCurrentTime = 0;
	private long lLastTime = 0;
	/**
	 * Holds the dirty-list entry being dispatched in the reload loop. Each worker thread captures
	 * its own final copy, so overwriting this field on the next iteration does not change what
	 * that thread sends.
	 */
	private String strItem;
	private String[][] data;
	/**
	 * Context from the latest onReceive call. Worker threads and the reload handler read it later,
	 * so they use whichever context was stored last.
	 */
	private Context cContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		 
		String action = intent.getAction();
		
		cContext = context;
		
		Log.e("I m in Action", intent.getAction());
		
		Log.e("I m in App Exited", MainActivity.appExited?"true":"false");
		
		if (action != null) {
			
			Log.e("In play song", "In play song" + action);
			Log.e("In play song", "In play song" + intent.getExtras());
		
			// The (MainActivity.cContext != null && appExited) part only adds the appExited case,
			// since a null context is already caught by the first test. Actions not matched inside
			// this block fall through to the general checks below.
			if (MainActivity.cContext == null || cContext == null || (MainActivity.cContext != null && MainActivity.appExited)) {
			
				Log.e("I m in null context", "I m in null context ok");
				
				if (action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.ACTION_PLAY_NOTIFICATION")) {
					
					Log.e("I m in play noti", "I m in play noti ok");
				
					Bundle b = intent.getExtras();
					
					Intent ia = new Intent();
					
					// FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no activity
					// task. The song details array is passed on under the same key, and
					// fromNotification marks where the launch came from.
					ia.setClassName("com.zenlelia.timesmusic.greatest_love_instrumentals", SplashActivity.class.getName());
					ia.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ia.putExtra("noti_songDetails", b.getStringArray("noti_songDetails"));
					ia.putExtra("fromNotification", "1");
					
					cContext.startActivity(ia);
					
					return;
				} else if (action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.ACTION_OPEN_ALBUM")) {
					
					Bundle b = intent.getExtras();
					
					Log.e("com.zenlelia.timesmusic.greatest_love_instrumentals", "I m in display album noti ok");
						
					Intent ia = new Intent();
					ia.setClassName("com.zenlelia.timesmusic.greatest_love_instrumentals", SplashActivity.class.getName());
					ia.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ia.putExtra("noti_item_id", b.getString("noti_item_id"));
					ia.putExtra("fromAlbumNotification", "1");
					
					cContext.startActivity(ia);
					
					return;
				} else if (action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.ACTION_UPGRADE")) {
					
					Intent ia = new Intent(cContext, SplashActivity.class);
					
					ia.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ia.putExtra("upgrade", "upgrade");
					
					cContext.startActivity(ia);
					
					return;
				} else if (action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.ACTION_PLAY_SONGINFONOTI")) {
					Log.e("In play song", "In play song");
					
					String strFrom = intent.getStringExtra("from");
					String strSongUrl = intent.getStringExtra("song_url");
					
					Log.e("In play song", "Song url " + strSongUrl + " From " + strFrom);
					
					// A missing URL becomes an empty string so the extra is never null. The launch
					// happens only when the from extra is songInfoNotification; otherwise the
					// method just returns.
					if (strSongUrl == null)
						strSongUrl = "";
					
					if (strFrom != null && strFrom.equalsIgnoreCase("songInfoNotification")) {
						Intent ia = new Intent(cContext, SplashActivity.class);
						ia.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ia.putExtra("from1", strFrom);
						ia.putExtra("song_url", strSongUrl);
					
						cContext.startActivity(ia);
					}
						
					return;
				}
			}
			
			// Media-service commands are acted on only when the receiving package name differs
			// from this app's. Pause and play are tested separately, and play restarts the URL
			// held in Constants.strCurrentSong_URL.
			if (!context.getApplicationInfo().packageName.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals")) {
				if (action.equalsIgnoreCase("com.android.music.musicservicecommand")) {
					String strCommand = intent.getStringExtra("command");
					
					if (strCommand != null) {
						if (strCommand.equalsIgnoreCase("pause")) {
							MainActivity.firePuaseButtonTouch();
						}
						
						if (strCommand.equalsIgnoreCase("play")) {
							MainActivity.firePlayButtonTouch(Constants.strCurrentSong_URL);
						}
					}
				}
			}
			
			if (action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
				
				System.out.println("You are in boot completed");
				
				Log.e("In boot completed", "In boot completed");
				
				// After boot, the notify service is started directly from the receiver.
				Intent serviceLauncher = new Intent(context, NotifyService.class);
		        context.startService(serviceLauncher);
			}
			
			if (action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.START_DOWNLOAD_SERVICE")) {
									
				Log.e("Download Service", "Download Service");
				
				// The service starts on a new thread that reads the cContext field, so it uses
				// whatever context that field holds when the thread runs.
				Thread th = new Thread(new Runnable() {
					
					@Override
					public void run() {
						Intent service = new Intent(cContext, DownloadServices8.class);
						service.putExtra("downloadNextSong", "downloadNext");
						cContext.startService(service);
					}
				});
				
				th.start();
				
				
				// On one device manufacturer, the same broadcast is scheduled again 100000 ms (100
				// s) ahead with an RTC alarm. FLAG_CANCEL_CURRENT with request code 0 replaces a
				// matching earlier pending intent, and each arrival of the broadcast sets the next
				// alarm.
				if (android.os.Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
					
					AlarmManager mgr = (AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE);
					
					Intent i = new Intent(cContext, AudioPlayerBroadcastReceiver.class);
		        	i.setAction("com.zenlelia.timesmusic.greatest_love_instrumentals.START_DOWNLOAD_SERVICE");

		        	PendingIntent pi = PendingIntent.getBroadcast(cContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		       		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100000, pi);	
				}
			}
			
			if (action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.START_NOTIFY_SERVICE")) {
									
				Log.e("Notify Service", "Notify Service");
				
				Thread th = new Thread(new Runnable() {
					
					@Override
					public void run() {
						Intent service = new Intent(cContext, NotifyService.class);
						cContext.startService(service);
					}
				});
				
				th.start();
				
				// Same rescheduling as the download action, using the notify-service action
				// string.
				if (android.os.Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
					
					AlarmManager mgr = (AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE);
					
					Intent i = new Intent(cContext, AudioPlayerBroadcastReceiver.class);
		        	i.setAction("com.zenlelia.timesmusic.greatest_love_instrumentals.START_NOTIFY_SERVICE");

		        	PendingIntent pi = PendingIntent.getBroadcast(cContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		       		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100000, pi);	
				}
			}
			
			if (action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.CLOSENOTI")) {
				// Closing the notification pauses playback, clears the notification and resets the
				// song-notification flag, but only when the notification helper exists.
				if (MainActivity.mNotificationHelper != null) {
					MainActivity.firePuaseButtonTouch();
					MainActivity.mNotificationHelper.clearNotification();
					Constants.bIsSongNoti = false;
				}
			}
			
			if (action.equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL")) {
				if(GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying()) {
					MainActivity.firePuaseButtonTouch();
				}
			}
			
			if (action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.ACTION_PLAY")) {
				
				String strFrom = intent.getStringExtra("from");
				
				// For a download notification, the URL is resolved into song details, which are
				// played only if the main activity has a context.
				if (strFrom != null && strFrom.equalsIgnoreCase("downloadNotification")) {
					String strUrl = intent.getStringExtra("song_url");
					
					String[] data = CommonMethods.getSongDetails(strUrl, context);
					
					if (MainActivity.cContext != null)
						MainActivity.PlaySong(data);
				}
			}
			
			// Every remaining check sits in the else branch, so none of them runs for the
			// song-info action. For that action, the main activity is brought forward and its
			// player drawer opened only when a player exists.
			if (action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.ACTION_PLAY_SONGINFONOTI")) {
				
				String strFrom = intent.getStringExtra("from");
				
				if (strFrom != null && strFrom.equalsIgnoreCase("songInfoNotification")) {
					String strUrl = intent.getStringExtra("song_url");
					
					if (GenericOnTouchListner.mediaPlayer != null) {
						Intent i = new Intent(MainActivity.cContext, MainActivity.class);
						MainActivity.cContext.startActivity(i);
					
						MainActivity.mainPlayerDrawer.open();
					}
				}
			} else {
				if (action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.ACTION_LOUNGE_PLAY_SONG")) {
					
					ReemParser rp = new ReemParser();
					
					// The grid extra is appended to the gateway URL, the fetched records are saved
					// under "banner", and the first saved song is played. With no grid extra the
					// method returns, skipping every later check including the error alerts.
					if (intent != null && intent.getStringExtra("grid") != null) {
						ArrayList<String[][]> arrReemRecord = rp.getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet?RS=BRTimes&RId=GETTRACKWITHGRID&m::p3=" + intent.getStringExtra("grid") , context);
						String[][] data = rp.saveSongs(arrReemRecord, "banner", context);
						
						if (data != null) {
							MainActivity.PlaySong(data[0]);
						}
					} else {
						return;
					}
				}
				
				if(action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.ACTION_PLAY_NOTIFICATION")) {
					Bundle b = intent.getExtras();	
					// Here the app is running, so the notification's song details are played
					// directly and the drawer is opened. A missing bundle or array does nothing.
					if (b != null) {
						String[] arrSongDetails = b.getStringArray("noti_songDetails");
					
						if (arrSongDetails != null) {
							MainActivity.PlaySong(arrSongDetails);
							MainActivity.mainPlayerDrawer.open();
						}
					}
				}
				
				if (action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.ACTION_OPEN_ALBUM") && intent.getStringExtra("noti_item_id") != null) {
				}
				
				if (action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.ACTION_UPGRADE")) {
					// The upgrade downloads from the base URL plus the apk name, using the main
					// activity's context.
					CommonMethods.UpdateApp(Constants.strBaseUrl + Constants.apkName, MainActivity.cContext);
				}
				
				// Screen turned off
				if(action.equalsIgnoreCase("android.intent.action.SCREEN_OFF")) {
					
					System.out.println("PHONE LOCK");
			    }
				
				// Screen turned on
				if(action.equalsIgnoreCase("android.intent.action.SCREEN_ON")) {
			    	
			    	System.out.println("PHONE UNLOCK");
			    }
				
				if (action.equalsIgnoreCase(Constants.RELOAD)) {
					
					// The handler is bound to the looper of the thread running onReceive, so
					// results posted by the worker threads are applied on that thread.
					Handler handler = new Handler() {
			    		
			    		@Override
			        	public void handleMessage(Message msg) {
			    			// A result is applied only when arg1 is 1, the list is non-null and
			    			// the network is up. It replaces the program list at index arg2 if
			    			// that index exists, then the entry is removed by its full string. A
			    			// failed refresh therefore keeps the entry dirty for the next reload.
			    			if (msg.arg1 == 1) {
			    				if (msg.obj != null) {
			    					if (Utilities.isNetworkAvailable(cContext)) {
				    					if (Constants.astrProgramListSong.size() > msg.arg2)
				    						Constants.astrProgramListSong.set(msg.arg2, (String[][]) msg.obj);
			    					
				    					int iIndex = Constants.arrDirtyProgramList.indexOf(msg.getData().getString("strItem"));
				    					
				    					if	(iIndex != -1) {
				    						if (iIndex < Constants.arrDirtyProgramList.size())
				    							Constants.arrDirtyProgramList.remove(iIndex);
				    					}
			    					}
			    				}
			    			}
			    		}
					};
					
					// Each entry is "index,listItemType,programId"
					for (Iterator<String> dfIter = Constants.arrDirtyProgramList.iterator(); dfIter.hasNext();) {
						
						strItem = dfIter.next();
						
						// For example, "3,song,42" gives target index 3, type "song" and program
						// id "42". An entry with fewer than three fields throws an out-of-bounds
						// exception here.
						final String arr[] = strItem.split(",");
						final String strListItemType = arr[1];
						final String strProgramid = arr[2];
						final String strEntry = strItem;
						
						Thread th = new Thread(new Runnable(){
							@Override
							public void run() {
								// The index parse and the network fetch run off the calling
								// thread. The message carries the items in obj, the index in arg2
								// and the entry string, so the handler can find and remove the
								// entry.
								int iCurrent = Integer.parseInt(arr[0]);	
								String[][] listItem = new ReemParser().getListItems(strListItemType, strProgramid, cContext);
								Message message = new Message();
					    		message.obj = listItem;
					    		message.arg1 = 1;
					    		message.arg2 = iCurrent;
					    		message.getData().putString("strItem", strEntry);
					    		handler.sendMessage(message);	
							}	    		
						});
							
						th.start();
					}
				}
				
				// The rest runs only when more than 5000 ms have passed since lLastTime. With
				// lLastTime at 0 the first call always passes, e.g. 1000000 - 0 > 5000.
				lCurrentTime = (new Date()).getTime();
			
				if ((lCurrentTime - lLastTime) > 5000) {
					// Error alerts are only shown while no alert time has been recorded yet
					if (lLastTime == 0) {
						
						// Each alert also requires Constants.ERR_MSG_SHOWN to be false; the server
						// alert additionally requires a non-null context.
						if (action.equalsIgnoreCase(Constants.ERR_TIMEOUT) && Constants.ERR_MSG_SHOWN == false) {
							CommonMethods.openConnetionTimeoutAlert(context);
						}
						
						if (action.equalsIgnoreCase(Constants.ERR_SERVER) && Constants.ERR_MSG_SHOWN == false) {
							if (context != null)
								CommonMethods.openInternalServerAlert(context);
						}
						
						if (action.equalsIgnoreCase(Constants.ERR_NETWORK) && Constants.ERR_MSG_SHOWN == false) {
							CommonMethods.openNetworkAlert(context);
						}
						
						// This is set even when no alert action matched, so the first action that
						// reaches this point uses up the alerts for this instance.
						lLastTime = (new Date()).getTime();
						
					}
					
					if (action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.REG_CONNECTIVITY")) {
					}
					
					if (action.equalsIgnoreCase("com.zenlelia.timesmusic.greatest_love_instrumentals.CLEARNOTI")) {
						// With no main activity context, an alarm set for this action is cancelled
						// by rebuilding an equal pending intent (same class, action and request
						// code 0), and notification id 1000000 is removed.
						if (MainActivity.cContext == null) {
							AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
							Intent i = new Intent(context, AudioPlayerBroadcastReceiver.class);
				        	i.setAction("com.zenlelia.timesmusic.greatest_love_instrumentals.CLEARNOTI");
		
				        	PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
				        	mgr.cancel(pi);
				        	
				        	Log.e("Cancelled now", "Cancelled the alarm");
				        	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				        	notificationManager.cancel(1000000);
						}
					}
				}
			}
		}
	}
}
