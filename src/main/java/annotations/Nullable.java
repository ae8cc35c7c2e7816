package annotations;

import java.lang.annotation.Documented;

/**
 * The value may be null.
 */
@Documented
public @interface Nullable {
}
