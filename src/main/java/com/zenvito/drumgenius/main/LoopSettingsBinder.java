/*
 * Fills the loop settings screen from each Loop it receives and wires up its controls. Each call
 * looks up the views on the activity and detaches old listeners. It then sets switch states,
 * labels and seek bar positions from the loop, and only after that attaches new listeners that
 * hold this loop. Because listeners are detached before the state is set and reattached
 * afterwards, these programmatic changes are not handled as user edits. The auto-play switch takes
 * its state from the "AUTOPLAY" entry in the default shared preferences, which defaults to on,
 * rather than from the loop.
 */
package com.zenvito.drumgenius.main;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenvito.drumgenius.R;

import model.Loop;
import rx.functions.Action1;

public final class LoopSettingsBinder implements Action1<Loop> {

	/**
	 * The activity is the source of every view lookup and resource, and the outer instance for the
	 * seek bar listeners created at the end of call.
	 */
	public final LoopSettingsActivity activity;

	public LoopSettingsBinder(LoopSettingsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Sets each given view's click listener to null. Called with no views, it does nothing.
	 */
	public static void clearClickListeners(View... views) {
		for (View view : views) {
			view.setOnClickListener(null);
		}
	}

	public static void clearCheckedListeners(CompoundButton... compoundButtons) {
		for (CompoundButton compoundButton : compoundButtons) {
			compoundButton.setOnCheckedChangeListener(null);
		}
	}

	/**
	 * This can run once per Loop that the subscription delivers, so each run replaces every
	 * listener it attaches instead of adding to them.
	 */
	@Override
	public void call(final Loop loop) {

		final SwitchCompat autoplaySwitch = activity.findViewById(R.id.auto_play);
		final SwitchCompat playModeInfinitelySwitch = activity.findViewById(R.id.play_infinitely);
		final SwitchCompat playModeNumTimesSwitch = activity.findViewById(R.id.play_times);
		final SwitchCompat playModeMinutesSwitch = activity.findViewById(R.id.play_minutes);
		final TextView playModeNumTimesText = activity.findViewById(R.id.play_times_text);
		final TextView playModeMinutesText = activity.findViewById(R.id.play_minutes_text);
		final View minusTimeButton = activity.findViewById(R.id.timeMinusButton);
		final View plusTimeButton = activity.findViewById(R.id.timePlusButton);
		final View minusMinutesButton = activity.findViewById(R.id.minuteMinusButton);
		final View plusMinutesButton = activity.findViewById(R.id.minutePlusButton);
		final SeekBar playModeNumTimesSeekBar = activity.findViewById(R.id.timeSeekBar);
		final SeekBar playModeMinutesSeekBar = activity.findViewById(R.id.minuteSeekBar);
		final SwitchCompat countIn = activity.findViewById(R.id.count_in);
		final SwitchCompat countInX2 = activity.findViewById(R.id.count_in_x2);

		// This runs before the setChecked calls below, so a state change made here cannot reach a
		// listener left over from an earlier call.
		clearCheckedListeners(playModeInfinitelySwitch, playModeNumTimesSwitch, playModeMinutesSwitch, countIn, countInX2);
		clearClickListeners(minusTimeButton, plusTimeButton, minusMinutesButton, plusMinutesButton);

		autoplaySwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("AUTOPLAY", true));
		// Play modes: 0 = infinitely, 1 = number of times, 2 = minutes
		playModeInfinitelySwitch.setChecked(loop.playMode == 0);
		// For a playMode of 0, 1 or 2, exactly one of the three mode switches ends up checked. Any
		// other value leaves all three off.
		playModeNumTimesSwitch.setChecked(loop.playMode == 1);
		playModeMinutesSwitch.setChecked(loop.playMode == 2);

		countIn.setChecked(loop.countIn);
		countInX2.setChecked(loop.countInX2);

		// Doubling the count-in can only be switched while count-in itself is on.
		countInX2.setEnabled(loop.countIn);

		// The count both picks the plural form for the current locale and fills the number into
		// the string.
		final String times = activity.getResources().getQuantityString(R.plurals.play_times, loop.playTimes, loop.playTimes);

		playModeNumTimesText.setText(times);

		final String minutes = activity.getResources().getQuantityString(R.plurals.play_minutes, loop.playMinutes, loop.playMinutes);

		playModeMinutesText.setText(minutes);

		autoplaySwitch.setOnCheckedChangeListener(new AutoPlayToggleListener(this));

		// All three mode listeners get the same loop plus the full set of mode switches, count-in
		// switches and step buttons.
		playModeInfinitelySwitch.setOnCheckedChangeListener(new PlayInfinitelyToggleListener(this, loop, playModeInfinitelySwitch, playModeNumTimesSwitch, playModeMinutesSwitch,
				countIn, countInX2, minusTimeButton, plusTimeButton, minusMinutesButton, plusMinutesButton));

		playModeNumTimesSwitch
				.setOnCheckedChangeListener(new TimesToggleListener(this, loop, playModeInfinitelySwitch, playModeNumTimesSwitch, playModeMinutesSwitch, countIn,
						countInX2, minusTimeButton, plusTimeButton, minusMinutesButton, plusMinutesButton));

		playModeMinutesSwitch.setOnCheckedChangeListener(new MinutesToggleListener(this, loop, playModeInfinitelySwitch, playModeNumTimesSwitch, playModeMinutesSwitch,
				countIn, countInX2, minusTimeButton, plusTimeButton, minusMinutesButton, plusMinutesButton));

		// Each step button listener gets the seek bar for its own setting together with the loop.
		minusTimeButton.setOnClickListener(new TimeMinusListener(playModeNumTimesSeekBar, loop));
		plusTimeButton.setOnClickListener(new TimePlusListener(playModeNumTimesSeekBar, loop));
		minusMinutesButton.setOnClickListener(new MinuteMinusListener(playModeMinutesSeekBar, loop));
		plusMinutesButton.setOnClickListener(new MinutePlusListener(playModeMinutesSeekBar, loop));

		countIn.setOnCheckedChangeListener(new CountInToggleListener(loop));

		countInX2.setOnCheckedChangeListener(new CountInX2ToggleListener(loop));

		// The listener is removed before setProgress and a new one attached after it, so moving
		// the bar to the stored value never reaches a listener. The new listener starts from the
		// same zero-based position; for example, playTimes 3 gives progress 2.
		playModeNumTimesSeekBar.setOnSeekBarChangeListener(null);
		playModeNumTimesSeekBar.setProgress(loop.playTimes - 1);
		playModeNumTimesSeekBar.setOnSeekBarChangeListener(activity.new TimesSeekBarListener(playModeNumTimesText, loop));

		playModeMinutesSeekBar.setOnSeekBarChangeListener(null);
		playModeMinutesSeekBar.setProgress(loop.playMinutes - 1);
		// activity.new is required because the listener is an inner class that reads resources
		// through its enclosing activity.
		playModeMinutesSeekBar.setOnSeekBarChangeListener(activity.new MinutesSeekBarListener(playModeMinutesText, loop));
	}
}
