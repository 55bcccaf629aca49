package com.landaRen.support.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the SDK's open screens by name and says when the last one has gone.
 */
public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private final Map<String, Activity> activities = new LinkedHashMap<>();
    private OnActivityListener listener;

    public interface OnActivityListener {
        void onActivityEmpty();
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void setActivityEmptyListener(OnActivityListener listener) {
        this.listener = listener;
    }

    public void setActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    public void onDestroy(String name, Activity activity) {
        if (activities.get(name) == activity && activities.remove(name) != null && activities.isEmpty() && listener != null) {
            listener.onActivityEmpty();
        }
    }

    /**
     * Finishes every screen; each leaves the list through onDestroy.
     */
    public void clear() {
        for (Activity activity : new ArrayList<>(activities.values())) {
            activity.finish();
        }
    }
}
