package com.belratix.dolphin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.activity.GameActivity;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.controllers.GameControllerBase;
import com.belratix.dolphin.view.DialogView;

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
    /** Dialogs taken from a page that a jump replaced, for the page that grabs them. */
    private final List<View> grabbedDialogs = new ArrayList<View>();
    /** Pages started and not stopped; none means the app is in the background. */
    private int startedPages;

    public static AppBase instance() {
        return instance;
    }

    public static void init(Application app) {
        instance.application = app;
        instance.activities.clear();
        instance.grabbedDialogs.clear();
        instance.startedPages = 0;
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
     * The dialogs on a replaced page go to the new page when it is one that grabs dialogs.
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
            if (AppConfigBase.activitiesThatGrabDialogs.contains(name)) {
                instance.grabDialogs(current);
            }
            current.finish();
        }
        current.overridePendingTransition(enterAnim, exitAnim);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.remove(activity);
        activities.add(activity);
    }

    /** Child 0 of the page's content is its layout; the overlays come after it. */
    private void grabDialogs(Activity page) {
        ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
        for (int i = 1; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            if (view instanceof DialogView || view instanceof MessageDialogView) {
                grabbedDialogs.add(view);
            }
        }
        for (View view : grabbedDialogs) {
            content.removeView(view);
        }
    }

    public void onActivityResumed(Activity activity) {
        onActivityCreated(activity, null);
        if (AppConfigBase.activitiesThatGrabDialogs.contains(activity.getClass().getSimpleName())) {
            for (View view : grabbedDialogs) {
                ViewUtil.showOverlay(view);
            }
            grabbedDialogs.clear();
        }
    }

    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    /** The first page started after the app was in the background resumes the game. */
    public void onActivityStarted(Activity activity) {
        GameControllerBase game = GameControllerBase.current();
        if (startedPages++ == 0 && game != null && game.isGameStopped()) {
            game.screenOff = false;
            game.onGameResumed();
        }
    }

    public void onActivityPaused(Activity activity) {
    }

    /** With no page started the app is in the background: the game stops until it comes back. */
    public void onActivityStopped(Activity activity) {
        GameControllerBase game = GameControllerBase.current();
        if (--startedPages == 0 && game != null) {
            game.screenOff = !((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).isInteractive();
            game.onGameStopped();
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
