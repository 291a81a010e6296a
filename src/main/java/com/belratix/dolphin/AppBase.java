package com.belratix.dolphin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belratix.app.activity.GameActivity;

import java.util.ArrayList;
import java.util.List;

/** The running app: its Application, its pages and the jumps between them. */
public class AppBase implements Application.ActivityLifecycleCallbacks {

    /** Sound stand-in: there is no sound, so nothing is played. */
    public static Object menuSlideInSound;
    /** True once the game server has answered a login. */
    public static boolean isNetworkAlive;
    /** True once the first login has been processed. */
    public static boolean hasLoaded;

    private static final AppBase instance = new AppBase();
    private Application application;
    /** Live activities, the last created or resumed last. */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static AppBase instance() {
        return instance;
    }

    public static void init(Application app) {
        instance.application = app;
        instance.activities.clear();
        isNetworkAlive = false;
        hasLoaded = false;
        app.registerActivityLifecycleCallbacks(instance);
    }

    public static Application application() {
        return instance.application;
    }

    /** The last created or resumed activity that is not finishing. */
    public Activity currentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * Opens page "FooActivity" (or "FooViewController") of com.belratix.app.activity. A page opened
     * from another page replaces it; "GameActivity" closes the current page and shows the game.
     */
    public static void jumpToPage(String page, int enterAnim, int exitAnim, Object sound) {
        Activity current = instance.currentActivity();
        String name = page.replace("ViewController", "Activity");
        if (!name.equals("GameActivity")) {
            try {
                current.startActivity(new Intent(current, Class.forName("com.belratix.app.activity." + name)));
            } catch (ClassNotFoundException e) {
                Log.e("Storm8", "no page " + page, e);
                return;
            }
        }
        if (!(current instanceof GameActivity)) {
            current.finish();
        }
        current.overridePendingTransition(enterAnim, exitAnim);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.remove(activity);
        activities.add(activity);
    }

    public void onActivityResumed(Activity activity) {
        onActivityCreated(activity, null);
    }

    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
