package com.altabex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void toStringRoundsToSignificantDigits() {
        assertEquals("3.142", StringUtil.toString(3.14159, 4));
        assertEquals("1234.6", StringUtil.toString(1234.5678, 5));
        assertEquals("0.0012", StringUtil.toString(0.00123456, 2));
        assertEquals("2", StringUtil.toString(2.0000000001));
    }
}
