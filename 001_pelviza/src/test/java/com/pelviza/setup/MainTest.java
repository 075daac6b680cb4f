/*
 * Calls Main's private static processModules and completeRemove through reflection after setting
 * Main's private static fields directly. One test checks that a module's exception in a run with
 * DisplayMode 0 comes out of processModules instead of being dropped; the other checks that
 * completeRemove deletes only the "pam" section and its name in Setup Contexts, leaving the other
 * product's records.
 */
package com.pelviza.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.pelviza.config.Profile;

public class MainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A single shared instance, so assertSame proves the exception that comes out is the module's
	 * own object.
	 */
	static final IOException DISK_ERROR = new IOException("disk error");

	/**
	 * Stands in for a module with the constructor, isParticipant and process that the runner uses;
	 * it always takes part and always throws DISK_ERROR.
	 */
	public static class FailingModule {
		public FailingModule(Context c) {
		}

		public boolean isParticipant() {
			return true;
		}

		public int process(Input in, Output out) throws Exception {
			throw DISK_ERROR;
		}
	}

	private static void set(String field, Object value) throws Exception {
		java.lang.reflect.Field f = Main.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Unwraps one level of InvocationTargetException so the called method's own exception reaches
	 * the test.
	 */
	private static void run(String method) throws Throwable {
		Method m = Main.class.getDeclaredMethod(method);
		m.setAccessible(true);
		try {
			m.invoke(null);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	@Test(timeout = 10000)
	public void moduleErrorInSilentModeEndsTheRun() throws Throwable {
		Context context = new Context(new Profile(new File(tmp.getRoot(), "setup.profile").getPath(),
			Profile.ACCESS_READ_WRITE), "pam");
		context.putInt("DisplayMode", 0);
		context.putInt("Action", 2);
		Vector modules = new Vector();
		modules.addElement(new FailingModule(context));
		set("context", context);
		set("modules", modules);

		try {
			run("processModules");
			fail("the module's error was dropped");
		} catch (InvocationTargetException e) {
			assertSame(DISK_ERROR, e.getTargetException());
		}
	}

	@Test
	public void removeKeepsTheRecordsOfOtherProducts() throws Throwable {
		String path = new File(tmp.getRoot(), "setup.profile").getPath();
		Profile profile = new Profile(path, Profile.ACCESS_READ_WRITE);
		// Both products are listed; after removal only "other" may remain.
		profile.putValue("Setup", "Contexts", "other,pam");
		profile.putValue("other", "CurrentVersion", "1.0");
		profile.putValue("pam", "CurrentVersion", "2.0.0.0");
		profile.write();
		set("profile", profile);
		set("productString", "pam");
		set("setupProfileName", path);
		Output.setOutput(0);

		run("completeRemove");

		// A new Profile reads the file again, so the assertions check what completeRemove wrote to
		// disk.
		Profile q = new Profile(path);
		assertEquals("other", q.getValue("Setup", "Contexts"));
		assertEquals("1.0", q.getValue("other", "CurrentVersion"));
		assertFalse(q.exists("pam"));
	}
}
