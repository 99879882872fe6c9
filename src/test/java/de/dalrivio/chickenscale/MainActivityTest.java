/*
 * Checks the start screen: the German version line, switching to English through the language
 * dialog, the vendor link on the layout's first view and the archive button.
 */
package de.dalrivio.chickenscale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startScreenShowsVersionSwitchesLanguageAndOpensVendorSite()
	{
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Hühnerwaage - Version 1.0", Ui.text(main, R.id.txtInfo));

		Ui.tap(main, R.string.lang);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 1 stores en under LANG in the SETTINGS preferences, and the start screen opened
		// afterwards shows its text in English.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("en", RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0).getString("LANG", ""));
		MainActivity english = Ui.open(main, MainActivity.class).get();
		assertEquals("Chicken scale - Version 1.0", Ui.text(english, R.id.txtInfo));
		ViewGroup screen = (ViewGroup) ((ViewGroup) english.findViewById(android.R.id.content)).getChildAt(0);
		// The first child of the layout's root opens the vendor's site with a VIEW intent.
		screen.getChildAt(0).performClick();
		Intent web = shadowOf(english).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.vendor.example", web.getDataString());

		Ui.tap(english, R.string.archive);
		assertEquals(ArchiveActivity.class.getName(), shadowOf(english).getNextStartedActivity().getComponent().getClassName());
	}
}
