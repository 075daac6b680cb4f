package com.pelviza.pam.servlets;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import vq.server.TestServer;

/**
 * Every help page, anchor and image that the control centre's and PAMain's code names is served
 * from the shipped files (the administration server's /vq/server/docs/ and /vq/server/icons/
 * aliases, the main server's / alias), while the settings file with the passwords is not.
 */
public class HelpAndImagesTest
{
	/** The paths matching pattern in the .java files of dir. */
	private static TreeSet<String> named(String dir, String pattern) throws Exception
	{
		TreeSet<String> paths = new TreeSet<String>();
		// If the directory is missing, listFiles returns null and the loop throws.
		for (File f : new File(System.getProperty("basedir"), dir).listFiles())
		{
			// ISO-8859-1 maps every byte to a char, so any source file decodes.
			Matcher m = Pattern.compile(pattern).matcher(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
			while (m.find())
				paths.add(m.group());
		}
		// A wrong basedir or pattern would find next to nothing and let the checks below pass
		// without testing anything.
		assertTrue(dir, paths.size() > 10);
		return paths;
	}

	private static void assertServed(int port, String path, String type) throws Exception
	{
		String reply = TestServer.get(port, path, null);
		assertTrue(path + ": " + reply, reply.startsWith("HTTP/1.0 200"));
		assertTrue(path, reply.contains("Content-type: " + type));
	}

	@Test
	public void helpPagesAndImagesAreServedAndSettingsAreNot() throws Exception
	{
		PamServer.start();
		for (String link : named("../003_vq/src/main/java/vq/server", "/vq/server/docs/[^\"]*"))
		{
			// The anchor is not part of the request. The page must still hold a matching
			// NAME="..." target.
			int hash = link.indexOf('#');
			String page = hash < 0 ? link : link.substring(0, hash);
			assertServed(TestServer.adminPort, page, "text/html");
			if (hash >= 0)
				assertTrue(link, TestServer.get(TestServer.adminPort, page, null).contains("NAME=\"" + link.substring(hash + 1) + "\""));
		}
		for (String icon : named("../003_vq/src/main/java/vq/server", "/vq/server/icons/[a-z]+\\.gif"))
			assertServed(TestServer.adminPort, icon, "image/gif");
		for (String image : named("src/main/java/com/pelviza/pam/servlets", "Digi/[A-Za-z0-9_]+\\.gif"))
			assertServed(TestServer.mainPort, "/" + image, "image/gif");
		// The settings file must get a 404 on both ports, not only on the admin port.
		for (int port : new int[] { TestServer.adminPort, TestServer.mainPort })
			assertTrue(TestServer.get(port, "/vq/server/cfg/server.cfg", null).startsWith("HTTP/1.0 404"));
	}
}
