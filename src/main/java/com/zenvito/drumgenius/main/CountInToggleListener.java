/*
 * Passes each change of the count-in switch to DbOperationsIntentService.setCountIn for the loop
 * it was built with, using the switch's own context.
 */
package com.zenvito.drumgenius.main;

import android.widget.CompoundButton;

import com.zenvito.drumgenius.service.DbOperationsIntentService;

import model.Loop;

public final class CountInToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final Loop loop;

	public CountInToggleListener(Loop loop) {
		this.loop = loop;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		DbOperationsIntentService.setCountIn(buttonView.getContext(), loop, isChecked);
	}
}
