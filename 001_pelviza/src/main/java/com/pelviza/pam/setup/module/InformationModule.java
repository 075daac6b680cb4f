package com.pelviza.pam.setup.module;

import com.pelviza.pam.setup.gui.InformationGui;
import com.pelviza.setup.Context;
import com.pelviza.setup.Input;
import com.pelviza.setup.MainFrame;
import com.pelviza.setup.Module;
import com.pelviza.setup.Output;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Final screen of the setup run; lists the outcome lines from getInfo, chosen by osValue, in the
 * GUI or on the console.
 */
public class InformationModule extends Module {
	
	private InformationGui gui;
	private int osValue;

	/**
	 * Constructor
	 * 
	 * @param  ctx    The Context object for this module
	 * @throws Exception
	 */ 
	public InformationModule(Context ctx) throws Exception {
		super(ctx);
		// The GUI is built only when DisplayMode is 3; in any other mode gui stays null and
		// process(MainFrame) must not be reached.
		if (ctx.getInt("DisplayMode") == 3)
			gui = new InformationGui();
		osValue = ctx.getInt("OsValue");
	}
	
	/**
	 * Returns boolean flag of whether the module is to be visited at runtime
	 * 
	 * @return Flag indicating module must be visited
	 * @throws Exception
	 */ 
	public boolean isParticipant() throws Exception {
		boolean participant = false;
		
		// Actions 1 and 5 skip this module; every other action, including unknown values, visits
		// it.
		switch (ctx.getInt("Action")) {
		case 1:
		case 5:
			break;
		default:
			participant = true;
		}
		
		return participant;
	}
	
	/**
	 * Runs the process for this module with the UI specified by the given Frame.
	 * 
	 * @param  frame  Frame object that will display this module's UI
	 * @return State in which the Frame was set when this method returned
	 * @throws Exception
	 */
	public int process(MainFrame frame) throws Exception {
		// The switch has only a default branch, so every action shows the same text and waits for
		// one button press.
		switch (ctx.getInt("action")) {
		default:
			frame.display(gui);
			frame.setNextButtonText("Exit");
			// The lines are appended in Vector order, each ending with the platform line
			// separator.
			Enumeration keys = getInfo().elements();
			while (keys.hasMoreElements()) {
				gui.addText(keys.nextElement().toString() + System.getProperty("line.separator"));
			}
			// Moves the caret back after appending so the view starts at the first line rather
			// than the last.
			gui.resetTextAreaCaret();
			
			return frame.waitForButtonPress();
		}
	}

	/**
	 * Runs the process for this module in console mode.
	 * 
	 * @param  in   Input object from which to get user input
	 * @param  out  Output object to which to write to user
	 * @return Indication of success of the module's process
	 * @throws Exception
	 */
	public int process(Input in, Output out) throws Exception {
		int status;
		
	    switch (ctx.getInt("action")) {
	    // Action 1 only reports the removal, and action 6 shows nothing; both return 1 instead of
	    // the 2 used after displaying the text.
	    case 1:
	    	status = 1;
			Output.message("Removing InformationModule");
	    	break;
	    case 6:
	    	status = 1;
	    	break;
		default:
			Input.getInput();
			Enumeration keys = getInfo().elements();
			while (keys.hasMoreElements()) {
				Output.message(keys.nextElement().toString());
			}
			status = 2;
			break;
	    }
	    
		return status;
	}
	
	/**
	 * Returns a vector of information to be displayed on the user interface.
	 * 
	 * @return vector of information for user interface
	 * @throws Exception
	 */ 
	private Vector getInfo() throws Exception {
		Vector info = new Vector();

		// OS values 1 and 2 get the Windows service text; any other value gets the daemon text and
		// a browser address.
		switch(osValue) {
			case 1:
			case 2:
				info.addElement("Congratulations! You have successfully installed PortAssist Manager network management software. PortAssist Manager has been automatically started as a Windows NT service.");
				info.addElement("");
				info.addElement("To configure PortAssist Manager for use with your Digi products, go to the start menu and choose");
				info.addElement("Programs>Digi PortAssist Manager>Launch PortAssist Manager");
				break;
			default:
				info.addElement("Congratulations! You have successfully installed PortAssist Manager network management software. PortAssist Manager has been automatically started as a daemon process.");
				info.addElement("");
				String host = null;	
				// A missing Hostname falls back to localhost, but a missing HttpPort is not caught
				// and propagates to the caller.
				try {
					host = ctx.getString("Hostname");
				} catch (Exception e) {
					host = "localhost";
				}
			
				info.addElement("To configure PortAssist Manager for use with your Digi products, use a web browser and go to http://" + host + ":" + ctx.getString("HttpPort"));
		}
		
		return info;
	 }
}
