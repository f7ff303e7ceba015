/*
 * Reference-counted ringer control shared by the whole process through static tag sets. Callers
 * pair silence with unsilence and allowRinger with disallowRinger under the same tag. Every change
 * recomputes the ringer in apply, and all entry points lock on the class, so the sets and the
 * saved mode change together.
 */
package com.fenlazo.phonecontrol.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.fenlazo.util.android.AppEntry;

import java.util.HashSet;

/**
 * Silences the ringer while any tag asks for it and gives back the mode the user had once the last
 * tag lets go. A tag that allows the ringer (an allowed call) brings that mode back at once, so
 * the caller can read it right after the call returns. As a receiver, enabled only while lock
 * rules run, it puts the silence back when the ringer mode is changed behind its back.
 */
public class SoundQuencher extends BroadcastReceiver {
    private static HashSet<String> silenceTags = new HashSet<String>();
    private static HashSet<String> ringerTags = new HashSet<String>();
    // The mode to give back; -1 while the ringer is the user's own.
    private static int savedRingerMode = -1;

    public static synchronized void silence(String tag) {
        if (silenceTags.isEmpty()) {
            // Only the first silencer saves the mode, so later ones don't record the already
            // silent mode as the user's.
            savedRingerMode = getAudioManager().getRingerMode();
        }
        silenceTags.add(tag);
        apply();
    }

    public static synchronized void unsilence(String tag) {
        // Removing an unknown tag does nothing, so an unmatched call leaves the ringer as it is.
        if (silenceTags.remove(tag)) {
            apply();
        }
    }

    public static synchronized void allowRinger(String tag) {
        ringerTags.add(tag);
        apply();
    }

    public static synchronized void disallowRinger(String tag) {
        if (ringerTags.remove(tag)) {
            apply();
        }
    }

    // Silent while some tag silences and none allows the ringer, otherwise the saved mode.
    private static void apply() {
        AudioManager audioManager = getAudioManager();
        if (!silenceTags.isEmpty() && ringerTags.isEmpty()) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (savedRingerMode >= 0) {
            // Example: saved mode normal, and a call allows the ringer while silenced: normal is
            // set and the saved mode is kept, so disallowRinger silences again.
            audioManager.setRingerMode(savedRingerMode);
            if (silenceTags.isEmpty()) {
                // Cleared only when no tag silences; until silence saves a mode again, apply
                // leaves the ringer alone.
                savedRingerMode = -1;
            }
        }
    }

    private static AudioManager getAudioManager() {
        return (AudioManager) AppEntry.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
            synchronized (SoundQuencher.class) {
                if (!silenceTags.isEmpty() && ringerTags.isEmpty()
                        && getAudioManager().getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    apply();
                }
            }
        }
    }
}
