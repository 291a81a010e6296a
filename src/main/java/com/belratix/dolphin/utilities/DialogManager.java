package com.belratix.dolphin.utilities;

import android.content.Context;

import com.belratix.base.view.MessageDialogView;

/** Shows the app's message dialogs, whose texts are string resources named after the dialog. */
public class DialogManager {

    private static final DialogManager instance = new DialogManager();

    public static DialogManager instance() {
        return instance;
    }

    public void showDialog(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        MessageDialogView.getView(context, null, context.getString(id), null, null, null).show();
    }
}
