package com.pelviza.pam.setup.module;

import com.pelviza.pam.setup.FileOperations;
import com.pelviza.pam.setup.gui.RecapGui;
import com.pelviza.setup.Context;
import com.pelviza.setup.Input;
import com.pelviza.setup.MainFrame;
import com.pelviza.setup.Module;
import com.pelviza.setup.Output;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Summary screen listing the action, port and, except when configuring, the destination and
 * version.
 */
public class RecapModule extends Module {
	
	private RecapGui gui;
	
	/**
	 * Constructor
	 * 
	 * @param  ctx  Context object for this module
	 * @throws Exception
	 */ 
	public RecapModule(Context ctx) throws Exception {
		super(ctx);

		if (ctx.getInt("DisplayMode") == 3) {
			gui = new RecapGui();
		}
	}
	
	/**
	 * Returns boolean flag of whether the module is to be visited at runtime
	 *
	 * @return Flag indicating module must be visited
	 */ 
	public boolean isParticipant() throws Exception {
		boolean participant = false;
		
		// Only action 1 skips this module; 5 and all other values visit it, so the case 5 branch
		// matches the default.
		switch (ctx.getInt("Action")) {
		case 5:
			participant = true;
			break;
		case 1:
			participant = false;
			break;
		default:
			participant = true;
			break;
		}
		
		return participant;
	}
	
	
	/**
	 * Runs the process for this module with the UI specified by the given Frame.
	 * 
	 * @param  frame  Frame object that will display this module's UI.
	 * @return State in which the Frame was set when this method returned.
	 * @throws Exception
	 */
	public int process(MainFrame frame) throws Exception {
		switch (ctx.getInt("Action")) {
		// On upgrade, removes the temp copy named after the last path element of DestDir, e.g.
		// DestDir /usr/local/pam deletes <Setup.TempDir>/pam.
		case 4:
			String destDir = ctx.getString("DestDir");
			String lastDir = destDir.substring(destDir.lastIndexOf(File.separator)+ 1);
			FileOperations.deleteFiles(System.getProperty("Setup.TempDir") + File.separator + lastDir);
			break;
		default:
			break;
		}
		
		frame.display(gui);
		// Hides buttons 1 and 3 and keeps 2 as Finish, so the only way out is forward.
		frame.setButtonVisible(1, false);
		frame.setButtonVisible(3, false);
		frame.enableButton(2, true);
		frame.setNextButtonText("Finish");
		
		Enumeration recapInfo = getRecapInfo().elements();
		while (recapInfo.hasMoreElements()) {
			gui.addText(recapInfo.nextElement().toString() + System.getProperty("line.separator"));
		}
		gui.resetTextAreaCaret();
		
		return frame.waitForButtonPress();
	}
	
	/**
	 * Runs the process for this module in console mode.
	 * 
	 * @param  in   Input object from which to get user input.
	 * @param  out  Output object to which to write to user.
	 * @return Indication of success of the module
	 * @throws Exception
	 */
	public int process(Input in, Output out) throws Exception {
		int status;

		//Form the recap info
	    
	    switch (ctx.getInt("action")) {
	    case 1:
	    	status = 1;
			Output.message("Removing RecapModule");
	    	break;
	    case 6:
	    	status = 1;
	    	break;
		default:
			Input.getInput();
			Enumeration infoLines = getRecapInfo().elements();
			while (infoLines.hasMoreElements()) {
				Output.message(infoLines.nextElement().toString());
			}
			status = 2;
			break;
	    }
	    
		return status;
	}
	
	/**
	 * Returns a vector of summary information to be displayed on the user interface.
	 * 
	 * @return vector of summary information for user interface
	 * @throws Exception
	 */ 
	private Vector getRecapInfo() throws Exception {
		Vector recap = new Vector();

		// Action
		String action = null;
		// Any action other than 2 through 5 leaves action null; the destination and version are
		// then listed as for an install.
		switch (ctx.getInt("Action")) {
			case 2:
				action = "Install";
				break;
			case 3:
				action = "Reinstall";
				break;
			case 4:
				action = "Upgrade";
				break;
			case 5:
				action = "Configure";
				break;
		}
		recap.addElement("Action Performed: " + action);
		
		// HTTP Port 
		recap.addElement("HTTP Port: " + ctx.getString("HttpPort"));			

		// Installation summary
  		if ( !"Configure".equals(action) ) {
			recap.addElement("Destination Directory: " + ctx.getString("DestDir"));
	  		recap.addElement("Version: " + ctx.getString("SetupVersion"));
		}

		return recap;
	}
}
