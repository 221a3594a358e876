/*
 * Plays an internet radio stream with ExoPlayer inside an Android service, and reports its state
 * through local broadcasts and a notification with id 8. onStartCommand posts a foreground
 * notification and turns each intent action into a Message for ServiceHandler. That handler runs
 * on a HandlerThread started in onCreate, and the player is built on the same looper, so player
 * work goes through that thread. A start command looks up the stream URL of the station whose id
 * is stored in shared preferences and requests audio focus. The focus listener then plays, pauses
 * or resumes using flags guarded by focusLock. A watcher thread polls the radio-enabled preference
 * every 3 seconds and posts stopRadio to the handler once it reads 0.
 */
package gmin.app.radions;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;

import app.data.DatabaseHelper;
import app.data.ScheduleDao;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.metadata.Metadata;

import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * Most state is static, so a service instance created later in the same process sees the player,
 * wake lock, watcher thread and titles left by an earlier one.
 */
public class PlayerSrvcRadio extends Service {

  /**
   * Holds the action of the latest start command; the handler reads its own copy from each message
   * instead of this field.
   */
  public static String pendingAction;
	/**
	 * Registered by the first start command and unregistered by stopRadio; null means not
	 * registered, which prevents a second registration.
	 */
	public ScreenStateReceiver screenReceiver=null;

	/**
	 * Polls the radio-enabled preference. onCreate interrupts any earlier watcher before starting
	 * a new one.
	 */
	public static Thread radioThread;


	/**
	 * Partial wake lock, not reference-counted, so one release frees it however often it was
	 * acquired; null when none is held.
	 */
	public static PowerManager.WakeLock wakeLock = null;

	/**
	 * Bound to serviceLooper by playStation. It is null when no stream is set up, and stopRadio,
	 * exit and every rebuild release it and set it to null.
	 */
	public static ExoPlayer player=null;
  /**
   * Station name from the loaded profile, or "?" when the profile has none; shown as the
   * notification text.
   */
  public static String stationName;


  /**
   * Guards the writes to focusDelayed and pausedForFocusLoss made by the start command, stopRadio
   * and the focus listener.
   */
  public final Object focusLock = new Object();
  public AudioManager.OnAudioFocusChangeListener focusChangeListener=null;
  /**
   * True while a delayed focus request waits for its gain; no player exists during that time.
   */
  public boolean focusDelayed=false;
  /**
   * True after a transient focus loss paused playback, so that the next gain resumes it.
   */
  public boolean pausedForFocusLoss=false;


	/**
	 * Looper of the handler thread. playStation builds the player on it, and the focus callbacks
	 * are delivered there.
	 */
	public static Looper serviceLooper;
	public static ServiceHandler messageHandler;


  /**
   * Latest non-empty ICY title of the stream. Start, swst and exit reset it to "", and gtx
   * broadcasts it only when it is non-empty.
   */
  public static String streamTitle;


	/**
	 * This runs on the handler thread, for the stop command and for the watcher thread. Each step
	 * has its own try, so one failure does not skip the rest. The released player is dropped,
	 * pending focus changes are forgotten, and the wake lock is released last.
	 */
	public static void stopRadio(PlayerSrvcRadio obj, Context appCon){
		try {
			obj.showNotification(appCon, appCon.getString(R.string.app_name), appCon.getString(R.string.text_turnedOFF), false);
		}catch(Exception f){
		}

		try{
			NotificationManagerCompat.from(appCon).cancel(8);
		}catch(Exception fm1) {}

// update data get pref
		Intent it = new Intent(obj.getApplicationContext().getPackageName() + ".aps");
		// 20 is the same not-playing code that gst and the player listener send.
		it.putExtra("st", 20);
		// LocalBroadcastManager delivers this only to receivers in this process that are
		// registered for the action package name plus ".aps".
		LocalBroadcastManager.getInstance(obj.getApplicationContext()).sendBroadcast(it);

		if(null !=obj.screenReceiver)try {
			obj.unregisterReceiver(obj.screenReceiver);
			obj.screenReceiver=null;
		} catch (Exception ef) {}

		try {
			// A null player makes each of these calls throw NullPointerException, and the separate
			// catches swallow it, so a second stop still reaches the remaining steps.
			player.setPlayWhenReady(false);
		}catch(Exception ef){}

		try {
			player.stop();
		}catch(Exception ef){}

		try {
			player.release();
		} catch (Exception ef) {
		}
		// With the field null, gst reports 20 and the next playStation builds a fresh player.
		player=null;
		// A stopped radio waits for no audio focus.
		synchronized (obj.focusLock) {
			obj.focusDelayed=false;
			obj.pausedForFocusLoss=false;
		}

		releaseWakeLock(appCon);
	}


