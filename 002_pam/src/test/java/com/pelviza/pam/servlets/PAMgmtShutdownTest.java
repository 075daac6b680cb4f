package com.pelviza.pam.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.pelviza.pam.common.PAMgmtProxy;

import vq.server.TestServer;

/**
 * The NoOp probe and the remote shutdown through PAMgmtProxy, as the installer uses them, against a
 * server run as its own process (the shutdown ends that JVM) from a copy of the shipped files.
 */
public class PAMgmtShutdownTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Process server;

	/**
	 * A failed test can leave the server process running; this ends it.
	 */
	@After
	public void stopServer()
	{
		if (server != null)
			server.destroy();
	}

	@Test
	public void probeSeesServerAndShutdownEndsIt() throws Exception
	{
		int mainPort = TestServer.freePort(), adminPort = TestServer.freePort();
		TestServer.install(tmp.getRoot(), mainPort, adminPort, null);
		// The server runs as its own process because the shutdown ends its JVM. It uses the same
		// classpath as this test.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), "vq.server.console", "-nogui").directory(tmp.getRoot())
			.redirectErrorStream(true).redirectOutput(tmp.newFile("server.out")).start();
		// The probe is only meaningful once the server accepts connections.
		TestServer.awaitListening(mainPort);

		PAMgmtProxy proxy = new PAMgmtProxy(new URL("http://127.0.0.1:" + mainPort + "/"));
		assertTrue(proxy.getServerStatus());
		proxy.serverShutdown();
		// waitFor returns false if the process is still running after 20 seconds.
		assertTrue(server.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, server.exitValue());
		// Once the server has exited, the probe reports false instead of throwing.
		assertFalse(proxy.getServerStatus());
	}
}
