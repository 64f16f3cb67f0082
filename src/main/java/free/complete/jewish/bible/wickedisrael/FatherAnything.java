/*
 * Foreground service that posts a notification with six buttons and, when the audio focus option
 * is on, watches audio focus to track whether music or a call is active. onCreate builds the
 * FocusTask, the single-thread scheduler and the handler before startForegroundNotification, which
 * needs them to post the delayed first focus request. Button taps arrive as broadcasts at a
 * receiver that starts the matching activity. Focus changes go to a listener that records the
 * audio state in AppHelper as music, phone or none. After a loss, it retries the focus request
 * every 60 s until focus returns.
 */
package free.complete.jewish.bible.wickedisrael;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.houseagainst.DiademKindness;
import free.complete.jewish.bible.ui.VerseShareActivity;
import free.complete.jewish.bible.activity.NotesActivity;
import free.complete.jewish.bible.houseagainst.ShieldReturn;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

// Foreground service that shows the toolbar notification (Bible, Favorites, Notes, Daily, Random and Settings buttons)
// and requests audio focus to keep track of music and phone state

public class FatherAnything extends Service {
	/**
	 * The instance passed in is not stored, so the handler keeps no link to the service. It
	 * is created in onCreate, so it posts to that thread's looper.
	 */
	private static class WeakHandler extends Handler {
		@SuppressWarnings("unused")
		public WeakHandler(final FatherAnything instance) {
		}
	}

	/**
	 * Requests audio focus off the main thread, but only when AudioManager is available, the phone
	 * is not busy and no music is playing. Otherwise it does nothing and the listener is not
	 * replaced.
	 */
	private class FocusTask extends AsyncTask<Void, Void, Void> {
		FocusTask(final FatherAnything instance) {
			super();
		}

