/*
 * Test helpers that read loops back through the provider with LoopTable's projection. They also
 * run each queued service start in turn and give background queries time to finish and deliver
 * their main-thread work.
 */
package com.zenvito.drumgenius;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;


import com.zenvito.drumgenius.db.DrumContentProvider;
import com.zenvito.drumgenius.service.DbOperationsIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import model.Loop;
import schema.LoopTable;

// What the tests share: the app's loops read back, its started services run, the main looper run after Rx's background work
public final class Host {
	public static DrumGeniusApp app() {
		return (DrumGeniusApp) RuntimeEnvironment.getApplication();
	}

	public static Cursor query(long loopId, String... projection) {
		final Cursor c = app().getContentResolver().query(DrumContentProvider.LOOPS_URI, projection, "loops.id=?", new String[]{loopId + ""}, null);
		// Callers read the first row directly; for an unknown id the cursor is empty and those
		// reads fail.
		c.moveToFirst();
		return c;
	}

	public static Loop loop(long loopId) {
		// try-with-resources closes the cursor after LoopTable.fromCursor has copied the fields.
		try (Cursor c = query(loopId, LoopTable.PROJECTION)) {
			return LoopTable.fromCursor(c);
		}
	}

	public static int runStartedServices() {
		int count = 0;
		// Takes intents until none are left; the count lets tests assert how many writes a UI
		// action requested.
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; count++) {
			// Every intent runs in DbOperationsIntentService, whatever component it names.
			Robolectric.buildIntentService(DbOperationsIntentService.class, intent).create().handleIntent().destroy();
		}
		return count;
	}

	public static void settle() throws InterruptedException {
		// Twenty rounds of 50 ms give background queries about one second in all; each idle runs
		// whatever they posted to the main looper.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
