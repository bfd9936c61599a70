// Stand-in helper for KJFrame's annotation binding: fills the @BindView fields of KJActivity and KJFragment subclasses.
package org.kymjs.kjframe.ui;

import android.view.View;

import java.lang.reflect.Field;

public final class ViewBinder {
    private ViewBinder() {
    }

    /** Binds the @BindView fields declared from target's class up to (not including) stop. */
    public static void bind(Object target, Class<?> stop, View root, View.OnClickListener listener) {
        for (Class<?> c = target.getClass(); c != stop; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                View view = root.findViewById(bind.id());
                field.setAccessible(true);
                try {
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                if (bind.click() && view != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }
}
