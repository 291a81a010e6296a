package com.belratix.dolphin.controllers.helpers;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.TutorialArrowModel;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tutorial steps sent at login. The player is in the tutorial while userInfo.tutorialStep
 * names a step; each step holds "allowed", "arrows", "message", "action" and the boolean gates.
 */
public abstract class TutorialParserBase {
    protected List<TutorialArrowModel> arrowsInPlay;
    protected List<StormHashMap> arrows;
    protected StormHashMap allowed;

    private StormHashMap loadedStep;

    public abstract void refreshViews();

    public abstract void showArrows();

    /**
     * The current step, or null outside the tutorial. allowed and arrows follow the step.
     */
    private StormHashMap currentStep() {
        GameContext gc = GameContext.instance();
        UserInfo userInfo = gc.userInfo;
        StormHashMap step = null;
        if (gc.tutorialSteps != null && userInfo != null && userInfo.tutorialStep >= 0
                && userInfo.tutorialStep < gc.tutorialSteps.size()) {
            step = gc.tutorialSteps.get(userInfo.tutorialStep);
        }
        if (step != loadedStep) {
            loadedStep = step;
            allowed = step == null ? null : step.getDictionary("allowed");
            arrows = new ArrayList<StormHashMap>();
            if (step != null && step.getArray("arrows") != null) {
                for (Object arrow : step.getArray("arrows")) {
                    // a coordinate arrow names no element: its name is empty
                    if (((StormHashMap) arrow).getString("tutorialArrow") == null)
                        ((StormHashMap) arrow).put("tutorialArrow", "");
                    arrows.add((StormHashMap) arrow);
                }
            }
        }
        return step;
    }

    public boolean isUserInTutorial() {
        return currentStep() != null;
    }

    /**
     * Outside the tutorial every gate is open.
     */
    private boolean gate(String name) {
        StormHashMap step = currentStep();
        return step == null || step.getBoolean(name);
    }

    protected boolean navigationAllowed() {
        return gate("navigationAllowed");
    }

    protected boolean toolsAllowed() {
        return gate("toolsAllowed");
    }

    protected boolean homeButtonAllowed() {
        return gate("homeButtonAllowed");
    }

    protected boolean doneButtonAllowed() {
        return gate("doneButtonAllowed");
    }

    public boolean avatarsAllowed() {
        return gate("avatarsAllowed");
    }

    public boolean isMarketInSingleItemMode() {
        StormHashMap step = currentStep();
        return step != null && step.getBoolean("marketInSingleItemMode");
    }

    public void avatarDoneConsumming() {
        actionPerformed("avatarDoneConsumming");
    }

    public void marketSelectedItem(int itemId) {
        currentStep();
        StormHashMap market = allowed == null ? null : allowed.getDictionary("market");
        if (market == null || market.getInt("itemId") <= 0 || market.getInt("itemId") == itemId) {
            actionPerformed("marketSelectedItem");
        }
    }

    /**
     * Advances to the next step when the current step waits for this action, saves the progress
     * and shows the new step.
     */
    protected void actionPerformed(String name) {
        StormHashMap step = currentStep();
        if (step == null || !name.equals(step.getString("action"))) {
            return;
        }
        UserInfo userInfo = GameContext.instance().userInfo;
        userInfo.tutorialStep++;
        GameContext.instance().addChangeEvent(new ChangeEvent("userInfo.tutorialStep", userInfo.tutorialStep));
        showCurrentStep();
    }

    /**
     * Applies the current step to the screens: gates, arrows and message; the header follows.
     */
    public void showCurrentStep() {
        StormHashMap step = currentStep();
        if (CallCenter.getGameActivity() == null) {
            return;
        }
        refreshViews();
        showArrows();
        showMessage(step == null ? null : step.getString("message"));
        CallCenter.getGameActivity().refreshHeader();
    }

    /**
     * Shows the message on the game screen with the guide; null hides it.
     */
    protected void showMessage(String message) {
        CallCenter.getGameActivity().showTutorialMessage(message);
    }

    /**
     * Blinks the view count times.
     */
    public static void flashArrow(ImageView arrow, int count) {
        AlphaAnimation blink = new AlphaAnimation(1.0f, 0.2f);
        blink.setDuration(400);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(count);
        arrow.startAnimation(blink);
    }
}
