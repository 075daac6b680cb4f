/*
 * Checks that control centre changes persist on disk. The test installs the shipped files into a
 * temp folder, starts a separate JVM running vq.server.console -nogui there, and posts a form for
 * each kind of setting. It then saves, exits with the typed x, starts a second process from the
 * same folder and reads every change back. Each reply passed through cc raises lastSerial, so
 * after the restart the test can check that a freshly made ACL key is above every number handed
 * out before.
 */
package vq.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/**
 * Changes made in the control centre are saved to server.cfg and read back by a new server
 * process started from the same folder (a temp folder holding the shipped files).
 */
public class ControlCentreRestartTest {
    File dir;
    int mainPort, adminPort;
    Process server;
    /** The highest number console.serial() is seen to hand out: in new keys and the links' serial=. */
    long lastSerial;
    /**
     * Group 1 is the number after serial=, acl or user; for example "acl12" gives 12 and
     * "serial=7" gives 7.
     */
    static final Pattern SERIAL = Pattern.compile("(?:serial=|acl|user)(\\d+)");

    @After
    public void stopServer() {
	// Kills the process only when a test stops early; exitServer sets server to null after a clean
	// exit, so nothing is done then.
	if (server != null)
	    server.destroy();
    }

    void startServer() throws Exception {
	// Uses the test's own java binary and classpath so the child runs the same server classes.
	ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
					       System.getProperty("java.class.path"), "vq.server.console", "-nogui");
	// The working directory is the temp folder, so server.cfg is read from and saved to that
	// folder; stdout and stderr both go to out.log there.
	pb.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.log"));
	server = pb.start();
	// Returns once the administration port accepts connections, so cc can post right after.
	TestServer.awaitListening(adminPort);
    }

    /** Ends the server with the typed command x, which saves and exits. */
    void exitServer() throws Exception {
	OutputStream in = server.getOutputStream();
	in.write("x\n".getBytes());
	in.flush();
	// A non-zero exit code from the x command fails the test.
	assertEquals(0, server.waitFor());
	server = null;
    }

    /**
     * Posts a form to /admin with the admin credentials and raises lastSerial to the largest
     * number SERIAL finds in the reply.
     */
    String cc(String form) throws Exception {
	String r = TestServer.post(adminPort, "/admin", TestServer.ADMIN, form);
	for (Matcher m = SERIAL.matcher(r); m.find();)
	    lastSerial = Math.max(lastSerial, Long.parseLong(m.group(1)));
	return r;
    }

    @Test
    public void controlCentreChangesSurviveARestart() throws Exception {
	// createTempFile reserves a unique name, and the file is deleted so that the name is free for
	// the server folder.
	dir = File.createTempFile("j2restart", "");
	dir.delete();
	mainPort = TestServer.freePort();
	adminPort = TestServer.freePort();
	TestServer.install(dir, mainPort, adminPort, null);
	startServer();

	// The port given to the added server; after the restart the servers page must still list it.
	int other = TestServer.freePort();
	String users = cc("action=edituser&user=newuser&id=keeper&name=Kept+User&pwd=pw&email=&address=&note1=");
	assertTrue(users, users.contains("Kept User"));
	cc("page=acls&action=editdetails&acl=newacl&desc=Kept+ACL&loginfile=");
	cc("action=editmimetype&mime=newext&ext=kept&mtype=text%2Fx-kept&filter=&interpreter=&icon=");
	cc("lib=New_library&action=updatelib&loc=kept.jar&desc=Kept+library");
	cc("server=newserver&action=editsettings&port=" + other + "&desc=Kept+server&minthreads=1&maxthreads=3");
	cc("server=main&service=/newalias&action=editalias&uri=/kept&path=" + URLEncoder.encode(dir.getPath() + "/htdocs/", "UTF-8")
	   + "&deffile=index.html&type=Serve+file&filter=&aclread=anyone&aclwrite=admin");
	cc("server=main&service=/kept/&p=newpar&action=updateparameter&name=keptpar&value=kept+value");
	cc("action=editst&sessionon=on&sessioncache=100&sessiontimeout=44");
	cc("action=editsettings&domain=localhost&ipaddr=127.0.0.1&maxcachesize=1025&maxfilesize=64&ccint=10&maxservlets=100"
	   + "&disconnecttime=300&keeptime=15&savetime=0");
	assertTrue(cc("action=savecfg").contains("has been saved"));
	exitServer();

	startServer();
	// console.serial() counts on across the restart: a new ACL's key repeats no number handed out before
	long before = lastSerial;
	Matcher acl = Pattern.compile("<td>acl(\\d+)</td>\\s*<td>New ACL</td>")
	    .matcher(cc("page=acls&action=editdetails&acl=newacl&desc=New+ACL&loginfile="));
	assertTrue(acl.find());
	assertTrue(Long.parseLong(acl.group(1)) > before);
	assertTrue(cc("action=users").contains("Kept User"));
	assertTrue(cc("action=acls").contains("Kept ACL"));
	assertTrue(cc("action=mimetypes").contains("text/x-kept"));
	assertTrue(cc("action=libraries").contains("Kept library"));
	String r = cc("action=servers");
	assertTrue(r, r.contains("<center>" + other + "</center>") && r.contains("Kept server"));
	assertTrue(cc("server=main&action=showaliases").contains("<td>/kept/</td>"));
	assertTrue(cc("server=main&service=/kept/&action=showps").contains("kept value"));
	assertTrue(cc("action=showst").contains("value=44>"));
	assertTrue(cc("action=showsettings").contains("value=1025>"));
	// The /kept alias must not only be listed but must also serve a page on the main port after
	// the restart.
	assertTrue(TestServer.get(mainPort, "/kept/", null).startsWith("HTTP/1.0 200"));
	exitServer();
    }
}
