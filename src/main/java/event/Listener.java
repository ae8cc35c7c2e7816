/*
 * Receives app events one by one or as a raw batch list.
 */
package event;

import java.util.List;

public interface Listener {

    void onEvent(Event event);

    void onBatch(List batch);
}
