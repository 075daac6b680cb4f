/*
 * Runs the server as a separate process through ServerProcess and ends it three ways: with java
 * vq.server.stop from another JVM, through stop.main called by a servlet inside the server, and by
 * typing x. assertEnded then checks that the process exits with 0, both ports close and the output
 * reports the main server shut down. The After method stops any server a failed test left running.
 */
package vq.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Ending a server that runs in a process of its own.
 */
public class StopJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    ServerProcess server;

    @After
    public void end() throws Exception {
	if (server != null)
	    server.end();
    }

    void assertEnded() throws Exception {
	// The server's output is the failure message, so a hang shows what it printed.
	assertTrue(server.out.toString(), server.ended());
	assertEquals(0, server.process.exitValue());
	assertTrue(ServerProcess.closes(server.mainPort) && ServerProcess.closes(server.adminPort));
	server.await(server.mainPort + ": shut down.");
    }

    @Test
    public void stopFromAnotherJvm() throws Exception {
	server = new ServerProcess(folder.getRoot(), null, "-nogui");
	assertEquals(0, server.stop());
	// The flag file named by console.stopFile must be gone from the server's folder once the stop
	// has gone through.
	assertFalse("the server has taken the flag", new File(folder.getRoot(), console.stopFile).exists());
	assertEnded();
    }

    /** Calls stop.main inside the server, as the management servlet does. */
    public static class StopServlet extends HttpServlet {
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
	    stop.main(new String[0]);
	    res.setContentType("text/plain");
	    res.getWriter().print("stopping");
	}
    }

    @Test
    public void stopInsideTheServer() throws Exception {
	// TestServer.install splices this alias block into server.cfg before /userpwd:, mapping
	// /stopnow to StopServlet with read access for anyone.
	server = new ServerProcess(folder.getRoot(), "/stopnow:\npath:vq.server.StopJobsTest$StopServlet;\ntype:1;\naclread:anyone;\n;",
				   "-nogui");
	String r = TestServer.get(server.mainPort, "/stopnow", null);
	// The reply must be complete even though the servlet triggers the shutdown while it is still
	// answering.
	assertTrue("stop.main returns, so the servlet still answers: " + r, r.startsWith("HTTP/1.0 200") && r.endsWith("stopping"));
	assertEnded();
    }

    @Test
    public void xExits() throws Exception {
	server = new ServerProcess(folder.getRoot(), null, "-nogui");
	server.type("x");
	assertEnded();
    }
}
