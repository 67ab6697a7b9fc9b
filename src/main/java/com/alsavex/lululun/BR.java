/*
 * Holds binding property ids; only _all, id 0, is defined.
 */
package com.alsavex.lululun;

public class BR {
    public static final int _all = 0;
    public BR() {
    }
}
