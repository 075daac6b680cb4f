package com.pelviza.pam.common;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Defines utility methods for dealing with networking.
 * <p>
 */

public final class Network {
	
	/**
	 * DNS valid characters.
	 */
	public static final String	DNS_VALID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789.-";

	/**
	 * Cannot instantiate.
	 */
	private Network() {
		// Only static members are used; the private constructor keeps the class from being
		// instantiated.
		;// nothing.
	}

    /**
	 * Returns if each character is a valid DNS character.
	 * @param dns the DNS string.
	 * @return true if the DNS legal characters else false.
	 */
	public static boolean isDNSValidChars(String dns) {

		char					c;
		boolean					returnValue;

		returnValue = true;
		for (int i=0; i<dns.length(); ++i) {
			c = dns.charAt(i);
			// Upper case letters pass because each character is lowered before the lookup;
			// underscores and spaces fail.
			if (DNS_VALID_CHARS.indexOf(Character.toLowerCase(c)) < 0) {
				returnValue = false;
				break;
			}
		}

		return returnValue;
	}

	/**
	 * Returns if the DNS string is a valid DNS name.
	 * @param dns the DNS string.
	 * @return true if the DNS name is valid else false.
	 */
	public static boolean isDNSValidName(String dns) {

		boolean					returnValue;
		boolean					validIPaddress;
		int						count;
		int						label;
		StringTokenizer			addressTokenizer;
		Vector<String>			labels;


		// Are there DNS characters?
		returnValue = false;
		// An empty string, or one of dots alone, is never a valid name.
		if ((dns.replace(".", "").length() > 0) && isDNSValidChars(dns)) {

			// Create a Vector of labels.
			addressTokenizer = new StringTokenizer(dns, ".");
			// Empty labels are dropped by the tokenizer, so "a..b" yields two labels and still
			// passes.
			count = addressTokenizer.countTokens();
			labels = new Vector<String>(count);
			for (int i=0; i<count; ++i) {
				labels.addElement(addressTokenizer.nextToken());
			}

			// A numeric last label marks the string as an IP address rather than a host name.
			try {
				// Is the top level label numeric?
				Long.parseLong(labels.lastElement());
				// A numeric last label with other than four labels is rejected, e.g. "10.1.2"
				// returns false.
				if (count == 4) {

					// Each label is a valid numeric IP address?
					validIPaddress = true;
					for (int i=0; i<count; ++i) {
						try {
							label = Integer.parseInt(labels.elementAt(i));
							if ((label < 0) || (label > 255)) {
								validIPaddress = false;
								break;
							}
						} catch (NumberFormatException numberFormatException1) {
							validIPaddress = false;
							break;
						}
					}
					returnValue = validIPaddress;
				}
			} catch (NumberFormatException numberFormatException0) {
				// A valid name.
				returnValue = true;
			}
		}

		return returnValue;
	}

	/**
	 * Returns if the port string is legal.
	 * @param port the port string.
	 * @return true if the port number is valid range is 1024 - 65535.
	 */
	public static boolean isPortValid(String port) {

		int						p;
		boolean					returnValue;
		
		returnValue = false;
		if (port.length() > 0) {
			try {
				p = Integer.parseInt(port);
				// Ports below 1024 are rejected as well as values above 65535; non-numeric text
				// returns false.
				returnValue = ((p >= 1024) && (p <= 65535));
			} catch (NumberFormatException e) {
				returnValue = false;
			}
		}
		
		return returnValue;
	}
}
