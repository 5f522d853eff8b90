package com.torretix.main.annotation;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.torretix.main.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills an activity's {@link ViewComponent} fields after setContentView: each field gets
 * findViewById(id), and the named click / long-click methods (taking a View, or nothing) of the
 * activity are bound when given.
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
            if (component == null || component.id() == -1) {
                continue;
            }
            try {
                View view = activity.findViewById(component.id());
                field.setAccessible(true);
                field.set(activity, view);
                if (view != null) {
                    bindClick(activity, view, component.click());
                    bindLongClick(activity, view, component.longClick());
                }
            } catch (Exception e) {
                LogUtil.e("initAllComponent " + field.getName() + " " + Log.getStackTraceString(e));
            }
        }
    }

    private void bindClick(final Activity activity, View view, String methodName) {
        if (methodName == null || methodName.length() == 0) {
            return;
        }
        final Method method = findMethod(activity.getClass(), methodName);
        if (method == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoke(activity, method, v);
            }
        });
    }

    private void bindLongClick(final Activity activity, View view, String methodName) {
        if (methodName == null || methodName.length() == 0) {
            return;
        }
        final Method method = findMethod(activity.getClass(), methodName);
        if (method == null) {
            return;
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Object result = invoke(activity, method, v);
                return !(result instanceof Boolean) || (Boolean) result;
            }
        });
    }

    private Method findMethod(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && (m.getParameterTypes().length == 0
                        || (m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == View.class))) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        LogUtil.e("AnnotationParser: no method " + name + " in " + clazz.getName());
        return null;
    }

    private Object invoke(Activity activity, Method method, View v) {
        try {
            if (method.getParameterTypes().length == 0) {
                return method.invoke(activity);
            }
            return method.invoke(activity, v);
        } catch (InvocationTargetException e) {
            // the handler's own exception goes on to the caller unchanged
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
