/*
 * Drives the settings activity through Robolectric's activity controller and checks what it shows,
 * stores and starts: which item list rows are locked for an unlock count, which picks are refused,
 * what the themes set, and how preferences reach the shared WallpaperConfig singleton. Each test
 * first writes the unlock count to the preference file and opens the screen from the launch
 * intent. The helpers then click preference rows in the list view and pick items in their dialogs,
 * idling the main looper after each step so that posted work has run before the asserts.
 */
package com.torlarel.grumpyboo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Store page prefix; the tests append a package name to get the page the activity opens or
	 * shares.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same singleton the activity writes to, so a test reads the mirrored values straight from
	 * it.
	 */
	private final WallpaperConfig config = WallpaperConfig.getInstance();
	private ActivityController<Settings> controller;
	private Settings settings;

	/** Opens the screen as the launcher does, after the game left the unlock count. */
	private void open(int unlocked) {
		// The count goes in before the activity is built, so its create and resume already see it.
		unlock(unlocked);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start and resume until it is visible.
		controller = Robolectric.buildActivity(Settings.class, launch).setup();
		settings = controller.get();
		idle();
	}

	private void unlock(int unlocked) {
		// commit() writes synchronously, so the activity's next read sees the new count.
		prefs().edit().putInt("sUnlockedItemCount", unlocked).commit();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(app.getString(R.string.pref_file), Context.MODE_PRIVATE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(String key) {
		ListView list = settings.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by identity with the preference object; a key with no visible row
			// clicks nothing and the test carries on.
			if (list.getItemAtPosition(i) == settings.findPreference(key)) {
				list.performItemClick(null, i, i);
			}
		}
		// Idling lets the click's posted work, such as a dialog or a started activity, happen
		// before the caller looks.
		idle();
	}

	private ListPreference list(String key) {
		return (ListPreference) settings.findPreference(key);
	}

	private void pick(String key, String value) {
		click(key);
		Dialog dialog = list(key).getDialog();
		// findIndexOfValue maps the stored value to its row, so the click lands where a user tap
		// on that value would.
		shadowOf((AlertDialog) dialog).clickOnItem(list(key).findIndexOfValue(value));
		dialog.dismiss();
		idle();
	}

	private List<Integer> locked(String key) {
		List<Integer> locked = new ArrayList<>();
		CharSequence[] entries = list(key).getEntries();
		for (int i = 0; i < entries.length; i++) {
			// Only an exact match with the placeholder label counts; the result holds row indices,
			// so for hats at count 0 it is 3 through 13.
			if (entries[i].equals("<< Play to unlock >>")) {
				locked.add(i);
			}
		}
		return locked;
	}

	private boolean checked(String key) {
		return ((CheckBoxPreference) settings.findPreference(key)).isChecked();
	}

	private static boolean logged(String tag, String message) {
		// Matches the exact message under one tag; the ad calls write such lines in place of
		// showing an ad.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void opensAsTheLauncherDoesWithLockedHats() {
		open(0);
		assertTrue(settings.findViewById(R.id.adView).isShown());
		assertEquals(app.getString(R.string.pref_file),
				settings.getPreferenceManager().getSharedPreferencesName());
		// No hat value was written beforehand, so "-1" is the value the opening itself stored.
		assertEquals("-1", prefs().getString("ilp_hats", null));
		assertEquals(Arrays.asList(3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13), locked("ilp_hats"));
		assertTrue(logged("AdMob", "banner"));
		// Opening copies appVersion into curAppVersion.
		assertEquals(config.appVersion, config.curAppVersion);
	}

	@Test
	public void lockRulesFollowTheUnlockCountOnEachResume() {
		open(0);
		assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7), locked("ilp_glasses"));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), locked("ilp_eyes"));
		assertEquals(Arrays.asList(3, 4, 5, 6, 7, 11), locked("ilp_bg"));
		assertEquals(Arrays.asList(1), locked("ilp_props"));

		// At 29 only hat row 13 stays locked and every background is free, yet the green theme row
		// keeps its disabled layout; at 30 every list opens and the layout switches.
		unlock(29);
		// Pausing and resuming makes the activity re-read the count without being rebuilt.
		controller.pause().resume();
		assertEquals(Arrays.asList(13), locked("ilp_hats"));
		assertEquals(Arrays.asList(), locked("ilp_bg"));
		assertEquals(R.layout.pref_theme_green_disabled,
				settings.findPreference("pref_theme_green").getLayoutResource());

		unlock(30);
		controller.pause().resume();
		for (String key : new String[] {"ilp_hats", "ilp_glasses", "ilp_eyes", "ilp_bg", "ilp_props"}) {
			assertEquals(key, Arrays.asList(), locked(key));
		}
		assertEquals(R.layout.pref_theme_green_enabled,
				settings.findPreference("pref_theme_green").getLayoutResource());
	}

	@Test
	public void lockedPickIsRefusedAndUnlockedPickIsStored() {
		open(0);
		int hat = config.curHat;
		// Hat "2" is a locked pick at count 0, so it is refused: the list stays "-1", curHat keeps
		// its old value and the unlock prompt is left showing.
		pick("ilp_hats", "2");
		assertEquals("-1", list("ilp_hats").getValue());
		assertEquals(hat, config.curHat);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// An unlocked pick reaches both the preference file and curHat.
		pick("ilp_hats", "1");
		assertEquals("1", prefs().getString("ilp_hats", null));
		assertEquals(1, config.curHat);
	}

	@Test
	public void unlockPromptOpensTheStorePageOrTheGame() {
		String game = app.getString(R.string.game_package);
		open(0);
		pick("ilp_glasses", "1");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Install and play Boo Game to unlock items?",
				shadowOf(prompt).getMessage().toString());
		// With the game not installed, the positive button opens its store page as an ACTION_VIEW
		// intent.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(STORE + game, store.getDataString());

		// Registering a launcher activity for the game package makes it count as installed, which
		// changes the prompt text and makes the positive button start that activity instead.
		ComponentName main = new ComponentName(game, game + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		pick("ilp_eyes", "1");
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Play Boo Game to unlock item?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(main, shadowOf(settings).getNextStartedActivity().getComponent());

		// Prop "0" is a locked pick at count 0; the negative button closes the prompt and starts
		// nothing.
		pick("ilp_props", "0");
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(prompt.isShowing());
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void greenThemeIsRefusedWhileLockedAndTheOthersAreSet() {
		open(0);
		// At count 0 the green theme is refused and only a toast says so.
		click("pref_theme_green");
		assertEquals("Some items ar NOT unlocked to set this theme!", ShadowToast.getTextOfLatestToast());
		pick("ilp_hats", "1");
		assertEquals("1", list("ilp_hats").getValue());

		// Halloween sets background 9 and prop 1, turns ghost and fireflies on and snow and lights
		// off, and the background reaches curBackground as well.
		click("pref_theme_halloween");
		assertEquals("Theme has been set!", ShadowToast.getTextOfLatestToast());
		assertEquals("9", list("ilp_bg").getValue());
		assertEquals("1", list("ilp_props").getValue());
		assertTrue(checked("cb_ghost") && checked("cb_fireflies"));
		assertFalse(checked("cb_snow") || checked("cb_xmas_lights"));
		assertEquals(9, config.curBackground);
		// A locked hat pick after a theme still leaves the list at "-1".
		pick("ilp_hats", "2");
		assertEquals("-1", list("ilp_hats").getValue());

		// Christmas flips the four effect checkboxes the other way and sets background 10 and prop
		// 2.
		click("pref_theme_xmas");
		assertEquals("10", list("ilp_bg").getValue());
		assertEquals("2", list("ilp_props").getValue());
		assertTrue(checked("cb_snow") && checked("cb_xmas_lights"));
		assertFalse(checked("cb_ghost") || checked("cb_fireflies"));
		assertEquals(2, config.curProp);
	}

	@Test
	public void greenThemeIsSetOnceItsItemsAreUnlocked() {
		// At count 30 the green theme goes through: hat 12, background 11 and fireflies on, with
		// the hat mirrored into curHat.
		open(30);
		click("pref_theme_green");
		assertEquals("12", list("ilp_hats").getValue());
		assertEquals("11", list("ilp_bg").getValue());
		assertEquals(12, config.curHat);
		assertTrue(checked("cb_fireflies"));
	}

	@Test
	public void otherSettingsAreMirroredIntoTheConfig() {
		open(0);
		// The list stores a string, and the config receives it as the int 30.
		pick("lp_awaketime", "30");
		assertEquals(30, config.awakeTime);
		boolean leaves = config.leaves;
		// A checkbox click flips the stored value and the config follows, whatever it started at.
		click("cb_leaves");
		assertEquals(!leaves, config.leaves);
	}

	@Test
	public void pauseSavesTheConfigAndStopsEffectsOnceInitialized() {
		open(0);
		// These values are set on the config directly, so the file can only hold them if pause
		// writes the config out.
		config.awakeTime = 42;
		config.snow = false;
		config.initialized = true;
		boolean[] frameRan = {false};
		// A frame posted before pause must never run, since pause clears the effects handler's
		// queue while initialized is true.
		EffectsManager.getInstance().handler.post(() -> frameRan[0] = true);
		controller.pause();
		config.initialized = false;
		idle();
		assertFalse(frameRan[0]);
		// The file uses its own keys for the config; the defaults 0, true and 99 make a missing
		// key fail the asserts.
		assertEquals(42, prefs().getInt("sAwakeTime", 0));
		assertFalse(prefs().getBoolean("mSnow", true));
		assertEquals(config.curHat, prefs().getInt("sCurHat", 99));
	}

	@Test
	public void shareOffersTheStoreLinkOfThisApp() {
		open(0);
		// The share row starts a chooser wrapping an ACTION_SEND whose text is this app's store
		// page.
		click("cbp_share");
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(STORE + app.getString(R.string.app_package),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreFreeAppsShowsTheOfferWallAndBackShowsAnAdThenCloses() {
		open(0);
		// The offer wall and the back-press interstitial only write log lines, so the log is what
		// is checked; the interstitial may come from either ad library, and the back press then
		// finishes the activity.
		click("cbp_free_apps");
		assertTrue(logged("AppBrain", "offer wall"));
		settings.onBackPressed();
		assertTrue(logged("AppBrain", "interstitial") || logged("StartApp", "interstitial"));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void infoDialogsOpenAndTheirOkClosesThem() {
		open(0);
		String[] keys = {"aboutapofiss", "pref_interactiion_info", "soundInfo"};
		// Each info key is paired by index with the exit button of the dialog it opens.
		int[] buttons = {R.id.about_exit, R.id.interact_info_exit, R.id.sound_info__exit};
		for (int i = 0; i < keys.length; i++) {
			click(keys[i]);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(keys[i], dialog.isShowing());
			// Each dialog's window is widened to the full screen width.
			assertEquals(keys[i], WindowManager.LayoutParams.MATCH_PARENT,
					dialog.getWindow().getAttributes().width);
			dialog.findViewById(buttons[i]).performClick();
			idle();
			assertFalse(keys[i], dialog.isShowing());
		}
	}

	@Test
	public void destroyStopsMirroring() {
		open(0);
		controller.pause().stop().destroy();
		int sleepingMode = config.sleepingMode;
		// After destroy a changed sleep mode in the file must not reach the config, which shows
		// the activity no longer listens to the preferences.
		prefs().edit().putString("lp_sleepmode", Integer.toString(sleepingMode + 1)).commit();
		assertEquals(sleepingMode, config.sleepingMode);
	}
}
