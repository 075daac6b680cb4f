package com.pelviza.setup;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.PrintWriter;

/**
 * Static message sink; setOutput() chooses the targets as a bit mask.
 */
public final class Output {


	private static int outputMessage;
	private static String outputTitle = "Title";
	private static PrintWriter writerStdOut = new PrintWriter(System.out, true);
	private static PrintWriter writerFile = null;
	private static OutputWindow outputWindow = null;
	private static OutputDialog outputDialog = null;
	private static DigiSetupFrame parentFrame = null;

	private Output() {
	}

	/**
	 * Writes the message to every output that is currently enabled.
	 */
	private static synchronized void write(String message) {

		// The mask is read once so all targets in one call use the same setting.
		int type = outputMessage;

		// write message to stdout

		if ((type & 1) == 1) {

			writerStdOut.println(message);

			writerStdOut.flush();

		}



		// write message to file

		if ((type & 2) == 2) {

			// Needs setFile() first when bit 2 is set.
			writerFile.println(message);

			writerFile.flush();

		}



		// write message to Gui dialog

		if ((type & 4)

			== 4) {


			// The window is created lazily on the first message and this waits until it reports
			// being open before adding text.
			if (outputWindow == null) {

				outputWindow = new OutputWindow(outputTitle);

				outputWindow.show();

				while (!outputWindow.isWindowOpened()) {
					try {Thread.sleep(100);} catch (InterruptedException ie) {}
				}
			}

			
			outputWindow.addText(message);
			outputWindow.bringCaretToTop();

		}


		// write message to a dialog

		if ((type & 8)
			== 8) {
			
			// if a parent frame is set then place the dialog relative to it,
			// otherwise relative to an unshown frame centered on the screen.
			if (parentFrame == null) {
				// Without a parent, the dialog is centred on a hidden frame half the screen size,
				// e.g. 640x384 at 320,192 on 1280x768.
				Frame numbFrame = new Frame();
				Dimension demoSize = Toolkit.getDefaultToolkit().getScreenSize();
				int demoWidth = (int)(demoSize.width * 0.5);
				int demoHeight = (int)(demoSize.height * 0.5);

				numbFrame.setSize(demoWidth, demoHeight);
				numbFrame.setLocation((demoSize.width - demoWidth)/2, (demoSize.height - demoHeight)/2);

				outputDialog = new OutputDialog(numbFrame, outputTitle, message);

			}
			else {
				outputDialog = new OutputDialog(parentFrame, outputTitle, message);
			}
			// OutputDialog is modal, so each dialog message blocks until dismissed.
			outputDialog.show();
		}
	}


	private static synchronized void write(final String sourceFile, 
		final int lineNumber, final String message) {
		

		write(new StringBuffer().append(sourceFile).append("(").append(lineNumber).
			append("): ").append(message).toString());
	}


	private static synchronized void write(final String preHeader, final String message) {

		write(new StringBuffer().append(preHeader).append(": ").append(message).toString());
	}


	/**
	 * Sets the PrintWriter to write messages to a file.
	 */
	public static void setFile(final PrintWriter pw) {

		writerFile = pw;
	}


	/**
	 * Sets the type of output to write messages to: 1 = stdout, 2 = file, 4 = output window,
	 * 8 = dialog.  They can be or bitwised to support several outputs simultaneously.
	 */
	public static void setOutput(final int ot) {

		outputMessage = ot;
	}


	/**
	 * Gets the current output option.
	 */
	public static int getOutput() {

		return(outputMessage);
	}


	/**
	 * Writes a message to the PrintWriter.
	 */
	public static void message(final String message) {

		write(message);
	}


	/**
	 * Writes a message to the PrintWriter, providing file and line number.
	 */
	public static void message(final String sourceFile, final int lineNumber, final String message) {

		write(sourceFile, lineNumber, message);
	}

	/**
	 *  Set the title used as output window's title string when the output window is created.
	 */
	public static void setOutputTitle(String title) {

		outputTitle = title;
	}

	/**
	 * Returns true if it is ok to close otherwise false.
	 */
	public static boolean canClose() {

		// Needs the output window to have been created by a write or finish() first.
		return outputWindow.haveClose();
	}

	/**
	 *  Enables the Exit button on the output window 
	 *  to signal that all the processing has finished.
	 */
	public static void finish() {
		// Enables the Exit button (id 2) only when window output is on, creating the window if
		// needed.
		if ((outputMessage & 4) == 4) {
			if (outputWindow == null) {
				outputWindow = new OutputWindow(outputTitle);
			}
			outputWindow.enableButton(2, true);
			outputWindow.bringCaretToTop();
		}
	}

	
	/**
	 * Sets the parent frame of the output dialog so that the dialog is placed relative to
	 * the parent frame.
	 */
	public static void setDialogParent(DigiSetupFrame parent) {

		parentFrame = parent;
	}
}
