/*
 * Holds one contact's id, number, name and photo id; each starts null.
 */
package com.fenlazo.dwd.model;

public class PhoneContacts {
	public Long contactId = null;
	public String contactNo = null;
	public String contactName = null;
	public Long photoId = null;
}
