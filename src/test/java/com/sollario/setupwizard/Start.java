/*
 * Drives the whole wizard from one test method. After booting, the loop hands each started intent
 * to Device.start and branches on the activity it gets to chooseLocale or choosePlayer. An intent
 * that no app activity resolves is treated as the date-and-time screen and answered with its
 * callback broadcast. Each screen method taps something and lets the looper run, which queues the
 * next intent for the loop. The loop ends when a screen starts nothing more; the settings and the
 * launcher's component state are then read back.
 */
package com.sollario.setupwizard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.sollario.setupwizard.oobe.OOBELocale;
import com.sollario.setupwizard.oobe.OOBEPlayer;
import com.sollario.setupwizard.oobe.PartnerApps;
import com.sollario.setupwizard.oobe.PartnerObject;
import com.sollario.setupwizard.oobe.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The program's start. Robolectric stands for the device, and this class plays the device's part:
 *   mvn -q test -Dtest=Start [-Dvendor=Distributor] [-Dlocale=ROW] [-Dplayer="APP NAME"]
 * It sets ro.qbic.flex.vendor from -Dvendor, boots to the HOME activity, sends the Jetty server's
 * ready broadcast, and launches and prints each activity the wizard starts. The date-and-time
 * screen is done at once. On the language screen it taps row ROW (else next); on the player screen
 * it taps APP NAME (else next). Last it prints the settings the wizard wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void boot() {
		// Without -Dvendor the property is left as the environment has it, which
		// DefaultActivityTest shows gives the ordinary path: provisioned at once, nothing started.
		String vendor = System.getProperty("vendor");
		if (vendor != null) {
			ShadowSystemProperties.override("ro.qbic.flex.vendor", vendor);
		}
		Activity activity = Device.boot().get();
		System.out.println("HOME: " + activity.getComponentName().flattenToShortString()
				+ (activity.isFinishing() ? " (finished)" : ""));
		// Sent after boot; WebConfigTest shows that a launcher waiting for it then starts
		// WebConfigActivity.
		Device.broadcast(Device.JETTY_READY);

		// Stops when the queue is empty; each screen handler settles the looper first, so the
		// intent its tap starts is already queued for the next check.
		for (Intent next; (next = Device.nextStarted()) != null; ) {
			System.out.println("wizard starts: " + next.toUri(0));
			if (next.hasExtra(WebConfigActivity.STR_JSON)) {
				System.out.println("  json: " + next.getStringExtra(WebConfigActivity.STR_JSON));
			}
			ActivityController<? extends Activity> launched = Device.start(next);
			// Only an unresolved intent comes back null, and it is treated as the date-and-time
			// screen, finished at once; activities of other types, such as WebConfigActivity, are
			// launched and left open.
			if (launched == null) {
				System.out.println("  the device's screen; done");
				Device.broadcast(Utils.CALLBACK_OOBE_DATETIME);
			} else if (launched.get() instanceof OOBELocale) {
				chooseLocale((OOBELocale) launched.get());
			} else if (launched.get() instanceof OOBEPlayer) {
				choosePlayer((OOBEPlayer) launched.get());
			}
		}

		ContentResolver cr = Device.app().getContentResolver();
		System.out.println("device_provisioned=" + Settings.Global.getString(cr, Settings.Global.DEVICE_PROVISIONED)
				+ " user_setup_complete=" + Settings.Secure.getString(cr, "user_setup_complete"));
		// The Settings.System keys that OOBEPlayerTest shows the player step writing.
		for (String key : new String[]{"parnet_app", "qbic_content_url", "parnet_settings",
				"parnet_settings_name", "parnet_settings_logo"}) {
			System.out.println(key + "=" + Settings.System.getString(cr, key));
		}
		// Disabled means the launcher has finished its job and no longer answers HOME.
		int state = Device.app().getPackageManager().getComponentEnabledSetting(
				new ComponentName(Device.app(), DefaultActivity.class));
		System.out.println("DefaultActivity "
				+ (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? "disabled" : "enabled"));
	}

	private static void chooseLocale(OOBELocale screen) {
		ListAdapter rows = screen.getListAdapter();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			shown.append(i == 0 ? "" : ", ").append(i).append(' ').append(rows.getItem(i));
		}
		System.out.println("  languages: " + shown);
		String row = System.getProperty("locale");
		// ROW is a position in the adapter as printed above, from 0 to count minus 1; a value that
		// is not a number makes parseInt throw.
		if (row != null && !row.isEmpty()) {
			int position = Integer.parseInt(row);
			System.out.println("  tap: " + rows.getItem(position));
			// The position is passed as the row id as well.
			screen.getListView().performItemClick(null, position, position);
		} else {
			System.out.println("  tap: next");
			screen.findViewById(R.id.next_button).performClick();
		}
		// Runs the work the tap posted, so the date-and-time intent is queued before the loop
		// looks again.
		Device.settle();
	}

	private static void choosePlayer(OOBEPlayer screen) {
		String wanted = System.getProperty("player");
		View button = null;
		PartnerApps app = null;
		for (int id : Device.PARTNER_BUTTONS) {
			View partner = screen.findViewById(id);
			// Hidden buttons and buttons without a PartnerObject tag stand for no partner and are
			// skipped.
			if (partner.getVisibility() == View.VISIBLE && partner.getTag() instanceof PartnerObject) {
				PartnerObject po = (PartnerObject) partner.getTag();
				StringBuilder apps = new StringBuilder();
				for (PartnerApps pa : po.ParnetApps) {
					apps.append(" [").append(pa.sAppName).append(", type ").append(pa.mType).append(']');
					// The loop does not stop at a match, so every visible partner is still
					// printed, and if several partners list the wanted name the last one wins.
					if (pa.sAppName.equals(wanted)) {
						button = partner;
						app = pa;
					}
				}
				// Reads which drawable the background was inflated from; this is how the screen's
				// current choice shows.
				boolean selected = shadowOf(partner.getBackground()).getCreatedFromResId() == R.drawable.btn_oobe_player_selected;
				System.out.println("  partner " + po.sCompanyName + (selected ? " (selected)" : "") + ":" + apps);
			}
		}
		// No -Dplayer, or a name that no visible partner lists, falls back to next.
		if (app == null) {
			System.out.println("  tap: next");
			screen.findViewById(R.id.tv_next).performClick();
		} else {
			System.out.println("  tap: " + app.sAppName);
			button.performClick();
			ViewGroup rows = screen.findViewById(R.id.parnet_apps_list);
			for (int i = 0; i < rows.getChildCount(); i++) {
				View row = rows.getChildAt(i);
				// Rows are matched by identity with the PartnerApps object in each row's tag, so
				// the partner must be tapped first to fill the list.
				if (row.getTag() == app) {
					row.findViewById(R.id.ap_desc).performClick();
				}
			}
		}
		// Lets the install retries and the enable broadcast run their course.
		Device.await(30, screen::isFinishing);
		// Every broadcast sent so far that carries a pkg extra, which includes the player step's
		// enable and disable broadcasts.
		for (Intent sent : shadowOf(Device.app()).getBroadcastIntents()) {
			if (sent.hasExtra("pkg")) {
				System.out.println("  broadcast " + sent.getAction() + " pkg=" + sent.getStringExtra("pkg"));
			}
		}
		System.out.println("  player " + (screen.isFinishing() ? "closed" : "still open"));
	}
}
