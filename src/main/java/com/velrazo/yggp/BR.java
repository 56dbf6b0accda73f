/*
 * Declares two int constants: _all is zero, stringBean is one.
 */
package com.velrazo.yggp;

public class BR {
    public static final int _all = 0;
    public static final int stringBean = 1;
}
