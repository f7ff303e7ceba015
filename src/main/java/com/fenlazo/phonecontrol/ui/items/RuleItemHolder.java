/*
 * Row holder that carries the ContactEntry it shows and its list position, which stays -1 until
 * set; ContactPhotoLoader reads the entry's ruleId to match late photos.
 */
package com.fenlazo.phonecontrol.ui.items;

import android.view.View;

import com.fenlazo.phonecontrol.rules.ContactEntry;

public class RuleItemHolder extends ItemHolder {

    private ContactEntry rule = null;
    private int position = -1;
    public RuleItemHolder(View view) {
        super(view);

    }

    public ContactEntry getRule() {
        return rule;
    }

    public void setRule(ContactEntry contactEntry) {
        this.rule = contactEntry;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
