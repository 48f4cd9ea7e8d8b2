/* Replacement for xUtils 3's view injector (not served by any registry): fills @ViewInject fields
   by findViewById and sets @Event methods as click listeners, walking the handler's own classes
   (superclasses first) up to the android.* / java.* ones. */
package org.xutils;

import android.app.Activity;
import android.view.View;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewInjector {

    public void inject(Activity activity) {
        inject(activity, activity.getClass(), activity, null);
    }

    /** For fragments and view holders: the views are looked up under root. */
    public void inject(Object handler, View root) {
        inject(handler, handler.getClass(), null, root);
    }

    private static void inject(final Object handler, Class<?> type, Activity activity, View root) {
        if (type == null || type.getName().startsWith("android.") || type.getName().startsWith("java.")) {
            return;
        }
        inject(handler, type.getSuperclass(), activity, root);
        for (Field field : type.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            View view = find(activity, root, inject.value());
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
            Event event = method.getAnnotation(Event.class);
            if (event == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : event.value()) {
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
