package com.pelviza.pam.setup.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.config.Profile;
import com.pelviza.setup.Context;
import com.pelviza.setup.Input;
import com.pelviza.setup.Output;

import java.io.File;
import java.io.FileOutputStream;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The module jobs run through process(Input, Output) on a temporary folder and profile.
 * UnixTasksModule is left out: it writes the init script and links under /etc and /usr/bin.
 */
public class ModulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context ctx;
	private StringWriter out = new StringWriter();
	private String argv0;

	@Before
	public void setUp() throws Exception {
		ctx = new Context(new Profile(new File(tmp.getRoot(), "setup.profile").getPath(), Profile.ACCESS_READ_WRITE), "pam");
		ctx.putInt("DisplayMode", 1);
		ctx.putInt("OsValue", 3);
		ctx.putInt("Action", 2);
		ctx.putBoolean("Silent", false);
		ctx.putBoolean("Automatic", false);
		ctx.putString("Hostname", "127.0.0.1");
		Output.setFile(new PrintWriter(out));
		Output.setOutput(2);
		argv0 = System.getProperty("Setup.argv0");
	}

	@After
	public void restore() {
		if (argv0 == null)
			System.clearProperty("Setup.argv0");
		else
			System.setProperty("Setup.argv0", argv0);
	}

	private void answer(String lines) {
		Input.setFile(new LineNumberReader(new StringReader(lines)));
		Input.setInput(2);
	}

	@Test
	public void selectDirStoresAndCreatesTheFolder() throws Exception {
		File dest = new File(tmp.getRoot(), "pam");
		answer(dest.getPath() + "\n");

		assertEquals(2, new SelectDirModule(ctx).process((Input)null, (Output)null));
		assertEquals(dest.getPath(), ctx.getString("DestDir"));
		assertTrue(dest.isDirectory());
	}

	@Test
	public void selectHttpPortRefusesAPortInUse() throws Exception {
		ServerSocket busy = new ServerSocket(0);
		ServerSocket probe = new ServerSocket(0);
		int free = probe.getLocalPort();
		probe.close();
		ctx.putInt("HttpPort", free);
		answer(busy.getLocalPort() + "\n" + free + "\n");
		try {
			assertEquals(2, new SelectHttpPortModule(ctx).process((Input)null, (Output)null));
		} finally {
			busy.close();
		}
		assertTrue(out.toString().contains("Port in use"));
		assertEquals(free, ctx.getInt("HttpPort"));
	}

	@Test
	public void copyFilesInstallsAndRemoveDeletesWhatItRecorded() throws Exception {
		File src = tmp.newFolder("src");
		File dest = tmp.newFolder("dest");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(src, "pam.zip")));
		String[] names = { "classes/", "classes/classes.zip", "vq/server/cfg/server.cfg", "PAMControl.ini" };
		for (String n : names) {
			zip.putNextEntry(new ZipEntry(n));
			zip.closeEntry();
		}
		zip.close();
		new File(src, "setup.jar").createNewFile();
		new File(src, "setup").createNewFile();
		System.setProperty("Setup.argv0", src.getPath());
		ctx.putString("DestDir", dest.getPath());
		answer("");

		assertEquals(2, new CopyFilesModule(ctx).process((Input)null, (Output)null));
		assertTrue(new File(dest, "vq/server/cfg/server.cfg").isFile());
		assertTrue(new File(dest, "classes/classes.zip").isFile());
		assertTrue(new File(dest, "setup/pam.zip").isFile());
		assertTrue(new File(dest, "setup/setup").isFile());
		assertEquals(2, ctx.getInt("Dirs"));
		assertEquals(1, ctx.getInt("Files"));

		Files.write(new File(dest, "admin.pam").toPath(), "x".getBytes(StandardCharsets.UTF_8));
		ctx.putInt("Action", 1);
		CopyFilesModule remove = new CopyFilesModule(ctx);
		assertTrue(remove.isParticipant());
		assertEquals(1, remove.process((Input)null, (Output)null));
		assertFalse(new File(dest, "vq").exists());
		assertFalse(new File(dest, "classes").exists());
		assertFalse(new File(dest, "PAMControl.ini").exists());
		assertFalse(new File(dest, "admin.pam").exists());
	}

	/**
	 * OsValue 0 keeps the module from running the init script under /etc; only the port rewrite
	 * is checked.
	 */
	@Test
	public void configureServerWritesTheNewPort() throws Exception {
		File cfg = new File(tmp.getRoot(), "vq/server/cfg/server.cfg");
		cfg.getParentFile().mkdirs();
		Files.write(cfg.toPath(), "http:\nkey:main;\nport:8080;\nfbp:8080;\non:true;\n".getBytes(StandardCharsets.UTF_8));
		ctx.putString("DestDir", tmp.getRoot().getPath());
		ctx.putInt("HttpPort", 8090);
		ctx.putInt("OsValue", 0);
		ctx.putInt("Action", 5);
		answer("");

		assertEquals(2, new ConfigureServerModule(ctx).process((Input)null, (Output)null));
		assertTrue(new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8).contains("port:8090;"));
	}
}
