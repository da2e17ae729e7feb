/*
 * Method annotation naming its targets by int ids or by resource names; the outer annotation is
 * kept in source only, while its nested After and Before parameter markers keep RUNTIME retention.
 */
package library.neetoffice.com.neetannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface TextChange {
    int[] value() default {};

    String[] resName() default {};

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    @interface After {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    @interface Before {
    }
}
