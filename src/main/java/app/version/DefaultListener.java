/*
 * A shared listener that forwards each single event to Dispatcher.dispatch and passes whole
 * batches, with itself, to Batches.onBatch.
 */
package app.version;

import java.util.List;

import event.Batches;
import event.Event;
import event.Listener;

public final class DefaultListener implements Listener {

    public static final DefaultListener INSTANCE = new DefaultListener();

    @Override
    public final void onEvent(Event event) {
        Dispatcher.dispatch(event);
    }

    @Override
    public void onBatch(final List batch) {
        Batches.onBatch(this, batch);
    }

}
