/*
 * Holds two parent-mode policy enums whose constants each carry a requirePin flag. PreferenceStore
 * saves them by ordinal, and the dialogs select list rows by ordinal, so declaration order must
 * stay fixed.
 */
package com.fenlazo.dwd.red.admin;

public class ParentModeConstants {

    public enum ExitWhileDriving {
        HONOR(false),
        TRUST_BUT_VERIFY(false),
        STRICT(true);

        public final boolean requirePin;

        ExitWhileDriving(boolean requirePin) {this.requirePin = requirePin;}
    }

    public enum CustomizeDriveExperience {

        PERMISSIVE(false),
        STRICT(true);

        public final boolean requirePin;

        CustomizeDriveExperience(boolean requirePin) {this.requirePin = requirePin;}
    }
}
