/*
 * Round-trips a configuration through vqos and vqis. written builds nested blocks, empty blocks
 * and a kvlist whose keys and values hold ';', '&' and CRLF. read walks the data back into a flat
 * string: for each name it reads a value, a boolean or a nested block, chosen by that name. The
 * data is read from memory, from a file rewritten with bare LF line ends, and as a trimmed counter
 * line.
 */
package vq.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class vqisTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The shape HttpServer/Alias/Parameters write: nested blocks, an empty block, escapes. */
    static byte[] written() throws Exception {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	vqos out = new vqos(bytes);
	out.writeln();
	out.openblock("servers");
	out.writeln();
	out.openblock("http");
	out.writefield("key", "main");
	out.writefield("on", true);
	out.openblock("aliases");
	out.writeln();
	out.openblock("/");
	out.writefield("path", "C:/vq/public/");
	out.openblock("parameters");
	out.closeblock();
	out.closeblock();
	out.openblock("/servlet/");
	out.openblock("parameters");
	kvlist p = new kvlist();
	p.addData("b;c", "x\r\ny");
	p.addData("a&b", "");
	p.save(out);
	out.closeblock();
	out.closeblock();
	out.closeblock();
	out.closeblock();
	out.closeblock();
	out.openblock("sessions");
	out.closeblock();
	out.close();
	return bytes.toByteArray();
    }

    static String read(vqis in) throws Exception {
	StringBuffer sb = new StringBuffer();
	String n;
	// A null from readname ends the loop, both where a nested block closes and at the end of the
	// input.
	while ((n = in.readname()) != null) {
	    if (n.equals("on"))
		sb.append(n + "=" + in.readbool() + " ");
	    else if (n.equals("key") || n.equals("path") || n.equals("b;c") || n.equals("a&b"))
		sb.append(n + "=" + in.readvalue() + " ");
	    else
		sb.append(n + "{" + read(in) + "} ");
	}
	return sb.toString();
    }

    /**
     * The escaped parameter names and values come back exactly as written, including the CRLF
     * inside x\r\ny and the empty value of a&b.
     */
    static final String EXPECTED = "servers{http{key=main on=true aliases{/{path=C:/vq/public/ parameters{} } "
	+ "/servlet/{parameters{b;c=x\r\ny a&b= } } } } } sessions{} ";

    @Test
    public void readsBackWhatVqosWrites() throws Exception {
	assertEquals(EXPECTED, read(new vqis(new ByteArrayInputStream(written()))));
    }

    @Test
    public void readsFileRewrittenWithBareLf() throws Exception {
	String lf = new String(written(), "ISO-8859-1").replace("\r\n", "\n") + "\n";
	File f = tmp.newFile("server.cfg");
	FileOutputStream fo = new FileOutputStream(f);
	fo.write(lf.getBytes("ISO-8859-1"));
	fo.close();
	vqis in = new vqis(f.getParent() + File.separator, "server.cfg");
	// Because the whole file was rewritten with LF, the CRLF inside the parameter value is read
	// back as LF too.
	assertEquals(EXPECTED.replace("\r\n", "\n"), read(in));
	in.close();
    }

    @Test
    public void readtrimlnReadsCounterLine() throws Exception {
	vqis in = new vqis(new ByteArrayInputStream(" 42 \r\n".getBytes("ISO-8859-1")));
	assertEquals("42", in.readtrimln());
	// After the single line the input is used up, so readtrimln returns null.
	assertNull(in.readtrimln());
    }
}
