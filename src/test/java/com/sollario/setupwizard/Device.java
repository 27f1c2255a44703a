/*
 * Stands in for the device in tests. boot builds whatever activity the HOME intent resolves to,
 * and start resolves any intent the same way before running the activity through its setup
 * lifecycle. nextStarted drains the queue of intents the app has started, so callers loop on it to
 * follow the wizard from screen to screen. broadcast and settle deliver intents and run pending
 * main-looper work. await also advances the clock for delayed work and waits for AsyncTask's
 * serial executor.
 */
package com.sollario.setupwizard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Plays the device for Start and the tests: boots to HOME and launches what the wizard starts. */
public final class Device {
	public static final String JETTY_READY = "com.sollario.action.jetty_ready";
	/**
	 * Ids of the eight partner buttons on the player screen; callers look each one up and skip
	 * those without a PartnerObject tag.
	 */
	public static final int[] PARTNER_BUTTONS = {R.id.parnet_1, R.id.parnet_2, R.id.parnet_3,
			R.id.parnet_4, R.id.parnet_5, R.id.parnet_6, R.id.parnet_7, R.id.parnet_8};

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity that the device's HOME intent resolves to, as at boot. */
	public static ActivityController<? extends Activity> boot() {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
	}

	/** Launches an intent through the package manager; null when no activity of the app answers it. */
	public static ActivityController<? extends Activity> start(Intent intent) {
		ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			// setup() runs create, start, postCreate, resume and visible, so the activity's
			// onResume logic has already run when the controller is returned.
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next activity the wizard asked for, or null. */
	public static Intent nextStarted() {
		// Each call removes the intent it returns, so repeated calls walk through the started
		// activities in order.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Sends a broadcast, as the device's Jetty server or date-and-time screen would. */
	public static void broadcast(String action) {
		app().sendBroadcast(new Intent(action));
		// Receivers run on the main looper, so the broadcast has no effect until the looper is
		// idled.
		settle();
	}

	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the main looper and the clock run, up to the given seconds, until done holds and the
	 * background tasks queued so far, such as the disable task, have run.
	 */
	public static boolean await(int seconds, BooleanSupplier done) {
		// The task that counts this latch down is queued behind every task already on the serial
		// executor, so a zero count means all earlier tasks have finished.
		CountDownLatch tasks = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(tasks::countDown);
		// Each pass moves the looper clock on by 100 ms and sleeps 20 ms of real time for
		// background threads, so seconds*10 passes cover that much device time; for example,
		// await(5, …) allows 50 passes of 100 ms, which is 5 seconds.
		for (int i = 0; i < seconds * 10 && !(done.getAsBoolean() && tasks.getCount() == 0); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Only done decides the result; the task latch affects how long the loop runs, not what is
		// returned.
		return done.getAsBoolean();
	}
}
