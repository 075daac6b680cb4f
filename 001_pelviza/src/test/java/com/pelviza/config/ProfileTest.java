package com.pelviza.config;

import static org.junit.Assert.assertEquals;

import java.io.File;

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
		p.putValue("pam", "DestDir", "/opt/pam2");
		p.write();

		Profile q = new Profile(path);
		assertEquals("pam", q.getValue("Setup", "Contexts"));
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
			org.junit.Assert.fail("removed key was still found");
		} catch (KeyNotFoundException expected) {
		}
	}
}
