/*
 * Row holder that also records which app component the row shows; AppIconLoader compares it before
 * applying a late icon.
 */
package com.fenlazo.phonecontrol.ui.items;

import android.content.ComponentName;
import android.view.View;

public class AppItemHolder extends ItemHolder {
    private ComponentName component = null;

    public AppItemHolder(View view) {
        super(view);
    }

    public ComponentName getComponent() {
        return component;
    }

    public void setComponent(ComponentName component) {
        this.component = component;
    }

}
