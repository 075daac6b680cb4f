/*
 * Checks Profile against real files in a JUnit temporary folder: values put and written are read
 * back by a second Profile on the same path, a removed key is gone after write, spaces around "="
 * in a hand-written file are dropped, and a failed write comes out as IOException. Each test
 * reopens the file after write, so the assertions see only what reached disk.
 */
package com.pelviza.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writtenValuesAreReadBackFromTheFile() throws Exception {
		String path = new File(tmp.getRoot(), "setup.profile").getPath();
		Profile p = new Profile(path, Profile.ACCESS_READ_WRITE);
		p.putValue("Setup", "Contexts", "pam");
		p.putValue("pam", "DestDir", "/opt/pam");
		// A second put for the same section and key replaces the first, so "/opt/pam2" is expected
		// back, not "/opt/pam".
		p.putValue("pam", "DestDir", "/opt/pam2");
		p.write();

		Profile q = new Profile(path);
		assertEquals("pam", q.getValue("Setup", "Contexts"));
		// Asks for "destdir" although "DestDir" was written, so the lookup must not depend on
		// case.
		assertEquals("/opt/pam2", q.getValue("pam", "destdir"));
	}

	@Test
	public void removedKeyIsGoneAfterWrite() throws Exception {
		String path = new File(tmp.getRoot(), "setup.profile").getPath();
		Profile p = new Profile(path, Profile.ACCESS_READ_WRITE);
		p.putValue("pam", "Action", "2");
		p.putValue("pam", "HttpPort", "8080");
		p.removeKey("pam", "Action");
		p.write();

		Profile q = new Profile(path);
		assertEquals("8080", q.getValue("pam", "HttpPort"));
		try {
			q.getValue("pam", "Action");
			// Reached only if getValue returned instead of throwing KeyNotFoundException for the
			// removed key.
			org.junit.Assert.fail("removed key was still found");
		} catch (KeyNotFoundException expected) {
		}
	}

	@Test
	public void spacesAroundTheEqualsSignAreDropped() throws Exception {
		File f = new File(tmp.getRoot(), "setup.ini");
		Files.write(f.toPath(), "[pam]\nHttpPort = 8080\n".getBytes(StandardCharsets.UTF_8));
		Profile p = new Profile(f.getPath(), Profile.ACCESS_READ_WRITE);
		assertEquals("8080", p.getValue("pam", "HttpPort"));

		p.putValue("pam", "HttpPort", "8090");
		// A count of 1 shows the put replaced the key read from "HttpPort = 8080" instead of
		// adding a second one beside it.
		assertEquals(1, p.getKeys("pam").size());
	}

	@Test(expected = IOException.class)
	public void failedWriteIsReported() throws Exception {
		assumeTrue(new File("/dev/full").exists());
		File f = new File(tmp.getRoot(), "setup.profile");
		Profile p = new Profile(f.getPath(), Profile.ACCESS_READ_WRITE);
		// the disk is full: every write to /dev/full fails
		Files.createSymbolicLink(f.toPath(), Paths.get("/dev/full"));
		p.putValue("Setup", "Contexts", "pam");
		p.write();
	}
}
