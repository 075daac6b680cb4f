/*
 * Writes a line-oriented text format to a byte stream: each field starts on a new CRLF line with
 * its name, a colon, the value and a semicolon. Any &, : or ; inside a name or value is escaped by
 * a preceding ampersand. openblock writes only a name and colon, so the fields written after it
 * nest until closeblock writes the matching semicolon. The methods are synchronized on the stream,
 * so concurrent writers interleave whole fields rather than single characters.
 */
package vq.utils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class vqos extends DataOutputStream {
    /**
     * These are the characters that encode and writecoded escape with a leading ampersand.
     */
    static String specialchars = "&:;";

    public synchronized void writefield(String name, String value) throws IOException {
	writename(name);
	writevalue(value);
    }
    
    public synchronized void writefield(String name, long value) throws IOException {
	writename(name);
	// Numbers are written as decimal text, so -42 becomes "-42;".
	writevalue("" + value);
    }
    
    public synchronized void writefield(String name, boolean value) throws IOException {
	writefield(name, value
		   + "");
    }
    
    public synchronized void writebool(String name, boolean value) throws IOException {
	writefield(name, value + "");
    }
    
    public synchronized void writevalue(String value) throws IOException {
	writecoded(value);
	write(";");
    }
    
    public vqos(OutputStream out) throws IOException { super(out); }
    public vqos(File file) throws IOException { super(new BufferedOutputStream(new FileOutputStream(file))); }
    public vqos(String file) throws IOException { super(new BufferedOutputStream(new FileOutputStream(file))); }
    public vqos(String file, boolean append) throws IOException { super(new BufferedOutputStream(new FileOutputStream(file, append))); }
    
    /**
     * Returns the escaped form without writing it, so "a;b" gives "a&;b" and null gives an empty
     * string.
     */
    public static String encode(String s) {
	StringBuffer stringbuffer = new StringBuffer();
	if (s != null) {
	    int j = s.length();
	    for (int i = 0; i < j; i++)
		if (specialchars.indexOf(s.charAt(i)) != -1)
		    stringbuffer.append("&" + s.charAt(i));
		else
		    stringbuffer.append(s.charAt(i));
	}
	return stringbuffer.toString();
    }
    
    public synchronized void closeblock() throws IOException {
	write(';');
    }

    public synchronized void write(char c) throws IOException {
	// DataOutputStream.write(int) keeps only the low eight bits, so each char goes out as one
	// byte.
	write((int)c);
    };
    public synchronized void write(String s) throws IOException {
	for (int i = 0; i < s.length(); i++)
	    write(s.charAt(i));
    }

    synchronized void writecoded(String s) throws IOException {
	if (s != null) {
	    int j=s.length();
	    for (int i = 0; i < j; i++)
		if (specialchars.indexOf(s.charAt(i)) != -1)
		    write("&" + s.charAt(i));
		else
		    write(s.charAt(i));
	}
    }

    public synchronized void writename(String name) throws IOException {
	writeln();
	writecoded(name);
	write(':');
    }
	
    public synchronized void openblock(String id) throws IOException {
	writename(id);
    }

    public synchronized void writeln() throws IOException {
	write(13);
	write(10);
    }

    public synchronized void writeln(String value) throws IOException {
	write(value);
	writeln();
    }
}
