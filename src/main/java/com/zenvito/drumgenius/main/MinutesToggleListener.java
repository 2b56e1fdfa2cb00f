/*
 * The minutes variant of PlayModeToggleListener: once its switch is checked, the base class calls
 * storePlayMode, which asks DbOperationsIntentService to store the minutes mode for the loop and
 * uses the binder's activity as the context.
 */
package com.zenvito.drumgenius.main;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.zenvito.drumgenius.service.DbOperationsIntentService;

import model.Loop;

public final class MinutesToggleListener extends PlayModeToggleListener {
	public MinutesToggleListener(LoopSettingsBinder binder, Loop loop, SwitchCompat playModeInfinitelySwitch, SwitchCompat playModeNumTimesSwitch,
			SwitchCompat playModeMinutesSwitch, SwitchCompat countIn, SwitchCompat countInX2, View minusTimeButton, View plusTimeButton, View minusMinutesButton,
			View plusMinutesButton) {
		super(binder, loop, playModeInfinitelySwitch, playModeNumTimesSwitch, playModeMinutesSwitch, countIn, countInX2, minusTimeButton, plusTimeButton,
				minusMinutesButton, plusMinutesButton);
	}

	@Override
	public void storePlayMode() {
		DbOperationsIntentService.setPlayModeMinutes(binder.activity, loop);
	}
}
