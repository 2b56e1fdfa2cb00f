/*
 * Drives LoopSettingsActivity under Robolectric against the real provider database. Each test
 * opens the activity on a loop read back through Host, works its switches, seek bars and buttons,
 * runs the services started, and checks both the stored Loop and the redrawn views. store asserts
 * that an action started exactly one service, and a runStartedServices result of 0 shows that an
 * action stored nothing.
 */
package com.zenvito.drumgenius.main;

import static com.zenvito.drumgenius.Host.app;
import static com.zenvito.drumgenius.Host.loop;
import static com.zenvito.drumgenius.Host.runStartedServices;
import static com.zenvito.drumgenius.Host.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zenvito.drumgenius.R;
import com.zenvito.drumgenius.db.DrumContentProvider;
import com.zenvito.drumgenius.service.DbOperationsIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import reactive.LoopSettingsPresenter;

@RunWith(RobolectricTestRunner.class)
public class LoopSettingsActivityTest {
	public ActivityController<LoopSettingsActivity> controller;
	public LoopSettingsActivity activity;

	public void open(long loopId) throws InterruptedException {
		// The loop extra is read from the database, so it carries that loop's stored settings;
		// setup runs the activity through resume, and settle lets the first query deliver.
		controller = Robolectric.buildActivity(LoopSettingsActivity.class, new Intent(app(), LoopSettingsActivity.class).putExtra("extra_loop", loop(loopId))).setup();
		activity = controller.get();
		settle();
	}

	public CompoundButton button(int id) {
		return activity.findViewById(id);
	}

	public String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public void store() throws InterruptedException {
		// Each write action must start exactly one service; settle then waits for the query that
		// the change notification triggers to redraw the views.
		assertEquals(1, runStartedServices());
		settle();
	}

	@Test
	public void opensOnTheLoopsStoredSettings() throws InterruptedException {
		// Stored before opening, so the activity must show these values from its first read.
		DbOperationsIntentService.setNumTimes(app(), loop(1), 3);
		DbOperationsIntentService.setCountIn(app(), loop(1), true);
		runStartedServices();
		open(1);

		assertEquals("Rock", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertFalse(button(R.id.play_infinitely).isChecked());
		assertTrue(button(R.id.play_times).isChecked());
		assertFalse(button(R.id.play_minutes).isChecked());
		assertEquals("3 times", text(R.id.play_times_text));
		// Seek bar progress is the count minus one, so 3 times sits at progress 2.
		assertEquals(2, ((SeekBar) activity.findViewById(R.id.timeSeekBar)).getProgress());
		assertEquals("1 minute", text(R.id.play_minutes_text));
		assertTrue(button(R.id.count_in).isChecked());
		assertFalse(button(R.id.count_in_x2).isChecked());
		// count_in_x2 is enabled because count-in is on; storesCountInAndCountInX2 shows it
		// disabled when count-in is off.
		assertTrue(button(R.id.count_in_x2).isEnabled());
		// With no AUTOPLAY value stored, the auto-play switch shows as checked.
		assertTrue(button(R.id.auto_play).isChecked());
	}

	@Test
	public void choosesOnePlayModeAtATime() throws InterruptedException {
		open(1);
		// A loop with no settings row reads as play mode 0 through LoopTable's IFNULL default,
		// which shows as the infinitely switch.
		assertTrue(button(R.id.play_infinitely).isChecked());

		button(R.id.play_minutes).performClick();
		store();
		// Minutes is stored as play mode 2, times as 1 and infinitely as 0.
		assertEquals(2, loop(1).playMode);
		assertFalse(button(R.id.play_infinitely).isChecked());
		assertTrue(button(R.id.play_minutes).isChecked());

		// Unchecking the chosen mode turns it back on and stores nothing
		button(R.id.play_minutes).performClick();
		assertTrue(button(R.id.play_minutes).isChecked());
		assertEquals(0, runStartedServices());

		button(R.id.play_times).performClick();
		store();
		assertEquals(1, loop(1).playMode);
		assertTrue(button(R.id.play_times).isChecked());
		assertFalse(button(R.id.play_minutes).isChecked());

		button(R.id.play_infinitely).performClick();
		store();
		assertEquals(0, loop(1).playMode);
		assertFalse(button(R.id.play_times).isChecked());
	}

	@Test
	public void setsTheNumberOfTimesBySeekBarAndButtons() throws InterruptedException {
		open(2);
		final SeekBar seekBar = activity.findViewById(R.id.timeSeekBar);
		final SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();

		// Progress 4 shows 5 times right away, but nothing is stored until the touch ends.
		listener.onProgressChanged(seekBar, 4, true);
		assertEquals("5 times", text(R.id.play_times_text));
		listener.onStopTrackingTouch(seekBar);
		store();
		assertEquals(5, loop(2).playTimes);
		// Setting the times seek bar also switches the loop to play mode 1.
		assertEquals(1, loop(2).playMode);
		assertEquals(4, seekBar.getProgress());
		assertTrue(button(R.id.play_times).isChecked());

		// Letting go where the stored value is bound, or touching without a drag, stores nothing
		shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4, true);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertEquals(0, runStartedServices());

		// Plus stores 6, and the redrawn seek bar moves to progress 5.
		activity.findViewById(R.id.timePlusButton).performClick();
		store();
		assertEquals("6 times", text(R.id.play_times_text));
		assertEquals(5, seekBar.getProgress());

		activity.findViewById(R.id.timeMinusButton).performClick();
		store();
		// Minus brings the stored count back from 6 to 5.
		assertEquals(5, loop(2).playTimes);
	}

