/*
 * Holds a lock's state: whether it is on and its unlock time, which apps and numbers stay
 * reachable, and how it is shown and overridden. SMSAutoreplyManager skips replies to senders
 * whose normalized number is in whitelist while emergencyEnabled is set.
 */
package com.fenlazo.phonecontrol.rules;

import com.fenlazo.phonecontrol.impl.lock.AppLockResources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LockRule extends RuleItem implements Serializable, Cloneable {
    public boolean locked;
    public long unlockTime;
    public boolean emergencyEnabled;
    public List<AppInfo> apps;
    public List<String> whitelist;
    /**
     * Numbers whose SMS get through the lock; when null, whitelist is used.
     */
    public Collection<String> smsWhitelist;
    public boolean visible;
    public List<String> overrideNumbers;
    public boolean overridable;
    /**
     * Transient, so it is not serialized; the instance initializer does not run on
     * deserialization, leaving it null there.
     */
    public transient LockResources resources;
    public boolean showTimer;
    {
        emergencyEnabled = true;
        apps = new ArrayList<AppInfo>();
        whitelist = new ArrayList<String>();
        visible = true;
        overrideNumbers = null;
        overridable = true;
        resources = new AppLockResources();
        showTimer = true;
    }

    public String toString() {
        return "Lock[id=" + id + "]";
    }
}
