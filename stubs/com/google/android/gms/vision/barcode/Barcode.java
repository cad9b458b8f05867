/** Stand-in for Mobile Vision's Barcode: a code read in a frame. */
package com.google.android.gms.vision.barcode;

public class Barcode {

    /** The code's value as encoded. */
    public String rawValue;

    /** The code's value as shown to a person. */
    public String displayValue;

    /** A code of value {@code rawValue}. */
    public Barcode(String rawValue) {
        this.rawValue = rawValue;
        this.displayValue = rawValue;
    }
}
