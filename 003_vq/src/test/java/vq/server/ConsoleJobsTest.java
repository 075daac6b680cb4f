/*
 * Drives a server started with -nogui in a separate process by typing console commands into it and
 * waiting for the text it prints back. All tests share one ServerProcess and its growing output,
 * so each test either counts the matches seen so far or awaits text that only its own command can
 * produce. The ap test moves the administration port and writes the new one back into the shared
 * object, so later tests use the port where it now listens.
 */
package vq.server;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The typed commands of a server started with -nogui in a process of its own.
 */
public class ConsoleJobsTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    static ServerProcess server;

    @BeforeClass
    public static void start() throws Exception {
	server = new ServerProcess(folder.getRoot(), null, "-nogui");
    }

    @AfterClass
    public static void end() throws Exception {
	server.end();
    }

    @Test
    public void blankLineShowsTheStatusAgain() throws Exception {
	// The status block and its prompt repeat, so the prompts printed so far are counted first;
	// awaiting n + 1 proves that the blank line printed a new one.
	int n = server.count("Type a port number");
	server.type("");
	server.await("Type a port number", n + 1);
	assertTrue(server.out.toString(), server.out.toString().contains(server.adminPort + "  Administration server  (running)"));
    }

    @Test
    public void dDisplaysHits() throws Exception {
	server.type("d");
	// The pause lets the process read the d toggle before the request arrives; hits are shown
	// between the first d and the second d, so only /shown should appear.
	Thread.sleep(500);
	TestServer.get(server.mainPort, "/shown", null);
	server.type("d");
	Thread.sleep(500);
	TestServer.get(server.mainPort, "/hidden", null);
	server.await("\"GET /shown HTTP/1.0\" 404");
	// /shown was printed after /hidden was requested, so a zero count here means the second d
	// really turned the display off.
	assertEquals(0, server.count("/hidden"));
    }

    @Test
    public void portNumberStopsAndStartsThatServer() throws Exception {
	server.type("" + server.mainPort);
	server.await(server.mainPort + ": shut down.");
	assertTrue(ServerProcess.closes(server.mainPort));
	server.type("" + server.mainPort);
	server.await(server.mainPort + ": started.", 2);
	assertTrue(TestServer.get(server.mainPort, "/", null).startsWith("HTTP/1.0 200"));
    }

    @Test
    public void unknownServerAndCommandAreReported() throws Exception {
	server.type("1");
	server.await("can't find that server.");
	// g opens the window only under an embeddable licence; the shipped freeware one has none
	server.type("g");
	server.await("can't understand that command: java.lang.NumberFormatException: For input string: \"g\"");
    }

    @Test
    public void apMovesTheAdministrationServer() throws Exception {
	int old = server.adminPort, port = TestServer.freePort();
	server.type("ap");
	server.await("Enter new port number for administration server:");
	server.type("" + port);
	server.await(port + ": started.");
	// This is set before the checks so that later tests reach the administration server on its new
	// port even if an assertion below fails.
	server.adminPort = port;
	assertTrue(TestServer.get(port, "/admin", null).startsWith("HTTP/1.0 401"));
	assertTrue("the old port is closed", ServerProcess.closes(old));
    }
}
