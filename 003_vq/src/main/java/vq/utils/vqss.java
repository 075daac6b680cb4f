/*
 * Reads the escaped text that vqos writes, using a cursor that readto and readvalue both advance.
 */
package vq.utils;

public class vqss {
    String text;
    int pos;
    int len;
    
    public void readto(char c) {
	while ((pos < len) && (text.charAt(pos) != c)) pos++;
	// Skips past c, or past the end of the text when c is absent.
	pos++;
    }

    public String readvalue() {
	int i=0;
	StringBuffer stringbuffer=new StringBuffer();
	while ((i == 0) && pos < len) {
	    char c = text.charAt(pos);
	    pos++;
	    if (c == ';') {
		i = 1;
	    } else if (c == '&') {
		if (pos < len) {
		    char c1 = text.charAt(pos);
		    pos++;
		    stringbuffer.append(c1);
		}
	    } else stringbuffer.append(c);
	}
	return stringbuffer.toString();
    }
	
    public vqss(String s) {
	text = s;
	pos = 0;
	len = s.length();
    }
}
