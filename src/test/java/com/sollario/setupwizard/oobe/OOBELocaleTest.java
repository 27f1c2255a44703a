/*
 * Boots a Distributor device in setUp, so the launcher's first started intent opens OOBELocale,
 * and then drives that screen. A tapped language row should store a Locale in OOBESetup's static
 * mSelectedLocale, which is read by reflection, and should start the date-and-time action. Next
 * stores nothing, and back is ignored. The last test sends the date-and-time callback directly to
 * show that DatetimeReceiver opens OOBEPlayer whatever the locale screen did.
 */
package com.sollario.setupwizard.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;

import com.sollario.setupwizard.Device;
import com.sollario.setupwizard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.Locale;

/** Jobs 6 and 7: the language screen of a distributor device and the hand-off to the player. */
@RunWith(RobolectricTestRunner.class)
public class OOBELocaleTest {
	private OOBELocale screen;

	@Before
	public void setUp() {
		// The choice is static in OOBESetup, so a locale left by an earlier test is cleared first.
		OOBESetup.setSelectedLocale(null);
		ShadowSystemProperties.override("ro.qbic.flex.vendor", "Distributor");
		Device.boot();
		// The distributor boot queues exactly this screen, as DefaultActivityTest checks.
		screen = (OOBELocale) Device.start(Device.nextStarted()).get();
	}

	/** The locale stored for OOBESetup.finishOOBE to apply. */
	private static Locale storedLocale() throws Exception {
		Field selected = OOBESetup.class.getDeclaredField("mSelectedLocale");
		selected.setAccessible(true);
		return (Locale) selected.get(null);
	}

	private static void assertDatetimeStarted() {
		Intent next = Device.nextStarted();
		// Only the action is checked, because the date-and-time screen is not an activity of this
		// app.
		assertEquals(Utils.ACTION_LUNCH_OOBE_DATETIME, next.getAction());
	}

	@Test
	public void tapStoresLocaleOfFirstCountryAndOpensDatetime() throws Exception {
		ListAdapter rows = screen.getListAdapter();
		int english = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			if ("English".equals(rows.getItem(i))) {
				// Fails if two rows show English, since the tapped index alone must pick the
				// language.
				assertEquals("one row a language", -1, english);
				english = i;
			}
		}

		// The row index doubles as the item id.
		screen.getListView().performItemClick(null, english, english);

		// The sorted tags meet en-AU first among the English ones.
		assertEquals(Locale.forLanguageTag("en-AU"), storedLocale());
		assertDatetimeStarted();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void nextOpensDatetimeWithoutStoringLocale() throws Exception {
		screen.findViewById(R.id.next_button).performClick();

		assertNull(storedLocale());
		assertDatetimeStarted();
	}

	@Test
	public void backLeavesScreenOpen() {
		// Back must not leave the wizard half done.
		screen.onBackPressed();

		assertFalse(screen.isFinishing());
	}

	@Test
	public void datetimeCallbackOpensPlayer() {
		Device.broadcast(Utils.CALLBACK_OOBE_DATETIME);

		assertEquals(OOBEPlayer.class.getName(), Device.nextStarted().getComponent().getClassName());
	}
}
