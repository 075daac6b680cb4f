package com.pelviza.pam.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.pelviza.pam.common.PAMgmtProxy;

/**
 * The NoOp probe and the remote shutdown through PAMgmtProxy, as the installer uses them, against a
 * server run as its own process (the shutdown ends that JVM) from a copy of the shipped server.cfg.
 */
public class PAMgmtShutdownTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Process server;

	private static int freePort() throws Exception
	{
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	@After
	public void stopServer()
	{
		if (server != null)
			server.destroy();
	}

	@Test
	public void probeSeesServerAndShutdownEndsIt() throws Exception
	{
		int mainPort = freePort(), adminPort = freePort();
		File dist = new File(System.getProperty("test.dist").split(File.pathSeparator)[0]);
		String cfg = new String(Files.readAllBytes(new File(dist, "vq/server/cfg/server.cfg").toPath()), "ISO-8859-1");
		File cfgDir = tmp.newFolder("vq", "server", "cfg");
		Files.write(new File(cfgDir, "server.cfg").toPath(),
			cfg.replace("8080", "" + mainPort).replace("8181", "" + adminPort).getBytes("ISO-8859-1"));
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), "vq.server.console", "-nogui").directory(tmp.getRoot())
			.redirectErrorStream(true).redirectOutput(tmp.newFile("server.out")).start();
		for (int i = 0; i < 100; i++)
		{
			try
			{
				new Socket("127.0.0.1", mainPort).close();
				break;
			}
			catch (Exception e)
			{
				Thread.sleep(100);
			}
		}

		PAMgmtProxy proxy = new PAMgmtProxy(new URL("http://127.0.0.1:" + mainPort + "/"));
		assertTrue(proxy.getServerStatus());
		proxy.serverShutdown();
		assertTrue(server.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, server.exitValue());
		assertFalse(proxy.getServerStatus());
	}
}
