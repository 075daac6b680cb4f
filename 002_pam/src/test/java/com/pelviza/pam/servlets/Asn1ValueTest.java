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

	// An INTEGER is sent in the fewest two's complement bytes, high order byte first.
	@Test
	public void encodesIntegersInAllTheirBytes()
	{
		// 128 takes two bytes because 0x80 on its own would read as negative; -300 also fits in
		// two.
		assertArrayEquals(new byte[] { 0x02, 0x02, 0x01, 0x2c }, Asn1Value.encode(300));
		assertArrayEquals(new byte[] { 0x02, 0x02, 0x00, (byte) 0x80 }, Asn1Value.encode(128L));
		assertArrayEquals(new byte[] { 0x02, 0x02, (byte) 0xfe, (byte) 0xd4 }, new Asn1Value(-300).encode());
		assertArrayEquals(new byte[] { 0x02, 0x03, 0x01, 0x00, 0x00 }, new Asn1Value(65536L).encode());
	}

	// A string over 127 bytes takes the long form length 81 nn, which counts bytes, not chars.
	@Test
	public void encodesLongStringsWithLongFormLength()
	{
		// This is "Café" repeated 40 times. getBytes uses the platform charset, giving 160 or 200
		// bytes; either way it is over 127 and under 256, so there is one length byte after 0x81.
		String s = new String(new char[40]).replace("\0", "Caf\u00e9");
		byte b[] = s.getBytes();
		byte expected[] = new byte[3 + b.length];
		expected[0] = 0x04;
		expected[1] = (byte) 0x81;
		expected[2] = (byte) b.length;
		System.arraycopy(b, 0, expected, 3, b.length);
		assertArrayEquals(expected, Asn1Value.encode(s));
		assertArrayEquals(expected, new Asn1Value(s).encode());
	}
}
