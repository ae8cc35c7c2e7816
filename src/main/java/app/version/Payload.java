package app.version;

/**
 * The data a RecordSink writes.
 */
public interface Payload {
}
