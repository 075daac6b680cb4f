/*
 * Checks how VqServerCfgFile rewrites the "http" block whose key is "main" in
 * vq/server/cfg/server.cfg under the given root: port and fbp take the new value and on becomes
 * true, other blocks stay byte for byte, and a block lacking fbp makes setPortString return false
 * with the file unchanged.
 */
package com.pelviza.pam.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VqServerCfgFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File writeCfg(String text) throws Exception {
		// The file sits at vq/server/cfg/server.cfg below the temporary root, the root being what
		// each test passes to the constructor.
		File cfg = new File(tmp.getRoot(), "vq/server/cfg/server.cfg");
		cfg.getParentFile().mkdirs();
		Files.write(cfg.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return cfg;
	}

	@Test
	public void setPortRewritesOnlyTheMainHttpBlock() throws Exception {
		// The admin block comes first with its own port 9090, so a rewrite of the first "http"
		// block found would show up as a wrong result.
		File cfg = writeCfg("servers:\nhttp:\nkey:admin;\nport:9090;\nfbp:9090;\non:false;\n"
			+ "http:\nkey:main;\nport:8080;\nfbp:8080;\non:false;\n");

		assertTrue(new VqServerCfgFile(tmp.getRoot().getPath(), 0).setPortString("8090"));

		assertEquals("servers:\nhttp:\nkey:admin;\nport:9090;\nfbp:9090;\non:false;\n"
			+ "http:\nkey:main;\nport:8090;\nfbp:8090;\non:true;\n",
			new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8));
		// A fresh instance reads the file again, so "8090" shows the new value reached disk.
		assertEquals("8090", new VqServerCfgFile(tmp.getRoot().getPath(), 0).getPortString());
	}

	@Test
	public void blockWithoutFbpIsNotWritten() throws Exception {
		String text = "http:\nkey:main;\nport:8080;\non:true;\n";
		File cfg = writeCfg(text);

		assertFalse(new VqServerCfgFile(tmp.getRoot().getPath(), 0).setPortString("8090"));
		assertEquals(text, new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void keyIsNotMatchedInsideAnotherEntry() throws Exception {
		// An extra desc entry between key and port must not stop the rewrite and must be kept
		// unchanged.
		File cfg = writeCfg("http:\nkey:main;\ndesc:Production server;\nport:8080;\nfbp:8080;\non:false;\n");

		assertTrue(new VqServerCfgFile(tmp.getRoot().getPath(), 0).setPortString("8090"));
		assertEquals("http:\nkey:main;\ndesc:Production server;\nport:8090;\nfbp:8090;\non:true;\n",
			new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8));
	}
}
