/*
 * Dagger module that lets the object graph inject ChangeEncryptionIntentService and gives every
 * injection in a graph the same AppEventBus.
 */
package injection;

import com.zenvito.drumgenius.service.ChangeEncryptionIntentService;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import events.AppEventBus;

@Module(injects = ChangeEncryptionIntentService.class)
public final class AppModule {
	@Provides
	@Singleton
	AppEventBus provideAppEventBus() {
		return new AppEventBus();
	}
}
