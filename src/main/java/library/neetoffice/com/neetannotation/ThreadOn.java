/*
 * Without Retention or Target, Java's default CLASS retention applies here.
 */
package library.neetoffice.com.neetannotation;

public @interface ThreadOn {
    enum Mode {
        UIThread, Background
    }

    Mode value() default Mode.UIThread;

    long delayMillis() default 0L;
}
