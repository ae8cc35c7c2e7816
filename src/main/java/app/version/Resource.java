package app.version;

/**
 * Something the app opens and must close.
 */
public interface Resource {
}
