package com.fenlazo.util.android;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class TintedDrawable extends LayerDrawable {
    private int tintColor;

    public TintedDrawable(Drawable drawable) {
        // The default tint scales each RGB channel by 0x44/0xFF, about 0.27, so pressed looks
        // darker.
        this(drawable, 0x444444);
    }

    public TintedDrawable(Drawable drawable, int tintColor) {
        super(new Drawable[] { drawable });
        this.tintColor = tintColor;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressed = false;
        for (int s: states) {
            if (s == android.R.attr.state_pressed) {
                pressed = true;
                break;
            }
        }
        if (pressed) {
            super.setColorFilter(new LightingColorFilter(tintColor, 0));
            super.invalidateSelf();
        } else {
            super.setColorFilter(null);
            super.invalidateSelf();
        }
        // Returning true makes the caller treat every state change as a visual change.
        return true;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

}
