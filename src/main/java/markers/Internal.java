package markers;

import java.lang.annotation.Documented;

/**
 * For the app's own use only.
 */
@Documented
public @interface Internal {
}
