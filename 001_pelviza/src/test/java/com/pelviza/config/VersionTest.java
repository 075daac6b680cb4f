/*
 * Checks Version.compareTo codes (0 same, 1 when the argument is newer, 2 when it is older) and
 * the shutdown threshold at 1.3.5.0.
 */
package com.pelviza.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

	@Test
	public void compareToTellsOlderSameAndNewerAtEveryPart() {
		Version installed = new Version("2.0.0.0");
		assertEquals(0, installed.compareTo(new Version("2.0.0.0")));
		assertEquals(1, installed.compareTo(new Version("2.0.0.1")));
		assertEquals(2, installed.compareTo(new Version("1.9.9.9")));
		assertEquals(1, installed.compareTo(new Version("2.1.0.0")));
		// 10 against 9 in the third part gives 2, so parts compare as numbers, not as text.
		assertEquals(2, new Version("2.0.10.0").compareTo(new Version("2.0.9.0")));
	}

	@Test
	public void shutdownIsSupportedFrom1350() {
		assertTrue(new Version("1.3.5.0").isShutdownSupported());
		assertFalse(new Version("1.3.4.9").isShutdownSupported());
	}
}
