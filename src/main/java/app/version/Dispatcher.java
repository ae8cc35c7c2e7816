package app.version;

import event.Event;

import logging.AppLog;

/**
 * The app's event sink: each event is logged.
 */
public final class Dispatcher {

    private Dispatcher() {
    }

    public static void dispatch(Event event) {
        AppLog.logEvent(String.valueOf(event));
    }
}
