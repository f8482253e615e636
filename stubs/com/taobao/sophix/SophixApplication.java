// Stand-in for Alibaba Sophix's com.taobao.sophix.SophixApplication (stub application of the hotfix
// SDK). It hands the app over to the real application named by @SophixEntry on a class declared in
// the concrete subclass: that one is created and attached to the same base context, and its
// onCreate runs in this onCreate.
package com.taobao.sophix;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;

public class SophixApplication extends Application {
    private Application realApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Class<?> entry = findEntry(getClass());
        if (entry == null) {
            return;
        }
        try {
            realApplication = (Application) entry.newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(realApplication, base);
        } catch (Exception e) {
            throw new RuntimeException("cannot start " + entry.getName(), e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (realApplication != null) {
            realApplication.onCreate();
        }
    }

    private static Class<?> findEntry(Class<?> stub) {
        SophixEntry entry = stub.getAnnotation(SophixEntry.class);
        if (entry != null) {
            return entry.value();
        }
        for (Class<?> c : stub.getDeclaredClasses()) {
            entry = c.getAnnotation(SophixEntry.class);
            if (entry != null) {
                return entry.value();
            }
        }
        return null;
    }
}
