package com.pelviza.pam.servlets;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class Asn1ValueTest
{
	// 332 is the one sub-identifier over 127 in every OID the servlets send: it takes two bytes,
	// and OID.length() must count them or the array is sized one short.
	@Test
	public void encodesAgentOidWithTwoByteSubIdentifier()
	{
		byte expected[] = { 0x06, 0x0e, 0x2b, 0x06, 0x01, 0x04, 0x01, (byte) 0x82, 0x4c, 0x39, 0x02, 0x01, 0x05, 0x01, 0x00, 0x00 };
		assertArrayEquals(expected, Asn1Value.encode(new OID("1.3.6.1.4.1.332.57.2.1.5.1.0.0")));
	}
}
