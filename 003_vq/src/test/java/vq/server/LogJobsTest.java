/*
 * Tests logging and hit counting on a server named Logs, which @BeforeClass creates through the
 * control centre on a free port with one servlet alias /out. The reply to the create form is not
 * parsed; the key is found by walking console.servers in the same JVM. All logs get per-port file
 * names under vq/server/logs. Tests make requests and then read the files directly or fetch the
 * hits pages from /admin. Counting is on for every test, and the one that turns it off restores it
 * in finally because the server is shared.
 */
package vq.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The logs and hit counts of a server this class creates through the control centre, with one
 * servlet alias /out, on the shared in-process test server.
 */
public class LogJobsTest {
    static int port;
    static String key;

    @BeforeClass
    public static void start() throws Exception {
	TestServer.start();
	port = TestServer.freePort();
	admin("server=newserver&action=editsettings&port=" + port + "&desc=Logs&minthreads=1&maxthreads=5&on=on");
	// Walks the server list and keeps the key of the server on this port.
	for (HttpServer s = (HttpServer) console.servers.first(); s != null; s = (HttpServer) s.next())
	    if (s.port == port)
		key = s.key;
	admin("server=" + key + "&service=/newalias&action=editalias&uri=/out&path=vq.server.UserLogout"
	      + "&type=Run+Java+servlet&aclread=anyone&aclwrite=admin");
	logSettings(true);
    }

    static String admin(String form) throws Exception {
	return TestServer.post(TestServer.adminPort, "/admin", TestServer.ADMIN, form);
    }

    static void logSettings(boolean counts) throws Exception {
	// Every log file name is built from the port by log, so runs on different ports do not share
	// files.
	String f = "&accesslogfile=" + log("access") + "&errorlogfile=" + log("error") + "&hitfile=" + log("hits")
	    + "&servletlogfile=" + log("servlet");
	admin("server=" + key + "&action=editlogsettings&logaccess=on&logerrors=on&logservlets=on"
	      + (counts ? "&logcounts=on&logreferers=on" : "") + f);
    }

    static String log(String name) {
	// For example log("access") on port 40000 gives vq/server/logs/access40000.log.
	return "vq/server/logs/" + name + port + ".log";
    }

    static String read(String path) throws Exception {
	return new String(TestServer.read(new FileInputStream(path)), "ISO-8859-1");
    }

    static String hitsPage(String query) throws Exception {
	return TestServer.get(TestServer.adminPort, "/admin?server=" + key + "&" + query, TestServer.ADMIN);
    }

    @Test
    public void accessAndErrorLogs() throws Exception {
	assertTrue(TestServer.get(port, "/out?a=1", null).startsWith("HTTP/1.0 200"));
	TestServer.get(port, "/missing", null);
	String access = read(log("access")), error = read(log("error"));
	assertTrue(access, access.contains("\"GET /out?a=1 HTTP/1.0\" 200"));
	assertTrue(error, error.contains("\"GET /missing HTTP/1.0\" 404"));
	// A 404 is written only to the error log, so the access log must not mention /missing.
	assertFalse("a 404 goes to the error log instead", access.contains("/missing"));
    }

    @Test
    public void servletLog() throws Exception {
	TestServer.get(port, "/out", null);
	String s = read(log("servlet"));
	assertTrue(s, s.contains("/out: init"));
    }

    @Test
    public void hitCountsAndReferers() throws Exception {
	TestServer.get(port, "/hits", null);
	// The second request carries a Referer, so /hits counts 2 in total, with one hit from that
	// referer.
	TestServer.request(port, "GET", "/hits", "Referer: http://example.org/from\r\n", null);
	String r = hitsPage("action=showhits");
	assertTrue(r, r.contains("hit=/hits&amp;"));
	assertTrue(r, r.contains("<td align=right>2</td>"));
	r = hitsPage("hit=/hits");
	assertTrue(r, r.contains("http://example.org/from</td><td align=right>1</td>"));
    }

    @Test
    public void hitCountsOutliveAStop() throws Exception {
	TestServer.get(port, "/kept", null);
	// Stopping and starting the server keeps the count, which is read back from the hits file.
	hitsPage("action=stop");
	hitsPage("action=start");
	assertTrue(new File(log("hits")).exists());
	assertTrue(hitsPage("hit=/kept").contains("<td>/kept</td><td align=right>1</td>"));
    }

    @Test
    public void hitsPagesSayWhenCountingIsOff() throws Exception {
	logSettings(false);
	try {
	    // The finally turns counting back on even when these checks fail, since the other tests
	    // need it.
	    assertTrue(hitsPage("action=showhits").contains("Hit counts are not enabled for Logs"));
	    assertTrue(hitsPage("hit=/out").contains("The hits log is not enabled"));
	} finally {
	    logSettings(true);
	}
    }

    @Test
    public void resetLogsKeepsABackup() throws Exception {
	TestServer.get(port, "/out?before", null);
	// The sequence is read before the reset; the backup of the access log is expected under that
	// suffix.
	String seq = console.nextLogSequence();
	String r = TestServer.get(TestServer.adminPort, "/admin?action=resetlogs", TestServer.ADMIN);
	assertTrue(r, r.contains("Log files reset"));
	assertTrue(read("vq/server/logs/access" + port + "." + seq).contains("/out?before"));
	TestServer.get(port, "/out?after", null);
	String access = read(log("access"));
	// After the reset the live access log holds only requests made afterwards.
	assertTrue(access, access.contains("/out?after") && !access.contains("/out?before"));
    }
}
