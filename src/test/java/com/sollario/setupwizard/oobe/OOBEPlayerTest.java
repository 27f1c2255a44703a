/*
 * Opens OOBEPlayer the way the wizard does: it sends the date-and-time callback and launches the
 * intent DatetimeReceiver starts, after seeding Settings.System and faking installed packages. The
 * tests tap a partner button and then its app's row. They check what each app type leaves behind:
 * the Settings.System keys, the enable and disable broadcasts naming other packages, whether the
 * screen closes, and whether the device ends provisioned. For a package that is not installed yet,
 * install is retried every five seconds, so those tests advance the clock with Device.await.
 */
package com.sollario.setupwizard.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.setupwizard.DefaultActivityTest;
import com.sollario.setupwizard.Device;
import com.sollario.setupwizard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Jobs 8, 9 and 10: the player screen, opened by the date-and-time screen's callback. */
@RunWith(RobolectricTestRunner.class)
public class OOBEPlayerTest {
	/**
	 * Actions of the broadcasts the screen sends to switch other players on or off; each carries
	 * the package in pkg and the wanted state in enable.
	 */
	private static final String ENABLE = "com.sollario.action.enable_application";
	private static final String DISABLE = "com.sollario.action.disable_application";

	@Before
	public void setUp() {
		// OOBESetup holds both choices in static fields that would otherwise carry over between
		// tests.
		OOBESetup.setSelectedParnetApp(null);
		OOBESetup.setSelectedLocale(null);
	}

	private static OOBEPlayer openPlayer() {
		Device.broadcast(Utils.CALLBACK_OOBE_DATETIME);
		return (OOBEPlayer) Device.start(Device.nextStarted()).get();
	}

	private static String system(String key) {
		return Settings.System.getString(Device.app().getContentResolver(), key);
	}

	private static void putSystem(String key, String value) {
		Settings.System.putString(Device.app().getContentResolver(), key, value);
	}

	private static void install(String pkg, boolean enabled) {
		// Registers a fake package, so the screen sees it as installed with the given enabled
		// flag.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.enabled = enabled;
		shadowOf(Device.app().getPackageManager()).installPackage(info);
	}

	/** The packages that got the given broadcast. */
	private static Set<String> broadcastPackages(String action) {
		Set<String> pkgs = new HashSet<String>();
		for (Intent sent : shadowOf(Device.app()).getBroadcastIntents()) {
			if (action.equals(sent.getAction())) {
				// The default passed is the opposite of the expected value, so a broadcast missing
				// its enable extra fails too: for ENABLE the default is false against an expected
				// true.
				assertEquals(ENABLE.equals(action), sent.getBooleanExtra("enable", !ENABLE.equals(action)));
				pkgs.add(sent.getStringExtra("pkg"));
			}
		}
		return pkgs;
	}

	private static View partnerButton(OOBEPlayer player, String company) {
		for (int id : Device.PARTNER_BUTTONS) {
			View button = player.findViewById(id);
			if (button.getTag() instanceof PartnerObject && ((PartnerObject) button.getTag()).sCompanyName.equals(company)) {
				return button;
			}
		}
		// Throws rather than returning null, so a missing partner fails with its name.
		throw new AssertionError("no button for " + company);
	}

	/** Taps the partner, then the button of its only app. */
	private static void tapApp(OOBEPlayer player, String company) {
		partnerButton(player, company).performClick();
		ViewGroup rows = player.findViewById(R.id.parnet_apps_list);
		// This helper only handles partners that list a single app.
		assertEquals(1, rows.getChildCount());
		Button button = rows.getChildAt(0).findViewById(R.id.ap_desc);
		button.performClick();
		// Runs work posted to the main looper; delayed install retries still need Device.await.
		Device.settle();
	}

