/*
 * Maps the lock screen's text, color and image keys onto this app's Android resources, read
 * through the application context captured at construction. Each getter is a switch over the
 * requested enum constant; a constant with no case gets a null string, a color of 0 or a null
 * drawable.
 */
package com.fenlazo.phonecontrol.impl.lock;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenlazo.phonecontrol.R;
import com.fenlazo.phonecontrol.rules.LockResources;
import com.fenlazo.util.android.AppEntry;

public class AppLockResources implements LockResources {
  /**
   * Set once in the constructor from AppEntry, so the application context must already be
   * available when this object is built.
   */
  private Context appContext;
  
  public AppLockResources() {
    this.appContext = AppEntry.getAppContext();
  }


  /* (non-Javadoc)
   * @see com.fenlazo.phonecontrol.rules.LockResources#getText(com.fenlazo.phonecontrol.rules.LockResources.Text)
   */
  @Override
  public String getText(Text text) {
    // Stays null for any Text constant without a case below, so callers must handle a missing
    // label.
    String retVal = null;

    switch (text) {
      case WILL_UNLOCK_AT:
        retVal = appContext.getString(R.string.will_unlock);
        break;
      case OVERRIDE_BUTTON:
        retVal = appContext.getString(R.string.override);
        break;
      case EMERGENCY_BUTTON:
        retVal = appContext.getString(R.string.emergency_call);
        break;
      case OVERRIDE_YES:
        retVal = appContext.getString(R.string.override_yes);
        break;
      case OVERRIDE_NO:
        retVal = appContext.getString(R.string.override_no);
        break;
      default:
        break;
      }

    return retVal;
  }

  /* (non-Javadoc)
   * @see com.fenlazo.phonecontrol.rules.LockResources#getColor(com.fenlazo.phonecontrol.rules.LockResources.Color)
   */
  @Override
  public int getColor(Color color) {
    // 0 is returned for unmapped constants; as an ARGB color int it is fully transparent.
    int retVal = 0;

    switch (color) {
      case TOP_BAR1:
        retVal = appContext.getResources().getColor(R.color.ls_top_bar1);
        break;
      case TOP_BAR2:
        retVal = appContext.getResources().getColor(R.color.ls_top_bar2);
        break;
      case TOP_BAR3:
        retVal = appContext.getResources().getColor(R.color.ls_top_bar3);
        break;
      default:
        break;
    }

    return retVal;
  }

  @Override
  public Drawable getImage(
      Image image) {
    Drawable retVal = null;
    switch (image) {
      case BRANDING:
        retVal = appContext.getResources().getDrawable(R.drawable.branding_banner_image);
        break;
      default:
        break;
    }
    return retVal;
  }
}
