package app.utils;

import app.core.logging.Logger;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;

/**
 * The one event bus of the whole program. Events are delivered synchronously on the thread that
 * posts them, to every method marked with {@code @Subscribe} on a registered object.
 */
public final class PubSub {

	private static final EventBus bus = new LocalEventBus();

	private PubSub() {
	}

	/**
	 * Returns the program wide event bus.
	 *
	 * @return the event bus
	 */
	public static EventBus get() {
		return bus;
	}

	/**
	 * Event bus that tolerates unregistering an object that is not registered, and logs the
	 * exceptions thrown by subscribers.
	 */
	private static final class LocalEventBus extends EventBus {

		LocalEventBus() {
			super(new SubscriberExceptionHandler() {
				@Override
				public void handleException(Throwable exception, SubscriberExceptionContext context) {
					Logger.get().logError("Event " + context.getEvent().getClass().getSimpleName() + " failed in "
							+ context.getSubscriber().getClass().getName() + "." + context.getSubscriberMethod().getName()
							+ ": " + exception);
				}
			});
		}

		@Override
		public void unregister(Object object) {
			try {
				super.unregister(object);
			} catch (IllegalArgumentException e) {
				// The object was not registered, so there is nothing to remove.
			}
		}
	}
}
