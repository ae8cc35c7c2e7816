/*
 * Declares an experimental contract for a named, seekable Resource that accepts Payload writes;
 * every operation may fail with IOException.
 */
package app.version;

import annotations.Experimental;

import java.io.IOException;

@Experimental
public interface RecordSink extends Resource {

    void write(Payload payload) throws IOException;

    void open(String name, int flags) throws IOException;

    void close() throws IOException;

    void remove(String name) throws IOException;

    void seek(int position) throws IOException;

    void flush() throws IOException;

}
