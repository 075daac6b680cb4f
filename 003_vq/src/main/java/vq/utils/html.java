package vq.utils;

/**
 * Small helpers that build HTML text.
 */
public class html {
    /**
     * s as a quoted attribute value with & " < > escaped; null gives "".
     */
    public static String rquote(String s) {
	// Only & " < > are escaped; an apostrophe can stay because the value is in double quotes.
	StringBuffer sb = new StringBuffer("\"");
	if (s != null) {
	    int j = s.length();
	    for (int i = 0; i < j; i++) {
		char c = s.charAt(i);
		// Each character is handled once, so "a&quot;" gives "a&amp;quot;".
		if (c == '&') sb.append("&amp;");
		else if (c == '"') sb.append("&quot;");
		else if (c == '<') sb.append("&lt;");
		else if (c == '>') sb.append("&gt;");
		else sb.append(c);
	    }
	}
	return sb.append('"').toString();
    }

    /**
     * A link around text that is already HTML.
     */
    public static String rlink(String text, String url) {
	// The text is not escaped; the caller passes HTML.
	return "<a href=" + rquote(url) + ">" + text + "</a>";
    }

    public static String rimage(String src, int width, int height, int border) {
	// The numbers go out without quotes.
	return "<img src=" + rquote(src) + " width=" + width + " height=" + height
	    + " border=" + border + ">";
    }

    public static String rimage(String src, int width, int height, int border, String alt) {
	return "<img src=" + rquote(src) + " width=" + width + " height=" + height
	    + " border=" + border + " alt=" + rquote(alt) + ">";
    }
}
