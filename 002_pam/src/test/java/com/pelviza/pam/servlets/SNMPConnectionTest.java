/*
 * Before each test a fresh `SnmpAgent` process is started on a data file written into a temporary
 * folder. It listens on a port it picks itself and reports that port on its first output line,
 * which is used to build the `SNMPConnection`; after each test both are closed. Two tests use a
 * bare `DatagramSocket` on loopback instead of the agent: one to send a fixed reply byte for byte,
 * one to stay silent.
 */
package com.pelviza.pam.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SNMPConnection against the stand-in agent stubs/snmp-agent/SnmpAgent.java, run as a process
 * on 127.0.0.1 through the JDK single-file launcher.
 */
public class SNMPConnectionTest
{
	/**
	 * Each data-file line is this prefix plus command.adapter.line.channel, a space, then the
	 * value.
	 */
	private static final String OID = "1.3.6.1.4.1.332.57.2.1.";
	// longer than 255 bytes, so the reply carries two-byte long-form lengths
	private static final String LAST = "0, 0, 3, 2, 23, 60, 28800, 1, 28800, 4096, 2048, 1";
	/**
	 * `CHANNEL_INFO` holds 24 quoted entries: 23 identical ones and then `LAST`, so index 24 of
	 * `parseString` must return `LAST`.
	 */
	private static final String CHANNELS = "ADAPTER_NUMBER=\"1\" TYPE=\"96\" PORT_COUNT=\"1\" CHANNELS_PER_PORT=\"24\" CHANNEL_INFO="
		+ new String(new char[23]).replace("\0", "\"0, 0, 1, 2, 0, 0, 0, 1, 0, 0, 0, 0\",") + "\"" + LAST + "\"";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Process agent;
	private SNMPConnection connection;

	@Before
	public void startAgent() throws Exception
	{
		// ISO-8859-1 writes one byte per char, so the file holds exactly the characters of these
		// strings.
		File data = tmp.newFile("agent.dat");
		Writer w = new OutputStreamWriter(new FileOutputStream(data), "ISO-8859-1");
		// The data holds two values: the status of adapter 1 and the busy-out state of its channel
		// 3.
		w.write(OID + "101.1.0.0 " + CHANNELS + "\n"
			+ OID + "25.1.0.3 BUSY_OUT=\"1\" LEASED_LINE=\"0\"\n");
		w.close();
		File source = new File(System.getProperty("stubs"), "snmp-agent/SnmpAgent.java");
		agent = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			source.getPath(), "0", data.getPath()).redirectErrorStream(true).start();
		// Port 0 lets the agent choose a free port; its first line ends with a colon and that
		// port.
		String ready = new BufferedReader(new InputStreamReader(agent.getInputStream())).readLine();
		int port = Integer.parseInt(ready.substring(ready.lastIndexOf(':') + 1));
		connection = new SNMPConnection(InetAddress.getByName("127.0.0.1"), port, 5000);
	}

	@After
	public void stopAgent()
	{
		// Closing both after each test gives every test an agent with the unchanged data file.
		connection.closeSocket();
		agent.destroy();
	}

	@Test
	public void getReadsTheAgentValue()
	{
		String status = connection.getPAMAgentString(101, 1, 0, 0);
		assertEquals(CHANNELS, status);
		assertEquals(LAST, connection.parseString(status, "CHANNEL_INFO", 24, null));
	}

	@Test
	public void setStoresTheValueTheNextGetReads()
	{
		// The agent keeps what a SET sends, so the following GET returns it in place of the file's
		// value.
		connection.setPAMAgentString(25, 1, 0, 3, "BUSY_OUT=\"3\"");
		assertEquals("BUSY_OUT=\"3\"", connection.getPAMAgentString(25, 1, 0, 3));
	}

	// BER lets an agent give any length in the long form: here every one comes as 81 nn.
	@Test
	public void readsLongFormLengths() throws Exception
	{
		// The hex begins with 30, below 80, so `toByteArray` adds no sign byte and the packet
		// holds exactly these bytes.
		final byte reply[] = new BigInteger("308138028101000481067075626c6963a2812802810100028101000281010030811930811606810e"
			+ "2b06010401824c39020119010003048102" + "6869", 16).toByteArray();
		// Bound to port 0 on loopback, the peer gets a free port, which the connection below is
		// given.
		final DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		new Thread()
		{
			public void run()
			{
				try
				{
					DatagramPacket p = new DatagramPacket(new byte[512], 512);
					peer.receive(p);
					// The reply goes to the request's source address, which is the connection's
					// own socket.
					peer.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				}
				catch (Exception e)
				{
				}
			}
		}.start();
		try
		{
			SNMPConnection c = new SNMPConnection(InetAddress.getByName("127.0.0.1"), peer.getLocalPort(), 5000);
			assertEquals("hi", c.getPAMAgentString(25, 1, 0, 3));
		}
		finally
		{
			// If no request ever arrived, closing makes the thread's `receive` throw, which its
			// empty catch ends quietly.
			peer.close();
		}
	}

	@Test
	public void noAnswerGivesNull() throws Exception
	{
		// This socket is bound but never reads or answers, so every request to it goes unanswered.
		DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		try
		{
			// A 300 ms timeout keeps the wait short; when it expires, `getPAMAgentString` returns
			// null.
			SNMPConnection c = new SNMPConnection(InetAddress.getByName("127.0.0.1"), silent.getLocalPort(), 300);
			assertNull(c.getPAMAgentString(100, 0, 0, 0));
		}
		finally
		{
			silent.close();
		}
	}
}
