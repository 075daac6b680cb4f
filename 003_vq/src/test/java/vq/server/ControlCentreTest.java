/*
 * Exercises the control centre of the shared in-process test server by posting its forms and
 * matching markers in the pages that come back. @BeforeClass creates a scratch server on a free
 * port and keeps its key for the tests that edit server settings, logs, aliases and ACLs.
 * @AfterClass deletes that server, using the key because one test moves its port. Most tests
 * create their own users, ACLs, file types, libraries and aliases and then delete them. The
 * session and system settings tests instead put back the values read from console.
 */
package vq.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The control centre (/admin on the administration server) driven like a browser: each job
 * posts the form the page offers and checks the next page. Everything changed is created here
 * (a scratch server on a free port, users, ACLs, file types, libraries) or put back.
 */
public class ControlCentreTest {
    /**
     * The port of the scratch server; a test replaces it after moving the server, so later tests
     * reach the new port.
     */
    static int port;
    /**
     * The scratch server's key as parsed from the page, used in server= fields.
     */
    static String key;

    @BeforeClass
    public static void start() throws Exception {
	TestServer.start();
	port = TestServer.freePort();
	key = newServer("J2 scratch", port);
    }

    @AfterClass
    public static void deleteScratchServer() throws Exception {
	// Deleting by key works wherever the port has moved to.
	cc("action=confdelserver&server=" + key + "&button=Delete");
    }

    /** Sends a control centre form (or query) as a browser would and returns the reply. */
    static String cc(String form) throws Exception {
	// Every call sends TestServer.ADMIN as credentials; the reply includes the status line, which
	// some tests check.
	return TestServer.post(TestServer.adminPort, "/admin", TestServer.ADMIN, form);
    }

