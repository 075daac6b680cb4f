/*
 * Tests how the main server answers requests, using aliases added through the control centre's
 * alias form. @BeforeClass writes sample files, a CGI script and an SHTML page under the j1
 * folder. It compiles two small servlets, one into a folder and one packed into lib.jar and
 * registered as a library, then adds an alias for each kind of job. Each test sends raw HTTP/1.0
 * requests with get or TestServer.request and checks the status line, headers or body. Some tests
 * reach into console in the same JVM to flush the cache, shorten its timeout, or age a session.
 */
package vq.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The request jobs of the main server: files, redirects, servlets, includes, CGI, upload and
 * sessions, on aliases registered through the control centre's alias form.
 */
public class RequestJobsTest {
    /**
     * All test files live under j1 in the working directory; the path is absolute because alias
     * paths are given in full.
     */
    static final File DIR = new File("j1").getAbsoluteFile();

    @BeforeClass
    public static void start() throws Exception {
	TestServer.start();
	write("files/index.html", "<html>index</html>");
	write("files/a.txt", "hello text file");
	write("files/sub/b.txt", "b");
	write("sh/page.html", "<p>top <servlet name=\"/j1init\"><param name=x value=9></servlet> end</p>");
	// The script prints the query string and then copies the request body from stdin with cat.
	write("cgi/hello.sh", "#!/bin/sh\necho 'Content-type: text/plain'\necho\necho \"query=$QUERY_STRING\"\ncat\n");
	new File(DIR, "cgi/hello.sh").setExecutable(true);
	new File(DIR, "uploads").mkdirs();
	// Old uploads are removed so that the upload test sees only its own two files, numbered from
	// 0.
	for (File f : new File(DIR, "uploads").listFiles())	// left by an earlier run
	    f.delete();
	// Folder is served from the sdir folder, while InJar is packed into lib.jar below so that
	// /j1lib finds it only through the library.
	compile("Folder", "sdir");
	compile("InJar", "jar");
	JarOutputStream j = new JarOutputStream(new FileOutputStream(new File(DIR, "lib.jar")));
	j.putNextEntry(new JarEntry("InJar.class"));
	j.write(TestServer.read(new java.io.FileInputStream(new File(DIR, "jar/InJar.class"))));
	j.close();
	admin("lib=New_library&action=updatelib&desc=j1&loc=" + URLEncoder.encode(DIR + "/lib.jar"));

	// allowdir=on lets a folder without a default file be listed, as /j1f/sub/ is.
	alias("/j1f/", DIR + "/files/", "Serve+file", "&deffile=index.html&allowdir=on");
	alias("/j1go", "http://example.com/to", "Redirect", "");
	alias("/j1init", "vq.server.J1Servlet", "Run+Java+servlet", "");
	// The init parameter that J1Servlet prints as greeting=hi.
	admin("server=main&service=/j1init&p=newpar&action=updateparameter&name=greeting&value=hi");
	alias("/j1sv/", DIR + "/sdir/", "Run+Java+servlet", "");
	alias("/j1lib", "InJar", "Run+Java+servlet", "");
	// Pages under /j1sh/ pass through ShtmlParser, which replaces the servlet tag with that
	// servlet's output.
	alias("/j1sh/", DIR + "/sh/", "Serve+file", "&filter=vq.server.ShtmlParser");
	alias("/j1cgi/", DIR + "/cgi/", "Run+CGI+program", "");
	alias("/j1up", "vq.server.FileUpload", "Run+Java+servlet", "");
	// FileUpload writes into the folder named by the uploaddir parameter.
	admin("server=main&service=/j1up&p=newpar&action=updateparameter&name=uploaddir&value=" + URLEncoder.encode(DIR + "/uploads/"));
	alias("/j1sess", "vq.server.J1Servlet", "Run+Java+servlet", "");
    }

    static void write(String name, String text) throws Exception {
	File f = new File(DIR, name);
	f.getParentFile().mkdirs();
	FileOutputStream out = new FileOutputStream(f);
	out.write(text.getBytes("ISO-8859-1"));
	out.close();
    }

