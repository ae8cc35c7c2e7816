package annotations;

import java.lang.annotation.Documented;

/**
 * An API that may still change.
 */
@Documented
public @interface Experimental {
}
