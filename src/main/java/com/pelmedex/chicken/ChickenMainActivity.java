/*
 * Runs the egg-laying screen: ChickenMainView reports each tap through setOnDownEgg, which updates
 * the session count, the all-time total record and a rolling-window record, while a Timer posts
 * message 1 every 2000 ms to the handler to age that window. Message 0 is posted again after every
 * tap and on resume with delay mChaPingNoAction, so an idle period leads to scheduleAd. Records
 * are read from SharedPreferences in onCreate and written back in onPause. onPause also adds to
 * the stored "lastCount" counter, which setOnDownEgg compares against mChaPingAd, and starts
 * UploadAsyncTask. onResume must run before onPause, since onPause cancels the timer that onResume
 * creates.
 */
package com.pelmedex.chicken;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.AdInstanceImpl;
import com.pelmedex.common.ADBaseActivity;
import com.pelmedex.common.Installation;
import com.pelmedex.hens.R;
import com.pelmedex.puzzle.SoundPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ChickenMainActivity extends ADBaseActivity {

	/**
	 * Preference keys for the two records, read in onCreate and written in onPause.
	 */
	public static final String TOTAL_RECORD = "total_record";
	public static final String MINITER_RECORD = "MINITER_record";
	/**
	 * Set in onPause and cleared at the end of onResume; the delayed ad in scheduleAd reads it
	 * when it fires.
	 */
	boolean paused;
	TextView runScoreView;
	private SharedPreferences prefs;
	private TextView sessionScoreView;
	private TextView totalRecordView;
	private TextView miniterRecordView;
	private ImageView scoreImage;
	ImageView scoreTimeImage;
	private TimerTask scoreTimerTask = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	private Timer timer;
	Handler handler;
	/**
	 * Keeps a second RankDialog from opening while one is on screen.
	 */
	boolean rankDialogShowing;
	private final String tag = "Main";

	/**
	 * Shows the interstitial 2000 ms later, but only if the activity has not been paused by then;
	 * the check runs when the delay expires, not when it is posted.
	 */
	final void scheduleAd() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!paused)
					showInterstitialAd();
			}
		}, 2000);
	}

	public ChickenMainActivity() {
		// Message 1 comes from the timer every 2000 ms; any other what value, in practice 0 from
		// the idle delay, leads to scheduleAd.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Rotate the ring buffer of per-tick egg counts and show the sum
					eggHistory[historyIndex] = eggsThisSecond;
					historyIndex++;
					if (historyIndex >= 30)
						historyIndex = 0;
					eggsThisSecond = 0;
					recentEggs = 0;
					int totalHistory = 0;
					for (int i : eggHistory) {
						totalHistory += i;
					}
					// historyIndex now points at the oldest slot, the one the next tick
					// overwrites, so recentEggs is the sum of the other 29 slots and taps add to
					// eggsThisSecond on top of it; for example, slots summing to 40 with 4 in the
					// oldest give recentEggs 36.
					recentEggs = totalHistory - eggHistory[historyIndex];
					runScoreView.setText(String.valueOf(totalHistory));
				} else {
					scheduleAd();
				}
			};
		};
	}

	private View.OnClickListener scoreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rankings must have been loaded by RankDialog.loadRankings before the dialog can
			// open; until both arrays exist, taps on the score images do nothing.
			if (RankDialog.mMinArray == null || RankDialog.mTotalArray == null)
				return;
			if (rankDialogShowing)
				return;
			// Type 0 for the total score image, 1 for the time image.
			int type = 0;
			if (v == scoreTimeImage)
				type = 1;
			RankDialog dialog = new RankDialog(ChickenMainActivity.this, type);
			dialog.show();
			rankDialogShowing = true;
			showInterstitialAd();
			// Clearing the flag on dismiss lets the next tap open a new dialog, and hideSystemUI
			// is called again once the dialog closes.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					rankDialogShowing = false;
					hideSystemUI();
				}
			});
		}
	};
	/**
	 * Set in onResume and reset in onPause; the difference measures how long the screen stayed in
	 * front.
	 */
	private long lastActiveTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		boolean isTablet = mContext.getResources().getBoolean(R.bool.isTablet);
		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Records live in preferences named after this class, apart from the "config" file that
		// the upload task reads.
		prefs = mContext.getSharedPreferences(ChickenMainActivity.class
				.getName(), Context.MODE_PRIVATE);
		totalRecord = prefs.getInt(TOTAL_RECORD, 0);
		miniterRecord = prefs.getInt(MINITER_RECORD, 0);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ChickenMainView mainView = new ChickenMainView(mContext);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The game view fills mContentMainView and gets this activity right away, because its
		// touch handler calls setOnDownEgg.
		mContentMainView.addView(mainView, lp);
		mainView.setActivity(this);
		findViewById(R.id.chicken_score).setVisibility(View.VISIBLE);
		runScoreView = (TextView) findViewById(R.id.score1);
		sessionScoreView = (TextView) findViewById(R.id.score2);
		miniterRecordView = (TextView) findViewById(R.id.score3);
		totalRecordView = (TextView) findViewById(R.id.score4);
		scoreImage = (ImageView) findViewById(R.id.score_image);
		scoreTimeImage = (ImageView) findViewById(R.id.score_time_image);
		scoreImage.setOnClickListener(scoreClickListener);
		scoreTimeImage.setOnClickListener(scoreClickListener);
		totalRecordView.setText(String.valueOf(totalRecord));
		miniterRecordView.setText(String.valueOf(miniterRecord));
		mPromptLayout = (FrameLayout) this.findViewById(R.id.promote);
		AdInstanceImpl.addPromoteView(this, mPromptLayout);
		SoundPlayer.getInstance(mContext);
		RankDialog.loadRankings();
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		// timer is created in onResume, so this assumes onResume has already run.
		timer.cancel();
		prefs.edit().putInt(MINITER_RECORD, miniterRecord).commit();
		prefs.edit().putInt(TOTAL_RECORD, totalRecord).commit();
		// Dropping the pending idle message stops an ad from being scheduled while paused;
		// onResume posts it again.
		handler.removeMessages(0);

		int bonusRunCount = 0;
		long nowtime = System.currentTimeMillis();
		// Over 60000 ms in front adds 2 to lastCount, over 30000 ms adds 1, otherwise 0; for
		// example, 45 s adds 1.
		if ((nowtime - lastActiveTime) > 60000) {
			bonusRunCount = 2;
		} else if ((nowtime - lastActiveTime) > 30000) {
			bonusRunCount = 1;
		}
		lastActiveTime = 0;
		// Without force, the task sends only when a record has grown since the last upload.
		upload(false);

		SharedPreferences.Editor edit = prefs.edit();
		int lastCount = prefs.getInt("lastCount", 0);
		lastCount += bonusRunCount;
		edit.putInt("lastCount", lastCount);
		edit.commit();
		Log.d("PuzzleMainActivity", "addRunCount  " + lastCount + "     "
				+ bonusRunCount);
		SoundPlayer.getInstance(mContext).setMuted(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		hideSystemUI();
		// A cancelled Timer cannot schedule again, so a new one is made on every resume; its first
		// tick comes after 2000 ms.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 2000, 2000);
		// A zero total record means nothing has been scored yet, so both record fields are hidden.
		if (totalRecord == 0) {
			miniterRecordView.setVisibility(View.INVISIBLE);
			totalRecordView.setVisibility(View.INVISIBLE);
		} else {
			miniterRecordView.setVisibility(View.VISIBLE);
			totalRecordView.setVisibility(View.VISIBLE);
		}
		lastActiveTime = System.currentTimeMillis();
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, mChaPingNoAction);
		hideSystemUI();
		paused = false;
		SoundPlayer.getInstance(mContext).setMuted(false);
	}

	int[] eggHistory = new int[30];
	int historyIndex = 0;
	int eggsThisSecond = 0;
	private int sessionEggs = 0;
	private int totalRecord = 0;
	private int miniterRecord = 0;
	int recentEggs = 0;

	/**
	 * Called by ChickenMainView once for each touch down.
	 */
	public void setOnDownEgg() {
		// Posting message 0 again restarts the idle countdown, so the idle ad only follows
		// mChaPingNoAction without taps.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, mChaPingNoAction);
		sessionEggs++;
		// Every fifth egg (5, 10, 15 and so on) checks lastCount; for example, lastCount 4 against
		// an mChaPingAd of 3 schedules an ad.
		if ((sessionEggs % 5) == 0) {
			int getCount = prefs.getInt("lastCount", 0);
			Log.d("PuzzleMainActivity", "shouldShowExtraAd  " + getCount);
			if (getCount > mChaPingAd)
				scheduleAd();
		}
		sessionScoreView.setText(String.valueOf(sessionEggs));
		if (sessionEggs > totalRecord) {
			totalRecord = sessionEggs;
			totalRecordView.setText(String.valueOf(totalRecord));
		}
		eggsThisSecond++;
		runScoreView.setText(String.valueOf(eggsThisSecond + recentEggs));
		// The window score is this tick's taps plus the previous 29 ticks; with recentEggs 12 and
		// a third tap this tick it reads 15, which raises a record of 14 to 15.
		if ((eggsThisSecond + recentEggs) > miniterRecord) {
			miniterRecord = (eggsThisSecond + recentEggs);
			miniterRecordView.setText(String.valueOf(miniterRecord));
		}
	}

	public void upload(boolean force) {
		new UploadAsyncTask().execute(Boolean.valueOf(force));
	}

	/**
	 * Sends the records to the score server off the main thread, reading the records straight from
	 * the enclosing activity.
	 */
	public class UploadAsyncTask extends AsyncTask<Boolean, Void, Void> {
		private ChickenMainActivity activity;

		public UploadAsyncTask() {
			activity = ChickenMainActivity.this;
		}

		@Override
		protected Void doInBackground(Boolean... args) {
			boolean force = args[0];
			SharedPreferences config = activity.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			int lastUploadtotal = config.getInt("LastUploadtotal", 0);
			int lastUploadMin = config.getInt("LastUploadMin", 0);
			String userName = config.getString("user_name", "player");
			// Nothing is sent while the stored name is still the default "player", or while the
			// total record is 50 or less.
			if (userName != null && userName.equals("player"))
				return null;
			if (activity.totalRecord <= 50)
				return null;
			// The last-uploaded values are saved before the request, so the next comparison uses
			// them whether or not the request succeeds.
			if (activity.totalRecord > lastUploadtotal
					|| activity.miniterRecord > lastUploadMin || force == true) {
				SharedPreferences.Editor editor = config.edit();
				editor.putInt("LastUploadtotal", activity.totalRecord);
				editor.putInt("LastUploadMin", activity.miniterRecord);
				editor.commit();
			} else {
				return null;
			}
			String uuid = Installation.id(activity.mContext);
			// An empty installation id falls back to the device's ANDROID_ID setting.
			if (uuid.isEmpty()) {
				uuid = Settings.System.getString(activity
						.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			String locale = Locale.getDefault().getCountry();
			String encodedName = userName;
			// The name is URL-encoded so it can travel as a query parameter.
			try {
				if (userName != null)
					encodedName = URLEncoder.encode(userName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
			}
			// All values go as query parameters of one GET request, and the version is fixed text.
			String format = String
					.format(
							"https://scores.example/score.php?mid=%s&name=%s&ver=%s&total=%d&miniter=%d&locale=%s",
							uuid, encodedName, "1.0.0", activity.totalRecord,
							activity.miniterRecord, locale);
			HttpURLConnection connection = null;
			BufferedReader in = null;
			try {
				URL url = new URL(format);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(60000);
				connection.setReadTimeout(60000);
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				connection.connect();
				int responseCode = connection.getResponseCode();
				if (responseCode == 200) {
					InputStreamReader streamReader = new InputStreamReader(
							connection.getInputStream());
					in = new BufferedReader(streamReader);
					StringBuilder sb = new StringBuilder();
					String recString;
					while ((recString = in.readLine()) != null) {
						sb.append(recString);
					}
				}
			} catch (Exception e) {
				// Network and I/O errors are only printed, and the task then ends the same way as
				// on success.
				e.printStackTrace();
			} finally {
				// Runs on every path, releasing the connection and the reader if they were opened.
				if (connection != null)
					connection.disconnect();
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
}
