package injection;

import android.app.IntentService;

import com.zenvito.drumgenius.DrumGeniusApp;

// Fills the service's @Inject fields from the app's object graph
public abstract class InjectingIntentService extends IntentService {
	public InjectingIntentService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		// The injection runs in onCreate, so fields are set before onHandleIntent; the cast
		// requires the application to be DrumGeniusApp.
		super.onCreate();
		((DrumGeniusApp) getApplication()).graph.inject(this);
	}
}
