package com.torlarel.grumpyboo;

/**
 * The mini game's data as the wallpaper holds it. Settings only keeps a reference.
 */
public class GameData {
	private static GameData instance;

	public static GameData getInstance() {
		if (instance == null) {
			instance = new GameData();
		}
		return instance;
	}
}
