package vq.utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the configuration text that vqos writes. Each byte is one ISO-8859-1 character, and '&'
 * escapes the character after it.
 */
public class vqis extends DataInputStream {
    public vqis(InputStream in) {
	super(in);
    }

    /**
     * Opens dir + file; the two are joined as they are, so dir "" leaves file unchanged.
     */
    public vqis(String dir, String file) throws IOException {
	super(new BufferedInputStream(new FileInputStream(dir + file)));
    }

    /**
     * The next name, up to its ':'. Line breaks before it are skipped. Gives null at the end of the
     * input, and at a ';' that closes a block (the ';' is consumed).
     */
    public synchronized String readname() throws IOException {
	int c = read();
	// CR and LF are skipped only before a name; inside a value they are kept.
	while (c == 13 || c == 10)
	    c = read();
	if (c == -1 || c == ';')
	    return null;
	return readto(c, ':');
    }

    /**
     * The value up to its ';', which may hold line breaks and escaped characters. The end of the
     * input also ends it.
     */
    public synchronized String readvalue() throws IOException {
	// At the end of the input this gives "", never null.
	return readto(read(), ';');
    }

    /** The text from c up to end, which is consumed, or the end of the input; '&' escapes the next character. */
    private String readto(int c, int end) throws IOException {
	StringBuffer sb = new StringBuffer();
	while (c != -1 && c != end) {
	    // A '&' as the last byte is dropped.
	    if (c == '&') {
		c = read();
		if (c == -1)
		    break;
	    }
	    // Each byte becomes the character 0 to 255.
	    sb.append((char) c);
	    c = read();
	}
	return sb.toString();
    }

    public boolean readbool() throws IOException {
	// Only the exact, lower-case "true" is true; anything else, including "", is false.
	return "true".equals(readvalue());
    }

    /**
     * A value holding a time in milliseconds.
     */
    public long readdate() throws IOException {
	// An empty or non-numeric value throws a NumberFormatException.
	return Long.parseLong(readvalue().trim());
    }

    /**
     * One line up to LF, without CR and trimmed; null at the end of the input.
     */
    public synchronized String readtrimln() throws IOException {
	int c = read();
	// null marks the end of the input; a blank line gives "".
	if (c == -1)
	    return null;
	StringBuffer sb = new StringBuffer();
	while (c != -1 && c != 10) {
	    // A CR is dropped anywhere in the line, not only before the LF.
	    if (c != 13)
		sb.append((char) c);
	    c = read();
	}
	return sb.toString().trim();
    }
}
