package com.pelviza.pam.servlets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelviza.pam.servlets.PamServer.Browser;

/**
 * First-run configuration, login and logout, own password, user and system setup, through
 * /PAMain in the server (working directory target/test-run, where PAMControl.ini and *.pam live).
 */
public class PAMainSetupTest
{
	/**
	 * A page holding this form means the session is not logged in.
	 */
	private static final String LOGIN_FORM = "NAME=\"Login\"";

	@BeforeClass
	public static void start() throws Exception
	{
		// These tests make their own sessions, so they start the shared server directly instead of
		// through AdminSession.
		PamServer.start();
	}

	private static String read(String file) throws Exception
	{
		return new String(Files.readAllBytes(new File(file).toPath()), "ISO-8859-1");
	}

	@Test
	public void firstRunConfigurationSavesPasswordUsersAndSystems() throws Exception
	{
		// PamServer.start's first-run steps wrote this file and operator.pam.
		String ini = read("PAMControl.ini");
		assertTrue(ini.contains("Configured=1"));
		assertTrue(ini.contains("ViewName=lab2"));
		assertTrue(ini.contains("Port=" + PamServer.agentPort));
		assertTrue(new File("operator.pam").isFile());
		// configured: a new session is asked to log in, and the password set in step 1 lets admin in
		Browser b = new Browser();
		assertTrue(b.get("/PAMain").contains(LOGIN_FORM));
		String network = b.login("admin", PamServer.ADMIN_PASSWORD);
		// The network view links lab2, which is sysid 1.
		assertTrue(network.contains("/PAMain?DisplayMode=9&ViewSystem=1"));
	}

	@Test
	public void loginChecksPasswordAndLogoutEndsSession() throws Exception
	{
		Browser b = new Browser();
		assertTrue(b.login("admin", "wrong1").contains(LOGIN_FORM));
		assertFalse(b.login("admin", PamServer.ADMIN_PASSWORD).contains(LOGIN_FORM));
		assertFalse(b.get("/PAMain?DisplayMode=31").contains(LOGIN_FORM));
		b.get("/PAMain?DisplayMode=1");
		// DisplayMode=1 logs out, so the same session is asked to log in again.
		assertTrue(b.get("/PAMain?DisplayMode=31").contains(LOGIN_FORM));
	}

	@Test
	public void userChangesOwnPassword() throws Exception
	{
		Browser b = new Browser();
		b.login("operator", PamServer.OPERATOR_PASSWORD);
		assertTrue(b.get("/PAMain?DisplayMode=2").contains("NAME=\"SetupScreen\""));
		// a password under five characters is refused and Setup stays on screen
		assertTrue(b.post("SaveSetup=0&DisplayMode=2&NewPassword=op2&OK=+Save+Password+").contains("NAME=\"SetupScreen\""));
		b.post("SaveSetup=0&DisplayMode=2&NewPassword=operator2&OK=+Save+Password+");
		b.get("/PAMain?DisplayMode=1");
		assertTrue(b.login("operator", PamServer.OPERATOR_PASSWORD).contains(LOGIN_FORM));
		assertFalse(b.login("operator", "operator2").contains(LOGIN_FORM));
		// Setup offers the password as it is, also one with quotes and an ampersand
		b.post("SaveSetup=0&DisplayMode=2&NewPassword=R%26D+%22op%22&OK=+Save+Password+");
		assertTrue(b.get("/PAMain?DisplayMode=2").contains("VALUE=\"R&amp;D &quot;op&quot;\""));
		// put the password back for the other tests
		b.post("SaveSetup=0&DisplayMode=2&NewPassword=" + PamServer.OPERATOR_PASSWORD + "&OK=+Save+Password+");
	}

