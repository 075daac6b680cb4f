package com.pelviza.pam.common;

/**
 * Defines utility methods for dealing with the operating system.
 * <p>
 */

public final class System {

	/**
	 * Cannot instantiate.
	 */
	private System() {
		;// nothing.
	}

	/**
	 * Returns if AWT is available.
	 * @return true if AWT is available else false.
	 */
	public static boolean isAWTAvailable() {

		boolean result;

		try {
			// Any Throwable, including errors on headless hosts, means AWT is treated as
			// unavailable.
			java.awt.Toolkit.getDefaultToolkit();
			result = true;
		} catch (Throwable throwable) {
			result = false;
		}

		return result;
	}

}
