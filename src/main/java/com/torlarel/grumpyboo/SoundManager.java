package com.torlarel.grumpyboo;

import android.media.SoundPool;

/**
 * Owns the pool that the wallpaper's sounds play in.
 */
public class SoundManager {
	private static SoundManager instance;
	private final SoundPool soundPool = new SoundPool.Builder().build();

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	/** Pauses every stream playing in the pool. */
	public void stopSounds() {
		soundPool.autoPause();
	}
}
