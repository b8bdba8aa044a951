/*
 * Adds no behaviour of its own; it only forwards the XML constructor to its superclass, so layouts
 * can refer to the class under this package.
 */
package com.garmenia.muniu.doctor.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像, 即 com.and.base.view.CircleImageView
 */
public class CircleImageView extends com.and.base.view.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
