/*
 * Subclasses decide only which mode storePlayMode writes. onCheckedChanged calls storePlayMode
 * once its own switch turns on, then unchecks the other two, so each of the three listeners needs
 * all three switches.
 */
package com.zenvito.drumgenius.main;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import model.Loop;

// One play mode is always chosen: checking a mode switch stores it and unchecks the other two
public abstract class PlayModeToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final LoopSettingsBinder binder;
	public final Loop loop;
	public final SwitchCompat playModeInfinitelySwitch;
	public final SwitchCompat playModeNumTimesSwitch;
	public final SwitchCompat playModeMinutesSwitch;
	public final SwitchCompat countIn;
	public final SwitchCompat countInX2;
	public final View minusTimeButton;
	public final View plusTimeButton;
	public final View minusMinutesButton;
	public final View plusMinutesButton;

	public PlayModeToggleListener(LoopSettingsBinder binder, Loop loop, SwitchCompat playModeInfinitelySwitch, SwitchCompat playModeNumTimesSwitch,
			SwitchCompat playModeMinutesSwitch, SwitchCompat countIn, SwitchCompat countInX2, View minusTimeButton, View plusTimeButton, View minusMinutesButton,
			View plusMinutesButton) {
		this.binder = binder;
		this.loop = loop;
		this.playModeInfinitelySwitch = playModeInfinitelySwitch;
		this.playModeNumTimesSwitch = playModeNumTimesSwitch;
		this.playModeMinutesSwitch = playModeMinutesSwitch;
		this.countIn = countIn;
		this.countInX2 = countInX2;
		this.minusTimeButton = minusTimeButton;
		this.plusTimeButton = plusTimeButton;
		this.minusMinutesButton = minusMinutesButton;
		this.plusMinutesButton = plusMinutesButton;
	}

	/**
	 * Called only when this listener's switch turns on; each subclass passes binder.activity and
	 * loop to one DbOperationsIntentService setter.
	 */
	public abstract void storePlayMode();

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			// The listener comes off first because setChecked(true) would otherwise call back into
			// this method; it goes back on afterwards, and nothing is stored.
			buttonView.setOnCheckedChangeListener(null);
			buttonView.setChecked(true);
			buttonView.setOnCheckedChangeListener(this);
			return;
		}

		storePlayMode();

		// Comparison is by identity: buttonView is the switch this listener is attached to.
		for (SwitchCompat other : new SwitchCompat[]{playModeInfinitelySwitch, playModeNumTimesSwitch, playModeMinutesSwitch}) {
			if (other != buttonView) {
				// If the other switch still had its own PlayModeToggleListener, setChecked(false)
				// would reach that listener's !isChecked branch and turn the switch straight back
				// on.
				LoopSettingsBinder.clearCheckedListeners(other);
				other.setChecked(false);
			}
		}
	}
}
