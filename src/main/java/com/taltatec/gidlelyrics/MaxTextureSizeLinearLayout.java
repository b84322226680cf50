/*
 * LinearLayout that records the canvas's maximum bitmap width and height into TextureLimits when
 * it draws. Both constructors turn drawing on so that onDraw runs. onDraw reads the limits only
 * from a hardware-accelerated canvas on API 14 and later, then turns drawing off again.
 */
package com.taltatec.gidlelyrics;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {
    public MaxTextureSizeLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (canvas.isHardwareAccelerated()) {
                TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
                TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
            }
        }
        // Marks the view as not drawing after this pass, whether or not limits were read, so later
        // passes can skip onDraw.
        setWillNotDraw(true);
    }
}
