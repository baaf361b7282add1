/*
 * Runs the live wallpaper's settings screen and keeps the shared WallpaperConfig singleton in step
 * with it. Preferences come from an XML file stored in a named preference file, and each change is
 * copied into the config by onSharedPreferenceChanged. onPause writes the config's fields back
 * into that file under their own keys. On every resume, refreshItemEntries rebuilds which
 * collectible items are unlocked, relabels locked list entries and installs listeners that reject
 * locked picks and offer a dialog to play or install the mini game. Theme presets set several
 * config fields at once and push them into the widgets, and ad calls run on create, pause, resume
 * and back.
 */
package com.torlarel.grumpyboo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.appbrain.c_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Random;

/**
 * Registers itself as the preference-change listener in onCreate and unregisters in onDestroy, so
 * config updates from widgets only happen while the activity exists.
 */
public class Settings extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	/**
	 * Used only in onBackPressed to pick one of two ad calls.
	 */
	private Random random = new Random();
	/**
	 * Same singleton returned by every WallpaperConfig.getInstance() call, so fields written here
	 * are what onPause persists and what other code reading the instance sees.
	 */
	private WallpaperConfig themeConfig = WallpaperConfig.getInstance();
	private GameData gameData = GameData.getInstance();
	/**
	 * Thirty unlock flags rebuilt by refreshItemEntries; slot i is true exactly when i is below
	 * the stored unlocked count, so unlocked items always form a prefix starting at 0.
	 */
	boolean[] unlockedItems = new boolean[30];
	private StartAppAd startAppAd = new StartAppAd(this);
	/**
	 * Last accepted value of each item list, kept so a rejected locked pick can put the previous
	 * value back; filled in refreshItemEntries and, for hats, backgrounds and props, by
	 * updateThemeSelectors.
	 */
	private String selectedHats;
	private String selectedGlasses;
	private String selectedEyes;
	private String selectedBackground;
	private String selectedProps;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the window is built with it.
		setTheme(android.R.style.Theme_Black);
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, getString(R.string.startapp_dev_id),
				getString(R.string.startapp_app_id), true);
		c_2.b(this);
		// Set before addPreferencesFromResource so the widgets read and write the same named file
		// that onPause and refreshItemEntries open with getSharedPreferences.
		getPreferenceManager().setSharedPreferencesName(getString(R.string.pref_file));
		addPreferencesFromResource(R.xml.wallpaper_settings);
		// The layout must contain the adView looked up below, otherwise the cast result is null
		// and loadAd throws.
		setContentView(R.layout.main);

		// Shared preference part
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// latest app version number is updated as it went back to settings
		WallpaperConfig.getInstance().curAppVersion = WallpaperConfig.getInstance().appVersion;
		// Every findPreference key used in this method must exist in wallpaper_settings, since a
		// missing key returns null and the following listener call throws.
		Preference show_others = findPreference("cbp_free_apps");

		show_others.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Returning true tells the framework the click was handled, so no further default
				// handling runs.
				c_2.a().c(Settings.this);
				return true;
			}
		});

		final Preference share = findPreference("cbp_share");

		share.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				shareApp();
				return true;
			}
		});

		// AdMob implementation. Just call function to load ad
		AdView adView = (AdView) this.findViewById(R.id.adView);
		// A plain request with no extra targeting; loading starts as soon as the screen is
		// created.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// About dialog
		final Preference about = findPreference("aboutapofiss");
		about.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// A new dialog is built on every click, so nothing is cached between clicks; the
				// interaction and sound dialogs below follow the same steps with different layouts
				// and button ids.
				final Dialog dialog = new Dialog(Settings.this);
				dialog.setContentView(R.layout.layout_about);
				dialog.setTitle("About");
				dialog.setCancelable(true);
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				// Widening the window attributes before setAttributes makes the dialog span the
				// screen width instead of wrapping its content.
				lp.width = WindowManager.LayoutParams.FILL_PARENT;// Set width to
																	// full
				// parent
				dialog.getWindow().setAttributes(lp);
				// set up button
				Button button_about_ok = (Button) dialog.findViewById(R.id.about_exit);
				// The listener closes over the final dialog variable, so the button dismisses
				// exactly the instance built for this click.
				button_about_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// now that the dialog is set up, it's time to show it
				dialog.show();
				return true;
			}
		});

		// Info dialog about how to interact
		final Preference interact = findPreference("pref_interactiion_info");
		interact.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Same construction as the about dialog, only the layout, title and exit button id
				// differ.
				final Dialog dialog = new Dialog(Settings.this);
				dialog.setContentView(R.layout.layout_interact_info);
				dialog.setTitle("Info about how to interact");
				dialog.setCancelable(true);
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.width = WindowManager.LayoutParams.FILL_PARENT;// Set width to
																	// full
				// parent
				dialog.getWindow().setAttributes(lp);
				// set up button
				Button button_about_ok = (Button) dialog
						.findViewById(R.id.interact_info_exit);
				button_about_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// now that the dialog is set up, it's time to show it
				dialog.show();
				return true;
			}
		});

		final Preference sound_info = findPreference("soundInfo");
		sound_info.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Same pattern again for the sound volume help, using the sound_info__exit button.
				final Dialog dialog = new Dialog(Settings.this);
				dialog.setContentView(R.layout.layout_sound_volume_info);
				dialog.setTitle("Sound volume");
				dialog.setCancelable(true);
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.width = WindowManager.LayoutParams.FILL_PARENT;// Set width to
																	// full
				// parent
				dialog.getWindow().setAttributes(lp);
				// set up button
				Button button_about_ok = (Button) dialog.findViewById(R.id.sound_info__exit);
				button_about_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// now that the dialog is set up, it's time to show it
				dialog.show();
				return true;
			}
		});

		findPreference("pref_theme_green").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Because unlocked items are a prefix, both flags are true only when the
						// stored count is at least 30; with a count of 29, slot 28 is true but
						// slot 29 is false, so the toast is shown and nothing changes.
						if (unlockedItems[28] && unlockedItems[29]) {
							themeConfig.curHat = 12;
							themeConfig.curBackground = 11;
							// -1 matches the fallback onSharedPreferenceChanged uses when the
							// props key is missing.
							themeConfig.curProp = -1;
							themeConfig.ghost = false;
							themeConfig.christmasLights = false;
							themeConfig.snow = false;
							themeConfig.fireflies = true;
							updateThemeSelectors();
						} else {
							Toast.makeText(getApplicationContext(),
									"Some items ar NOT unlocked to set this theme!", Toast.LENGTH_LONG).show();
						}
						return true;
					}
				});

		findPreference("pref_theme_halloween").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Unlike the green theme, the Halloween and Christmas presets apply
						// without checking unlockedItems.
						themeConfig.curHat = -1;
						themeConfig.curBackground = 9;
						themeConfig.curProp = 1;
						themeConfig.ghost = true;
						themeConfig.christmasLights = false;
						themeConfig.snow = false;
						themeConfig.fireflies = true;
						updateThemeSelectors();
						return true;
					}
				});

		findPreference("pref_theme_xmas").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Sets the config first, then updateThemeSelectors copies these values
						// into the widgets.
						themeConfig.curHat = -1;
						themeConfig.curBackground = 10;
						themeConfig.curProp = 2;
						themeConfig.ghost = false;
						themeConfig.christmasLights = true;
						themeConfig.snow = true;
						themeConfig.fireflies = false;
						themeConfig.christmasLights = true;
						updateThemeSelectors();
						return true;
					}
				});

	}

	/**
	 * Calling setValue or setChecked stores the value into the preference file and fires
	 * onSharedPreferenceChanged, which parses the same value back into themeConfig; these calls do
	 * not go through the lists' OnPreferenceChangeListener, so the lock checks are not applied
	 * here. Glasses and eyes are not part of any theme and stay as they are.
	 */
	private void updateThemeSelectors() {
		((ListPreference) findPreference("ilp_hats")).setValue(Integer
				.toString(themeConfig.curHat));
		((ListPreference) findPreference("ilp_bg")).setValue(Integer.toString(themeConfig.curBackground));
		((ListPreference) findPreference("ilp_props")).setValue(Integer.toString(themeConfig.curProp));
		((CheckBoxPreference) findPreference("cb_ghost")).setChecked(themeConfig.ghost);
		((CheckBoxPreference) findPreference("cb_xmas_lights")).setChecked(themeConfig.christmasLights);
		((CheckBoxPreference) findPreference("cb_snow")).setChecked(themeConfig.snow);
		((CheckBoxPreference) findPreference("cb_fireflies")).setChecked(themeConfig.fireflies);
		// A locked pick restores these, so they follow the theme too.
		selectedHats = Integer.toString(themeConfig.curHat);
		selectedBackground = Integer.toString(themeConfig.curBackground);
		selectedProps = Integer.toString(themeConfig.curProp);
		Toast.makeText(getApplicationContext(), "Theme has been set!", Toast.LENGTH_LONG).show();
	}

	/**
	 * Reads unlockedItems, so it must run after refreshItemEntries has rebuilt the flags, as
	 * onResume does.
	 */
	private void updateGreenThemeLayout() {
		if (unlockedItems[28] && unlockedItems[29]) {
			findPreference("pref_theme_green").setLayoutResource(R.layout.pref_theme_green_enabled);
		} else {
			findPreference("pref_theme_green").setLayoutResource(
					R.layout.pref_theme_green_disabled);
		}
	}

	/**
	 * The values go to the same file the widgets use, but under separate keys such as sTouch and
	 * sCurHat. Those keys do not match any branch of onSharedPreferenceChanged, so this commit
	 * does not feed back into themeConfig.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// We need an Editor object to make preference changes.
		// All objects are from android.context.Context
		SharedPreferences settings = getSharedPreferences(getString(R.string.pref_file),
				Context.MODE_PRIVATE);
		// commit writes synchronously before returning; its boolean result is not checked.
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("sTouch", themeConfig.touch);
		editor.putBoolean("sSound", themeConfig.sound);
		editor.putInt("sSleepingMode", themeConfig.sleepingMode);
		// Same object as themeConfig, reached through the singleton accessor.
		editor.putInt("sAwakeTime", WallpaperConfig.getInstance().awakeTime);
		editor.putBoolean("sShake", themeConfig.shake);
		editor.putInt("sCurAppVersion", themeConfig.curAppVersion);
		editor.putInt("sButtonPlacement", themeConfig.buttonPlacement);
		editor.putBoolean("sSettingsShortcut", themeConfig.settingsShortcut);
		editor.putBoolean("sSettingsButtonTransparent", themeConfig.settingsButtonTransparent);
		editor.putInt("sCurBackground", themeConfig.curBackground);
		editor.putInt("sCurHat", themeConfig.curHat);
		editor.putInt("sCurGlasses", themeConfig.curGlasses);
		editor.putInt("sCurPupil", themeConfig.curPupil);
		editor.putInt("sCurProp", themeConfig.curProp);

		// On off switches for idle actions
		editor.putBoolean("sIdleActions", themeConfig.idleActions);
		editor.putBoolean("sGumpy", themeConfig.grumpy);
		editor.putBoolean("sPet", themeConfig.pet);
		editor.putBoolean("sTalk", themeConfig.talk);
		editor.putBoolean("sAngry", themeConfig.angry);
		editor.putBoolean("sSad", themeConfig.sad);
		editor.putBoolean("sTongue", themeConfig.tongue);
		editor.putBoolean("sJump", themeConfig.jump);
		editor.putBoolean("mFireflies", themeConfig.fireflies);
		editor.putBoolean("mLeaves", themeConfig.leaves);
		editor.putBoolean("mGhost", themeConfig.ghost);
		editor.putBoolean("mChristmasLights", themeConfig.christmasLights);
		editor.putBoolean("mSnow", themeConfig.snow);

		// Commit the edits!
		editor.commit();

		// Stop sounds and effects while the settings screen is paused
		if (themeConfig.initialized) {
			SoundManager.getInstance().stopSounds();
			EffectsManager.getInstance().stop();
		}
		// Forwards the pause to the StartApp ad object, paired with onResume below.
		startAppAd.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugLogger.getInstance().log("Settings-onResume");
		// Runs on every resume, including returning from the mini game, so a higher stored count
		// takes effect right away.
		refreshItemEntries();
		updateGreenThemeLayout();
		startAppAd.onResume();
	}

	@Override
	public void onBackPressed() {
		// nextInt(2) returns 0 or 1 with equal odds: 0 takes the c_2 call, 1 the StartApp back
		// handler. super.onBackPressed runs in both cases and closes the screen.
		if (random.nextInt(2) == 0) {
			// Interstitial ads
			c_2.a().b(this);
		} else {
			// also Show startApp ad
			startAppAd.onBackPressed();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so this destroyed activity no longer copies
		// changes into themeConfig.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(
				this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("cbp_sound")) {
			themeConfig.sound = sharedPreferences.getBoolean("cbp_sound", true);
		}
		if (key.equals("cb_touch")) {
			themeConfig.touch = sharedPreferences.getBoolean("cb_touch", true);
		}
		if (key.equals("lp_sleepmode")) {
			// A stored "2" becomes sleepingMode 2; with no stored value the fallback "1" gives 1.
			themeConfig.sleepingMode = Integer.parseInt(sharedPreferences.getString("lp_sleepmode", "1"));
		}
		if (key.equals("lp_awaketime")) {
			themeConfig.awakeTime = Integer.parseInt(sharedPreferences.getString("lp_awaketime", "10"));
		}
		if (key.equals("cb_shake")) {
			themeConfig.shake = sharedPreferences.getBoolean("cb_shake", true);
		}
		if (key.equals("cb_ss")) {
			themeConfig.settingsShortcut = sharedPreferences.getBoolean("cb_ss", true);
		}
		if (key.equals("cb_ss_transparent")) {
			themeConfig.settingsButtonTransparent = sharedPreferences.getBoolean("cb_ss_transparent", false);
		}
		if (key.equals("lp_buttons_placement")) {
			// Defaults to 60 when the key is absent.
			themeConfig.buttonPlacement = Integer.parseInt(sharedPreferences.getString("lp_buttons_placement",
					"60"));
		}

		// Item list values arrive here only after the lock listeners installed in
		// refreshItemEntries have accepted them, or from updateThemeSelectors.
		if (key.equals("ilp_bg")) {
			themeConfig.curBackground = Integer.parseInt(sharedPreferences.getString("ilp_bg", "0"));
		}
		if (key.equals("ilp_hats")) {
			themeConfig.curHat = Integer.parseInt(sharedPreferences.getString("ilp_hats", "-1"));
		}
		if (key.equals("ilp_glasses")) {
			themeConfig.curGlasses = Integer.parseInt(sharedPreferences.getString("ilp_glasses", "-1"));
		}
		if (key.equals("ilp_eyes")) {
			themeConfig.curPupil = Integer.parseInt(sharedPreferences.getString("ilp_eyes", "0"));
		}
		if (key.equals("ilp_props")) {
			themeConfig.curProp = Integer.parseInt(sharedPreferences.getString("ilp_props", "-1"));
		}

		if (key.equals("cb_idle_actions")) {
			themeConfig.idleActions = sharedPreferences.getBoolean("cb_idle_actions", true);
		}
		if (key.equals("cb_grumpy")) {
			themeConfig.grumpy = sharedPreferences.getBoolean("cb_grumpy", true);
		}
		if (key.equals("cb_pet")) {
			themeConfig.pet = sharedPreferences.getBoolean("cb_pet", true);
		}
		if (key.equals("cb_talk")) {
			themeConfig.talk = sharedPreferences.getBoolean("cb_talk", true);
		}
		if (key.equals("cb_angry")) {
			themeConfig.angry = sharedPreferences.getBoolean("cb_angry", true);
		}
		if (key.equals("cb_sad")) {
			themeConfig.sad = sharedPreferences.getBoolean("cb_sad", true);
		}
		if (key.equals("cb_tongue")) {
			themeConfig.tongue = sharedPreferences.getBoolean("cb_tongue", true);
		}
		if (key.equals("cb_jump")) {
			themeConfig.jump = sharedPreferences.getBoolean("cb_jump", true);
		}

		// The effect flags use different fallbacks: fireflies, leaves and ghost default to false,
		// Christmas lights and snow to true.
		if (key.equals("cb_fireflies")) {

			themeConfig.fireflies = sharedPreferences.getBoolean("cb_fireflies", false);
		}

		if (key.equals("cb_leaves")) {
			themeConfig.leaves = sharedPreferences.getBoolean("cb_leaves", false);
		}

		if (key.equals("cb_ghost")) {
			themeConfig.ghost = sharedPreferences.getBoolean("cb_ghost", false);
		}

		if (key.equals("cb_xmas_lights")) {
			themeConfig.christmasLights = sharedPreferences.getBoolean("cb_xmas_lights", true);
		}

		if (key.equals("cb_snow")) {
			themeConfig.snow = sharedPreferences.getBoolean("cb_snow", true);
		}
	}

	/**
	 * Sends plain text holding the store page address built from this app's package string;
	 * createChooser makes the system show the app picker every time.
	 */
	private void shareApp() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		sendIntent.putExtra(Intent.EXTRA_TEXT,
				"https://play.google.com/store/apps/details?id=" + getString(R.string.app_package));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out my new live wallpaper <3");
		startActivity(Intent.createChooser(sendIntent, "Share via"));
	}

	/**
	 * Reads sUnlockedItemCount from the same file, defaulting to 0 so nothing is unlocked on first
	 * run. A count of 4 marks slots 0 to 3 true and all others false.
	 */
	private void refreshItemEntries() {
		SharedPreferences settings = getSharedPreferences(getString(R.string.pref_file),
				Context.MODE_PRIVATE);
		themeConfig.unlockedItemCount = settings.getInt("sUnlockedItemCount", 0);

		// Clearing every slot first means a lower stored count also removes flags set by an
		// earlier resume.
		for (int i = 0; i < 30; i++) {
			unlockedItems[i] = false;
		}
		for (int i = 0; i < themeConfig.unlockedItemCount; i++) {
			unlockedItems[i] = true;
			DebugLogger.getInstance().log("irem " + i + " is " + unlockedItems[i]);
		}

		// Hats
		String[] hats_entries = getResources().getStringArray(R.array.hat_list_names);
		if (!unlockedItems[3]) {
			hats_entries[3] = "<< Play to unlock >>";
		}
		if (!unlockedItems[4]) {
			hats_entries[4] = "<< Play to unlock >>";
		}
		if (!unlockedItems[5]) {
			hats_entries[5] = "<< Play to unlock >>";
		}
		if (!unlockedItems[7]) {
			hats_entries[6] = "<< Play to unlock >>";
		}
		if (!unlockedItems[9]) {
			hats_entries[7] = "<< Play to unlock >>";
		}
		if (!unlockedItems[12]) {
			hats_entries[8] = "<< Play to unlock >>";
		}
		if (!unlockedItems[13]) {
			hats_entries[9] = "<< Play to unlock >>";
		}
		if (!unlockedItems[18]) {
			hats_entries[10] = "<< Play to unlock >>";
		}
		if (!unlockedItems[20]) {
			hats_entries[11] = "<< Play to unlock >>";
		}
		if (!unlockedItems[21]) {
			hats_entries[12] = "<< Play to unlock >>";
		}
		if (!unlockedItems[29]) {
			hats_entries[13] = "<< Play to unlock >>";
		}
		((ListPreference) findPreference("ilp_hats")).setEntries(hats_entries);
		// Glasses

		String[] glasses_entries = getResources().getStringArray(R.array.glasses_list_names);
		if (!unlockedItems[6]) {
			glasses_entries[2] = "<< Play to unlock >>";
		}

		if (!unlockedItems[11]) {
			glasses_entries[3] = "<< Play to unlock >>";
		}

		if (!unlockedItems[15]) {
			glasses_entries[4] = "<< Play to unlock >>";
		}

		if (!unlockedItems[19]) {
			glasses_entries[5] = "<< Play to unlock >>";
		}

		if (!unlockedItems[22]) {
			glasses_entries[6] = "<< Play to unlock >>";
		}

		if (!unlockedItems[25]) {
			glasses_entries[7] = "<< Play to unlock >>";
		}
		((ListPreference) findPreference("ilp_glasses")).setEntries(glasses_entries);

		// Eyes
		String[] eyes_entries = getResources().getStringArray(R.array.eyes_list_names);
		if (!unlockedItems[0]) {
			eyes_entries[1] = "<< Play to unlock >>";
		}
		if (!unlockedItems[8]) {
			eyes_entries[2] = "<< Play to unlock >>";
		}
		if (!unlockedItems[14]) {
			eyes_entries[3] = "<< Play to unlock >>";
		}
		if (!unlockedItems[17]) {
			eyes_entries[4] = "<< Play to unlock >>";
		}
		if (!unlockedItems[23]) {
			eyes_entries[5] = "<< Play to unlock >>";
		}
		if (!unlockedItems[26]) {
			eyes_entries[6] = "<< Play to unlock >>";
		}
		((ListPreference) findPreference("ilp_eyes")).setEntries(eyes_entries);

		// Backgrounds
		String[] bg_entries = getResources().getStringArray(R.array.bg_list_names);
		if (!unlockedItems[1]) {
			bg_entries[3] = "<< Play to unlock >>";
		}
		if (!unlockedItems[10]) {
			bg_entries[4] = "<< Play to unlock >>";
		}
		if (!unlockedItems[16]) {
			bg_entries[5] = "<< Play to unlock >>";
		}
		if (!unlockedItems[24]) {
			bg_entries[6] = "<< Play to unlock >>";
		}
		if (!unlockedItems[27]) {
			bg_entries[7] = "<< Play to unlock >>";
		}
		if (!unlockedItems[28]) {
			bg_entries[11] = "<< Play to unlock >>";
		}
		((ListPreference) findPreference("ilp_bg")).setEntries(bg_entries);

		// Props
		String[] props_entries = getResources().getStringArray(R.array.prpos_names);
		if (!unlockedItems[2]) {
			props_entries[1] = "<< Play to unlock >>";
		}
		((ListPreference) findPreference("ilp_props")).setEntries(props_entries);
		// Now set preference OnPreferenceChangeListener here where will also
		// confirm the installation/downloading and launching BooGame
		final ListPreference hatsPreference = (ListPreference) findPreference("ilp_hats");
		// Seeds the fallback with the value currently stored, so the first rejected pick after a
		// resume restores it.
		selectedHats = hatsPreference.getValue();
		hatsPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object val) {
				// Returning false makes the framework drop the new value, so it is not stored and
				// onSharedPreferenceChanged does not fire for it. For example, with slot 3 locked,
				// choosing "2" puts selectedHats back into the list, opens the unlock dialog and
				// returns false. An accepted value is remembered as the new fallback.
				boolean result = false;

				DebugLogger.getInstance().log("irem " + val.toString());
				// Values are compared as strings, so each value maps to one unlock slot; value
				// "12" is tied to slot 29.
				if ((val.equals("2") && !unlockedItems[3])
						|| (val.equals("3") && !unlockedItems[4])
						|| (val.equals("4") && !unlockedItems[5])
						|| (val.equals("5") && !unlockedItems[7])
						|| (val.equals("6") && !unlockedItems[9])
						|| (val.equals("7") && !unlockedItems[12])
						|| (val.equals("8") && !unlockedItems[13])
						|| (val.equals("9") && !unlockedItems[18])
						|| (val.equals("10") && !unlockedItems[20])
						|| (val.equals("11") && !unlockedItems[21])
						|| (val.equals("12") && !unlockedItems[29])) {
					hatsPreference.setValue(String.valueOf(selectedHats));
					showUnlockDialog();
				} else {
					selectedHats = val.toString();
					result = true;
				}
				return result;
			}
		});

		final ListPreference glassesPreference = (ListPreference) findPreference("ilp_glasses");
		selectedGlasses = glassesPreference.getValue();
		glassesPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object val) {
				boolean result = false;
				// Value "1" is tied to slot 6 and "6" to slot 25; "0" and any other value are
				// always accepted.
				if ((val.equals("1") && !unlockedItems[6]) || (val.equals("2") && !unlockedItems[11])
						|| (val.equals("3") && !unlockedItems[15])
						|| (val.equals("4") && !unlockedItems[19])
						|| (val.equals("5") && !unlockedItems[22])
						|| (val.equals("6") && !unlockedItems[25])) {
					glassesPreference.setValue(String.valueOf(selectedGlasses));
					showUnlockDialog();
				} else {
					selectedGlasses = val.toString();
					result = true;
				}
				return result;
			}
		});

		final ListPreference eyesPreference = (ListPreference) findPreference("ilp_eyes");
		selectedEyes = eyesPreference.getValue();
		eyesPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object val) {
				boolean result = false;
				// Same check for eyes: values "1" to "6" are tied to slots 0, 8, 14, 17, 23 and
				// 26.
				if ((val.equals("1") && !unlockedItems[0]) || (val.equals("2") && !unlockedItems[8])
						|| (val.equals("3") && !unlockedItems[14])
						|| (val.equals("4") && !unlockedItems[17])
						|| (val.equals("5") && !unlockedItems[23])
						|| (val.equals("6") && !unlockedItems[26])) {
					eyesPreference.setValue(String.valueOf(selectedEyes));
					showUnlockDialog();
				} else {
					result = true;
					selectedEyes = val.toString();
				}
				return result;
			}
		});

		// Backgrounds
		final ListPreference backgroundPreference = (ListPreference) findPreference("ilp_bg");
		selectedBackground = backgroundPreference.getValue();
		backgroundPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object val) {
				boolean result = false;
				// Values "3" to "7" and "11" are tied to slots 1, 10, 16, 24, 27 and 28; others
				// pass.
				if ((val.equals("3") && !unlockedItems[1]) || (val.equals("4") && !unlockedItems[10])
						|| (val.equals("5") && !unlockedItems[16])
						|| (val.equals("6") && !unlockedItems[24])
						|| (val.equals("7") && !unlockedItems[27])
						|| (val.equals("11") && !unlockedItems[28])) {
					backgroundPreference.setValue(String.valueOf(selectedBackground));
					showUnlockDialog();
				} else {
					selectedBackground = val.toString();
					result = true;
				}
				return result;
			}
		});

		// Props
		final ListPreference propsPreference = (ListPreference) findPreference("ilp_props");
		selectedProps = propsPreference.getValue();
		propsPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object val) {
				boolean result = false;
				// Only value "0" can be refused, while slot 2 is locked; every other props value
				// is accepted.
				if ((val.equals("0") && !unlockedItems[2])) {
					propsPreference.setValue(String.valueOf(selectedProps));
					showUnlockDialog();
				} else {
					selectedProps = val.toString();
					result = true;
				}
				return result;
			}
		});
	}

	/**
	 * Picks dialog id 1 when the game package can be found on the device and id 2 otherwise, so OK
	 * either launches the game or opens its store page.
	 */
	private void showUnlockDialog() {
		if (isPackageInstalled(getString(R.string.game_package), getBaseContext())) {
			showDialog(1);
		} else {
			showDialog(2);
		}

	}

	/**
	 * Builds and shows the AlertDialog inside this callback: id 1 wires OK to LaunchGameListener,
	 * id 2 to OpenStorePageListener, and any other id shows nothing. Cancel only dismisses in both
	 * cases.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		switch (id) {
		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Mini Game");
			builder.setMessage("Play Boo Game to unlock item?");
			builder.setCancelable(true);
			builder.setPositiveButton("OK", new LaunchGameListener());
			builder.setNegativeButton("Cancel", new CancelGameDialogListener());
			builder.create().show();
			break;
		case 2:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Mini Game");
			builder.setMessage("Install and play Boo Game to unlock items?");
			builder.setCancelable(true);
			builder.setPositiveButton("OK", new OpenStorePageListener());
			builder.setNegativeButton("Cancel", new CancelStoreDialogListener());
			
			builder.create().show();
			break;
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is not installed, which becomes
	 * false; any successful lookup returns true.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Cancel handler for the install dialog; it only dismisses.
	 */
	private final class CancelStoreDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Opens the mini game's store page with ACTION_VIEW, leaving it to whichever installed app
	 * handles that address.
	 */
	private final class OpenStorePageListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String url = "https://play.google.com/store/apps/details?id=" + getString(R.string.game_package);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
	}

	private final class CancelGameDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Reached only from dialog id 1, which showUnlockDialog shows when isPackageInstalled found
	 * the game package.
	 */
	private final class LaunchGameListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Asks the package manager for the game's launch intent by package name and starts it.
			Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(
					getString(R.string.game_package));
			startActivity(LaunchIntent);
		}
	}
}
