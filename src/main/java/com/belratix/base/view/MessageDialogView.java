package com.belratix.base.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;

/** A message over the current page: a header image, a text and an OK button that closes it. */
public class MessageDialogView extends RelativeLayout {

    private MessageDialogView(Context context, String headerImage, String description) {
        super(context);
        inflate(context, R.layout.message_dialog_view, this);
        int headerId = headerImage == null ? 0 : ImageUtil.getResourceIdByName(headerImage);
        if (headerId != 0) {
            ((ImageView) findViewById(R.id.header_image)).setImageResource(headerId);
        }
        ((TextView) findViewById(R.id.description_label)).setText(description);
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(MessageDialogView.this);
            }
        });
    }

    /** The dictionary holds "headerImage" (a drawable file name) and "description". */
    public static MessageDialogView getView(Context context, StormHashMap dict) {
        return new MessageDialogView(context, dict.getString("headerImage"), dict.getString("description"));
    }

    /** The last three arguments are null at every call site and are not used. */
    public static MessageDialogView getView(Context context, String headerImage, String description, Object extra1, Object extra2, Object extra3) {
        return new MessageDialogView(context, headerImage, description);
    }

    public void show() {
        ViewUtil.showOverlay(this);
    }
}
