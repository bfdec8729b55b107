/*
 * A View subclass with no drawing or state of its own; each constructor only forwards to View.
 */
package com.ixlevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TrackSlider extends View {

    public TrackSlider(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this form for views declared in XML.
     */
    public TrackSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