    static String enc(String s) throws Exception {
	return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Returns group 1 of the first match; the test fails with the regex and the whole page when
     * nothing matches.
     */
    static String find(String regex, String page) {
	Matcher m = Pattern.compile(regex).matcher(page);
	assertTrue(regex + " in " + page, m.find());
	return m.group(1);
    }

    /**
     * Any connect failure counts as not listening; the probe connection is closed at once.
     */
    static boolean listening(int p) {
	try {
	    new Socket("127.0.0.1", p).close();
	    return true;
	} catch (Exception e) {
	    return false;
	}
    }

    /** A stopped server's listening socket is closed by its own thread, shortly after the page. */
    static void assertClosed(int p) throws Exception {
	// Polls at most 20 times, 100 ms apart, so a socket has about two seconds to close before the
	// final check.
	for (int i = 0; i < 20 && listening(p); i++)
	    Thread.sleep(100);
	assertFalse(listening(p));
    }

    /** The member list of an ACL members page. */
    static String members(String page) {
	// (?s) lets .*? cross line ends; the lazy match stops at the first </select> after
	// name=members, so the non-member list is not included.
	return find("(?s)name=members (.*?)</select>", page);
    }

    /** Adds a running server through the "New server" form and returns its key. */
    static String newServer(String desc, int p) throws Exception {
	// on=on starts the server at once; without it the new server would not be expected to listen.
	String r = cc("server=newserver&action=editsettings&port=" + p + "&desc=" + enc(desc)
		      + "&minthreads=1&maxthreads=4&on=on&button=Ok");
	assertTrue(r, r.contains(desc));
	// \w+ stops at the &amp; in the showsettings link, leaving just the key.
	return find("/admin\\?server=(\\w+)&amp;action=showsettings", r);
    }

    @Test
    public void serversAreAddedStoppedStartedAndDeleted() throws Exception {
	int p = TestServer.freePort();
	String k = newServer("J2 lifecycle", p);
	assertTrue(listening(p));
	String r = cc("action=servers");
	assertTrue(r, r.contains("<center>" + p + "</center>"));
	r = cc("action=stop&server=" + k);
	// A stopped server's row offers a start link for its key.
	assertTrue(r, r.contains("action=start&amp;server=" + k));
	assertClosed(p);
	cc("action=start&server=" + k);
	assertTrue(listening(p));
	// reqdelserver only asks for confirmation: the page carries a confdelserver action and deletes
	// nothing yet.
	assertTrue(cc("action=reqdelserver&server=" + k).contains("value=confdelserver"));
	r = cc("action=confdelserver&server=" + k + "&button=Delete");
	assertFalse(r, r.contains("J2 lifecycle"));
	assertClosed(p);
    }

    @Test
    public void serverSettingsMovePortAndRefuseBadThreadCounts() throws Exception {
	String base = "server=" + key + "&action=editsettings&desc=J2+scratch&on=on&port=";
	// Each of the three bad thread counts is refused with its own message, and the port stays as
	// it was.
	assertTrue(cc(base + port + "&minthreads=5&maxthreads=2").contains("greater than or equal to the minimum"));
	assertTrue(cc(base + port + "&minthreads=0&maxthreads=0").contains("zero doesn't make sense"));
	assertTrue(cc(base + port + "&minthreads=x&maxthreads=2").contains("not valid numbers"));
	int p = TestServer.freePort();
	String r = cc(base + p + "&minthreads=1&maxthreads=3");
	assertTrue(r, r.contains("<center>" + p + "</center>"));
	assertTrue(listening(p));
	// Moving the port closes the old socket, so port is updated for the later tests.
	assertClosed(port);
	port = p;
	assertTrue(cc("server=" + key + "&action=showsettings").contains("name=maxthreads type=TEXT size=5 align=left value=3>"));
	// the administration server is always on: no "on" in the form does not stop it
	r = cc("server=admin&action=editsettings&port=" + TestServer.adminPort + "&desc=Administration+server&minthreads=2&maxthreads=20");
	assertTrue(r, r.startsWith("HTTP/1.0 200") && listening(TestServer.adminPort));
    }

    @Test
    public void logSettingsShowOnTheNextPage() throws Exception {
	// The log paths are relative to the working directory, and logerrors and logservlets are left
	// out of the form.
	cc("action=editlogsettings&server=" + key + "&logaccess=on&logcounts=on&accesslogfile=vq/server/logs/j2a.log"
	   + "&errorlogfile=vq/server/logs/j2e.log&hitfile=vq/server/logs/j2h.log&servletlogfile=vq/server/logs/j2s.log");
	String r = cc("server=" + key + "&action=showlogsettings");
	assertTrue(r, r.contains("value=\"vq/server/logs/j2a.log\""));
	assertTrue(r, r.contains("name=logcounts type=checkbox checked"));
	// logerrors was not sent, so its checkbox shows unchecked.
	assertTrue(r, r.contains("name=logerrors type=checkbox>"));
	// One request to the scratch server is enough to create its access log file.
	TestServer.get(port, "/nothing", null);
	assertTrue(new File("vq/server/logs/j2a.log").exists());
    }

    @Test
    public void directoryBrowserListsFilesAndOffersANewAlias() throws Exception {
	// The browser shows paths with forward slashes, so the expected links are built the same way.
	String dir = new File("vq/server").getAbsolutePath().replace(File.separatorChar, '/');
	String r = cc("server=" + key + "&action=showdir&dir=" + enc(dir));
	assertTrue(r, r.contains("action=showdir&amp;dir=" + dir + "/cfg/\">"));
	assertTrue(r, r.contains("action=newalias&amp;path=" + dir + "/cfg/"));
	// A folder that does not exist and a plain file are both answered with an error page instead
	// of a listing.
	assertTrue(cc("server=" + key + "&action=showdir&dir=/no/such/dir").contains("Error"));
	assertTrue(cc("server=" + key + "&action=showdir&dir=" + enc(dir + "/cfg/server.cfg")).contains("Error"));
    }

    @Test
    public void aliasesAndTheirParameters() throws Exception {
	File d = new File("j2docs");
	d.mkdirs();
	write("j2docs/index.html", "<p>j2 page");
	String path = enc(d.getAbsolutePath() + "/");
	String form = "server=" + key + "&action=editalias&type=Serve+file&deffile=index.html&filter=&aclread=anyone&aclwrite=admin&path=" + path;
	String r = cc(form + "&service=/newalias&uri=/j2");
	assertTrue(r, r.contains("<td>/j2/</td>"));
	r = TestServer.get(port, "/j2/", null);
	assertTrue(r, r.contains("<p>j2 page"));
	// The new uri is stored as /j2/, so both /j2/ and j2 name the alias that already exists.
	assertTrue(cc(form + "&service=/newalias&uri=/j2/").contains("already in use"));
	assertTrue(cc(form + "&service=/newalias&uri=j2").contains("already in use"));
	r = cc(form + "&service=/newalias&uri=/newalias");
	// /newalias marks a new alias in the form, so it cannot be an alias name itself.
	assertTrue(r, r.contains("You can't use <i>/newalias</i>"));

	String sv = "server=" + key + "&service=/j2+login";
	cc("server=" + key + "&service=/newalias&action=editalias&uri=/j2+login&path=vq.server.UserLogin&type=Run+Java+servlet&aclread=anyone&load=on");	// shows the form again for the servlet fields
	// p=newpar adds a parameter; p=fail then edits that same parameter, and confdel with p=fail
	// removes it.
	r = cc(sv + "&p=newpar&action=updateparameter&name=fail&value=%2Fbad.html");
	assertTrue(r, r.contains("<td valign=top>fail</td>") && r.contains("/bad.html"));
	// After a change the page offers to re-initialise the servlet, with the service kept in a
	// hidden field.
	assertTrue(r, r.contains("<input name=service type=HIDDEN value=\"/j2 login\">"));	// the re-initialise form
	r = cc(sv + "&p=fail&action=updateparameter&name=fail&value=%2Fworse.html");
	assertTrue(r, r.contains("/worse.html"));
	r = cc(sv + "&p=fail&action=confdel&deletebutton=Delete");
	assertFalse(r, r.contains("<td valign=top>fail</td>"));

	r = cc("server=" + key + "&service=/j2/&action=confdelalias&button=Delete");
	assertFalse(r, r.contains("<td>/j2/</td>"));
	// Once the alias is deleted, /j2/ no longer resolves on the scratch server.
	assertTrue(TestServer.get(port, "/j2/", null).startsWith("HTTP/1.0 404"));
    }

    @Test
    public void aclsAndMembersAndAnAliasFallingBackWhenItsAclGoes() throws Exception {
	String form = "server=" + key + "&action=editalias&uri=/j2acl&path=vq.server.UserLogout&type=Run+Java+servlet&aclread=newacl&service=";
	// aclread=newacl asks for a new ACL, which is only made when the second post hits the existing
	// alias.
	cc(form + "/newalias");	// the form comes back for the servlet fields, then Ok makes the ACL
	String r = cc(form + "/j2acl");
	// The key of the ACL just made is read from the hidden acl field of the reply.
	String acl = find("name=\"acl\" type=\"HIDDEN\" value=\"(acl\\d+)\"", r);
	// The description holds & and <b> so the checks below prove that pages escape it as &amp; and
	// &lt;b&gt;.
	r = cc("page=acls&action=editdetails&acl=" + acl + "&desc=J2+R%26D+%3Cb%3E&usecustom=on&loginfile=j2login.html&open=on");
	assertTrue(r, r.contains("<td>J2 R&amp;D &lt;b&gt;</td>"));
	r = cc("acl=" + acl + "&action=showdetails");
	assertTrue(r, r.contains("value=\"J2 R&amp;D &lt;b&gt;\"") && r.contains("value=\"/j2login.html\"") && r.contains("name=\"open\" type=\"CHECKBOX\" checked"));
	// Member option values carry a prefix: a before an ACL key and u before a user key, as the
	// admin members page shows below.
	r = cc("page=acls&action=editmembers&acl=" + acl + "&nonmembers=aadmin&button=%3C%3CAdd");
	assertTrue(r, members(r).contains("value=aadmin") && r.contains("<h1>J2 R&amp;D &lt;b&gt; (" + acl + "): Members</h1>"));
	assertTrue(cc("acl=admin&action=showmembers").contains("<option value=a" + acl + ">J2 R&amp;D &lt;b&gt;\r\n"));
	assertTrue(cc("acl=" + acl + "&action=reqdelacl").contains("<i>J2 R&amp;D &lt;b&gt;</i>"));
	r = cc("page=acls&action=editmembers&acl=" + acl + "&members=aadmin&button=Remove%3E%3E");
	assertFalse(r, members(r).contains("value=aadmin"));
	// The admin ACL is refused before anything is deleted.
	assertTrue(cc("action=confdelacl&acl=admin&button=Delete").contains("can't delete the system administrator ACL"));
	r = cc("action=confdelacl&acl=" + acl + "&button=Delete");
	assertFalse(r, r.contains("J2 R&amp;D"));
	r = cc("action=showalias&server=" + key + "&service=/j2acl");
	// With its read ACL gone, the alias shows admin selected in its place.
	assertTrue(r, r.contains("<option selected value=admin>"));
	form = "server=" + key + "&action=editalias&uri=/j2files&path=j2files&type=Serve+file&aclread=newacl&aclwrite=anyone&service=";
	cc(form + "/newalias");	// the form comes back, then Ok makes the read ACL
	cc(form + "/j2files");
	// A read ACL made through the alias form is described after its alias.
	assertTrue(cc("action=acls").contains("<td>Read ACL for /j2files</td>"));
    }

    @Test
    public void usersAreAddedChangedRefusedAndDeleted() throws Exception {
	// gotoacls=on leads to the new user's ACL page, which offers the admin checkbox used next.
	String r = cc("action=edituser&user=newuser&id=j2user&name=J2+R%26D+%3Cb%3E&pwd=pw&email=&address=R%26D+%3Cb%3E&note1=R%26D+%3Cb%3E&gotoacls=on");
	String user = find("name=user type=HIDDEN value=\"(user\\d+)\"", r);
	assertTrue(r, r.contains("name=admin type=CHECKBOX"));
	cc("page=users&action=editacls&user=" + user + "&admin=on");
	assertTrue(cc("acl=admin&action=showmembers").contains("<option value=u" + user + ">j2user: J2 R&amp;D &lt;b&gt;\r\n"));
	r = cc("action=showuser&user=" + user);
	assertTrue(r, r.contains("name=address>R&amp;D &lt;b&gt;</textarea>") && r.contains("name=note1>R&amp;D &lt;b&gt;</textarea>"));
	// A second user with the same id is refused, and so is a new user with an empty password.
	assertTrue(cc("action=edituser&user=newuser&id=j2user&name=X&pwd=p").contains("already in use"));
	assertTrue(cc("action=edituser&user=newuser&id=j2other&name=X&pwd=").contains("You must enter a password"));
	assertTrue(cc("action=edituser&user=" + user + "&id=j2user&name=J2+Renamed&pwd=pw").contains("J2 Renamed"));
	// The superuser account is refused before anything is deleted.
	assertTrue(cc("action=confdeluser&user=admin&button=Delete").contains("can't delete the superuser"));
	r = cc("action=confdeluser&user=" + user + "&button=Delete");
	assertFalse(r, r.contains("j2user"));
	assertFalse(cc("acl=admin&action=showmembers").contains("j2user"));
    }

    @Test
    public void fileTypesGiveTheMimeTypeAndRefuseDuplicates() throws Exception {
	String form = "action=editmimetype&filter=&interpreter=&icon=&mime=";
	// newext marks a new file type; an extension that already exists and the marker itself are
	// both refused.
	String r = cc(form + "newext&ext=j2x&mtype=text%2Fx-j2");
	assertTrue(r, r.contains("<td>text/x-j2</td>"));
	assertTrue(cc(form + "newext&ext=j2x&mtype=a%2Fb").contains("already denotes a MIME type"));
	assertTrue(cc(form + "newext&ext=newext&mtype=a%2Fb").contains("can't use the file extension"));
	// The file goes into htdocs of the main server so a request shows the Content-type taken from
	// the new type.
	write("htdocs/j2.j2x", "x");
	assertTrue(TestServer.get(TestServer.mainPort, "/j2.j2x", null).contains("Content-type: text/x-j2"));
	r = cc("action=confdelmimetype&mime=j2x&button=Delete");
	assertFalse(r, r.contains("j2x"));
    }

    @Test
    public void librariesAreAddedEditedAndDeleted() throws Exception {
	String loc = enc(new File("j2lib").getAbsolutePath() + "/");
	String r = cc("lib=New_library&action=updatelib&loc=" + loc + "&desc=J2+lib");
	assertTrue(r, r.contains("J2 lib"));
	assertTrue(cc("lib=" + loc + "&action=updatelib&loc=" + loc + "&desc=J2+changed").contains("J2 changed"));
	assertTrue(cc("lib=New_library&action=updatelib&loc=New_library&desc=x").contains("Error"));
	r = cc("lib=" + loc + "&action=confdel&deletebutton=Delete");
	assertFalse(r, r.contains("J2 changed"));
    }

    @Test
    public void sessionAndSystemSettingsShowOnTheNextPageAndRefuseBadNumbers() throws Exception {
	// The form repeats console's current session values so only the timeout changes, and the
	// timeout is put back afterwards.
	String st = "action=editst" + (console.sessionTracking ? "&sessionon=on" : "") + (console.persistSessions ? "&sessionpersist=on" : "")
	    + "&sessioncache=" + console.sessionCacheSize + "&sessiontimeout=";
	assertTrue(cc(st + "abc").contains("could not be interpreted"));
	assertTrue(cc(st + "31").contains("name=sessiontimeout type=TEXT size=10 align=left value=31>"));
	cc(st + console.sessionTimeout);
	// Likewise every system setting is taken from console, so only maxcachesize varies and the
	// last post restores it.
	String sys = "action=editsettings&domain=" + console.domain + "&ipaddr=" + console.ipAddr + "&maxfilesize=" + console.maxFileSize
	    + "&ccint=" + console.cacheTimeout + "&maxservlets=" + console.maxServlets + "&disconnecttime=" + console.httpTimeout
	    + "&keeptime=" + console.keepAliveTimeout + "&savetime=" + console.autosaveTime + (console.logAsynch ? "&logasynch=on" : "")
	    + (console.chkip ? "&chkip=on" : "")
	    + "&maxcachesize=";
	int size = console.maxCacheSize;
	// A negative size and a non-number are both refused; size + 1 is accepted and shown on the
	// next page.
	assertTrue(cc(sys + "-1").contains("Error"));
	assertTrue(cc(sys + "x").contains("Error"));
	assertTrue(cc(sys + (size + 1)).contains("name=maxcachesize type=TEXT size=10 align=left value=" + (size + 1) + ">"));
	cc(sys + size);
    }

    @Test
    public void otherFunctionsDoWhatTheirPagesSay() throws Exception {
	assertTrue(cc("action=other").contains("action=flushcache"));
	File cfg = new File("vq/server/cfg/server.cfg");
	// A time of 0 makes the check below prove that saving wrote the file again.
	cfg.setLastModified(0);
	assertTrue(cc("action=savecfg").contains("configuration file has been saved"));
	assertTrue(cfg.lastModified() > 0);

	int logs = new File("vq/server/logs").list().length;
	assertTrue(cc("action=resetlogs").contains("log files have been reset"));
	// Resetting adds files to the logs folder, so the count must rise.
	assertTrue(new File("vq/server/logs").list().length > logs);

	Socket idle = new Socket("127.0.0.1", TestServer.mainPort);
	// The timeout keeps a broken close from hanging the test; a read of -1 means the server closed
	// this idle connection.
	idle.setSoTimeout(5000);
	Thread.sleep(500);   // until a handler holds the connection
	assertTrue(cc("action=killconnects").contains("active connections have been closed"));
	assertEquals(-1, idle.getInputStream().read());
	idle.close();

	// A request to /userlogin initialises that servlet, so flushservlets has one to stop.
	TestServer.get(TestServer.mainPort, "/userlogin", null);
	assertTrue(cc("action=flushservlets").contains("servlets have been stopped"));
	assertTrue(cc("server=main&service=/userlogin&action=showps").contains("This servlet is not initialised"));

	write("htdocs/j2cache.txt", "one");
	assertTrue(TestServer.get(TestServer.mainPort, "/j2cache.txt", null).endsWith("one"));
	// The file changes after being served once, and flushcache is what makes the next request read
	// the new text.
	write("htdocs/j2cache.txt", "two");
	assertTrue(cc("action=flushcache").contains("cache has been emptied"));
	assertTrue(TestServer.get(TestServer.mainPort, "/j2cache.txt", null).endsWith("two"));
    }

    /**
     * Overwrites the file at a path relative to the working directory, as ISO-8859-1 bytes.
     */
    static void write(String file, String text) throws Exception {
	FileOutputStream f = new FileOutputStream(file);
	f.write(text.getBytes("ISO-8859-1"));
	f.close();
    }

    @Test
    public void aRegistrationKeyThatIsNotValidIsRefused() throws Exception {
	String wrong = ":Someone;http://x;\r\n:Me;;\r\n:1;2;0;0;0;0;0;0;12345;";
	// A key shaped like a registration is refused with a message, and a garbage key gets a reply
	// that is not a 200.
	assertTrue(cc("action=updatereg&regkey=" + enc(wrong)).contains("The registration key you entered was invalid."));
	assertFalse(cc("action=updatereg&regkey=garbage").startsWith("HTTP/1.0 200"));
	String r = cc("action=showreg");
	// The refused keys leave the registration as freeware, with none of the entered name stored.
	assertTrue(r, r.contains("Freeware") && !r.contains("Someone"));
    }
}
