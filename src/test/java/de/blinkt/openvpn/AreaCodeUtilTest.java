/*
 * Checks that AreaCodeUtil.GetAreaCode turns a known province-city-carrier name into its short
 * code and gives "" for a name it doesn't know.
 */
package de.blinkt.openvpn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.blinkt.openvpn.utils.AreaCodeUtil;

public class AreaCodeUtilTest {
    @Test
    public void knownKeyGivesItsCodeUnknownGivesEmpty() {
        // The same code, hzdx, appears for both Hangzhou lines in LoginTest's code list.
        assertEquals("hzdx", AreaCodeUtil.GetAreaCode("浙江-杭州-电信"));
        assertEquals("", AreaCodeUtil.GetAreaCode("火星-基地-电信"));
    }
}
