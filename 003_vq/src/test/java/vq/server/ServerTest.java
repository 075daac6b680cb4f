/*
 * Checks, over plain HTTP/1.0, the server that TestServer.start runs once in this JVM: the main
 * port serves the root path as HTML, and the administration port guards /admin behind a login.
 */
package vq.server;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerTest {
    @BeforeClass
    public static void start() throws Exception {
	TestServer.start();
    }

    @Test
    public void servesAFileFromTheShippedConfiguration() throws Exception {
	String r = TestServer.get(TestServer.mainPort, "/", null);
	assertTrue(r, r.startsWith("HTTP/1.0 200"));
	assertTrue(r, r.contains("Content-type: text/html"));
    }

    @Test
    public void controlCentreAsksForLoginThenOpens() throws Exception {
	String r = TestServer.get(TestServer.adminPort, "/admin", null);
	assertTrue(r, r.startsWith("HTTP/1.0 401"));
	r = TestServer.get(TestServer.adminPort, "/admin?action=servers", TestServer.ADMIN);
	assertTrue(r, r.startsWith("HTTP/1.0 200"));
	// The servers list names the main server's port, which TestServer.install moved to a free one.
	assertTrue(r, r.contains("" + TestServer.mainPort));
    }
}
