package com.pelviza.pam.servlets;

import java.util.StringTokenizer;

/**
 * An ASN.1 object identifier built from its dotted form, e.g. "1.3.6.1.4.1.332.57.2.1.5.1.0.0".
 */
public class OID
{
	// data members
	// The sub-identifiers in order
	private int subids[];

	//constructors
	// This constructor takes the dotted form; each sub-identifier is a decimal number.
	public OID(String dotted)
	{
		// StringTokenizer skips empty tokens, so "1..3" gives two sub-identifiers and an empty
		// string gives none. A token that is not a decimal int throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(dotted, ".");
		subids = new int[st.countTokens()];
		for (int i = 0; i < subids.length; i++)
			subids[i] = Integer.parseInt(st.nextToken());
	}

	// public methods
	// This method gets the sub-identifiers as an array of integers.
	public int[] getIntArray()
	{
		// This is the array itself, not a copy, so a caller that changes it changes this OID.
		return subids;
	}

	// This method gets the length Asn1Value sizes its encoding by: one more than the
	// encoded byte count. The first two sub-identifiers share one byte and every later
	// sub-identifier over 127 takes two bytes, as Asn1Value writes them.
	public int length()
	{
		// Example: "1.3.6.1.4.1.332.57.2.1.5.1.0.0" has 14 sub-identifiers and only 332 is over
		// 127, so this returns 15.
		int length = subids.length;
		for (int i = 2; i < subids.length; i++)
		{
			if (subids[i] > 127)
				length++;
		}
		return length;
	}
}