	/**
	 * Releases the lock only while it is held, and only if the WAKE_LOCK check passes on API 23
	 * and later, the same check used when acquiring it. While the lock is held, the field is
	 * cleared even if release is skipped or throws, so the next start acquires a new lock.
	 */
	public static void releaseWakeLock(Context appCon){
		if (null != wakeLock && wakeLock.isHeld()) {
			// Local copy of the lock, released in place of the static field.
			PowerManager.WakeLock heldLock = wakeLock;
			if(Build.VERSION.SDK_INT < 23 || appCon.checkSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED)
				if (null != heldLock)try {
					heldLock.release();
				} catch (Exception elr) {}
			wakeLock = null;
		}
	}


  /**
   * Registered for screen on and screen off broadcasts; onReceive takes no action for either.
   */
  public class ScreenStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
        // screen state changes need no action
      }
    }
  }


  /**
   * Handles the messages queued by onStartCommand one at a time on the handler thread. A slow
   * command, such as start with its one-second sleep or gtx:ns with its network read, delays every
   * command behind it.
   */
  public final class ServiceHandler extends Handler {
    public ServiceHandler(Looper looper) {
      super(looper);
    }
		@Override
    public void handleMessage(Message msg) {
			// Each message carries the action of the start command that sent it.
			String pendingAction = msg.getData().getString("action");
			// A message without an action string is dropped.
			if(null==pendingAction){
				return;
			}

      // gst reports the playing state, removes the notification when no player exists, and stops
      // the service when the radio-enabled preference is 0.
      if (pendingAction.equals("PlayerSrvcRdio:gst")){
        Intent it = new Intent(getApplicationContext().getPackageName() + ".aps");
        // The codes 21 and 20 match the ones the player listener sends for its playing state.
        it.putExtra("st", ((null!= player && player.isPlaying())?21:20));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(it);

				if(null==player) {
					try {
						Context appCon=getApplicationContext();
						NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appCon);
						notificationManager.cancel(8);
					} catch (Exception ex) {
					}
				}

      	// Example: with the preference at 0, the wake lock is released and the service stops; any
      	// other value leaves the service running.
      	if(0 ==getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt(getString(R.string.shPref_radioEnabled),0)){
					releaseWakeLock(getApplicationContext());
					stopSelf();
				}
      }else
					if (pendingAction.equals("PlayerSrvcRdio:start")) {


        streamTitle="";
            try{
              // Blocks the handler thread for one second before setup, so commands queued behind
              // this one wait as well.
              Thread.sleep(1000);
            }catch(Exception p){}

          //start playing music
					PlayerSrvcRadio sp=PlayerSrvcRadio.this;
          Context appCon=sp.getApplicationContext();
         // The "db" extra copied into arg2 by onStartCommand; -1, the value when the extra is
         // absent, leaves the volume as it is.
         int volPreset=msg.arg2;
          SharedPreferences sharedPref = sp.getSharedPreferences(sp.getPackageName(), Context.MODE_PRIVATE);

          //adjust volume
          if(volPreset!=-1) {
            AudioManager audioManager=((AudioManager) sp.getSystemService(Context.AUDIO_SERVICE));
            int maxVolum=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The stored preference is a stream volume step, as Main1's volume bar stores it; 30% of
            // the maximum when none is stored.
            int newVol=sharedPref.getInt(sp.getString(R.string.shPref_defaultAudioVol), (int)(0.3f*(float)maxVolum));
            // Example: with a maximum of 15 and no stored value, the default is (int)(0.3 × 15) =
            // (int)4.5 = 4.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol , AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
          }

          // A repeated start finds the receiver already set and does not register it again.
          if(null==screenReceiver){// register device screen receiver

            screenReceiver = new ScreenStateReceiver();
            IntentFilter filter0 = new IntentFilter(Intent.ACTION_SCREEN_ON);
            sp.registerReceiver(screenReceiver, filter0);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            sp.registerReceiver(screenReceiver, filter);
          }

          // Reuses a lock that is still held. The field is set only after acquire succeeds, so a
          // failed acquire leaves it null.
          if(null ==wakeLock || !wakeLock.isHeld()){
            wakeLock = null;
						if(Build.VERSION.SDK_INT < 23 || appCon.checkSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED) {
              PowerManager powerManager = (PowerManager) appCon.getSystemService(Context.POWER_SERVICE);
              final PowerManager.WakeLock wlTmp = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rdsp" + ':' + "u8LKt6HC7");
              if (null != wlTmp) try {
                wlTmp.setReferenceCounted(false);
                wlTmp.acquire();
                wakeLock = wlTmp;
              } catch (Exception evt) {}
            }
          }

          // Raises the priority of the handler thread, which is also the player's thread, and it
          // stays raised for all later messages.
          Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
          //From API 26 audio focus is requested before playing
          if (Build.VERSION.SDK_INT < 26) {
            playStation();
          }else {
            Context appConFocus = getApplicationContext();
            AudioManager audioManager = (AudioManager) appConFocus.getSystemService(Context.AUDIO_SERVICE);
            AudioAttributes playbackAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            // Accepting a delayed gain lets the request return DELAYED. The listener's callbacks
            // arrive through messageHandler, that is, on the handler thread.
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(playbackAttributes).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(focusChangeListener, messageHandler).build();

            int result = audioManager.requestAudioFocus(focusRequest);
            // On FAILED no player is built and no flag is set, so the radio stays silent until
            // another start command.
            synchronized (focusLock) {
              switch (result) {
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                  break;
                case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                  playStation();
                  break;
                case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                  // Nothing plays yet. The GAIN callback clears this flag and then plays the
                  // station.
                  focusDelayed = true;
                  break;
              }
            }
          }
        }else
					if (pendingAction.equals("PlayerSrvcRdio:rtc")) {
            // nothing to do for the timer check
        } else if (pendingAction.equals("PlayerSrvcRdio:stop")) {
							// Stop keeps the service alive; only exit and gst with the preference
							// at 0 call stopSelf here.
							stopRadio(PlayerSrvcRadio.this,getApplicationContext());
          } else if (pendingAction.equals("PlayerSrvcRdio:pause")) {
              // Pause keeps the player and its media prepared and only stops output. It sets no
              // focus flag, so a later focus gain does not resume it.
              if(null==player)return;
              try {
                player.setPlayWhenReady(false);
              } catch(Exception et){}
						showNotification(getApplicationContext() , getString(R.string.app_name), getString(R.string.text_RadioIsOFF), false);
          } else if (pendingAction.equals("PlayerSrvcRdio:swst")) {// streaming url changed in stations list
              // Reloads the station from the stored id and rebuilds the player without a new focus
              // request.
              streamTitle="";

              playStation();
          } else if (pendingAction.equals("PlayerSrvcRdio:exit")) {
                streamTitle="";
	        try {
                  Context appCon=getApplicationContext();
                  NotificationManagerCompat notifMngr=NotificationManagerCompat.from(appCon);
                  notifMngr.cancel(8);
                  // Deletes the channel; the next onStartCommand creates it again before it posts.
                  notifMngr.deleteNotificationChannel("PLR-R");
            } catch (Exception ef) {}

            try {
              if(null!=player) {
                try {
                  player.setPlayWhenReady(false);
                } catch(Exception et){}
                try {
                  player.stop();
                } catch(Exception et){}
                player.release();
                player=null;
              }
            } catch (Exception ef) {}

					  releaseWakeLock(getApplicationContext());
						// Stopping the service ends the handler but not the handler thread;
						// nothing after this runs for the exit command.
						stopSelf();return;
          } else if (pendingAction.equals("PlayerSrvcRdio:gtx")){// get stream title
            // With no title received yet, nothing is broadcast.
            if(null== streamTitle || streamTitle.isEmpty())return;
            Intent it = new Intent(getApplicationContext().getPackageName() + ".stxt");
            it.putExtra("stxt", streamTitle);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(it);
          }else if (pendingAction.equals("PlayerSrvcRdio:gtx:ns")){// get stream title news slot
	        HttpsURLConnection urlConnection;
	        BufferedReader reader;
	        String line, resultText="";
	        URL requrl;
	        try {
	          // The URL is the system property radions.nsTextUrl, or the string resource when that
	          // is unset, with the current milliseconds appended so each request URL differs. The
	          // read runs on the handler thread.
	          requrl = new URL(System.getProperty("radions.nsTextUrl", getString(R.string.url_radio_NStext_prefix))+System.currentTimeMillis());
	          urlConnection = (HttpsURLConnection) requrl.openConnection();
	          reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
	          StringBuilder sbtr=new StringBuilder();
	          while ((line = reader.readLine()) != null) {
	            sbtr.append(line);
	          }
	          resultText=sbtr.toString();
	        }catch (Exception e){
	          e.printStackTrace();
	        }
	        // A failed request leaves resultText empty, so nothing is sent.
	        if(null== resultText || resultText.isEmpty())return;
	        Intent it = new Intent(getApplicationContext().getPackageName() + ".stxt");
	        it.putExtra("stxt", resultText);
	        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(it);
        }
      }
    }

		/**
		 * Must run on the handler thread, because the player is bound to serviceLooper. It loads
		 * the profile by the stored boot id, replaces any player with a new one and starts the
		 * stream. It returns before touching the player when the profile has no URL, so a running
		 * stream then keeps playing.
		 */
		public final void playStation(){

			SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			long bootRadioId= sharedPref.getLong(getString(R.string.shPref_bootRadioDbID),-1);
			DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
			ContentValues cv=ScheduleDao.getVolProfileValues(bootRadioId,getApplicationContext(),dbHelper);// load profile by ID
			dbHelper.close();
			String streamUrl=cv.getAsString(getString(R.string.tc_vp_stream_url));

      String st_name=cv.getAsString(getString(R.string.tc_vp_name));

      // An empty URL leaves the player and stationName as they were.
      if(null==streamUrl || streamUrl.isEmpty())return;

      if(null==st_name)stationName="?";
			else stationName=st_name;

			try {

				if(null!=player) {
					try {
						player.release();
					} catch(Exception et){}
					player=null;
				}

				// Always true here, since any earlier player was released and set to null just
				// above.
				if (null == player){ // a flag to know whether we're initializing the player or not

					Context appCon = getApplicationContext();
					ExoPlayer.Builder mplBuilder=new ExoPlayer.Builder(appCon);
					mplBuilder.setLooper(PlayerSrvcRadio.serviceLooper);
					player= mplBuilder.build();

					final Player.Listener lpst=new Player.Listener() {
						@Override
						public void onIsPlayingChanged(boolean isPlaying) {
						Intent it = new Intent(getApplicationContext().getPackageName() + ".aps");
						// 21 for playing and 20 for not, the codes gst and stopRadio use; the
						// notification follows with the matching icon.
						it.putExtra("st", ((isPlaying)?21:20));
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(it);

						showNotification(getApplicationContext() , getApplicationContext().getString(R.string.app_name), stationName, isPlaying);
						}

						@Override
						public void onMetadata(Metadata metadata) {
							String mtdTag = "";

							// Metadata from the stream whose URL equals the url_radio_NS resource
							// is ignored; the title for that station comes from the gtx:ns
							// command.
							if(streamUrl.equals(getString(R.string.url_radio_NS))){
								mtdTag="";
							}else {
								// The loop does not stop early, so the last IcyInfo entry wins. An
								// empty tag keeps the previous title.
								for (int i = 0; i < metadata.length(); i++) {
									if (null == metadata.get(i)) continue;
									if (metadata.get(i) instanceof IcyInfo)
										mtdTag = ((IcyInfo) metadata.get(i)).title;
								}
							}
							if(null ==mtdTag || mtdTag.isEmpty())return;
							streamTitle=mtdTag;
						}
					};


					player.addListener(lpst);
				}


				//create all required objects
				DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        DefaultExtractorsFactory extractorsFactory=new DefaultExtractorsFactory();
				DrmSessionManagerProvider drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
				DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

			MediaItem item= MediaItem.fromUri(streamUrl);
			// Progressive source over plain HTTP with default extractors, DRM provider and
			// load-error policy.
			MediaSource mediaSource=new ProgressiveMediaSource.Factory(httpDataSourceFactory,extractorsFactory).setDrmSessionManagerProvider(drmSessionManagerProvider).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(ProgressiveMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES).createMediaSource(item);

          // Set MediaSource for the player
			player.setMediaSources(Collections.singletonList(mediaSource) , true);

			player.prepare();
			// Playback starts once enough data is buffered; the listener then reports 21 and
			// updates the notification.
			player.setPlayWhenReady(true);

			} catch (Exception update_player) {
				// An exception here is only printed. A player built before the failure stays in
				// the field without playing.
				update_player.printStackTrace();
			}
		}

		/*Send notification that shows connection status*/
		public final void showNotification(Context appCon,String ttl,String bdy, boolean isPlaying){
			// Posts under id 8, the id of the foreground notification, so each call replaces it.
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appCon);

			Intent intent = new Intent(appCon, NotyficationReceiver.class);
			intent.setAction("acfg");
			int pndid= (int) (System.currentTimeMillis()%Integer.MAX_VALUE);
			PendingIntent pendingIntentC = PendingIntent.getBroadcast(appCon.getApplicationContext(), pndid,  intent , PendingIntent.FLAG_IMMUTABLE);

			int icnRsr;
			// Example: isPlaying true shows stat_sys_radio, false shows ic_stat_radio0.
			if(isPlaying) icnRsr=R.drawable.stat_sys_radio;
			else icnRsr=R.drawable.ic_stat_radio0;

			// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent
			// that opens Main1 with its parent stack.
			int requestIDs=0;
			Intent resultIntent = new Intent(appCon.getApplicationContext(), Main1.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(appCon);
			stackBuilder.addNextIntentWithParentStack(resultIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(requestIDs, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(appCon,"PLR-R");
			notBuilder.setLargeIcon(BitmapFactory.decodeResource(appCon.getResources(), R.drawable.app_ico));
			notBuilder.setSmallIcon(icnRsr);//app bar icon
			notBuilder.setContentTitle(ttl);
			notBuilder.setContentText(bdy);
			NotificationCompat.BigTextStyle bs=new NotificationCompat.BigTextStyle();
			bs.bigText(bdy);

			notBuilder.setStyle(bs);
			notBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
			notBuilder.setContentIntent(resultPendingIntent);
			notBuilder.setSound( null, AudioManager.STREAM_NOTIFICATION);
			notBuilder.setOngoing( false);
			notBuilder.setOnlyAlertOnce( true);
			notBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
			// Tapping the notification opens Main1 and removes the notification.
			notBuilder.setAutoCancel( true);

			if (Build.VERSION.SDK_INT >= 26) {


			notBuilder.setChannelId("PLR-R");
			}

			notificationManager.notify(8, notBuilder.build());
		}

		@Override
		public void onDestroy() {
			releaseWakeLock(getApplicationContext());

			if(null!= radioThread){
				if(radioThread.isAlive()){

						radioThread.interrupt();

					// wait until the thread will be interrupted
					long jtime = System.currentTimeMillis();
					while(radioThread.isAlive() && System.currentTimeMillis()-jtime< 3000){
					}
				}
			}

			try {
				Context appCon = getApplicationContext();
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appCon);
				NotificationChannel mChannel = (Build.VERSION.SDK_INT >= 26) ? notificationManager.getNotificationChannel("PLR-R") : null;

				if (mChannel != null) {
					notificationManager.deleteNotificationChannel("PLR-R");
				}
			} catch (Exception ee){}
		}

	public PlayerSrvcRadio() {
		}



  @Override
  public void onCreate() {
    // см также OnStartCommand
    HandlerThread thread = new HandlerThread("ServiceStartArguments",5);
    thread.start();
    // Get the HandlerThread's Looper and use it for our Handler
    serviceLooper = thread.getLooper();
    messageHandler = new PlayerSrvcRadio.ServiceHandler(serviceLooper);

	  // The callbacks run on the handler thread, the player's own thread.
	  focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		  @Override
		  public void onAudioFocusChange(int focusChange) {
			  switch (focusChange) {
				  case AudioManager.AUDIOFOCUS_GAIN:
					  // The callback acts only after a delayed grant or a transient loss. A
					  // permanent loss clears both flags, so a later gain does not resume
					  // playback. After a delayed grant there is no player yet.
					  if (focusDelayed || pausedForFocusLoss) {
						  synchronized (focusLock) {
							  focusDelayed = false;
							  pausedForFocusLoss = false;
						  }
						  if(null== player){playStation();return;}
						  player.setPlayWhenReady(true);
					  }
					  break;
				  // Permanent loss: both flags are cleared and the player pauses, so only a new
				  // start command resumes playback.
				  case  AudioManager.AUDIOFOCUS_LOSS:
					  synchronized(focusLock) {
						  pausedForFocusLoss=false;
						  focusDelayed=false;
					  }
					  if(null!= player) player.setPlayWhenReady(false);
					  break;
				  // Transient loss: the player pauses and the flag lets the next gain resume it.
				  case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					  synchronized(focusLock) {
					  pausedForFocusLoss = true;
						  focusDelayed=false;
					  }
					  if(null!= player) player.setPlayWhenReady(false);
					  break;
			  }
		  }
	  };

	  // A watcher left by an earlier instance is interrupted, with a busy wait of at most 3
	  // seconds for it to end.
	  if(null!=radioThread) {
		  radioThread.interrupt();
	  long jtime = System.currentTimeMillis();
		// wait 3s until the old thread will be interrupted
		while(System.currentTimeMillis()-jtime<3000 && radioThread.isAlive()){
		}
	  }


	  // Reads the preference once before the loop, so if it is already 0 the thread ends at once
	  // without stopping the radio.
	  radioThread = new Thread(new Runnable() {
		  @Override
		  public void run() {
			  int radioEnabled = 0;
			  long mincheck = 0;
					  SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

				  radioEnabled = sharedPref.getInt(getString(R.string.shPref_radioEnabled), 0);
				  while (radioEnabled > 0) {
					  try {
						  Thread.sleep(3000);
					  } catch (Exception gtrt) {
					  }

					  radioEnabled = sharedPref.getInt(getString(R.string.shPref_radioEnabled), 0);
					  if (0 == radioEnabled) {
						  // stopRadio then posts its own notification under the same id 8. It runs on
						  // the handler thread, which the player is bound to.
						  showNotification(getApplicationContext(), getString(R.string.text_RadioIsOFF), getString(R.string.text_RadioIsOFF), false);
						  messageHandler.post(new Runnable() {
							  @Override
							  public void run() {
								  stopRadio(PlayerSrvcRadio.this, getApplicationContext());
							  }
						  });
						  break;
					  }
					  if (System.currentTimeMillis() - mincheck > 5000) {
						  mincheck = System.currentTimeMillis();

					  }
				  }


		  }
	  });
	  radioThread.start();
  }

	@Override
	public IBinder onBind(Intent intent) {
		 // Binding is not supported; clients control the service only through start commands.
		 return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent!=null && null!=intent.getAction()){

			pendingAction=intent.getAction();// load pending action
			Context appCon = getApplicationContext();
			NotificationManagerCompat notifMngr = NotificationManagerCompat.from(appCon);

			if (Build.VERSION.SDK_INT >= 26) {
				// Creating a channel whose id already exists changes at most its name and
				// description, so repeating this on every command keeps the user's settings.
				NotificationChannel mChannel = new NotificationChannel("PLR-R", appCon.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

		      mChannel.setShowBadge(false);
					if (Build.VERSION.SDK_INT >= 29) mChannel.setAllowBubbles(false);
					mChannel.setSound(null, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
					NotificationManagerCompat.from(appCon).createNotificationChannel(mChannel);
			}
			String exitPendingAction="PlayerSrvcRdio:exit";
			int pndid=1;

			Intent intentE = new Intent(appCon, NotyficationReceiver.class);
			intentE.setAction(exitPendingAction);
			PendingIntent pendingIntentE = PendingIntent.getBroadcast(appCon.getApplicationContext(), pndid,  intentE , PendingIntent.FLAG_IMMUTABLE);

			int requestIDs=0;
			Intent resultIntent = new Intent(appCon.getApplicationContext(), Main1.class);
			resultIntent.putExtra("tt", "cxxxx");
			resultIntent.putExtra("bd", "text");

			Calendar cl=Calendar.getInstance();
			// Example: at minute 34 and second 56 the request code is 34×100+56 = 3456; the codes
			// range from 0 to 5959.
			requestIDs=(cl.get(Calendar.MINUTE)*100)+cl.get(Calendar.SECOND);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(appCon);
			stackBuilder.addNextIntentWithParentStack(resultIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(requestIDs, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			int radioEnabled =0;
			SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			radioEnabled=sharedPref.getInt(getString(R.string.shPref_radioEnabled),0);
			// Only a value of exactly 1 shows the playing icon and the station name; any other
			// value shows the off icon and text.
			int icnRsr=(1 == radioEnabled )? R.drawable.stat_sys_radio:R.drawable.ic_stat_radio0;
			NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(appCon,"PLR-R");
			notBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_ico));
			notBuilder.setSmallIcon(icnRsr);//app bar icon
			notBuilder.setContentTitle(appCon.getString(R.string.app_name));
			notBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
			notBuilder.setContentIntent(resultPendingIntent);
			notBuilder.setSound( null, AudioManager.STREAM_NOTIFICATION);
			notBuilder.setOngoing( false);
			notBuilder.setOnlyAlertOnce( true);
			notBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
			notBuilder.setAutoCancel( true);

			if (Build.VERSION.SDK_INT >= 26)notBuilder.setChannelId("PLR-R");

					notBuilder.setContentText((1 == radioEnabled )? stationName :appCon.getString(R.string.text_RadioIsOFF));

			Notification not=notBuilder.build();
			notifMngr.notify(8, not);
			try {
				// Promotes the service with the same notification. If this throws, it is only
				// printed, and the notification stays posted.
				startForeground(8,not);
			}catch(Exception v){
				v.printStackTrace();
			}

	  // send command to handler

			Message msg = messageHandler.obtainMessage();
			msg.getData().putString("action", intent.getAction());
			// The volume preset from the "db" extra; arg1 takes the "stp" extra only when the
			// intent carries it.
			msg.arg2 =intent.getIntExtra("db", -1);
			if(intent.hasExtra("stp")) {
				msg.arg1 = intent.getIntExtra("stp", -1);
			}
			messageHandler.sendMessage(msg);

			// START_STICKY lets the system recreate the service after killing it. onStartCommand
			// then gets a null intent and takes the START_NOT_STICKY path.
			return START_STICKY;
		}
return START_NOT_STICKY;
	}
}
