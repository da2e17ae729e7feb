/*
 * Subscribe is not marked repeatable, so several Subscribe entries on one method or field must be
 * wrapped in this array, which defaults to empty.
 */
package library.neetoffice.com.neetannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.SOURCE)
public @interface Subscribes {
    Subscribe[] value() default {};
}
