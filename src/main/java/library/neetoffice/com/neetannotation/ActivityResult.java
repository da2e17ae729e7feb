/*
 * Marks methods with a required int and a resultCode defaulting to -1, and nests Extra for
 * parameters holding an optional string; both are kept in source only.
 */
package library.neetoffice.com.neetannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface ActivityResult {

    int value();

    int resultCode() default -1;

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface Extra {

        String value() default "";
    }
}
