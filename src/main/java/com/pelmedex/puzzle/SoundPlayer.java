/*
 * Plays short effects through one shared SoundPool. The constructor loads three clips keyed by
 * small ints; playSound scales volume to the current music-stream level and records each key's
 * stream so stop can end it. Muting only blocks new playback.
 */
package com.pelmedex.puzzle;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.pelmedex.hens.R;

import java.util.HashMap;

public class SoundPlayer {
	public static final int MATCH = 1;
	
	private static SoundPlayer instance = null;
	private SoundPool soundPool = null;
	private HashMap soundIds = new HashMap();
	// The stream each sound last played on, which stop needs.
	private HashMap streamIds = new HashMap();
	private boolean muted = false;
	private Context context ;

	private SoundPlayer(Context context) {
		this.context = context;
		// Allows up to 10 overlapping streams on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundIds.put(MATCH, soundPool.load(this.context, R.raw.match, 1));
		// 3 an egg laid, 4 an egg breaking (the chicken game).
		soundIds.put(3, soundPool.load(this.context, R.raw.egg_down, 1));
		soundIds.put(4, soundPool.load(this.context, R.raw.egg_break, 1));
	}

	/**
	 * Lazily creates the one instance; the first caller's context is kept and later contexts are
	 * ignored.
	 */
	public static SoundPlayer getInstance(Context context) {
		if (instance == null)
			instance = new SoundPlayer(context);
		return instance;
	}

	public final void setMuted(boolean muted) {
		this.muted = muted;
	}

	public void autoPause() {
		soundPool.autoPause();
	}

	public void autoResume() {
		soundPool.autoResume();
	}

	public void playSound(int sound, int loop) {
		if (muted)
			return;

		AudioManager mgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Example: a current level of 6 out of a maximum of 15 plays both channels at 0.4.
		float volume = streamVolumeCurrent / streamVolumeMax;

		// sound must be a key loaded in the constructor, MATCH, 3 or 4.
		Integer soundId = (Integer) soundIds.get(sound);

		// Plays at priority 1 and normal rate with the caller's loop count, replacing any stream
		// id stored earlier for this key.
		streamIds.put(sound, soundPool.play(soundId, volume, volume, 1, loop, 1.0f));
	}

	public void stop(int sound) {
		Integer streamId = (Integer) streamIds.get(sound);
		// Stops only the most recent stream of this key; a key that has never played does nothing.
		if (streamId != null)
			soundPool.stop(streamId);
	}

}
