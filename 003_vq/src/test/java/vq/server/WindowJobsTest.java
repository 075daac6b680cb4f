package vq.server;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server window, driven from the keyboard (F10 opens the menu bar). It needs an X display
 * without a window manager (Xvfb), where the window opens at the top left corner and the pointer
 * gives the keyboard focus; without a display the tests are skipped.
 */
public class WindowJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    ServerProcess server;
    Robot robot;

    @Before
    public void start() throws Exception {
	// Skipped, not failed, when there is no display.
	Assume.assumeTrue(System.getenv("DISPLAY") != null && !GraphicsEnvironment.isHeadless());
	// Started without -nogui, so the window opens.
	server = new ServerProcess(folder.getRoot(), null);
	robot = new Robot();
	// Each robot event is followed by a 50 ms pause.
	robot.setAutoDelay(50);
	// Gives the window a second to appear, then clicks inside it at the top left to give it the
	// keyboard focus.
	Thread.sleep(1000);
	robot.mouseMove(200, 120);
	robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
	robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	Thread.sleep(300);
    }

    @After
    public void end() throws Exception {
	if (server != null)
	    server.end();
    }

    void key(int code) {
	robot.keyPress(code);
	robot.keyRelease(code);
    }

    /** Opens the right'th menu and chooses its down'th item. */
    void menu(int right, int down) throws Exception {
	key(KeyEvent.VK_F10);
	Thread.sleep(300);
	for (int i = 0; i < right; i++)
	    key(KeyEvent.VK_RIGHT);
	for (int i = 0; i < down; i++)
	    key(KeyEvent.VK_DOWN);
	key(KeyEvent.VK_ENTER);
	Thread.sleep(500);
    }

    /** Whether the window's list shows anything. */
    boolean listShowsText() {
	// This area is taken to cover the window's list; any pixel that is not white counts as text.
	BufferedImage i = robot.createScreenCapture(new Rectangle(5, 32, 360, 130));
	for (int x = 0; x < i.getWidth(); x++)
	    for (int y = 0; y < i.getHeight(); y++)
		if ((i.getRGB(x, y) & 0xffffff) != 0xffffff)
		    return true;
	return false;
    }

    @Test
    public void serversMenuStopsAndStartsAServer() throws Exception {
	int item = server.mainPort < server.adminPort ? 0 : 1;   // the menu lists the servers by port
	menu(2, item);
	server.await(server.mainPort + ": shut down.");
	assertTrue(ServerProcess.closes(server.mainPort));
	menu(2, item);
	// 2, because the start line printed at launch is counted too.
	server.await(server.mainPort + ": started.", 2);
	assertTrue(ServerProcess.listening(server.mainPort));
    }

    @Test
    public void adminPortDialogMovesTheAdministrationServer() throws Exception {
	int old = server.adminPort, port = TestServer.freePort();
	// The third item of the third menu opens the administration port dialog.
	menu(2, 2);
	// End and then 8 backspaces clear the field, since a port has at most 5 digits.
	key(KeyEvent.VK_END);
	for (int i = 0; i < 8; i++)
	    key(KeyEvent.VK_BACK_SPACE);
	for (char c : String.valueOf(port).toCharArray())
	    key(KeyEvent.VK_0 + c - '0');
	key(KeyEvent.VK_ENTER);
	server.await(port + ": started.");
	// From here on the server's administration port is the new one.
	server.adminPort = port;
	assertTrue("the old port is closed", ServerProcess.closes(old));
    }

    @Test
    public void displayHitsThenClearWindow() throws Exception {
	menu(1, 0);
	for (int i = 0; i < 101; i++)   // more lines than the window keeps
	    TestServer.get(server.mainPort, "/", null);
	// The second item of the second menu clears the window, so the list must then be all white.
	menu(1, 1);
	assertFalse(listShowsText());
	TestServer.get(server.mainPort, "/", null);
	Thread.sleep(500);
	assertTrue("a hit after clearing is shown", listShowsText());
    }

    @Test
    public void exitEndsTheServer() throws Exception {
	// The first item of the first menu exits.
	menu(0, 0);
	assertTrue(server.out.toString(), server.ended());
	assertEquals(0, server.process.exitValue());
    }
}
