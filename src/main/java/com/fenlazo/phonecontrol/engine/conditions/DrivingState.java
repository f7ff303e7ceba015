package com.fenlazo.phonecontrol.engine.conditions;

import com.fenlazo.phonecontrol.drivedetect.DrivingDetector;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.engine.StateManager;
import com.fenlazo.util.android.AppEntry;

/**
 * Enabled if driving conditions have been detected, disabled otherwise.
 *
 */
public class DrivingState extends StateManager {
    /**
     * Cleared in start and set by enable. stop therefore runs the detector only if some condition
     * asked for it since the last start.
     */
    private boolean enabled = false;
    private boolean detectorRunning = false;
    private boolean driving = false;

    @Override
    public void start() {
        // Leaves the detector alone; stop decides whether to start or stop it.
        enabled = false;
    }

    @Override
    public void stop() {
        // If the engine needs the driving state, enable or disable the detector
        if (enabled && !detectorRunning) {
            DrivingDetector.start(AppEntry.getAppContext());
            detectorRunning = true;
        } else if (!enabled && detectorRunning) {
            // Stopping detection resets driving, so isDriving stays false until detection is
            // running again.
            DrivingDetector.stop(AppEntry.getAppContext());
            // Once stopped assume the user is not driving.
            driving = false;
            detectorRunning = false;
        }
    }

    /**
     * Mark this state as needed so that driving detection gets enabled.
     */
    public void enable() {
        enabled = true;
    }

    /**
     * Is the user driving?
     * @return true only if the user is driving.
     */
    public boolean isDriving() {
        return driving;
    }

    /**
     * Set the driving state to true and evaluate the rule conditions.
     */
    public void markDriving() {
        driving = true;
        // Each change triggers a full rule evaluation through the engine singleton.
        RuleEngine.getInstance().evaluate();
    }

    /**
     * Set the driving state to false and evaluate the rule conditions.
     */
    public void markNotDriving() {
        driving = false;
        RuleEngine.getInstance().evaluate();
    }
}
