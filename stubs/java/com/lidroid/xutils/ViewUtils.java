// Stand-in for xUtils' ViewUtils (com.lidroid.xutils): sets @ContentView and fills @ViewInject fields.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Sets the layout named by the activity's @ContentView, if it has one, then fills every
     * @ViewInject field of the activity's class and its superclasses from activity.findViewById.
     */
    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        injectFields(activity, activity, null);
    }

    /**
     * Fills every @ViewInject field of handler (a fragment, a holder...) from root.findViewById.
     */
    public static void inject(Object handler, View root) {
        injectFields(handler, null, root);
    }

    private static void injectFields(Object handler, Activity activity, View root) {
        for (Class<?> cls = handler.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = activity != null ? activity.findViewById(viewInject.value())
                        : root.findViewById(viewInject.value());
                field.setAccessible(true);
                try {
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }
}
