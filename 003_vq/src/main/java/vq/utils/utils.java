package vq.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encoding helpers for cookies and query strings. Characters are taken as ISO-8859-1 bytes, as in
 * vqos.
 */
public class utils {
    public static String b64Encode(String s) {
	char[] c = s.toCharArray();
	byte[] b = new byte[c.length];
	for (int i = 0; i < c.length; i++)
	    b[i] = (byte) c[i];
	// Standard alphabet with padding; "a:b" gives "YTpi".
	return java.util.Base64.getEncoder().encodeToString(b);
    }

    public static String qsEncode(String s) {
	if (s == null)
	    return null;
	try {
	    // A space becomes '+', which qsDecode turns back into a space.
	    return URLEncoder.encode(s, "ISO-8859-1");
	} catch (UnsupportedEncodingException e) {
	    // Every JVM supports ISO-8859-1, so this is never reached.
	    throw new IllegalStateException(e);
	}
    }

    /**
     * '+' becomes a space and %XX the character XX; a '%' not followed by two hex digits stays as
     * it is. null gives null.
     */
    public static String qsDecode(String s) {
	if (s == null)
	    return null;
	StringBuffer sb = new StringBuffer();
	int j = s.length();
	for (int i = 0; i < j; i++) {
	    char c = s.charAt(i);
	    if (c == '+') {
		sb.append(' ');
	    } else if (c == '%' && i + 2 < j
		       && Character.digit(s.charAt(i + 1), 16) >= 0
		       && Character.digit(s.charAt(i + 2), 16) >= 0) {
		sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
		i += 2;
	    } else {
		sb.append(c);
	    }
	}
	return sb.toString();
    }

    /**
     * The value of cookie name in a Cookie header such as "a=1; b=2", or null.
     */
    public static String getCookieAttr(String header, String name) {
	if (header == null)
	    return null;
	// A value cannot hold ';'. Names match exactly, the first match wins, "b=" gives "", and
	// quotes are kept.
	String[] parts = header.split(";");
	for (int i = 0; i < parts.length; i++) {
	    String p = parts[i].trim();
	    int eq = p.indexOf('=');
	    if (eq != -1 && p.substring(0, eq).trim().equals(name))
		return p.substring(eq + 1).trim();
	}
	return null;
    }
}
