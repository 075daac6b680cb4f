package vq.server;

import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the server once per test JVM, in process, as console.main -nogui does, from the shipped
 * files copied into the working directory (surefire runs the tests in target/test-run), with the
 * main and administration servers moved to free loopback ports. It also sends plain HTTP requests.
 */
public class TestServer {
    public static int mainPort, adminPort;
    /** The Cookie header that logs in as the shipped admin user. */
    public static final String ADMIN = "accesscode=" + java.net.URLEncoder.encode(vq.utils.utils.b64Encode("admin:admin"));

    public static synchronized void start() throws Exception {
	// A nonzero mainPort marks the server as started; synchronized, so concurrent callers start it
	// only once.
	if (mainPort != 0)
	    return;
	mainPort = freePort();
	adminPort = freePort();
	if (adminPort < mainPort) {	// servers start in port order: the main one, with its preloaded servlets, first
	    int p = mainPort;
	    mainPort = adminPort;
	    adminPort = p;
	}
	install(new File("."), mainPort, adminPort, null);
	System.setIn(new ByteArrayInputStream(new byte[0]));   // the typed commands end at once
	Thread t = new Thread() {
		public void run() {
		    console.main(new String[] { "-nogui" });
		}
	    };
	t.setDaemon(true);
	t.start();
	// The administration server has the higher port and starts last, by the order noted above, so
	// waiting for it covers both.
	awaitListening(adminPort);
    }

    /**
     * Copies the shipped files into dir and moves its main and administration servers to the given
     * ports. alias: an alias block added to the main server, or null.
     */
    public static void install(File dir, int mainPort, int adminPort, String alias) throws IOException {
	// test.dist may list several folders; a later folder overwrites files of the same name from an
	// earlier one.
	for (String d : System.getProperty("test.dist").split(File.pathSeparator))
	    copy(new File(d), dir);
	File cfg = new File(dir, "vq/server/cfg/server.cfg");
	String s = new String(read(new FileInputStream(cfg)), "ISO-8859-1");
	// Replaces every occurrence of these digits in the file, not only in port fields.
	s = s.replace("8080", "" + mainPort).replace("8181", "" + adminPort);
	if (alias != null)
	    s = s.replace("\n/userpwd:", "\n" + alias + "\n/userpwd:");
	FileOutputStream out = new FileOutputStream(cfg);
	out.write(s.getBytes("ISO-8859-1"));
	out.close();
    }

    /** Waits up to 10 s for a server to listen on port. */
    public static void awaitListening(int port) throws Exception {
	// 100 tries 100 ms apart give up to 10 s.
	for (int i = 0; i < 100; i++) {
	    try {
		new Socket("127.0.0.1", port).close();
		return;
	    } catch (IOException e) {
		Thread.sleep(100);
	    }
	}
	throw new IOException("the server did not start");
    }

    public static int freePort() throws IOException {
	// Port 0 lets the system choose an unused port; the socket is closed so that the server can
	// bind that port.
	ServerSocket s = new ServerSocket(0);
	int p = s.getLocalPort();
	s.close();
	return p;
    }

    static void copy(File from, File to) throws IOException {
	if (from.isDirectory()) {
	    to.mkdirs();
	    for (String n : from.list())
		copy(new File(from, n), new File(to, n));
	} else {
	    FileOutputStream out = new FileOutputStream(to);
	    out.write(read(new FileInputStream(from)));
	    out.close();
	}
    }

    static byte[] read(InputStream in) throws IOException {
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	byte[] buf = new byte[4096];
	// Reads until end of stream, then closes the stream.
	for (int n; (n = in.read(buf)) > 0;)
	    b.write(buf, 0, n);
	in.close();
	return b.toByteArray();
    }

    /**
     * Sends one HTTP/1.0 request to 127.0.0.1 and returns the whole reply, status line and
     * headers included. headers holds extra header lines, each ending in CRLF; body may be null.
     */
    public static String request(int port, String method, String path, String headers, String body) throws IOException {
	Socket s = new Socket("127.0.0.1", port);
	// A 20 s read timeout makes a server that never answers fail the test instead of hanging it.
	s.setSoTimeout(20000);
	StringBuffer r = new StringBuffer(method + " " + path + " HTTP/1.0\r\n" + (headers == null ? "" : headers));
	if (body != null)
	    r.append("Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + body.length() + "\r\n");
	r.append("\r\n");
	if (body != null)
	    r.append(body);
	s.getOutputStream().write(r.toString().getBytes("ISO-8859-1"));
	s.getOutputStream().flush();
	// An HTTP/1.0 request without keep-alive makes the server close the connection, which ends
	// this read.
	String reply = new String(read(s.getInputStream()), "ISO-8859-1");
	s.close();
	return reply;
    }

    public static String get(int port, String path, String cookie) throws IOException {
	return request(port, "GET", path, cookie == null ? null : "Cookie: " + cookie + "\r\n", null);
    }

    public static String post(int port, String path, String cookie, String form) throws IOException {
	return request(port, "POST", path, cookie == null ? null : "Cookie: " + cookie + "\r\n", form);
    }
}
