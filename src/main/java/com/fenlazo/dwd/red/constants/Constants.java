/*
 * Defines the hands-free modes as an enum with four values.
 */
package com.fenlazo.dwd.red.constants;

public class Constants {
    public enum HandsFreeType{
        Bluetooth, Headset, Speaker, AutoDetect;
    }

}