    /** Compiles a servlet class cls, in no package, that answers "cls says hi", into the folder dir. */
    static void compile(String cls, String dir) throws Exception {
	write(dir + "/" + cls + ".java", "public class " + cls + " extends javax.servlet.http.HttpServlet {\n"
	    + "protected void doGet(javax.servlet.http.HttpServletRequest q, javax.servlet.http.HttpServletResponse r) throws java.io.IOException {\n"
	    + "r.setContentType(\"text/plain\"); r.getWriter().print(\"" + cls + " says hi\"); } }\n");
	File src = new File(DIR, dir + "/" + cls + ".java");
	// --release 8 keeps the class readable by older JVMs; the source is deleted afterwards so only
	// the class file stays in the folder.
	assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-cp",
	    System.getProperty("java.class.path"), "-d", src.getParent(), src.getPath()));
	src.delete();
    }

    static String admin(String form) throws Exception {
	return TestServer.post(TestServer.adminPort, "/admin", TestServer.ADMIN, form);
    }

    /** Adds an alias to the main server as the control centre's alias form does. */
    static void alias(String uri, String path, String type, String more) throws Exception {
	// uri and path are URL-encoded here, but more is appended as it stands, so callers pass it
	// already encoded.
	String r = admin("server=main&service=/newalias&action=editalias&aclread=anyone&aclwrite=admin&uri=" + URLEncoder.encode(uri)
	    + "&path=" + URLEncoder.encode(path) + "&type=" + type + more);
	assertTrue(r, r.startsWith("HTTP/1.0 200") && !r.contains("already in use"));
    }

    static String get(String path) throws Exception {
	return TestServer.get(TestServer.mainPort, path, null);
    }

    static String get(String path, String header) throws Exception {
	// The header is given its CRLF ending here, so callers pass just the header text.
	return TestServer.request(TestServer.mainPort, "GET", path, header + "\r\n", null);
    }

    static String body(String reply) {
	// The body starts after the first blank line, which ends the headers.
	return reply.substring(reply.indexOf("\r\n\r\n") + 4);
    }

    @Test
    public void directoryAliasServesDefaultFileListingAndMimeType() throws Exception {
	assertEquals("<html>index</html>", body(get("/j1f/")));
	String r = get("/j1f/sub/");
	assertTrue(r, r.contains("<a href=\"b.txt\">b.txt</a>"));
	r = get("/j1f/a.txt");
	assertTrue(r, r.contains("Content-type: text/plain\r\n"));
	assertEquals("hello text file", body(r));
    }

    @Test
    public void notModifiedSinceAndByteRange() throws Exception {
	// A date in the future gives 304 with an empty body; one before the file was written gives the
	// full 200.
	String r = get("/j1f/a.txt", "If-Modified-Since: Fri, 01 Jan 2100 00:00:00 GMT");
	assertTrue(r, r.startsWith("HTTP/1.0 304") && body(r).isEmpty());
	r = get("/j1f/a.txt", "If-Modified-Since: Thu, 01 Jan 1998 00:00:00 GMT");
	assertTrue(r, r.startsWith("HTTP/1.0 200"));
	// The file "hello text file" is 15 bytes long; bytes 6 to 9 are "text".
	r = get("/j1f/a.txt", "Range: bytes=6-9");
	assertTrue(r, r.startsWith("HTTP/1.0 206") && r.contains("Content-Range: 6-9/15"));
	assertEquals("text", body(r));
    }

    @Test
    public void openEndedSuffixAndOneByteRanges() throws Exception {
	// 6- runs to the last byte, 14; -4 is the last four bytes, 11 to 14, "file"; 0-0 is the single
	// byte "h".
	String r = get("/j1f/a.txt", "Range: bytes=6-");
	assertTrue(r, r.startsWith("HTTP/1.0 206") && r.contains("Content-Range: 6-14/15"));
	assertEquals("text file", body(r));
	r = get("/j1f/a.txt", "Range: bytes=-4");
	assertTrue(r, r.startsWith("HTTP/1.0 206") && r.contains("Content-Range: 11-14/15"));
	assertEquals("file", body(r));
	r = get("/j1f/a.txt", "Range: bytes=0-0");
	assertTrue(r, r.startsWith("HTTP/1.0 206") && r.contains("Content-Range: 0-0/15"));
	assertEquals("h", body(r));
    }

    /** A file gone before its data is read gives 500, and the cache total counts only data in memory. */
    @Test
    public void cacheDropsUnreadFileAndKeepsItsTotal() throws Exception {
	File f = new File(DIR, "files/c.txt");
	String ims = "If-Modified-Since: Fri, 01 Jan 2100 00:00:00 GMT";
	// Emptying the cache first makes the total a baseline to compare against at the end.
	console.cache.flush();
	long total = console.cache.totalSize;
	write("files/c.txt", "12345");
	assertTrue(get("/j1f/c.txt", ims).startsWith("HTTP/1.0 304"));	// the entry is made, its data not read
	f.delete();
	String r = get("/j1f/c.txt");	// within the cache timeout: the entry still says the file exists
	assertTrue(r, r.startsWith("HTTP/1.0 500"));
	int timeout = console.cacheTimeout;
	console.cacheTimeout = 0;	// every request checks the file again
	try {
	    write("files/c.txt", "123");
	    // Moving the time forward 5 s makes the rewritten file count as changed even within the
	    // file system's time resolution.
	    f.setLastModified(f.lastModified() + 5000);
	    Thread.sleep(5);
	    assertEquals("123", body(get("/j1f/c.txt")));
	    f.delete();
	    Thread.sleep(5);
	    assertTrue(get("/j1f/c.txt").startsWith("HTTP/1.0 404"));
	} finally {
	    console.cacheTimeout = timeout;
	}
	console.cache.flush();
	// Flushing again must return the total to the baseline.
	assertEquals(total, console.cache.totalSize);
    }

    @Test
    public void redirectAliasKeepsRestAndQuery() throws Exception {
	String r = get("/j1go/x?y=1");
	// The part after the alias (/x) and the query are both added to the target URL.
	assertTrue(r, r.startsWith("HTTP/1.0 302") && r.contains("Location: http://example.com/to/x?y=1\r\n"));
    }

    @Test
    public void servletAliasGetsInitParameterPathInfoAndQuery() throws Exception {
	// The servlet path is the alias, the rest of the path becomes path info, and x comes from the
	// query.
	assertEquals("greeting=hi path=/j1init info=/more x=5", body(get("/j1init/more?x=5")));
    }

    @Test
    public void preloadedServletStartsWithItsServer() throws Exception {
	int port = TestServer.freePort();
	admin("server=newserver&action=editsettings&desc=j1&minthreads=1&maxthreads=5&on=on&port=" + port);
	HttpServer s = null;
	// The new server's key is found by its port in console's server list.
	for (Server x = (Server) console.servers.first(); x != null; x = (Server) x.next())
	    if (x.port == port)
		s = (HttpServer) x;
	try {
	    assertTrue(admin("server=" + s.key + "&service=/newalias&action=editalias&uri=/pre&path=vq.server.J1Servlet"
		+ "&type=Run+Java+servlet&aclread=anyone&preload=on").startsWith("HTTP/1.0 200"));
	    // the form applies preload only once the alias is a servlet alias
	    admin("server=" + s.key + "&service=/pre&action=editalias&uri=/pre&path=vq.server.J1Servlet&type=Run+Java+servlet&preload=on");
	    admin("server=" + s.key + "&action=stop");
	    // Stopping the server leaves the servlet uninitialised; starting it again initialises the
	    // preloaded servlet without any request.
	    assertFalse(console.servlets.isInitialised("/pre", "vq.server.J1Servlet", port));
	    admin("server=" + s.key + "&action=start");
	    assertTrue(console.servlets.isInitialised("/pre", "vq.server.J1Servlet", port));
	} finally {
	    // The new server is deleted even when a check fails.
	    admin("server=" + s.key + "&action=confdelserver&button=Delete");
	}
    }

    @Test
    public void servletFolderAndLibraryJar() throws Exception {
	assertEquals("Folder says hi", body(get("/j1sv/Folder")));
	assertEquals("InJar says hi", body(get("/j1lib")));
	// A class name that is not in the servlet folder gives 500.
	assertTrue(get("/j1sv/Missing").startsWith("HTTP/1.0 500"));
    }

    @Test
    public void includeAndForwardThroughTheDispatcher() throws Exception {
	// The included servlet's output sits between the text written before and after the include.
	assertEquals("before Folder says hi after", body(get("/j1init?inc=/j1sv/Folder")));
	// The forwarded path supplies the path info /b and the query x=7.
	assertEquals("greeting=hi path=/j1init info=/b x=7", body(get("/j1init?fwd=" + URLEncoder.encode("/j1init/b?x=7"))));
    }

    @Test
    public void shtmlFilterReplacesServletTags() throws Exception {
	String r = get("/j1sh/page.html");
	assertTrue(r, r.contains("Content-type: text/html"));
	// The tag's param supplies x=9; the tag names no extra path, so info is null.
	assertEquals("<p>top greeting=hi path=/j1init info=null x=9 end</p>", body(r));
    }

    /** A first filter stage that writes nothing, or text and then an error, still feeds the next stage. */
    @Test
    public void filterStageWithNoOutputOrErrorAfterText() throws Exception {
	// Quiet writes nothing unless err is given; then it writes text and sends a 404.
	write("sdir/Quiet.java", "public class Quiet extends javax.servlet.http.HttpServlet {\n"
	    + "protected void doGet(javax.servlet.http.HttpServletRequest q, javax.servlet.http.HttpServletResponse r) throws java.io.IOException {\n"
	    + "if (q.getParameter(\"err\") != null) { r.getWriter().print(\"oops \"); r.sendError(404); } } }\n");
	assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-cp",
	    System.getProperty("java.class.path"), "-d", DIR + "/sdir", DIR + "/sdir/Quiet.java"));
	// The filter field lists stages separated by ;, so Quiet's output becomes the input of
	// ShtmlParser.
	alias("/j1q/", DIR + "/files/", "Serve+file", "&filter=" + URLEncoder.encode("/j1sv/Quiet;vq.server.ShtmlParser"));
	String r = get("/j1q/a.txt");
	assertTrue(r, r.startsWith("HTTP/1.0 200") && body(r).isEmpty());
	r = get("/j1q/a.txt?err=1");
	assertTrue(r, r.startsWith("HTTP/1.0 200") && body(r).startsWith("oops "));
    }

    @Test
    public void cgiScriptGetsQueryAndBody() throws Exception {
	// echo ends the line with \n; for the POST the query is empty and cat copies the body b=2.
	assertEquals("query=a=1\n", body(get("/j1cgi/hello.sh?a=1")));
	assertEquals("query=\nb=2", body(TestServer.post(TestServer.mainPort, "/j1cgi/hello.sh", null, "b=2")));
    }

    @Test
    public void fileUploadStoresFileAndDescription() throws Exception {
	// A multipart body with boundary XX holding a file part and a desc part; all its characters
	// are ASCII, so part.length() is its byte count.
	String part = "--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.txt\"\r\nContent-Type: text/plain\r\n\r\n"
	    + "uploaded\r\n--XX\r\nContent-Disposition: form-data; name=\"desc\"\r\n\r\nmine\r\n--XX--\r\n";
	String r = TestServer.request(TestServer.mainPort, "POST", "/j1up", "Content-Type: multipart/form-data; boundary=XX\r\n"
	    + "Content-Length: " + part.length() + "\r\n\r\n" + part, null);
	assertTrue(r, r.contains("Your upload was successful"));
	String[] names = new File(DIR, "uploads").list();
	java.util.Arrays.sort(names);
	// FileUpload saves the file and the description with a leading 0.
	assertEquals("[0desc.txt, 0upload.txt]", java.util.Arrays.toString(names));
	assertEquals("uploaded", new String(TestServer.read(new java.io.FileInputStream(new File(DIR, "uploads/0upload.txt")))));
    }

    @Test
    public void fileUploadOfUnknownLengthOrThatCannotBeSavedFails() throws Exception {
	// A multipart POST without Content-Length is refused with 411.
	String r = TestServer.request(TestServer.mainPort, "POST", "/j1up", "Content-Type: multipart/form-data; boundary=XX\r\n\r\n"
	    + "--XX\r\nContent-Disposition: form-data; name=\"desc\"\r\n\r\nmine\r\n--XX--\r\n", null);
	assertTrue(r, r.startsWith("HTTP/1.0 411"));
	alias("/j1upx", "vq.server.FileUpload", "Run+Java+servlet", "");
	admin("server=main&service=/j1upx&p=newpar&action=updateparameter&name=uploaddir&value=" + URLEncoder.encode(DIR + "/nosuchdir/"));
	// With uploaddir pointing to a folder that does not exist, both a file part alone and a
	// description alone give the failure page.
	for (String part : new String[] { "--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.txt\"\r\n\r\nuploaded\r\n--XX--\r\n",
		"--XX\r\nContent-Disposition: form-data; name=\"desc\"\r\n\r\nmine\r\n--XX--\r\n" }) {
	    r = TestServer.request(TestServer.mainPort, "POST", "/j1upx", "Content-Type: multipart/form-data; boundary=XX\r\n"
		+ "Content-Length: " + part.length() + "\r\n\r\n" + part, null);
	    assertTrue(r, r.contains("Your upload failed"));
	}
    }

    @Test
    public void forwardedQueryWithAFlagKeepsTheNextParameter() throws Exception {
	// The bare flag with no = must not take x=7 as its value.
	assertEquals("greeting=hi path=/j1init info=/b x=7", body(get("/j1init?fwd=" + URLEncoder.encode("/j1init/b?flag&x=7"))));
    }

    @Test
    public void sessionFollowsCookieAndUrl() throws Exception {
	String r = get("/j1sess?sess=1");
	// 12 is the length of "vqsessionid=", so i points at the first character of the id.
	int i = r.indexOf("vqsessionid=") + 12;
	String id = r.substring(i, r.indexOf(';', i));
	// encodeURL puts the session id between ++ markers after the path.
	assertTrue(r, body(r).startsWith("n=1 url=/j1sess++" + id + "++"));
	assertTrue(body(get("/j1sess?sess=1", "Cookie: vqsessionid=" + id)).startsWith("n=2 url=/j1sess"));
	// The id carried in the URL alone finds the same session, now at its third hit.
	assertTrue(body(get("/j1sess?sess=1++" + id + "++")).startsWith("n=3"));
    }

    // The rules these jobs rest on

    @Test
    public void aliasMatching() throws Exception {
	String r = get("/j1f");
	// A folder alias asked for without its slash redirects to the form with the slash.
	assertTrue(r, r.startsWith("HTTP/1.0 302") && r.contains("Location: /j1f/\r\n"));
	assertTrue(get("/j1fx").startsWith("HTTP/1.0 404"));	// falls to the root alias, no such file
	// A path that steps up with .. is refused with 403 even when it leads back inside the alias.
	assertTrue(get("/j1f/../j1f/a.txt").startsWith("HTTP/1.0 403"));
	assertTrue(get("/j1f/none.txt").startsWith("HTTP/1.0 404"));
    }

    @Test
    public void expiredSessionIsDropped() throws Exception {
	String r = get("/j1sess?sess=1");
	int i = r.indexOf("vqsessionid=") + 12;
	String id = r.substring(i, r.indexOf(';', i));
	((session) console.sessions.getSession(id)).lastAccess -= console.sessionTimeout * 60000 + 1000;
	console.sessions.expire();
	r = get("/j1sess?sess=1", "Cookie: vqsessionid=" + id);
	// The old cookie no longer finds a session, so counting restarts at 1 under a new id.
	assertTrue(r, body(r).startsWith("n=1") && !r.contains("vqsessionid=" + id));
    }
}