		@Override
		protected Void doInBackground(final Void... voids) {
			// Stored in the field because updateAudioMode and checkMusicState read audioManager,
			// so they rely on a FocusTask having run first.
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// Checking if some music app is playing or phone is busy
			if (audioManager != null && !appHelper.isPhoneBusy(TelephonyManager.CALL_STATE_IDLE) && !audioManager.isMusicActive()) {
				focusListener = new AudioManager.OnAudioFocusChangeListener() {

					private void updateAudioModeLater() {
						updateAudioMode();
					}

					// An AsyncTask runs only once, so a retry records the current music and phone
					// state, cancels the current task and executes a fresh one.
					private void restartFocusTask() {
						checkMusicState();
						focusTask.cancel(true);
						focusTask = new FocusTask(FatherAnything.this);
						focusTask.execute();
					}

					@Override
					public void onAudioFocusChange(final int focusChange) {
						switch (focusChange) {
							// Focus is back: stop the 60 s retry and, if the saved state is phone,
							// reset it to none and restore audio.
							case AudioManager.AUDIOFOCUS_GAIN:
								cancelPendingTask();
								clearPhoneState();
								break;
							case AudioManager.AUDIOFOCUS_LOSS:
								audioManager.abandonAudioFocus(focusListener);
								// Fixed delay: the first retry runs 60 s after the loss and each
								// next one 60 s after the previous one ends, until a gain cancels
								// pendingTask.
								pendingTask = scheduler.scheduleWithFixedDelay(this::restartFocusTask, 60, 60, TimeUnit.SECONDS);
								break;
							// Restarts the request at once with a new task.
							case AudioManager.AUDIOFOCUS_NONE:
								focusTask.cancel(true);
								focusTask = new FocusTask(FatherAnything.this);
								focusTask.execute();
								break;
							case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
								// On transient loss, the audio mode is checked again 5 s later on
								// the service's scheduler.
								scheduler.schedule(this::updateAudioModeLater, 5000, TimeUnit.MILLISECONDS);
								break;
						}
					}
				};

				// API 26+ uses a request with voice communication speech attributes. Accepting
				// delayed gain means focus may arrive later as an AUDIOFOCUS_GAIN callback instead
				// of a granted result.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					int result;

					final Object mFocusLock = new Object();
					AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
							.setAudioAttributes(
									new AudioAttributes.Builder()
											.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
											.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
											.build())
							.setAcceptsDelayedFocusGain(true)
							.setOnAudioFocusChangeListener(focusListener)
							.build();

					synchronized (mFocusLock) {
						result = audioManager.requestAudioFocus(focusRequest);
						// Granted at once: same handling as an AUDIOFOCUS_GAIN callback.
						if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
							cancelPendingTask();
							clearPhoneState();
						}
					}
				} else {
					// Older APIs request focus for the voice call stream with only the listener.
					int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
					if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						cancelPendingTask();
						clearPhoneState();
					}
				}
			}

			return null;
		}
	}

	/**
	 * Replaced on each restart. It is null when the audio focus option was off in onCreate, and so
	 * are scheduler and weakHandler.
	 */
	private FocusTask focusTask;
	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener focusListener;
	private Context context;
	public String channelId;

	private final AppHelper appHelper            = AppHelper.INSTANCE;
	private final AnalyticsHelper analytics      = AnalyticsHelper.INSTANCE;

	private ScheduledExecutorService scheduler;
	/**
	 * The repeating 60 s retry started on focus loss; it is cancelled on gain or on a granted
	 * request.
	 */
	private Future<?> pendingTask;

	private Runnable hideRunnable;
	// The buttons' receiver, registered on the application context: it goes with the service.
	private BroadcastReceiver buttonReceiver;
	private WeakHandler weakHandler;
	/**
	 * Set only after startForeground succeeds, so a failed setup runs again on the next
	 * onStartCommand.
	 */
	private boolean foregroundStarted = false;

	/**
	 * Records music or phone via checkMusicState, then marks phone again if the mode is an ongoing
	 * call or VoIP call, so phone wins over music.
	 */
	private void updateAudioMode() {
		checkMusicState();
		final int mode = audioManager.getMode();
		if(mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION)
			appHelper.setAudioState(getApplicationContext(), "phone");
	}

	/**
	 * Acts only when the saved state is phone; any other state is left as it is.
	 */
	private void clearPhoneState() {
		if (appHelper.getAudioState(getApplicationContext()).equals("phone")) {
			appHelper.setAudioState(getApplicationContext(), "none");
			appHelper.restoreAudioState(context.getApplicationContext());
		}
	}

	/**
	 * Builds the channel, the notification with its button views and the receiver, then moves the
	 * service to the foreground with id 7199. setServiceRunning(true) runs whether or not that
	 * call succeeded.
	 */
	private void startForegroundNotification(final Context context) {
		if (!foregroundStarted) {
			channelId = getPackageName() + ".toolbarService";
			// On API 26+ the channel must exist before a notification that uses channelId is
			// posted.
			createNotificationChannel();

			final Intent notificationIntent = new Intent(context, AnimalsAgainst.class);
			RemoteViews mRemoteViews;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.bring_scoundrel);
			else
				mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.israel_bronze);

			bindNotificationButtons(mRemoteViews, getApplicationContext());

			// Tapping the notification body opens AnimalsAgainst.
			final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			Notification toolNotification = new NotificationCompat.Builder(context, channelId)
					.setContentTitle(getResources().getString(R.string.yportionDisciples))
					.setSmallIcon(R.drawable.ic_notification)
					.setContentIntent(pendingIntent)
					.setSound(null)
					.setPriority(NotificationCompat.PRIORITY_DEFAULT)
					.setContent(mRemoteViews).build();

			// The same views are used for the expanded form, so the buttons show either way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				toolNotification.bigContentView = mRemoteViews;

			try {
				startForeground(7199, toolNotification);
				foregroundStarted = true;
			} catch (Exception e) {
				analytics.logEvent(context, "Tool service", "User country", "Error: " + e.toString());
			}

			appHelper.setServiceRunning(getApplicationContext(), true);

			// Delays the first focus request by 5 s after setup.
			if(appHelper.isAudioFocusEnabled(context)) {
				hideRunnable = new Runnable() {
					@Override
					public void run() {
						focusTask.execute();
					}
				};
				weakHandler.postDelayed(hideRunnable, 5000);
			}
		}
	}

	/**
	 * All six PendingIntents share request code 1 yet stay distinct, because PendingIntent
	 * matching compares the intent action. The receiver is registered on the context passed in,
	 * while onDestroy unregisters it from the application context, so callers pass the application
	 * context.
	 */
	public void bindNotificationButtons(RemoteViews mRemoteViews, Context context) {
		Intent bibleIntent       = new Intent("Bible");
		Intent favoritesIntent   = new Intent("Favorites");
		Intent notesIntent       = new Intent("Notes");
		Intent dailyIntent       = new Intent("Daily");
		Intent randomIntent      = new Intent("Random");
		Intent settingsIntent    = new Intent("Settings");

		PendingIntent bibleClick     = PendingIntent.getBroadcast(context, 1, bibleIntent, 0);
		PendingIntent favoritesClick = PendingIntent.getBroadcast(context, 1, favoritesIntent, 0);
		PendingIntent notesClick     = PendingIntent.getBroadcast(context, 1, notesIntent, 0);
		PendingIntent dailyClick     = PendingIntent.getBroadcast(context, 1, dailyIntent, 0);
		PendingIntent randomClick    = PendingIntent.getBroadcast(context, 1, randomIntent, 0);
		PendingIntent settingsClick  = PendingIntent.getBroadcast(context, 1, settingsIntent, 0);

		// A retried setup replaces the receiver of the failed one.
		if (buttonReceiver != null)
			context.unregisterReceiver(buttonReceiver);

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Bible");
		intentFilter.addAction("Favorites");
		intentFilter.addAction("Notes");
		intentFilter.addAction("Daily");
		intentFilter.addAction("Random");
		intentFilter.addAction("Settings");

		context.registerReceiver(buttonReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action != null) {
					Intent activityIntent = null;
					// Each tap is logged, the notification shade is closed and the action is saved
					// as ExtraData before an activity is chosen.
					analytics.logEvent(context, "Toolbar", "Action", action);
					// Closing notification bar
					context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

					appHelper.getPreferences(getApplicationContext(), getClass().getSimpleName())
							.edit().putString("ExtraData", action).apply();
					// If the app has not started, every action goes through DiademKindness with
					// the action as an extra; otherwise each action opens its own screen.
					if(!appHelper.isAppStarted(getApplicationContext())) {
						activityIntent = new Intent(context.getApplicationContext(), DiademKindness.class);
						activityIntent.putExtra("Action", intent.getAction());
					} else {
						switch (action) {
							case "Bible":
								activityIntent = new Intent(context.getApplicationContext(), AnimalsAgainst.class);
								break;
							case "Daily":
								activityIntent = new Intent(context.getApplicationContext(), VerseShareActivity.class);
								ArrayList<String> dData = appHelper.getDailyVerse(context);
								// The daily verse list is read by index, and index 6 is unused.
								// When not empty it needs at least 8 entries with integers at 0,
								// 2, 4, 5 and 7, or the tap throws. An empty list opens the share
								// screen without extras.
								if (dData.size() > 0) {
									final int dChapQuant = Integer.parseInt(dData.get(0));
									final String dTxt = dData.get(1);
									final int dBid = Integer.parseInt(dData.get(2));
									final String dBname = dData.get(3);
									final int dVnum = Integer.parseInt(dData.get(4));
									final int dCnum = Integer.parseInt(dData.get(5));
									final int dImgbg = Integer.parseInt(dData.get(7));

									activityIntent.putExtra("ChapQuant", dChapQuant);
									activityIntent.putExtra("v_text", dTxt);
									activityIntent.putExtra("b_name", dBname);
									activityIntent.putExtra("v_number", dVnum);
									activityIntent.putExtra("c_number", dCnum);
									activityIntent.putExtra("b_id", dBid);
									activityIntent.putExtra("imgBg", dImgbg);
									activityIntent.putExtra("from", "daily");
								}

								break;
							case "Random":
								// Random opens the share screen without extras.
								activityIntent = new Intent(context.getApplicationContext(), VerseShareActivity.class);
								break;
							case "Favorites":
								activityIntent = new Intent(context.getApplicationContext(), ShieldReturn.class);
								break;
							case "Notes":
								activityIntent = new Intent(context.getApplicationContext(), NotesActivity.class);
								break;
							case "Settings":
								activityIntent = new Intent(context.getApplicationContext(), OfferingThemselves.class);
								break;
						}
					}

					if (activityIntent != null) {
						// NEW_TASK is required to start an activity from the service context.
						// CLEAR_TOP brings an existing instance forward and closes the screens
						// above it.
						activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(activityIntent);
					}
				}
			}
		}, intentFilter);

		mRemoteViews.setOnClickPendingIntent(R.id.hrestrainedSolemnities, bibleClick);
		mRemoteViews.setOnClickPendingIntent(R.id.alionsSpoke, favoritesClick);
		mRemoteViews.setOnClickPendingIntent(R.id.gshortlivedMyself, notesClick);
		mRemoteViews.setOnClickPendingIntent(R.id.swomanEstablished, dailyClick);
		mRemoteViews.setOnClickPendingIntent(R.id.xupsideAmnon, randomClick);
		mRemoteViews.setOnClickPendingIntent(R.id.uphilistinesHavent, settingsClick);
	}

	/**
	 * Writes music, then phone, so a busy phone overrides music. With neither, the saved state is
	 * left unchanged.
	 */
	private void checkMusicState() {
		// audioManager.isMusicActive() Checks whether any music is active or not
		if(audioManager.isMusicActive())
			appHelper.setAudioState(getApplicationContext(), "music");
		if(appHelper.isPhoneBusy(TelephonyManager.CALL_STATE_IDLE))
			appHelper.setAudioState(getApplicationContext(), "phone");
	}

	private void cancelPendingTask() {
		if(pendingTask != null) {
			// cancel(true) interrupts a running retry. The field keeps the cancelled future, and
			// cancelling it again has no effect.
			pendingTask.cancel(true);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = this;

		// The option is read once here; if it is off, this service has no focus task, scheduler or
		// handler.
		if(appHelper.isAudioFocusEnabled(this)) {
			focusTask = new FocusTask(this);
			scheduler = Executors.newSingleThreadScheduledExecutor();
			weakHandler = new WeakHandler(this);
		}
		startForegroundNotification(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Focus is released only if a FocusTask built the listener.
		if (audioManager != null && focusListener != null) {
			audioManager.abandonAudioFocus(focusListener);
		}

		appHelper.setServiceRunning(getApplicationContext(), false);
		// Must match the application context the receiver was registered on in
		// startForegroundNotification.
		getApplicationContext().unregisterReceiver(buttonReceiver);

		if(weakHandler != null && hideRunnable != null)
			weakHandler.removeCallbacks(hideRunnable);
		// Ends the 60 s focus retry and the delayed audio-mode checks with the service.
		if (scheduler != null)
			scheduler.shutdownNow();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForegroundNotification(this);
		return START_STICKY;// START_STICKY: Is recreated by the system
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// When the task is swiped away, the running and task flags are cleared and the pending 5 s
		// focus start is dropped.
		appHelper.setServiceRunning(getApplicationContext(), false);
		appHelper.setTaskActive(getApplicationContext(), false);

		if(weakHandler != null && hideRunnable != null)
			weakHandler.removeCallbacks(hideRunnable);
	}

	public void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Low importance keeps the channel silent.
			int importance = NotificationManager.IMPORTANCE_LOW;
			final NotificationChannel channel = new NotificationChannel(channelId, getPackageName() + ".service", importance);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			final NotificationManager notificationManager = getSystemService(NotificationManager.class);
			if(notificationManager != null)
				notificationManager.createNotificationChannel(channel);
		}
	}

}
