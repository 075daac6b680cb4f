package com.pelviza.setup;

/**
 * Base of a setup step; subclasses override process() and the canDo* checks to take part in
 * navigation.
 */
abstract public class Module {

	/**
	 * Holds the setup context.
	 */
	public Context ctx;

	protected Input input;
	protected Output output;
	protected MainFrame mFrame;

	public Module(Context theCtx) throws Exception{

		ctx = theCtx;

	}

	/**
	 * Returns true if this module takes part in the setup process.  The default is true.
	 */
	public boolean isParticipant() throws Exception{

		return true;

	}

	/**
	 * Main processing, returns an int that indicates the next thing the caller should do.
	 */
	public int process(MainFrame mFrame) throws Exception{

		this.mFrame = mFrame;

		return 2;

	}

	public int process(Input input, Output output) throws Exception{

		this.input = input;
		this.output = output;

		return 2;
	}




	public int cleanup() throws Exception{

		return 1;

	}


	/**

	 * Returns true if this mode supports navigation back.  The default is true.

	 */ 
	protected boolean canDoBack() {

		return true;

	}


	/**
	 * Returns true if this mode supports navigation next.  The default is true.

	 */ 
	protected boolean canDoNext() throws Exception{

		return true;

	}

	

	/**
	 * Returns true if this mode supports navigation cancel.  The default is true.

	 */ 
	protected boolean canDoCancel() {

		return true;

	}


	/**

	 * Returns true if the user confirms, false otherwise.

	 */

	protected boolean isConfirmed(String type, String msg) throws Exception{

		// Display mode 3 asks with a dialog; any other mode asks on the text input and output.
		switch (ctx.getInt("DisplayMode")) {
		case 3:
			ConfirmDialog cd = new ConfirmDialog(mFrame, type, msg);
			cd.show();
			if (cd.getChoice() == 0) {
				return true;
			}
			else {
				return false;
			}

		default:
			Output.message(type + "  " + msg + "  (y or n)");
			String s = Input.message();

			// Only an answer starting with y or Y counts as yes.
			if (s.toLowerCase().startsWith("y")) {

				return true;

			}

			else {

				return false;

			}
		}

	}


}
