package com.pelviza.pam.servlets;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;

import org.junit.Before;
import org.junit.BeforeClass;

import vq.server.TestServer;

/**
 * Shared by the servlet tests: the in-process server (TestServer, working directory target/test-run)
 * with /PAMain, and the stand-in agent stubs/snmp-agent/SnmpAgent.java with its example data
 * pam-agent.dat on 127.0.0.1. Both start once per test JVM; the first-run configuration is then
 * done through the servlet's own pages: admin password, the user "operator" and the systems
 * "lab" (sysid 0) and "lab2" (sysid 1), both on the agent.
 */
public class PamServer
{
	public static final String ADMIN_PASSWORD = "secret1";
	public static final String OPERATOR_PASSWORD = "operator1";

	public static int agentPort;
	private static Process agent;

	public static synchronized void start() throws Exception
	{
		// The agent and server start once per JVM; later calls return here.
		if (agent != null)
			return;
		// Old files are removed only before the server first starts in this JVM, since the servlet
		// reads them at startup.
		if (TestServer.mainPort == 0)
		{
			// the servlet loads PAMControl.ini when the server starts: leave nothing of an earlier run
			for (File f : new File(".").listFiles())
				if (f.getName().equals("PAMControl.ini") || f.getName().endsWith(".pam"))
					f.delete();
		}
		File source = new File(System.getProperty("stubs"), "snmp-agent/SnmpAgent.java");
		// Port "0" lets the agent pick a free port, which it reports on its first output line.
		agent = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), source.getPath(),
			"0", new File(source.getParentFile(), "pam-agent.dat").getPath()).redirectErrorStream(true).start();
		// The agent is a separate process; this ends it when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				agent.destroy();
			}
		});
		final BufferedReader out = new BufferedReader(new InputStreamReader(agent.getInputStream()));
		String ready = out.readLine();
		// The port is the text after the last ':' of that first line.
		agentPort = Integer.parseInt(ready.substring(ready.lastIndexOf(':') + 1));
		// the agent logs every request: keep reading so that it never blocks on a full pipe
		Thread drain = new Thread()
		{
			public void run()
			{
				try
				{
					while (out.readLine() != null)
						;
				}
				catch (Exception e)
				{
				}
			}
		};
		drain.setDaemon(true);
		drain.start();
		// The server starts after the agent, because the configuration below names the agent's
		// port.
		TestServer.start();

		Browser admin = new Browser();
		// The first-run steps must go in this order. Each assert checks that the next step's form
		// came back.
		assertTrue(admin.get("/PAMain").contains("NAME=\"ConfigStep1\""));
		assertTrue(admin.post("SaveSetup=0&NewPassword=" + ADMIN_PASSWORD + "&OK=+Next+").contains("NAME=\"NewUser\""));
		admin.post("DisplayMode=4&AddUsername=operator&AddUserPassword=" + OPERATOR_PASSWORD + "&PrivelegeLevel=2&OK=+Add+");
		assertTrue(admin.post("DisplayMode=5&OK=+Next+").contains("NAME=\"SystemList\""));
		admin.post("DisplayMode=5&AddSystem=0&NewDisplayName=lab&NewSystemName=127.0.0.1&NewSNMPPort=" + agentPort);
		admin.post("DisplayMode=5&AddSystem=0&NewDisplayName=lab2&NewSystemName=127.0.0.1&NewSNMPPort=" + agentPort);
		admin.get("/PAMain?DisplayMode=8");
	}

	/** Asks the agent what it now holds for 1.3.6.1.4.1.332.57.2.1.cmd.adapter.line.channel. */
	public static String agentValue(int cmd, int adapter, int line, int channel) throws Exception
	{
		// 5000 is the reply timeout in milliseconds.
		SNMPConnection c = new SNMPConnection(InetAddress.getByName("127.0.0.1"), agentPort, 5000);
		try
		{
			return c.getPAMAgentString(cmd, adapter, line, channel);
		}
		finally
		{
			// The socket is closed even when the read throws.
			c.closeSocket();
		}
	}

	/** Sets a value on the agent, as the device itself would change it. */
	public static void setAgentValue(int cmd, int adapter, int line, int channel, String value) throws Exception
	{
		SNMPConnection c = new SNMPConnection(InetAddress.getByName("127.0.0.1"), agentPort, 5000);
		c.setPAMAgentString(cmd, adapter, line, channel, value);
		c.closeSocket();
	}

	/** Base of the tests that drive /PAMain as admin: b is a new session, logged in, before each test. */
	public abstract static class AdminSession
	{
		protected Browser b;

		@BeforeClass
		public static void start() throws Exception
		{
			PamServer.start();
		}

		@Before
		public void login() throws Exception
		{
			b = new Browser();
			b.login("admin", PamServer.ADMIN_PASSWORD);
		}
	}

	/** A browser session on the main server: keeps the session cookie the server sets. */
	public static class Browser
	{
		private String cookie;

		public String get(String path) throws Exception
		{
			return keepCookie(TestServer.get(TestServer.mainPort, path, cookie));
		}

		/** Posts the form to /PAMain. */
		public String post(String form) throws Exception
		{
			return keepCookie(TestServer.post(TestServer.mainPort, "/PAMain", cookie, form));
		}

		public String login(String user, String password) throws Exception
		{
			// The values are sent as given, so they must already be form-encoded.
			return post("LoginUsername=" + user + "&LoginPassword=" + password);
		}

		private String keepCookie(String reply)
		{
			// The cookie value runs from after "Set-Cookie: " (12 chars) to the first ';'. A reply
			// without the header keeps the old cookie.
			int i = reply.indexOf("Set-Cookie: ");
			if (i >= 0)
				cookie = reply.substring(i + 12, reply.indexOf(';', i));
			return reply;
		}
	}
}
