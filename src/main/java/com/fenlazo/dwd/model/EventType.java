package com.fenlazo.dwd.model;

import java.util.HashMap;

/**
 * ENUM for all the Parse Event tables;
 * the table defition sits inside the "ENUMS" of their parents.
 */
public enum EventType {
	// Top level parents first, -- MAKE SURE NESTED ONES believe that their parents have been created
	
	// Top Level
	MISCELLANEOUS_EVENTS(null, "misc_events", "events_miscellaneous"),	// Miscellaneous
	/**
	 * Parents must be declared above their children, because naming a later constant here is an
	 * illegal forward reference.
	 */
	ACCEPT_TOS(MISCELLANEOUS_EVENTS, "accept_TOS"),
	APP_OPEN(MISCELLANEOUS_EVENTS, "app_open"),
	RATE_APP_MILESTONES(MISCELLANEOUS_EVENTS, "rate_app_milestones"),
	RATE_APP_SETTINGS(MISCELLANEOUS_EVENTS, "rate_app_settings"),
	SHARE_APP_MILESTONES(MISCELLANEOUS_EVENTS, "share_app_milestones"),
	SHARE_APP_SETTINGS(MISCELLANEOUS_EVENTS, "share_app_settings"),
	
	// Lock events
	LOCK_EVENTS(null, "lock_events", "events_lock"),
	LOCK_AUTO(LOCK_EVENTS, "lock_auto"),
	UNLOCK_AUTO(LOCK_EVENTS, "unlock_auto"),
	LOCK_MANUAL(LOCK_EVENTS, "lock_manual"),
	UNLOCK_MANUAL(LOCK_EVENTS, "unlock_manual"),
	WHITELIST_CONTACT_CALL(LOCK_EVENTS, "whitelist_contact_call"),
	WHITELIST_APP_USE(LOCK_EVENTS, "whitelist_app_use"),
	CALLED_911(LOCK_EVENTS, "whitelist_911"),
	BLOCK_CALL(LOCK_EVENTS, "block_call"),
	BLOCK_TEXT(LOCK_EVENTS, "block_text"),
	
	// Whitelisted Elements
	WHITELIST_ELEMENTS_EVENTS(null, "whitelisted_elements_events", "events_whitelisted_elements"),
	WHITELIST_APP_ADD(WHITELIST_ELEMENTS_EVENTS, "whitelist_app_add"),
	WHITELIST_APP_REMOVE(WHITELIST_ELEMENTS_EVENTS, "whitelist_app_remove"),
	WHITELIST_CONTACT_ADD(WHITELIST_ELEMENTS_EVENTS, "whitelist_contact_add"),
	WHITELIST_CONTACT_REMOVE(WHITELIST_ELEMENTS_EVENTS, "whitelist_contact_remove"),
	
	// Settings Screen
	SETTINGS_SCREEN_EVENTS(null, "settings_screen_events", "events_settings_screen"),
	BLUETOOTH_ON(SETTINGS_SCREEN_EVENTS, "bluetooth_on"),
	BLUETOOTH_OFF(SETTINGS_SCREEN_EVENTS, "bluetooth_off"),
	AUTO_REPLY_ON(SETTINGS_SCREEN_EVENTS, "auto-reply_on"),
	AUTO_REPLY_OFF(SETTINGS_SCREEN_EVENTS, "auto-reply_off"),

	// Parent Mode
	PARENT_MODE_EVENTS(null, "events_parent_mode", "events_parent_mode"),
	PARENT_MODE_ON(PARENT_MODE_EVENTS, "parent_mode_on"),
	PARENT_MODE_OFF(PARENT_MODE_EVENTS, "parent_mode_off"),
	CHILD_OVERRIDE_ALLOWED(PARENT_MODE_EVENTS, "child_override_allowed"),
	CHILD_OVERRIDE_ALLOWEDWITHTEXT(PARENT_MODE_EVENTS, "child_override_allowedwithtext"),
	CHILD_OVERRIDE_NOTALLOWED(PARENT_MODE_EVENTS, "child_override_notallowed"),
	CHILD_SETTINGS_PERMISSIVE(PARENT_MODE_EVENTS, "child_settings_permissive"),
	CHILD_SETTINGS_STRICT(PARENT_MODE_EVENTS, "child_settings_strict");

	
	/**
	 * Filled lazily on the first non-null lookup and keyed by name, not by table name.
	 */
	private static HashMap<String,EventType> keyMap = null;
	final EventType parent;
	final String name;	// The child will NOT be known to the parent, so no need to store them, but the name is needed
	final String parseTableName;	// If it is a real table in Parse, its table name, otherwise null
	
	/** 
	 * Create an EventType with just its name
	 */
	private EventType(final EventType parent, final String name) {
		// Child event, not a Parse table, so the table name stays null.
		this.parent = parent;
		this.name = name;
		this.parseTableName = null;
	}

	/**
	 * Constructor for only true Parse Tables, non native events.
	 */
	private EventType(final EventType parent, final String name, final String parseTableName) {
		// Used here only for top-level entries, all of which have a null parent.
		this.parent = parent;
		this.name = name;
		this.parseTableName = parseTableName;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the parse table name (null if it's not a parse table)
	 */
	public String getTableName() {
		return parseTableName;
	}
	
	/**
	 * @return the parent of the object (null if it is a top level event)
	 */
	public EventType getParentType() {
		return parent;
	}
	
	/**
	 * Returns the EventType for the name passed in
	 * ex: "accept_TOS" returns ACCEPT_TOS
	 * Creates a map of all EventTypes with name as key
	 */
	public static EventType getEventTypeByName(final String name){
		// Null or unknown names return null. Lookup is by name, so "whitelist_911" gives
		// CALLED_911, while the table name "events_lock" gives null. If two constants shared a
		// name, the later one would win in the map.
		EventType result = null;
		if(name == null){
			return result;
		}
		
		// create keyMap on first call
		if(keyMap == null){
			keyMap = new HashMap<String,EventType>();
		}
		if(keyMap.isEmpty()){
			for(final EventType evt: EventType.values()){
				keyMap.put(evt.getName(), evt);
			}
			
		}
		result = keyMap.get(name);
		
		return result;
	}
}
