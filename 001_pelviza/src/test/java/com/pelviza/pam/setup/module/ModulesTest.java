/*
 * Drives the setup modules one at a time, then the shipped module list, against a temporary folder
 * and profile. setUp gives every test a Context for product "pam" with install defaults (Action 2,
 * not silent) and sends Output into a StringWriter that tests search for printed messages; answer
 * feeds scripted console lines through Input. setupFolder fakes the folder the setup runs from by
 * pointing the Setup.argv0 property at it, and restore puts Setup.argv0 and Setup.TempDir back
 * after each test. process is expected to return 2 when a module went forward, 1 for remove and 3
 * when unpacking failed.
 */
package com.pelviza.pam.setup.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.config.Profile;
import com.pelviza.config.Version;
import com.pelviza.setup.Product;
import com.pelviza.setup.Context;
import com.pelviza.setup.Input;
import com.pelviza.setup.MainFrame;
import com.pelviza.setup.Output;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The module jobs run through process(Input, Output) on a temporary folder and profile; the recap
 * page test runs process(MainFrame) and is skipped without a display.
 * UnixTasksModule is left out: it writes the init script and links under /etc and /usr/bin.
 */
public class ModulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by the modules of one test; a module reads its settings from it and stores results in
	 * it, as SelectDirModule does with DestDir.
	 */
	private Context ctx;
	private StringWriter out = new StringWriter();
	/**
	 * System property values saved in setUp so restore can put them back, or clear them where they
	 * were unset.
	 */
	private String argv0;
	private String tempDir;

	@Before
	public void setUp() throws Exception {
		ctx = new Context(new Profile(new File(tmp.getRoot(), "setup.profile").getPath(), Profile.ACCESS_READ_WRITE), "pam");
		ctx.putInt("DisplayMode", 1);
		ctx.putInt("OsValue", 3);
		ctx.putInt("Action", 2);
		ctx.putBoolean("Silent", false);
		ctx.putBoolean("Automatic", false);
		ctx.putString("Hostname", "127.0.0.1");
		// Everything modules print lands in out, which tests search with contains.
		Output.setFile(new PrintWriter(out));
		Output.setOutput(2);
		argv0 = System.getProperty("Setup.argv0");
		tempDir = System.getProperty("Setup.TempDir");
	}

	@After
	public void restore() {
		if (argv0 == null)
			System.clearProperty("Setup.argv0");
		else
			System.setProperty("Setup.argv0", argv0);
		if (tempDir == null)
			System.clearProperty("Setup.TempDir");
		else
			System.setProperty("Setup.TempDir", tempDir);
	}

	/** Lays out the setup folder (pam.zip with the given entries, setup.jar, setup) as Setup.argv0. */
	private void setupFolder(String... names) throws Exception {
		File src = tmp.newFolder("src");
		// Entries are written without data; only their names decide what gets unpacked.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(src, "pam.zip")));
		for (String n : names) {
			zip.putNextEntry(new ZipEntry(n));
			zip.closeEntry();
		}
		zip.close();
		new File(src, "setup.jar").createNewFile();
		new File(src, "setup").createNewFile();
		System.setProperty("Setup.argv0", src.getPath());
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Each line of the string is one console answer, read in order; an empty string is used where
	 * the module should not need to ask.
	 */
	private void answer(String lines) {
		Input.setFile(new LineNumberReader(new StringReader(lines)));
		Input.setInput(2);
	}

	@Test
	public void selectDirStoresAndCreatesTheFolder() throws Exception {
		File dest = new File(tmp.getRoot(), "pam");
		answer(dest.getPath() + "\n");

		// Both arguments are null; the test relies on the Input and Output configured through
		// their static setters.
		assertEquals(2, new SelectDirModule(ctx).process((Input)null, (Output)null));
		assertEquals(dest.getPath(), ctx.getString("DestDir"));
		assertTrue(dest.isDirectory());
	}

	@Test
	public void selectHttpPortRefusesAPortInUse() throws Exception {
		ServerSocket busy = new ServerSocket(0);
		ServerSocket probe = new ServerSocket(0);
		int free = probe.getLocalPort();
		// The probe is closed at once so its port is free for the third answer.
		probe.close();
		ctx.putInt("HttpPort", free);
		// The busy port is answered twice, then the free one; both busy answers must be refused
		// with "Port in use" before the third is taken.
		answer(busy.getLocalPort() + "\n" + busy.getLocalPort() + "\n" + free + "\n");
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
		File dest = tmp.newFolder("dest");
		// Archive holds the folders classes and vq at the top level and one top-level file,
		// PAMControl.ini.
		setupFolder("classes/", "classes/classes.zip", "vq/server/cfg/server.cfg", "PAMControl.ini");
		ctx.putString("DestDir", dest.getPath());
		answer("");

		assertEquals(2, new CopyFilesModule(ctx).process((Input)null, (Output)null));
		assertTrue(new File(dest, "vq/server/cfg/server.cfg").isFile());
		assertTrue(new File(dest, "classes/classes.zip").isFile());
		assertTrue(new File(dest, "setup/pam.zip").isFile());
		assertTrue(new File(dest, "setup/setup").isFile());
		// The counts match the two top-level folders, classes and vq, and the single top-level
		// file PAMControl.ini, the items remove later deletes.
		assertEquals(2, ctx.getInt("Dirs"));
		assertEquals(1, ctx.getInt("Files"));

		// admin.pam was never in the archive, yet remove is expected to delete it too.
		write(new File(dest, "admin.pam"), "x");
		// Switches the same context to remove; a new module instance is built so isParticipant is
		// asked for the new action.
		ctx.putInt("Action", 1);
		CopyFilesModule remove = new CopyFilesModule(ctx);
		assertTrue(remove.isParticipant());
		assertEquals(1, remove.process((Input)null, (Output)null));
		assertFalse(new File(dest, "vq").exists());
		assertFalse(new File(dest, "classes").exists());
		assertFalse(new File(dest, "PAMControl.ini").exists());
		assertFalse(new File(dest, "admin.pam").exists());
	}

	/** A file named vq in the folder keeps vq/server/cfg/server.cfg from being unpacked. */
	@Test
	public void copyFilesEndsSetupWhenUnpackingFails() throws Exception {
		File dest = tmp.newFolder("dest");
		// A plain file named vq occupies the path where the folder vq would have to be created.
		write(new File(dest, "vq"), "x");
		setupFolder("vq/server/cfg/server.cfg");
		ctx.putString("DestDir", dest.getPath());
		answer("");

		assertEquals(3, new CopyFilesModule(ctx).process((Input)null, (Output)null));
		assertTrue(out.toString().contains("Error copying files"));
	}

	/** A server that still answers after the shutdown request holds a reinstall up for about 30 s. */
	@Test(timeout = 120000)
	public void reinstallGoesOnWhenTheServerDoesNotStop() throws Exception {
		// Stub server on a free local port that answers every request with status 200 and a short
		// object stream, so the installed server looks alive all along.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				byte[] stream = { (byte)0xAC, (byte)0xED, 0, 5 };	// an empty object stream
				x.sendResponseHeaders(200, stream.length);
				x.getResponseBody().write(stream);
				x.close();
			}
		});
		server.start();
		File dest = tmp.newFolder("dest");
		// The main port in the installed cfg points at the stub server, so the running server is
		// looked for there.
		write(new File(dest, "vq/server/cfg/server.cfg"), "http:\nkey:main;\nport:" + server.getAddress().getPort() + ";\nfbp:8080;\non:true;\n");
		setupFolder("vq/server/cfg/server.cfg");
		ctx.putString("DestDir", dest.getPath());
		ctx.putString("CurrentVersion", "2.0.0.0");
		// Reinstall over an installed 2.0.0.0.
		ctx.putInt("Action", 3);
		answer("");

		try {
			// Expected 2: the copy goes on after the wait instead of ending the run; the 120 s
			// timeout leaves room for that wait.
			assertEquals(2, new CopyFilesModule(ctx).process((Input)null, (Output)null));
		} finally {
			server.stop(0);
		}
		assertTrue(out.toString().contains("Attempting to stop server process"));
	}

	/**
	 * OsValue 0 keeps the module from running the init script under /etc; only the port rewrite
	 * is checked.
	 */
	@Test
	public void configureServerWritesTheNewPort() throws Exception {
		File cfg = new File(tmp.getRoot(), "vq/server/cfg/server.cfg");
		write(cfg, "http:\nkey:main;\nport:8080;\nfbp:8080;\non:true;\n");
		ctx.putString("DestDir", tmp.getRoot().getPath());
		ctx.putInt("HttpPort", 8090);
		ctx.putInt("OsValue", 0);
		ctx.putInt("Action", 5);
		answer("");

		assertEquals(2, new ConfigureServerModule(ctx).process((Input)null, (Output)null));
		assertTrue(read(cfg).contains("port:8090;"));
	}

	/** The shipped pam.zip unpacks folders only; remove must still take part and delete them. */
	@Test
	public void removeDeletesAnInstallOfFoldersOnly() throws Exception {
		File dest = tmp.newFolder("dest");
		setupFolder("classes/classes.zip", "vq/server/cfg/server.cfg");
		ctx.putString("DestDir", dest.getPath());
		answer("");
		// Installs first, so remove works from what this install recorded.
		assertEquals(2, new CopyFilesModule(ctx).process((Input)null, (Output)null));

		ctx.putInt("Action", 1);
		CopyFilesModule remove = new CopyFilesModule(ctx);
		// No top-level file was installed here, only the folders classes and vq; remove must still
		// be a participant.
		assertTrue(remove.isParticipant());
		assertEquals(1, remove.process((Input)null, (Output)null));
		assertFalse(new File(dest, "vq").exists());
		assertFalse(new File(dest, "classes").exists());
	}

	@Test
	public void reinstallRecopiesTheFilesAndKeepsTheInstalledVersionAsPrevious() throws Exception {
		File dest = tmp.newFolder("dest");
		setupFolder("vq/server/cfg/server.cfg");
		ctx.putString("DestDir", dest.getPath());
		ctx.putString("CurrentVersion", "2.0.0.0");
		ctx.putInt("Action", 3);
		answer("");

		assertEquals(2, new CopyFilesModule(ctx).process((Input)null, (Output)null));
		assertTrue(new File(dest, "vq/server/cfg/server.cfg").isFile());
		// The installed version is kept under PreviousVersion for the modules that follow.
		assertEquals("2.0.0.0", ctx.getString("PreviousVersion"));
		// The profile file on disk must no longer hold a CurrentVersion line after the reinstall.
		assertFalse(read(new File(ctx.getPath())).contains("CurrentVersion="));
	}

	@Test
	public void upgradeReplacesTheFilesButKeepsPAMControlIniAndPamFiles() throws Exception {
		File dest = tmp.newFolder("pam");
		write(new File(dest, "PAMControl.ini"), "old");
		write(new File(dest, "site.pam"), "systems");
		write(new File(dest, "old.txt"), "gone");
		setupFolder("PAMControl.ini", "vq/server/cfg/server.cfg");
		// The upgrade gets a backup folder through Setup.TempDir; restore resets the property
		// afterwards.
		System.setProperty("Setup.TempDir", tmp.newFolder("backup").getPath());
		ctx.putString("DestDir", dest.getPath());
		ctx.putString("CurrentVersion", "1.4.0.0");
		// Upgrade from an installed 1.4.0.0.
		ctx.putInt("Action", 4);
		answer("");

		assertEquals(2, new CopyFilesModule(ctx).process((Input)null, (Output)null));
		// PAMControl.ini keeps its old text although the archive has its own entry for it, while
		// old.txt, not in the archive, must be gone.
		assertEquals("old", read(new File(dest, "PAMControl.ini")));
		assertEquals("systems", read(new File(dest, "site.pam")));
		assertFalse(new File(dest, "old.txt").exists());
		assertTrue(new File(dest, "vq/server/cfg/server.cfg").isFile());
		assertEquals("1.4.0.0", ctx.getString("PreviousVersion"));
	}

	/** The recap page in the window lists any action, 6 among them, and waits for Finish. */
	@Test(timeout = 60000)
	public void recapPageShowsForAction6() throws Exception {
		// Needs both a DISPLAY variable and a non-headless AWT, since building the frame throws
		// InternalError without a display.
		Assume.assumeTrue(System.getenv("DISPLAY") != null && !GraphicsEnvironment.isHeadless());
		ctx.putInt("DisplayMode", 3);
		ctx.putInt("Action", 6);
		ctx.putInt("HttpPort", 8080);
		ctx.putString("DestDir", tmp.getRoot().getPath());
		ctx.putString("SetupVersion", "2.0.0.0");
		final MainFrame frame = new MainFrame("Digi Java Setup");
		frame.show();
		// Presses Next every 500 ms until interrupted, so whatever page RecapModule shows is
		// finished without a user.
		Thread finish = new Thread() {
			public void run() {
				try {
					while (true) {
						Thread.sleep(500);
						frame.doNextButtonAction();
					}
				} catch (InterruptedException e) {
				}
			}
		};
		finish.start();
		try {
			// Insets only hold real values once the frame is on screen, so the test waits for the
			// windowOpened flag before calling paint.
			while (!frame.isWindowOpened())
				Thread.sleep(100);
			frame.paint(frame.getGraphics());	// display() uses the insets that paint() records
			assertEquals(2, new RecapModule(ctx).process(frame));
		} finally {
			// Interrupting ends the clicking thread's sleep loop; dispose releases the window even
			// when the assertion fails.
			finish.interrupt();
			frame.dispose();
		}
	}

	/** Main refuses (exit 0) when the installed version is newer than the shipped setup.version. */
	@Test
	public void aNewerInstalledVersionIsADowngradeOfTheShippedSetup() throws Exception {
		Properties p = new Properties();
		// The shipped properties of product "pam" carry setup.version and the module list.
		p.load(new Product("pam").getPropertiesStream());
		Version shipped = new Version(p.getProperty("setup.version"));
		assertEquals(2, new Version("99.0.0.0").compareTo(shipped));
	}

	/**
	 * Silent=true, DestDir and HttpPort as setup.ini gives them: the shipped module list runs
	 * forward with no input. UnixTasksModule is skipped (it writes under /etc and /usr/bin) and
	 * OsValue 0 keeps ConfigureServerModule from running the init script.
	 */
	@Test
	public void unattendedInstallRunsTheShippedModulesWithoutInput() throws Exception {
		File dest = tmp.newFolder("dest");
		setupFolder("classes/classes.zip");
		write(new File(dest, "vq/server/cfg/server.cfg"), "http:\nkey:main;\nport:8080;\nfbp:8080;\non:true;\n");
		ctx.putBoolean("Silent", true);
		ctx.putString("DestDir", dest.getPath());
		ctx.putInt("HttpPort", 8095);
		ctx.putString("SetupVersion", "2.0.0.0");
		ctx.putInt("OsValue", 0);
		Input.setInput(0);
		Properties p = new Properties();
		p.load(new Product("pam").getPropertiesStream());

		int ran = 0;
		// The modules property is a comma-separated list of class names, each built by reflection
		// through its Context constructor.
		for (String name : p.getProperty("modules").split(",")) {
			if (name.endsWith(".UnixTasksModule"))
				continue;
			com.pelviza.setup.Module m = (com.pelviza.setup.Module)Class.forName(name).getConstructor(Context.class).newInstance(ctx);
			// Only participants run; each must return 2, and its class name is the assertion
			// message so a failure names the module.
			if (m.isParticipant()) {
				assertEquals(name, 2, m.process((Input)null, (Output)null));
				ran++;
			}
		}
		assertEquals(4, ran);	// CopyFiles, ConfigureServer, Recap, Information
		// The cfg was written before the run and is not in the archive, so port 8095 can only come
		// from HttpPort.
		assertTrue(read(new File(dest, "vq/server/cfg/server.cfg")).contains("port:8095;"));
		// The printed recap names Action 2 as Install.
		assertTrue(out.toString().contains("Action Performed: Install"));
	}
}
