/*
 * Pairs a phone number with its type label for one contact dialog row.
 */
package com.fenlazo.phonecontrol.impl.lock;

class PhoneNumberEntry {
    public String number;
    public String numberType;

    public PhoneNumberEntry(String pNumber, String numType) {
        number = pNumber;
        numberType = numType;
    }
}
