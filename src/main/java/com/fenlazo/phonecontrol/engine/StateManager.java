/*
 * Base for holders of external condition state that RuleEngine starts before checks run and stops
 * afterwards.
 */
package com.fenlazo.phonecontrol.engine;

import java.io.Serializable;

public abstract class StateManager implements Serializable {

	public abstract void start();

	public abstract void stop();

}
