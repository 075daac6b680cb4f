package com.pelviza.pam.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Line, channel and modem views with hang-up, busy-out and clear, and modem reset, through /PAMain
 * in the server. The stand-in agent keeps what a SET sends, so the test reads back what reached it.
 * Adapters of the example data: 1 modem board, 3 T1 board, 4 BRI board.
 */
public class PAMainLinesTest extends PamServer.AdminSession
{
	/** The link a button or anchor of the page leads to, found by a part of it. */
	static String link(String page, String part)
	{
		// This is the text between the last "('" before part and the next "')" after it, i.e. the
		// quoted argument of a script call.
		int i = page.indexOf(part);
		return page.substring(page.lastIndexOf("('", i) + 2, page.indexOf("')", i));
	}

	@Test
	public void lineViewsShowLineAndChannels() throws Exception
	{
		String page = b.get("/PAMain?DisplayMode=13&ViewSystem=0&ViewAdapter=3&ViewLine=1");
		assertTrue(page.contains("Channelized T1"));
		assertTrue(page.contains("0d&nbsp;00h&nbsp;01m&nbsp;30s"));
		page = b.get("/PAMain?DisplayMode=15&ViewLine=1");
		assertTrue(page.contains("\nESF</FONT>"));
		assertTrue(page.contains("\nB8ZS</FONT>"));
		assertTrue(b.get("/PAMain?DisplayMode=16").contains("B Channel Status"));
		page = b.get("/PAMain?DisplayMode=14&ViewSystem=0&ViewAdapter=4&ViewLine=1");
		assertTrue(page.contains("\nETSI</FONT>"));
		assertTrue(page.contains("5550201"));
	}

	@Test
	public void hangUpReachesTheAgent() throws Exception
	{
		String page = b.get("/PAMain?DisplayMode=13&ViewSystem=0&ViewAdapter=3&ViewLine=1");
		b.get(link(page, "HangupIndex=1&HangupMethod=BChan"));
		assertEquals("HANGUP=\"1\" CAUSECODE=\"0\"", PamServer.agentValue(30, 3, 0, 1));
		page = b.get("/PAMain?DisplayMode=23&ViewSystem=0&ViewAdapter=1&ViewLine=1");
		b.get(link(page, "HangupIndex=2&HangupMethod=Modem"));
		assertEquals("HANGUP=\"1\" RESET=\"0\"", PamServer.agentValue(23, 1, 0, 2));
	}

	@Test
	public void busyOutAndClearChannel() throws Exception
	{
		String page = b.get("/PAMain?DisplayMode=13&ViewSystem=0&ViewAdapter=3&ViewLine=1");
		page = b.get(link(page, "DisplayMode=19&BusyOutLine=1&ViewIndex=5"));
		assertTrue(page.contains("NAME=\"BusyOutChannel\" VALUE=5"));
		// BusyMode nodelay stores BUSY_OUT 2. The Clear button below sets it back to 1.
		b.post("DisplayMode=13&ViewLine=1&BusyOutChannel=5&BusyMode=nodelay&BusyOutAction=+OK+");
		assertEquals("BUSY_OUT=\"2\"", PamServer.agentValue(25, 3, 0, 5));
		// the Clear button a busied-out channel shows
		b.get("/PAMain?DisplayMode=13&BusyOutLine=1&ViewIndex=5&ViewLine=1&ClearChannel=1");
		assertEquals("BUSY_OUT=\"1\"", PamServer.agentValue(25, 3, 0, 5));
	}

	@Test
	public void modemSummaryAndModemReset() throws Exception
	{
		String page = b.get("/PAMain?DisplayMode=23&ViewSystem=0&ViewAdapter=1&ViewLine=1");
		assertTrue(page.contains("56K FLEX"));
		page = b.get(link(page, "ResetMethod=Modem"));
		assertTrue(page.contains("NAME=\"ResetIndex\""));
		b.post("DisplayMode=23&ResetMethod=Modem&ResetIndex=1&ModemResetType=1&ResetPortAction=++OK++");
		assertEquals("HANGUP=\"1\" RESET=\"1\"", PamServer.agentValue(23, 1, 0, 1));
	}

	@Test
	public void adapterWithLinesButNoChannelsIsCounted() throws Exception
	{
		// the BRI board reports its line but no channels on it
		String status = PamServer.agentValue(101, 4, 0, 0);
		// This changes the agent that every test shares. The finally block puts the status back so
		// that the views test still counts 32 of 34.
		PamServer.setAgentValue(101, 4, 0, 0, "ADAPTER_NUMBER=\"4\" TYPE=\"112\" PORT_COUNT=\"1\" CHANNELS_PER_PORT=\"0\"");
		try
		{
			// The BRI board's 2 channels drop out of both counts: 32 - 2 = 30 and 34 - 2 = 32.
			assertTrue(b.get("/PAMain?DisplayMode=8").contains("30 of 32"));
		}
		finally
		{
			PamServer.setAgentValue(101, 4, 0, 0, status);
		}
	}
}
