package event;

/**
 * Something that happened in the app, handed to a Listener.
 */
public class Event {
}
