/*
 * Shows a summary of the chosen destination directory and HTTP port before installing, either in a
 * text-area page or as Output messages in silent mode. Both modes print the same lines from
 * getChoiceInfo. The module takes part only when Action is 2 and OsValue is 1 or 2.
 */
package com.pelviza.pam.setup.module;

import com.pelviza.pam.setup.gui.ConfirmChoicesGui;
import com.pelviza.setup.Context;
import com.pelviza.setup.Input;
import com.pelviza.setup.Module;
import com.pelviza.setup.Output;

import java.util.Enumeration;
import java.util.Vector;

public class ConfirmChoicesModule extends Module
{
	private ConfirmChoicesGui gui;
	private int osValue;
	public ConfirmChoicesModule(Context ctx) throws Exception{
		super(ctx);

		if (ctx.getInt("DisplayMode") == 3){
			gui = new ConfirmChoicesGui();
		}
		osValue = ctx.getInt("OsValue");	
	}
	
	public boolean isParticipant() throws Exception{
		boolean isParticipant = false;
		
		int action = ctx.getInt("Action");
		switch (action){
			case 2:
				switch(osValue){
					case 1:
        	    		case 2:
					{
						isParticipant = true;					
					}
				}
				break;
		}
		
		return (isParticipant);
	}
	
	public int process(com.pelviza.setup.MainFrame frame) throws Exception{
		int action = ctx.getInt("action");
		switch (action){
			default:
				{
					frame.display(gui);
					// The old text is cleared first so showing the page again does not add a
					// second copy; each line gets the platform line separator, and the caret is
					// reset afterwards.
					Vector infoVec = getChoiceInfo();
					gui.removeText();
					Enumeration elements = infoVec.elements();
					while(elements.hasMoreElements()){
						gui.addText(elements.nextElement().toString()
							+ System.getProperty("line.separator"));
					}
					gui.resetTextAreaCaret();
				}
				// Returns whichever button the user presses.
				return frame.waitForButtonPress();
		}
	}
	
	public int process(Input in, Output out) throws Exception{
		int action = ctx.getInt("action");
		switch (action){
			
				default:
				{
					Input.getInput();
					Enumeration elements = getChoiceInfo().elements();
					while(elements.hasMoreElements()){
						Output.message(elements.nextElement().toString());
					}
					return 2;
				}
				// Action 6 returns 1 without printing anything.
				case 6:
					return 1;
		}
	}
	
	/**
	 * The empty strings become blank lines; an exception from reading DestDir or HttpPort passes
	 * up to the caller.
	 */
	private Vector getChoiceInfo() throws Exception{
		Vector vec = new Vector();
		vec.addElement("You are now ready to install PortAssist Manager.");
		vec.addElement("");
		vec.addElement("Destination Directory: "+ctx.getString("DestDir"));
		vec.addElement("HTTP Port: "+ctx.getString("HttpPort"));
		vec.addElement("");
		vec.addElement("Press the Next button to begin installation or the Back button to change parameter values");
		
		return vec;
	}
}
