package com.fenlazo.util.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtil {
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics;
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        // The result is rounded to the nearest pixel. For example, 10dp at density 1.5 gives 15px,
        // and 3dp gives 5px (4.5 rounds up).
        return Math.round(dp * (displayMetrics.density));
    }

    public static float getScreenHeightDp(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        // For example, 1920 px at density 3.0 gives 640dp.
        return displayMetrics.heightPixels / displayMetrics.density;
    }

}