	@Test
	public void keepsTheValueWithinTheSeekBarsReach() throws InterruptedException {
		open(2);
		// Loop 2 has no stored minutes here, so it reads as 1 and minus starts no service.
		activity.findViewById(R.id.minuteMinusButton).performClick();
		assertEquals(0, runStartedServices());

		final SeekBar seekBar = activity.findViewById(R.id.minuteSeekBar);
		// With a max of M this stores M + 1, the seek bar's last position; plus then starts
		// nothing, because it requires playMinutes <= max.
		DbOperationsIntentService.setMinutes(app(), loop(2), seekBar.getMax() + 1);
		store();
		activity.findViewById(R.id.minutePlusButton).performClick();
		assertEquals(0, runStartedServices());
	}

	@Test
	public void setsTheMinutesBySeekBarAndButtons() throws InterruptedException {
		open(3);
		final SeekBar seekBar = activity.findViewById(R.id.minuteSeekBar);
		// Progress 9 means 10 minutes, and letting go stores it.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 9, true);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		store();
		assertEquals(10, loop(3).playMinutes);
		// Setting the minutes seek bar also selects play mode 2.
		assertEquals(2, loop(3).playMode);
		assertTrue(button(R.id.play_minutes).isChecked());
		// A touch that ends without moving stores nothing.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertEquals(0, runStartedServices());

		activity.findViewById(R.id.minutePlusButton).performClick();
		store();
		assertEquals("11 minutes", text(R.id.play_minutes_text));
		// 11 minutes sits at progress 10.
		assertEquals(10, seekBar.getProgress());

		activity.findViewById(R.id.minuteMinusButton).performClick();
		store();
		assertEquals(10, loop(3).playMinutes);
	}

	@Test
	public void reportsAFailedQueryToTheSubscriber() {
		// The unknown column makes the provider throw SQLiteException on the io worker. The
		// exception reaches the subscriber as onError, and toBlocking rethrows it; the timeout
		// stops the test from hanging if the error never arrives.
		assertThrows(SQLiteException.class, () -> new LoopSettingsPresenter(app().getContentResolver())
				.query(DrumContentProvider.LOOPS_URI, new String[]{"no_such_column"}, null, null, null).timeout(5, TimeUnit.SECONDS).toBlocking().first());
	}

	@Test
	public void storesCountInAndCountInX2() throws InterruptedException {
		open(1);
		// count_in_x2 stays disabled until count-in is on.
		assertFalse(button(R.id.count_in_x2).isEnabled());

		button(R.id.count_in).performClick();
		store();
		assertTrue(loop(1).countIn);
		assertTrue(button(R.id.count_in_x2).isEnabled());

		button(R.id.count_in_x2).performClick();
		store();
		assertTrue(loop(1).countInX2);
		assertTrue(button(R.id.count_in_x2).isChecked());
	}

	@Test
	public void storesAutoplay() throws InterruptedException {
		open(1);
		button(R.id.auto_play).performClick();
		// The preference is written directly rather than through a service. One click from the
		// checked state stores false, which the default of true could not fake.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("AUTOPLAY", true));
	}

	@Test
	public void upFinishesWithTheTransitionAndDestroyEndsTheSubscription() throws InterruptedException {
		open(1);
		// The home item finishes the activity with right_in and right_out as the pending
		// transition.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());

		controller.pause().stop().destroy();
		// Destroying the activity must unsubscribe its query subscription; for a presenter query
		// that also unregisters the ContentObserver.
		assertTrue(activity.subscription.isUnsubscribed());
	}
}
