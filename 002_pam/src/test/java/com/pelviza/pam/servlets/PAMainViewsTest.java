/*
 * Each test uses the logged-in admin browser `b` and reads pages by `DisplayMode` and
 * `ViewSystem`/`ViewAdapter`. Many checks look for a value between a newline and `</FONT>`, so the
 * match covers a whole table cell rather than part of a longer value. The help test depends on
 * session state: `HELP=1` picks its page from the screen the same session showed last, so that
 * screen must be requested first.
 */
package com.pelviza.pam.servlets;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import vq.server.TestServer;

/**
 * Network, system, adapter and server detail views, and the frames (the UI frameset and the help
 * frameset), through /PAMain in the server, with the stand-in agent's example data.
 */
public class PAMainViewsTest extends PamServer.AdminSession
{
	@Test
	public void networkViewShowsEachSystemWithItsChannels() throws Exception
	{
		String page = b.get("/PAMain?DisplayMode=8");
		// Systems are numbered from 0 in the order the first-run setup added them, so lab is 0 and
		// lab2 is 1.
		assertTrue(page.contains(">lab2</A>"));
		assertTrue(page.contains("/PAMain?DisplayMode=9&ViewSystem=0"));
		// the four adapters' 4 + 2 + 24 + 2 of 4 + 4 + 24 + 2 channels
		assertTrue(page.contains("32 of 34"));
	}

	@Test
	public void systemViewAndDetailReadTheAgent() throws Exception
	{
		String page = b.get("/PAMain?DisplayMode=9&ViewSystem=0");
		assertTrue(page.contains("PAMain?DisplayMode=11&ViewAdapter=4"));
		// The T1 board's 24 channels, all counted as in use.
		assertTrue(page.contains("24 of 24"));
		page = b.get("/PAMain?DisplayMode=10&ViewSystem=0");
		// The leading newline and trailing `</FONT>` keep `1.7` from matching inside a longer
		// version string.
		assertTrue(page.contains("\nLinux</FONT>"));
		assertTrue(page.contains("\n1.7</FONT>"));
		assertTrue(page.contains("\n1.0.0</FONT>"));
		// a system id that is no longer there shows the error bar
		assertTrue(b.get("/PAMain?DisplayMode=9&ViewSystem=9").contains("Agent not responding"));
		// The detail view of an unknown system falls back to the same error bar as the system
		// view.
		assertTrue(b.get("/PAMain?DisplayMode=10&ViewSystem=9").contains("Agent not responding"));
	}

	@Test
	public void adapterDetailShowsBoardStateAndDrivers() throws Exception
	{
		// Adapter 2 is the serial board; its serial number, interface type and driver version
		// appear on the page.
		String page = b.get("/PAMain?DisplayMode=11&ViewSystem=0&ViewAdapter=2");
		assertTrue(page.contains("S0002"));
		assertTrue(page.contains("RS232"));
		assertTrue(page.contains("\n1.4.5</FONT>"));
		// Adapter 1 is the modem board.
		page = b.get("/PAMain?DisplayMode=11&ViewSystem=0&ViewAdapter=1");
		assertTrue(page.contains("M0001"));
		assertTrue(page.contains(">modem</STRONG>"));
	}

	@Test
	public void serverDetailShowsVersionAndSessions() throws Exception
	{
		String page = b.get("/PAMain?DisplayMode=31");
		assertTrue(page.contains("\n2.0.0.0</FONT>"));
		assertTrue(page.contains("Active Client Sessions"));
	}

	@Test
	public void rootPageLoadsTheFrameset() throws Exception
	{
		// The root page only points at the frameset, which loads the header, body and footer
		// frames.
		assertTrue(b.get("/").contains("/PAMain?GetFrameSet=1"));
		String frames = b.get("/PAMain?GetFrameSet=1");
		assertTrue(frames.contains("SRC=\"PAMain?GetHeader=0\""));
		assertTrue(b.get("/PAMain?GetHeader=1").contains("/PAMain?DisplayMode=1"));
		assertTrue(b.get("/PAMain?GetFooter=20").contains("RefreshRate=10"));
		// the footer's page to load is a quoted script string
		assertTrue(b.get("/PAMain?GetFooter=1&AutoLoad=1&AutoNavigate=/PAMain%3FDisplayMode%3D8")
			.contains("href='/PAMain?DisplayMode=8'\""));
	}

	@Test
	public void helpFramesShowTheCurrentScreensPage() throws Exception
	{
		// Showing the serial summary makes it the current screen, so the help frameset below picks
		// `serialsummary.html`.
		b.get("/PAMain?DisplayMode=25&ViewSystem=0&ViewAdapter=2");
		String help = b.get("/PAMain?HELP=1");
		assertTrue(help.contains("SRC=\"/Digi/Help/banner.html\""));
		assertTrue(help.contains("SRC=\"/Digi/Help/serialsummary.html\""));
		// The frame sources must also be served by the main server, not only named in the
		// frameset.
		assertTrue(TestServer.get(TestServer.mainPort, "/Digi/Help/serialsummary.html", null).startsWith("HTTP/1.0 200"));
		assertTrue(TestServer.get(TestServer.mainPort, "/Digi/Help/banner.html", null).startsWith("HTTP/1.0 200"));
	}
}
