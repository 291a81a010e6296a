/*
 * A TextView subclass whose two constructors only pass their arguments on to TextView and add no
 * behavior.
 */
package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class S8AutoResizeTextView extends TextView {

    public S8AutoResizeTextView(Context context) {
        super(context);
    }

    public S8AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
