/*
 * Type annotation whose two elements both have defaults, 0 and an empty string, so a use may set
 * either one or neither; it is kept in source only.
 */
package library.neetoffice.com.neetannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface NActivity {

    int value() default 0;// id of layout

    String resName() default "";// name of layout resource
}
