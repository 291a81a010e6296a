package com.belratix.base.util;

import android.view.View;
import android.view.ViewGroup;

import com.belratix.dolphin.AppBase;

public class ViewUtil {

    /** Shows the view over the whole current page; the view removes itself from its parent to close. */
    public static void showOverlay(Object view) {
        AppBase.instance().currentActivity().addContentView((View) view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
