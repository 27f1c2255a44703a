/*
 * Tests the launcher's hand-off to WebConfigActivity, using real files under /flex/config that are
 * written before each test and deleted after it. The optional JSON file's first line becomes the
 * STR_JSON extra and, URL-encoded, the json query parameter of the loaded page. Helpers check the
 * started intent, take the WebView out of the page's root layout, and call the page's JavaApi
 * closeForm bridge through reflection, as the page's script would. The tests cover the ready
 * broadcast arriving before or after boot, and whether closing the form lets the launcher finish
 * provisioning.
 */
package com.sollario.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;

/** Jobs 3, 4 and 5: the web configuration, started by the launcher once Jetty is ready. */
@RunWith(RobolectricTestRunner.class)
public class WebConfigTest {
	private static final File PAGE = new File("/flex/config/usbconf.html");
	private static final File JSON = new File("/flex/config/UsbConfigure.json");

	@Before
	public void setUp() throws IOException {
		// These flags are static on DefaultActivity and outlive each test, so they are cleared
		// before every boot.
		DefaultActivity.isJettyReady = false;
		DefaultActivity.isWaitingJettyReady = false;
		DefaultActivity.isWebConfigFinish = false;
		// mkdirs does nothing when the folders already exist, so this runs the same on every test.
		PAGE.getParentFile().mkdirs();
		Files.writeString(PAGE.toPath(), "<html></html>");
	}

	@After
	public void tearDown() {
		// The device's files: removed, and their folders too when nothing else is in them.
		JSON.delete();
		// File.delete quietly fails on a folder that still holds other files, so only empty
		// folders are removed.
		PAGE.delete();
		PAGE.getParentFile().delete();
		PAGE.getParentFile().getParentFile().delete();
	}

	private static Intent startedPage() {
		Intent page = Device.nextStarted();
		assertEquals(WebConfigActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("file:///flex/config/usbconf.html", page.getDataString());
		return page;
	}

	private static WebView webView(Activity page) {
		// Expects the WebView to be the first child of R.id.root; every test that uses this
		// depends on that layout.
		return (WebView) ((ViewGroup) page.findViewById(R.id.root)).getChildAt(0);
	}

	private static void closeForm(WebView webView) throws Exception {
		// JavaApi is the name the page's bridge was registered under.
		Object javaApi = shadowOf(webView).getJavascriptInterface("JavaApi");
		Method closeForm = javaApi.getClass().getMethod("closeForm");
		// The method may be public while its class is not, and invoke would then be refused
		// without this.
		closeForm.setAccessible(true);
		closeForm.invoke(javaApi);
		// Idles the main looper so any work closeForm posted has run before the assertions.
		Device.settle();
	}

	@Test
	public void jettyReadyStartsPageWithFirstJsonLine() throws IOException {
		Files.writeString(JSON.toPath(), "{\"lan\":\"dhcp\"}\nsecond line\n");
		// Sent before boot, while no launcher exists; the page still starts at once, so readiness
		// is kept in the static flag rather than the activity.
		Device.broadcast(Device.JETTY_READY);

		Activity launcher = Device.boot().get();

		// Only the first line reaches the extra, without its newline.
		assertEquals("{\"lan\":\"dhcp\"}", startedPage().getStringExtra(WebConfigActivity.STR_JSON));
		// The launcher stays open behind the page until the form is closed.
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void withoutJsonThePageHasNoParameterAndCloseLeavesSetupOpen() throws Exception {
		Device.broadcast(Device.JETTY_READY);
		Device.boot();
		Intent intent = startedPage();
		// A missing JSON file gives an empty string, not a missing extra.
		assertEquals("", intent.getStringExtra(WebConfigActivity.STR_JSON));

		Activity page = Device.start(intent).get();
		assertEquals("file:///flex/config/usbconf.html", shadowOf(webView(page)).getLastLoadedUrl());

		closeForm(webView(page));
		assertTrue(page.isFinishing());
		// Unlike closeFormFinishesPageAndLauncherGoesOn, where the form had JSON, closing here
		// leaves the finish flag false.
		assertFalse(DefaultActivity.isWebConfigFinish);
	}

	@Test
	public void launcherWaitsUntilJettyReadyBroadcast() {
		Activity launcher = Device.boot().get();
		assertNull(Device.nextStarted());
		assertFalse(launcher.isFinishing());

		Device.broadcast(Device.JETTY_READY);

		startedPage();
		assertFalse(DefaultActivity.isWaitingJettyReady);
	}

	@Test
	public void closeFormFinishesPageAndLauncherGoesOn() throws Exception {
		Files.writeString(JSON.toPath(), "{\"a\":1}");
		Device.broadcast(Device.JETTY_READY);
		ActivityController<? extends Activity> launcher = Device.boot();
		Activity page = Device.start(startedPage()).get();
		WebView webView = webView(page);
		// The JSON is URL-encoded into the json parameter, so {"a":1} becomes %7B%22a%22%3A1%7D.
		assertEquals("file:///flex/config/usbconf.html?json=%7B%22a%22%3A1%7D", shadowOf(webView).getLastLoadedUrl());

		closeForm(webView);
		assertTrue(page.isFinishing());

		// Pausing and resuming plays the launcher coming back to the front once the page is gone,
		// which is when it goes on to provision.
		launcher.pause().resume();
		assertTrue(launcher.get().isFinishing());
		DefaultActivityTest.assertProvisioned();
	}
}
