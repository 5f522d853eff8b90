/*
 * A lazily created singleton. It scans, by reflection, only the fields declared by the activity's
 * own class, since getDeclaredFields skips inherited ones.
 */
package com.torretix.main.annotation;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.torretix.main.util.LogUtil;

import java.lang.reflect.Field;

/**
 * Fills an activity's {@link ViewComponent} fields after setContentView: each field gets
 * findViewById(id). (The screens give only ids; none names a click method.)
 */
public class AnnotationParser {

    private static AnnotationParser instance = null;

    private AnnotationParser() {
    }

    public static synchronized AnnotationParser getInstance() {
        if (instance == null) {
            instance = new AnnotationParser();
        }
        return instance;
    }

    public void initAllComponent(Activity activity) {
        for (Field field : activity.getClass().getDeclaredFields()) {
            ViewComponent component = field.getAnnotation(ViewComponent.class);
            // Unannotated fields and those with id -1 are left untouched.
            if (component == null || component.id() == -1) {
                continue;
            }
            // A failure on one field, such as a field type that does not fit the found view, is
            // logged and the loop goes on.
            try {
                View view = activity.findViewById(component.id());
                field.setAccessible(true);
                field.set(activity, view);
            } catch (Exception e) {
                LogUtil.e("initAllComponent " + field.getName() + " " + Log.getStackTraceString(e));
            }
        }
    }
}
