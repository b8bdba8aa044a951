// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that, while it has its mask (the default: no picture chosen yet), draws a
 * translucent grey layer over its picture. setHaseMask(false) takes the layer away.
 */
public class MaskImageView extends ImageView {
    private static final int MASK_COLOR = 0x66000000;
    private boolean haseMask = true;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isHaseMask() {
        return haseMask;
    }

    public void setHaseMask(boolean haseMask) {
        this.haseMask = haseMask;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (haseMask) {
            canvas.drawColor(MASK_COLOR);
        }
    }
}
