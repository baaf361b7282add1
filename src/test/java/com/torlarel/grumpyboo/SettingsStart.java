/*
 * Builds the settings activity from the package's launch intent under Robolectric, lets its
 * main-thread work finish, and prints each top-level preference on one line, then the entry labels
 * of the five item lists. It asserts nothing, so it shows the screen as a fresh install would draw
 * it.
 */
package com.torlarel.grumpyboo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the settings screen as the launcher does, with Robolectric as the host, and
 * prints it. Run it with mvn -q test -Dtest=SettingsStart.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStart {
	@Test
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.torlarel.grumpyboo");
		Settings settings = Robolectric.buildActivity(Settings.class, launch).setup().get();
		// Runs the messages the activity posted during setup, so the printed values include their
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference preference = screen.getPreference(i);
			String line = preference.getTitle().toString();
			// A list row gets its shown entry label, which is null when the stored value matches
			// no entry; a checkbox gets on or off; any other row prints only its title.
			if (preference instanceof ListPreference) {
				line += ": " + ((ListPreference) preference).getEntry();
			} else if (preference instanceof CheckBoxPreference) {
				line += ": " + (((CheckBoxPreference) preference).isChecked() ? "on" : "off");
			}
			System.out.println(line);
		}
		for (String key : new String[] {"ilp_hats", "ilp_glasses", "ilp_eyes", "ilp_bg", "ilp_props"}) {
			ListPreference list = (ListPreference) settings.findPreference(key);
			System.out.println(list.getTitle() + " entries: " + String.join(", ", list.getEntries()));
		}
	}
}
