package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** An image button that can show an image loaded from a URL. */
public class S8ImageButton extends ImageButton {

    public String imageUrl;

    public S8ImageButton(Context context) {
        super(context);
    }

    public S8ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        imageUrl = url;
        ImageUtil.loadImageUrl(this, url);
    }
}