	private static int backgroundOf(View view) {
		// The drawable resource the background was created from, which shows selected or normal
		// state.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsPartnersAndOpensTheirArea() {
		// A saved parnet_app marks the partner whose app it names as selected when the screen
		// opens.
		putSystem("parnet_app", "stino Player");
		OOBEPlayer player = openPlayer();

		int visible = 0;
		for (int id : Device.PARTNER_BUTTONS) {
			visible += player.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		// Five of the eight buttons carry a partner here; the rest stay hidden.
		assertEquals(5, visible);
		assertEquals(R.drawable.btn_oobe_player_selected, backgroundOf(partnerButton(player, "stino")));
		assertEquals(R.drawable.btn_oobe_player_normal, backgroundOf(partnerButton(player, "onsigntv")));

		partnerButton(player, "posterdigital").performClick();
		View area = player.findViewById(R.id.parnet_apps_area);
		assertEquals(View.VISIBLE, area.getVisibility());
		TextView desc = player.findViewById(R.id.parnet_company_desp);
		assertTrue(desc.getText().toString().startsWith("posterdigital"));
		ViewGroup rows = player.findViewById(R.id.parnet_apps_list);
		assertEquals("Set posterdigital Player as default player",
				((Button) rows.getChildAt(0).findViewById(R.id.ap_desc)).getText().toString());

		((ViewGroup) area).getChildAt(0).performClick();
		// Tapping the area's first child closes it and empties the app list, so the next partner
		// tap refills it from scratch.
		assertEquals(View.GONE, area.getVisibility());
		assertEquals(0, rows.getChildCount());

		partnerButton(player, "stino").performClick();
		Button selected = rows.getChildAt(0).findViewById(R.id.ap_desc);
		// Because parnet_app already names this app, its row offers to clear it and shows the
		// selected background.
		assertEquals("Clear stino Player as default player", selected.getText().toString());
		assertEquals(R.drawable.btn_app_selected, backgroundOf(selected));

		// Back is ignored, as on the language screen.
		player.onBackPressed();
		assertFalse(player.isFinishing());
	}

	@Test
	public void typeAWritesContentUrlAndClosesPlayer() {
		OOBEPlayer player = openPlayer();

		// Type A needs no package, so the tap writes the settings and closes the screen at once,
		// with no await.
		tapApp(player, "onsigntv");

		assertEquals("https://onsigntv.example.com/player", system("qbic_content_url"));
		assertEquals("", system("parnet_settings"));
		assertEquals("onsigntv Player", system("parnet_app"));
		assertTrue(player.isFinishing());
		DefaultActivityTest.assertProvisioned();
	}

	@Test
	public void typeBInstalledIsEnabledAndOtherPartnersDisabled() {
		// Installed: the chosen partner's package, another enabled partner, and a disabled one;
		// only the enabled other partner should get DISABLE.
		install("com.example.rapidsignage.player", true);
		install("com.example.stino.player", true);
		install("com.example.posterdigital.player", false);
		OOBEPlayer player = openPlayer();

		tapApp(player, "rapidsignage");

		// The enable and disable work runs in the background, so the test waits until the screen
		// closes and the serial executor has drained.
		assertTrue(Device.await(5, player::isFinishing));
		assertEquals(Set.of("com.example.rapidsignage.player"), broadcastPackages(ENABLE));
		assertEquals(Set.of("com.example.stino.player"), broadcastPackages(DISABLE));
		// For type B the content URL is the app's player component, written as package/activity.
		assertEquals("com.example.rapidsignage.player/com.example.rapidsignage.player.PlayerActivity",
				system("qbic_content_url"));
		assertEquals("rapidsignage Player", system("parnet_app"));
	}

	@Test
	public void typeCWritesPartnerSettings() {
		install("com.example.posterdigital.player", true);
		OOBEPlayer player = openPlayer();

		tapApp(player, "posterdigital");

		assertTrue(Device.await(5, player::isFinishing));
		assertEquals("com.example.posterdigital.player/com.example.posterdigital.player.PlayerActivity",
				system("qbic_content_url"));
		// Type C also writes a settings component, its name and a logo resource name.
		assertEquals("com.example.posterdigital.settings/com.example.posterdigital.settings.SettingsActivity",
				system("parnet_settings"));
		assertEquals("posterdigital Settings", system("parnet_settings_name"));
		assertEquals("parent_posterdigital_settinglogo", system("parnet_settings_logo"));
	}

	@Test
	public void appSharingItsPartnersButtonAndPackageStaysSelectedAndEnabled() {
		install("com.example.sharingcloud.player", true);
		OOBEPlayer player = openPlayer();

		partnerButton(player, "sharingcloud").performClick();
		ViewGroup rows = player.findViewById(R.id.parnet_apps_list);
		// The partner's second row is an app that shares the partner's button and package, so
		// choosing it must not disable that package or clear the button's selection.
		rows.getChildAt(1).findViewById(R.id.ap_desc).performClick();

		// The button keeps its selected background after the second app is chosen.
		assertEquals(R.drawable.btn_oobe_player_selected, backgroundOf(partnerButton(player, "sharingcloud")));
		assertTrue(Device.await(5, player::isFinishing));
		assertEquals(Set.of("com.example.sharingcloud.player"), broadcastPackages(ENABLE));
		assertTrue(broadcastPackages(DISABLE).isEmpty());
	}

	@Test
	public void tappingSelectedAppClearsIt() {
		putSystem("parnet_app", "onsigntv Player");
		putSystem("qbic_content_url", "https://onsigntv.example.com/player");
		OOBEPlayer player = openPlayer();

		tapApp(player, "onsigntv");

		// Choosing the app that parnet_app already names clears all three keys to empty strings.
		assertEquals("", system("qbic_content_url"));
		assertEquals("", system("parnet_settings"));
		assertEquals("", system("parnet_app"));
		assertTrue(player.isFinishing());
	}

	@Test
	public void typeBNotInstalledIsRetriedUntilItAppears() {
		OOBEPlayer player = openPlayer();
		tapApp(player, "stino");

		// Seven seconds covers the tries at 0 and 5 seconds with the package still missing, so
		// nothing is enabled and the screen stays open.
		Device.await(7, () -> false);
		assertTrue(broadcastPackages(ENABLE).isEmpty());
		assertFalse(player.isFinishing());

		install("com.example.stino.player", true);
		// The package appears after about seven seconds, so the try at 10 seconds, within the
		// twelve allowed, enables it and closes the screen.
		assertTrue(Device.await(12, player::isFinishing));
		assertEquals(Set.of("com.example.stino.player"), broadcastPackages(ENABLE));
	}

	@Test
	public void installIsTriedFiveTimesAtMost() {
		OOBEPlayer player = openPlayer();
		tapApp(player, "stino");

		// Tries at 0, 5, 10, 15 and 20 seconds; a sixth would come at 25.
		Device.await(24, () -> false);
		install("com.example.stino.player", true);
		// The package appears only after the last try at 20 seconds, so ten more seconds bring no
		// enable broadcast and the screen never closes.
		Device.await(10, () -> false);

		assertTrue(broadcastPackages(ENABLE).isEmpty());
		assertFalse(player.isFinishing());
	}

	@Test
	public void nextWithSavedPartnerChangesNothing() {
		putSystem("parnet_app", "sharingcloud Player");
		putSystem("qbic_content_url", "kept");
		OOBEPlayer player = openPlayer();

		// Next with a saved choice leaves the stored values as they are and still provisions the
		// device.
		player.findViewById(R.id.tv_next).performClick();

		assertTrue(player.isFinishing());
		assertEquals("kept", system("qbic_content_url"));
		assertEquals("sharingcloud Player", system("parnet_app"));
		DefaultActivityTest.assertProvisioned();
	}
}
