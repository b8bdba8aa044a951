// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities of the app. They are tracked through ActivityLifecycleCallbacks, so
 * activities that do not extend BaseActivity (SplashActivity) are seen too. The last entry is the
 * activity most recently created or resumed.
 */
public abstract class BaseApplication extends Application {
    protected static BaseApplication application;

    private final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.remove(activity);
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activities.remove(activity);
                activities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static BaseApplication getInstance() {
        return application;
    }

    /** The activity on top: the one most recently created or resumed; null when none is alive. */
    public Activity getLastActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }

    /** A copy of the live activities, oldest first, so callers may finish them while iterating. */
    public List<Activity> getActivities() {
        return new ArrayList<Activity>(activities);
    }

    /** Finishes every live activity, which ends the app's screens. */
    public void quitApp() {
        for (Activity activity : getActivities()) {
            activity.finish();
        }
    }

    /** Colour resource id used by the base activities to tint the status bar. */
    public abstract int getBackgroundColor();
}
