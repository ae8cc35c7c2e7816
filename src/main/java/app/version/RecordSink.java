package app.version;

import annotations.Experimental;

import java.io.IOException;

/**
 * Every operation, close included, may throw IOException, which callers must handle.
 */
@Experimental
public interface RecordSink extends Resource {

    void write(Payload pageBytes) throws IOException;

    void open(String granuleName, int jobFlags) throws IOException;

    void close() throws IOException;

    void remove(String targetSource) throws IOException;

    void seek(int auxBefore) throws IOException;

    void flush() throws IOException;

}
