/*
 * Plays one looping or one-shot music track from the app's assets through a single shared
 * MediaPlayer. playBackgroundMusic builds a new player only when the track name changes, and
 * otherwise restarts the existing one with stop, prepare, seek to 0 and start. The paused flag
 * tells a pause apart from a stop, so resumeBackgroundMusic restarts only a paused player. Volume
 * is kept in fields so it carries over to reloaded players, and end releases the player and
 * restores the defaults.
 */
package com.pelmedex.puzzle;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;

public class BackgroundMusic {

	private float leftVolume, rightVolume;

	private MediaPlayer player;

	private Context context;

	private boolean paused;

	private static BackgroundMusic instance;

	private String currentTrack;

	private BackgroundMusic(Context context) {
		this.context = context;
		resetState();
	}

	/**
	 * The context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static BackgroundMusic getInstance(Context context) {
		if (instance == null) {
			instance = new BackgroundMusic(context);
		}
		return instance;
	}

	private void resetState() {
		leftVolume = .5f;
		rightVolume = .5f;
		player = null;
		paused = false;
		currentTrack = null;
	}

	/**
	 * Returns a prepared player at the stored volume, or null after logging if opening, reading or
	 * preparing the asset fails.
	 */
	private MediaPlayer loadPlayer(String track) {
		MediaPlayer player;
		try {
			// Create a new MediaPlayer to load our file.
			AssetManager am = context.getAssets();
			AssetFileDescriptor assetFileDescriptor = am.openFd(track);
			player = new MediaPlayer();
			try {
				player.setDataSource(assetFileDescriptor.getFileDescriptor(),
						assetFileDescriptor.getStartOffset(),
						assetFileDescriptor.getLength());
			} finally {
				assetFileDescriptor.close();
			}
			player.prepare();
			player.setVolume(leftVolume, rightVolume);
		} catch (Exception ex) {
			player = null;
			Log.e("Bg_Music", "error: " + ex.getMessage(), ex);
		}
		return player;
	}

	public void end() {
		if (player != null) {
			player.release();
		}
		resetState();
	}

	public float getBackgroundVolume() {
		float volumeLevel = 0;
		// Reports 0 while no player exists, even if a volume was set; otherwise the mean, so 0.5
		// and 0.5 give 0.5.
		if (player != null) {
			volumeLevel = (leftVolume + rightVolume) / 2f;
		}
		return volumeLevel;
	}

	public boolean isBackgroundMusicPlaying() {
		return player == null ? false : player.isPlaying();
	}

	public void pauseBackgroundMusic() {
		if (player != null && player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public void playBackgroundMusic(String track, boolean loop) {
		// Load a new player only when the requested track changes.
		if ((currentTrack == null) || !currentTrack.equals(track)) {
			if (player != null) {
				player.release();
			}
			player = loadPlayer(track);
			// The track is recorded even when loading failed, so a repeat call with the same name
			// keeps a null player and only logs.
			currentTrack = track;
		}
		if (player != null) {
			// A stopped MediaPlayer must be prepared again before start, which is why stop,
			// prepare and seekTo(0) come before start here and in rewind.
			player.stop();

			player.setLooping(loop);
			try {
				player.prepare();
				player.seekTo(0);
				player.start();
				paused = false;
			} catch (Exception ex) {
				Log.e("Bg_Music", "playBackgroundMusic: error state");
			}
		} else {
			Log.e("Bg_Music",
					"playBackgroundMusic: background media player is null");
		}
	}

	public void resumeBackgroundMusic() {
		// stopBackgroundMusic clears paused, so a stopped player, which would need prepare first,
		// is not started here.
		if (player != null && paused) {
			player.start();
			paused = false;
		}
	}

	public void rewindBackgroundMusic() {
		if (player != null) {
			player.stop();
			try {
				player.prepare();
				player.seekTo(0);
				player.start();
				paused = false;
			} catch (Exception ex) {
				Log.e("Bg_Music", "rewindBackgroundMusic: error state");
			}
		}
	}

	public void setBackgroundVolume(float volume) {
		// Stored even with no player, so the next loaded track picks it up.
		leftVolume = rightVolume = volume;
		if (player != null) {
			player.setVolume(leftVolume, rightVolume);
		}
	}

	public void stopBackgroundMusic() {
		if (player != null) {
			player.stop();
			paused = false;
		}
	}
}
