package event;

import java.util.List;

public final class Batches {

    private Batches() {
    }

    /**
     * Hands each event of the batch, in order, to the listener's onEvent.
     */
    public static void onBatch(Listener listener, List batch) {
        for (Object event : batch) {
            listener.onEvent((Event) event);
        }
    }
}
