/*
 * Passes each change of the doubled count-in switch to DbOperationsIntentService.setCountInX2 for
 * its loop, using the switch's own context.
 */
package com.zenvito.drumgenius.main;

import android.widget.CompoundButton;

import com.zenvito.drumgenius.service.DbOperationsIntentService;

import model.Loop;

public final class CountInX2ToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final Loop loop;

	public CountInX2ToggleListener(Loop loop) {
		this.loop = loop;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		DbOperationsIntentService.setCountInX2(buttonView.getContext(), loop, isChecked);
	}
}
