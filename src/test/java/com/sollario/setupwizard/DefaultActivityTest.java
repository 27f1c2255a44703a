/*
 * Boots the app through Device and checks the two outcomes that ro.qbic.flex.vendor selects. An
 * ordinary device is marked provisioned, and the launcher disables itself, finishes and starts
 * nothing. A Distributor device starts OOBELocale and leaves DEVICE_PROVISIONED unset. The static
 * assertProvisioned is shared with WebConfigTest and OOBEPlayerTest, which reach the same end
 * state by other paths.
 */
package com.sollario.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.sollario.setupwizard.oobe.OOBELocale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** Jobs 1 and 2: the launch that the device's HOME intent resolves to. */
@RunWith(RobolectricTestRunner.class)
public class DefaultActivityTest {

	/**
	 * DefaultActivity keeps these flags in static fields, which keep their values from one test to
	 * the next, so each test clears them before it boots.
	 */
	@Before
	public void setUp() {
		DefaultActivity.isJettyReady = false;
		DefaultActivity.isWaitingJettyReady = false;
		DefaultActivity.isWebConfigFinish = false;
	}

	/** Checks job 1's results: provisioned, setup complete, the launcher disabled. */
	public static void assertProvisioned() {
		ContentResolver cr = Device.app().getContentResolver();
		assertEquals("1", Settings.Global.getString(cr, Settings.Global.DEVICE_PROVISIONED));
		assertEquals("1", Settings.Secure.getString(cr, "user_setup_complete"));
		// Disabling the component means a later HOME intent no longer resolves to DefaultActivity,
		// so the launcher runs its job once.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, Device.app().getPackageManager()
				.getComponentEnabledSetting(new ComponentName(Device.app(), DefaultActivity.class)));
	}

	@Test
	public void ordinaryDeviceIsProvisionedAndLauncherDisabled() {
		Activity launcher = Device.boot().get();

		assertTrue(launcher instanceof DefaultActivity);
		assertProvisioned();
		assertTrue(launcher.isFinishing());
		// Null means the launcher finished without queuing any other screen.
		assertNull(Device.nextStarted());
	}

	@Test
	public void distributorDeviceOpensLanguageScreen() {
		ShadowSystemProperties.override("ro.qbic.flex.vendor", "Distributor");

		Activity launcher = Device.boot().get();

		Intent next = Device.nextStarted();
		assertEquals(OOBELocale.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		assertNull(Settings.Global.getString(launcher.getContentResolver(), Settings.Global.DEVICE_PROVISIONED));
	}
}
