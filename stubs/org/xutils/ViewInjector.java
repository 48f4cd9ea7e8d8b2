/* Replacement for xUtils 3's view injector (not served by any registry): fills @ViewInject fields
   by findViewById and sets @Event methods as click listeners, walking the handler's own classes
   (superclasses first) up to the android.* / java.* ones. The injection is that of xUtils 2's
   replacement (com.lidroid.xutils.ViewUtils), given these annotations. */
package org.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.ViewUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ViewInjector {

    public void inject(Activity activity) {
        ViewUtils.inject(activity, activity, null, ViewInject.class, Event.class);
    }

    /** For fragments and view holders: the views are looked up under root. */
    public void inject(Object handler, View root) {
        ViewUtils.inject(handler, null, root, ViewInject.class, Event.class);
    }
}