	@Test
	public void adminAddsChangesAndDeletesUser() throws Exception
	{
		Browser b = new Browser();
		b.login("admin", PamServer.ADMIN_PASSWORD);
		String page = b.post("DisplayMode=6&AddUsername=Tester&AddUserPassword=tester1&PrivelegeLevel=0&OK=+Add+");
		// Each user is a file <name>.pam in the working directory.
		assertTrue(page.contains("DeleteUser=Tester.pam"));
		assertTrue(read("Tester.pam").contains("PrivelegeLevel=0"));
		page = b.get("/PAMain?DisplayMode=6&ChangePrivelege=Tester.pam&NewPrivelege=2");
		assertTrue(read("Tester.pam").contains("PrivelegeLevel=2"));
		// the list shows the level the file holds, also for a name with capitals
		String row = page.substring(page.indexOf("ChangePrivelege=Tester.pam"));
		assertTrue(row.substring(0, row.indexOf("</SELECT>")).contains("<OPTION SELECTED VALUE=\"2\">"));
		assertFalse(new Browser().login("Tester", "tester1").contains(LOGIN_FORM));
		assertFalse(b.get("/PAMain?DisplayMode=6&DeleteUser=Tester.pam").contains("tester"));
		assertFalse(new File("Tester.pam").exists());
	}

	@Test
	public void onlyAdminManagesUsers() throws Exception
	{
		// once configured, the configuration screens ask a new session to log in
		Browser b = new Browser();
		// The session has not logged in, so the add and the delete below must have no effect.
		assertTrue(b.get("/PAMain?DisplayMode=4").contains(LOGIN_FORM));
		String add = "DisplayMode=6&AddUsername=Tester2&AddUserPassword=tester2&PrivelegeLevel=2&OK=+Add+";
		b.post(add);
		b.get("/PAMain?DisplayMode=6&DeleteUser=operator.pam");
		// a user without the admin's rights neither adds, changes nor deletes users
		b.login("operator", PamServer.OPERATOR_PASSWORD);
		b.post(add);
		b.get("/PAMain?DisplayMode=6&ChangePrivelege=operator.pam&NewPrivelege=0");
		b.get("/PAMain?DisplayMode=6&DeleteUser=operator.pam");
		assertFalse(new File("Tester2.pam").exists());
		assertTrue(read("operator.pam").contains("PrivelegeLevel=2"));
		// the admin's user names stay in the working directory, and only user files are deleted
		b = new Browser();
		b.login("admin", PamServer.ADMIN_PASSWORD);
		new File("team").mkdir();
		// Any file left by an earlier run is removed, so that the check below tests this add.
		new File("team/anna1.pam").delete();
		// A name with a path separator must not create a file outside the working directory.
		b.post("DisplayMode=6&AddUsername=team/anna1&AddUserPassword=anna1&PrivelegeLevel=0&OK=+Add+");
		assertFalse(new File("team/anna1.pam").exists());
		// Neither the settings file nor the admin's own user file may be deleted through
		// DeleteUser.
		b.get("/PAMain?DisplayMode=6&DeleteUser=PAMControl.ini");
		b.get("/PAMain?DisplayMode=6&DeleteUser=admin.pam");
		assertTrue(new File("PAMControl.ini").isFile());
		assertTrue(new File("admin.pam").isFile());
	}

	@Test
	public void adminAddsAndDeletesSystem() throws Exception
	{
		Browser b = new Browser();
		b.login("admin", PamServer.ADMIN_PASSWORD);
		// The display name holds & and <, URL-encoded.
		String page = b.post("DisplayMode=7&AddSystem=0&NewDisplayName=R%26D+%3Cb%3E&NewSystemName=localhost&NewSNMPPort="
			+ PamServer.agentPort);
		// the name is shown as text, in the list and in the delete confirmation
		assertTrue(page.contains("R&amp;D &lt;b&gt;"));
		// The file stores the raw text; only the page escapes it.
		assertTrue(read("PAMControl.ini").contains("ViewName=R&D <b>"));
		// a system name of dots alone is refused, and the list is shown again
		String dots = b.post("DisplayMode=7&AddSystem=0&NewDisplayName=dots&NewSystemName=..&NewSNMPPort="
			+ PamServer.agentPort);
		// The ".." system is refused, so "dots" never appears in the list.
		assertTrue(dots.contains("R&amp;D &lt;b&gt;") && !dots.contains("dots"));
		String delete = page.substring(page.indexOf("DeleteSystem=", page.indexOf("Display Name R\\u0026D \\u003cb\\u003e?")));
		page = b.get("/PAMain?DisplayMode=7&" + delete.substring(0, delete.indexOf('\'')));
		assertFalse(page.contains("R&amp;D"));
		assertFalse(read("PAMControl.ini").contains("R&D"));
	}
}
