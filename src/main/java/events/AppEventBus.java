package events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

// The app-wide bus; services post to it from their worker threads
public final class AppEventBus extends Bus {
	public AppEventBus() {
		// ANY drops Otto's main-thread check on both post and register.
		super(ThreadEnforcer.ANY);
	}
}
