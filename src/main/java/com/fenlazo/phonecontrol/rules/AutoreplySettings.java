/*
 * Carries an autoreply's text, a flag for saving a sent copy, an enabled flag and a set of
 * exceptions that starts empty.
 */
package com.fenlazo.phonecontrol.rules;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Autoreply settings.
 */
public class AutoreplySettings extends RuleItem implements Serializable, Cloneable {
    public HashSet<String> exceptions;
    public String message;
    public boolean saveToOutbox;
    public boolean enabled;
    {
        exceptions = new HashSet<String>();
    }
}
