/*
 * Empty internal marker interface; implementing it adds no behaviour.
 */
package app.version;

import markers.Internal;

@Internal
public interface Tagged {
}
