package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view that can show an image loaded from a URL. */
public class S8ImageView extends ImageView {

    public String imageUrl;
    /** The loaded bitmap belongs to this view alone, so deallocImageView may recycle it. */
    public boolean usePrivateDrawable;

    public S8ImageView(Context context) {
        super(context);
    }

    public S8ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePrivateDrawable(boolean usePrivateDrawable) {
        this.usePrivateDrawable = usePrivateDrawable;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
        ImageUtil.loadImageUrl(this, url);
    }
}
