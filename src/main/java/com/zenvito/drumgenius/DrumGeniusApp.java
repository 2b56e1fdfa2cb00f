package com.zenvito.drumgenius;

import android.app.Application;

import dagger.ObjectGraph;
import injection.AppModule;

public class DrumGeniusApp extends Application {
	// The app's one object graph, which InjectingIntentService injects from
	public ObjectGraph graph;

	@Override
	public void onCreate() {
		super.onCreate();
		// This runs before any service's onCreate, so InjectingIntentService always finds the
		// graph set.
		graph = ObjectGraph.create(new AppModule());
	}
}
