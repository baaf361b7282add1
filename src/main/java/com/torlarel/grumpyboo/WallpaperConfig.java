package com.torlarel.grumpyboo;

/**
 * The wallpaper's settings as its engine reads them. Settings mirrors every changed preference
 * into this singleton and writes it to the preference file on pause. Each field starts at the
 * default that Settings gives its preference.
 */
public class WallpaperConfig {
	private static WallpaperConfig instance;

	public boolean sound = true;
	public boolean touch = true;
	public int sleepingMode = 1;
	public int awakeTime = 10;
	public boolean shake = true;
	/** The manifest's versionCode. */
	public int appVersion = 1;
	public int curAppVersion;
	public int buttonPlacement = 60;
	public boolean settingsShortcut = true;
	public boolean settingsButtonTransparent;
	public int curBackground;
	public int curHat = -1;
	public int curGlasses = -1;
	public int curPupil;
	public int curProp = -1;

	public boolean idleActions = true;
	public boolean grumpy = true;
	public boolean pet = true;
	public boolean talk = true;
	public boolean angry = true;
	public boolean sad = true;
	public boolean tongue = true;
	public boolean jump = true;

	public boolean fireflies;
	public boolean leaves;
	public boolean ghost;
	public boolean christmasLights = true;
	public boolean snow = true;

	public int unlockedItemCount;
	/** Set by the wallpaper engine once its sounds and effects run. */
	public boolean initialized;

	public static WallpaperConfig getInstance() {
		if (instance == null) {
			instance = new WallpaperConfig();
		}
		return instance;
	}
}
