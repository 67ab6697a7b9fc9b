/*
 * Checks that ConvertData.convertStringToNumberString drops dashes but keeps every digit, leading
 * zeros included.
 */
package com.alsavex.lululun.utills;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConvertDataTest {

    @Test
    public void numberStringKeepsEveryDigit() {
        assertEquals("0212345678", ConvertData.convertStringToNumberString("02-1234-5678"));
        assertEquals("010", ConvertData.convertStringToNumberString("010"));
    }
}
