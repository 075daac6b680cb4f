package com.pelviza.pam.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Serial summary and configuration, port reset, and the echo and loopback tests with their results,
 * through /PAMain in the server, on the serial board (adapter 2) of the stand-in agent's example data.
 */
public class PAMainSerialTest extends PamServer.AdminSession
{
	@Test
	public void summaryAndConfigurationShowThePorts() throws Exception
	{
		// This request selects the serial board for the session, and the configuration request
		// below relies on that choice.
		String page = b.get("/PAMain?DisplayMode=25&ViewSystem=0&ViewAdapter=2");
		assertTrue(page.contains(">Active</FONT>"));
		assertTrue(page.contains("DisplayMode=27&ViewIndex=3"));
		// `DisplayMode` 26 names no adapter, so it shows the ports of adapter 2, chosen just
		// above.
		page = b.get("/PAMain?DisplayMode=26");
		assertTrue(page.contains(">38400</FONT>"));
		assertTrue(page.contains(">Even</FONT>"));
	}

	@Test
	public void portResetReachesTheAgent() throws Exception
	{
		String page = b.get("/PAMain?DisplayMode=25&ViewSystem=0&ViewAdapter=2");
		// The reset button's target is taken from the summary page itself, so the test follows the
		// same link a user would click.
		b.get(PAMainLinesTest.link(page, "ResetMethod=Serial&ResetIndex=1"));
		assertEquals("UNPAUSE_RX=\"0\" UNPAUSE_TX=\"0\" RESET=\"1\"", PamServer.agentValue(19, 2, 0, 1));
	}

	@Test
	public void echoTestRunsShowsResultsAndStops() throws Exception
	{
		b.get("/PAMain?DisplayMode=25&ViewSystem=0&ViewAdapter=2");
		// Selecting port 2 here is what `ViewIndex=2` in the following forms refers to.
		b.get("/PAMain?DisplayMode=27&ViewIndex=2");
		String page = b.post("DisplayMode=28&ViewIndex=2&SerialTest=echo&SerialTestSelectAction=++OK++");
		assertTrue(page.contains("NAME=\"BaudRateOption\""));
		// Start Test writes the chosen settings under command 33 and the test mode under command
		// 32, both for port 2.
		b.post("DisplayMode=29&ViewIndex=2&SerialTest=echo&BaudRateOption=57600&DataBitsOption=1&ParityOption=1"
			+ "&StopBitsOption=1&SerialTestConfigAction=Start+Test");
		assertTrue(PamServer.agentValue(33, 2, 0, 2).startsWith("BAUDRATE=\"57600\" DATA_BITS=\"1\""));
		assertEquals("MODE=\"8\"", PamServer.agentValue(32, 2, 0, 2));
		// the device runs the test: in test mode, 5 good and 1 failed
		PamServer.setAgentValue(32, 2, 0, 2, "MODE=\"9\" FAIL=\"1\" GOOD=\"5\"");
		page = b.get("/PAMain?DisplayMode=29");
		// The page is expected to show 6, the sum of the 5 good and 1 failed counts set just
		// above.
		assertTrue(page.contains(">6</FONT>"));
		assertTrue(page.contains("NAME=\"StopSerialTest\""));
		// This form carries no `DisplayMode`; it still stops the test on port 2 and sets the
		// agent's mode to 64.
		page = b.post("ViewIndex=2&StopSerialTest=Stop+Test");
		assertEquals("MODE=\"64\"", PamServer.agentValue(32, 2, 0, 2));
		assertFalse(page.contains("NAME=\"StopSerialTest\""));
	}

	@Test
	public void loopbackTestStarts() throws Exception
	{
		b.get("/PAMain?DisplayMode=25&ViewSystem=0&ViewAdapter=2");
		// Choosing loopback leads to the form for `DisplayMode` 30, where echo led to 29.
		String page = b.post("DisplayMode=28&ViewIndex=3&SerialTest=loopback&SerialTestSelectAction=++OK++");
		assertTrue(page.contains("NAME=\"DisplayMode\" VALUE=30"));
		page = b.post("DisplayMode=30&ViewIndex=3&SerialTest=loopback&BaudRateOption=9600&DataBitsOption=1"
			+ "&ParityOption=1&StopBitsOption=1&SerialTestConfigAction=Start+Test");
		assertTrue(page.contains("Test Results"));
		// Starting loopback sets mode 2, where starting echo set mode 8.
		assertEquals("MODE=\"2\"", PamServer.agentValue(32, 2, 0, 3));
	}
}
