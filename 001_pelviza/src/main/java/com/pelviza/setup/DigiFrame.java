package com.pelviza.setup;

import java.awt.AWTError;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Top level frame of the setup program.  Main opens one to find out whether the display can be
 * used; a display that cannot be used is reported as an InternalError.
 */
public class DigiFrame extends Frame {

	/**
	 * This is set by the listener below once AWT reports the window open.
	 */
	private boolean windowOpened = false;

	public DigiFrame(String title) {

		// checkDisplay runs before the Frame constructor, so a missing display fails as
		// InternalError instead of HeadlessException.
		super(checkDisplay(title));

		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				windowOpened = true;
			}
		});
	}

	/**
	 * Returns true once the window has been opened on the display.
	 */
	public boolean isWindowOpened() {
		return windowOpened;
	}

	/**
	 * Display failures are rethrown as InternalError, matching checkDisplay, so callers catch one
	 * type.
	 */
	public void show() {
		try {
			super.show();
		}
		catch (HeadlessException he) {
			throw new InternalError(he.toString());
		}
		catch (AWTError ae) {
			throw new InternalError(ae.toString());
		}
	}

	/**
	 * Throws InternalError when no display can be reached, before the frame is built.
	 */
	private static String checkDisplay(String title) {
		try {
			if (GraphicsEnvironment.isHeadless()) {
				throw new InternalError("No display");
			}
			// Asking for the screen device makes AWT reach the display, and a failure there comes
			// as AWTError.
			GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		}
		catch (AWTError ae) {
			throw new InternalError(ae.toString());
		}
		return title;
	}
}
