/*
 * Supplies the strings, color ints and drawables that a lock display looks up by the keys in the
 * nested enums; each new LockRule starts with an AppLockResources.
 */
package com.fenlazo.phonecontrol.rules;

import android.graphics.drawable.Drawable;

public interface LockResources {
    public enum Text {
        EMERGENCY_BUTTON, OVERRIDE_BUTTON, WILL_UNLOCK_AT, OVERRIDE_MESSAGE, OVERRIDE_YES,
        OVERRIDE_NO
    }

    public String getText(Text text);

    public enum Color {
        TOP_BAR1, TOP_BAR2, TOP_BAR3
    }

    public int getColor(Color color);

    public enum Image {
        BRANDING,
    }

    public Drawable getImage(Image image);
}
