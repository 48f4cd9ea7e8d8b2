/* Replacement for xUtils 2's ViewUtils (not served by any registry): fills @ViewInject fields by
   findViewById and sets @OnClick methods as click listeners, walking the handler's own classes
   (superclasses first) up to the android.* / java.* ones. xUtils 3's replacement
   (org.xutils.ViewInjector) injects through here with its own annotations. */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity, null, ViewInject.class, OnClick.class);
    }

    /** For fragments and view holders: the views are looked up under root. */
    public static void inject(Object handler, View root) {
        inject(handler, null, root, ViewInject.class, OnClick.class);
    }

    /**
     * Injects the handler's fields marked with fieldMark (its value() the view id) and sets its
     * methods marked with clickMark (its value() the view ids) as click listeners. The views are
     * the activity's when it is given, else those under root.
     */
    public static void inject(Object handler, Activity activity, View root,
            Class<? extends Annotation> fieldMark, Class<? extends Annotation> clickMark) {
        inject(handler, handler.getClass(), activity, root, fieldMark, clickMark);
    }

    private static void inject(final Object handler, Class<?> type, Activity activity, View root,
            Class<? extends Annotation> fieldMark, Class<? extends Annotation> clickMark) {
        if (type == null || type.getName().startsWith("android.") || type.getName().startsWith("java.")) {
            return;
        }
        inject(handler, type.getSuperclass(), activity, root, fieldMark, clickMark);
        for (Field field : type.getDeclaredFields()) {
            Annotation inject = field.getAnnotation(fieldMark);
            if (inject == null) {
                continue;
            }
            View view = find(activity, root, (Integer) value(inject));
            if (view != null) {
                field.setAccessible(true);
                try {
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        for (final Method method : type.getDeclaredMethods()) {
            Annotation onClick = method.getAnnotation(clickMark);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : (int[]) value(onClick)) {
                View view = find(activity, root, id);
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            call(method, handler, v);
                        }
                    });
                }
            }
        }
    }

    private static Object value(Annotation annotation) {
        try {
            return annotation.annotationType().getMethod("value").invoke(annotation);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static View find(Activity activity, View root, int id) {
        return activity != null ? activity.findViewById(id) : root.findViewById(id);
    }

    private static void call(Method method, Object handler, View view) {
        try {
            if (method.getParameterTypes().length == 0) {
                method.invoke(handler);
            } else {
                method.invoke(handler, view);
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
