/* Replacement for xUtils 3's @Event (not served by any registry): marks a method, taking a View or
   nothing, that x.view().inject sets as the click listener of the views with these ids (the
   callers use only the click type). */
package org.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    int[] value();

    Class<?> type() default View.OnClickListener.class;
}
