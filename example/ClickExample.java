/*
 * Reads view ids from the command-line arguments and, for each one, uses reflection to find and
 * run the method of one ClickExample instance whose run-time @Click annotation lists that id; an
 * id no method lists gets a message instead.
 */
import java.lang.reflect.Method;
import java.util.Arrays;

import library.neetoffice.com.neetannotation.Click;
import library.neetoffice.com.neetannotation.DefaultString;
import library.neetoffice.com.neetannotation.Extra;
import library.neetoffice.com.neetannotation.NActivity;
import library.neetoffice.com.neetannotation.ViewById;

/** A screen annotated as an app would annotate it; main plays the reader of the annotations kept at run time. */
@NActivity(resName = "activity_main")
public class ClickExample {

    @ViewById(1)
    Object saveButton;

    @Extra("user")
    @DefaultString("guest")
    String user;

    @Click({1, 2})
    void onSave(int viewId) {
        System.out.println("onSave handles the click on view " + viewId);
    }

    public static void main(String[] args) throws Exception {
        ClickExample screen = new ClickExample();
        for (String arg : args) {
            int viewId = Integer.parseInt(arg);
            Method handler = null;
            for (Method method : ClickExample.class.getDeclaredMethods()) {
                Click click = method.getAnnotation(Click.class);
                // The loop has no break, so if several methods list one id, the last in
                // getDeclaredMethods order wins; with args 1 3, onSave runs with 1 and view 3 is
                // reported as unhandled.
                if (click != null && Arrays.stream(click.value()).anyMatch(id -> id == viewId)) {
                    handler = method;
                }
            }
            if (handler == null) {
                System.out.println("no handler has the click on view " + viewId);
            } else {
                // invoke passes viewId boxed to the handler's int parameter; a handler with
                // another parameter list would make invoke throw IllegalArgumentException.
                handler.invoke(screen, viewId);
            }
        }
    }
}
