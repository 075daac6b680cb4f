/*
 * Checks ZipOperations.extractFile, called once per entry while looping over zf.entries(): file
 * entries get their bytes under the target, directory entries become folders, and an entry whose
 * name climbs out of the target with "../" raises IOException with nothing written outside. The
 * last test checks FileOperations.moveFiles with an extension filter.
 */
package com.pelviza.pam.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipOperationsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Names ending in "/" are directory entries and get no data; the others hold "data of " plus
	 * their name, so extracted content can be matched to its entry.
	 */
	private File zip(String... names) throws Exception {
		File f = tmp.newFile("pam.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		for (String n : names) {
			out.putNextEntry(new ZipEntry(n));
			if (!n.endsWith("/"))
				out.write(("data of " + n).getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		return f;
	}

	@Test
	public void extractsFilesAndDirectoryEntries() throws Exception {
		File dest = tmp.newFolder("dest");
		// "empty/" has nothing under it, so only its own directory entry can create that folder.
		ZipFile zf = new ZipFile(zip("vq/", "vq/server/", "vq/server/cfg/server.cfg", "empty/", "PAMControl.ini"));
		ZipOperations ops = new ZipOperations(zf);
		for (Enumeration e = zf.entries(); e.hasMoreElements(); )
			ops.extractFile((ZipEntry)e.nextElement(), dest.getPath());
		zf.close();

		assertEquals("data of vq/server/cfg/server.cfg",
			new String(Files.readAllBytes(new File(dest, "vq/server/cfg/server.cfg").toPath()), "UTF-8"));
		assertEquals("data of PAMControl.ini",
			new String(Files.readAllBytes(new File(dest, "PAMControl.ini").toPath()), "UTF-8"));
		assertTrue(new File(dest, "empty").isDirectory());
	}

	@Test
	public void entryLeavingTheTargetIsRefused() throws Exception {
		File dest = tmp.newFolder("dest");
		ZipFile zf = new ZipFile(zip("../outside.txt"));
		try {
			new ZipOperations(zf).extractFile(zf.getEntry("../outside.txt"), dest.getPath());
			fail("entry outside the target was extracted");
		} catch (IOException expected) {
		} finally {
			zf.close();
		}
		// The target is tmp/dest, so "../outside.txt" would land at tmp/outside.txt; no file may
		// appear there.
		assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
	}

	/** FileOperations.moveFiles with an extension filter leaves the other files where they were. */
	@Test
	public void moveKeepsTheFilesItDoesNotMove() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "sub").mkdir();
		Files.write(new File(src, "sub/site.pam").toPath(), "systems".getBytes("UTF-8"));
		Files.write(new File(src, "sub/notes.txt").toPath(), "kept".getBytes("UTF-8"));

		// The destination folder does not exist beforehand, so moveFiles must create dest/sub to
		// keep the file's relative path.
		FileOperations.moveFiles(src.getPath(), new File(tmp.getRoot(), "dest").getPath(), ".pam");
		assertTrue(new File(tmp.getRoot(), "dest/sub/site.pam").isFile());
		assertTrue(new File(src, "sub/notes.txt").isFile());
	}
}
