package vq.server;

import static org.junit.Assert.fail;

import java.io.*;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A server run as a process of its own (java vq.server.console), with its working directory in
 * dir holding the shipped files, the main and administration servers on free ports. Its output is
 * collected in out; type sends a typed command.
 */
class ServerProcess {
    /**
     * Runs the child on the same Java installation as the tests, so both use the same class files
     * and runtime.
     */
    static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    final File dir;
    int mainPort, adminPort;
    final Process process;
    /**
     * A StringBuffer, because the reader thread appends while the test thread reads it in count.
     */
    final StringBuffer out = new StringBuffer();

    /** alias: an alias block added to the main server, or null. */
    ServerProcess(File dir, String alias, String... args) throws Exception {
	this.dir = dir;
	mainPort = TestServer.freePort();
	adminPort = TestServer.freePort();
	TestServer.install(dir, mainPort, adminPort, alias);
	List<String> cmd = new ArrayList<String>(Arrays.asList(JAVA, "-cp", System.getProperty("java.class.path"), "vq.server.console"));
	cmd.addAll(Arrays.asList(args));
	// Merging standard error into standard output lets the one reader thread drain everything, so
	// the child never blocks on a full error pipe.
	process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
	Thread t = new Thread() {
		public void run() {
		    try {
			InputStream in = process.getInputStream();
			// Each byte becomes one char, the same as decoding ISO-8859-1.
			for (int c; (c = in.read()) != -1;)
			    out.append((char) c);
		    } catch (IOException e) {
		    }
		}
	    };
	// Daemon, so a reader still blocked on the pipe does not keep the test JVM alive.
	t.setDaemon(true);
	t.start();
	// Returns only after both servers have printed their start line, each waited for up to 20 s.
	await(adminPort + ": started.");
	await(mainPort + ": started.");
    }

    void type(String line) throws IOException {
	process.getOutputStream().write((line + "\n").getBytes("ISO-8859-1"));
	process.getOutputStream().flush();
    }

    /** Waits until the output shows text n times. */
    void await(String text, int n) throws InterruptedException {
	// 200 polls of 100 ms give up to 20 s.
	for (int i = 0; i < 200 && count(text) < n; i++)
	    Thread.sleep(100);
	if (count(text) < n)
	    fail("no \"" + text + "\" in:\n" + out);
    }

    void await(String text) throws InterruptedException {
	await(text, 1);
    }

    int count(String text) {
	String s = out.toString();
	int n = 0;
	// The search restarts one char past each hit, so overlapping matches are counted too.
	for (int i = s.indexOf(text); i >= 0; i = s.indexOf(text, i + 1))
	    n++;
	return n;
    }

    static boolean listening(int port) {
	try {
	    new Socket("127.0.0.1", port).close();
	    return true;
	} catch (IOException e) {
	    return false;
	}
    }

    /** Waits up to 5 s for nothing to listen on port. */
    static boolean closes(int port) throws InterruptedException {
	for (int i = 0; i < 50 && listening(port); i++)
	    Thread.sleep(100);
	return !listening(port);
    }

    /** Runs java vq.server.stop in the server's folder and returns its exit value. */
    int stop() throws Exception {
	Process p = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"), "vq.server.stop")
	    .directory(dir).redirectErrorStream(true).start();
	// Drains the output before waitFor, so the stop process cannot block on a full pipe.
	TestServer.read(p.getInputStream());
	return p.waitFor();
    }

    boolean ended() throws InterruptedException {
	// 100 polls of 100 ms give up to 10 s.
	for (int i = 0; i < 100 && process.isAlive(); i++)
	    Thread.sleep(100);
	return !process.isAlive();
    }

    /** Stops the server if it still runs. */
    void end() throws Exception {
	// First asks through vq.server.stop, and kills the process only if it has not ended within 10
	// s.
	if (process.isAlive()) {
	    stop();
	    if (!ended())
		process.destroyForcibly();
	}
    }
}
