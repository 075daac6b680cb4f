package com.pelviza.pam.setup.module;

import com.pelviza.pam.setup.gui.SelectHttpPortGui;
import com.pelviza.setup.Context;
import com.pelviza.setup.Input;
import com.pelviza.setup.MainFrame;
import com.pelviza.setup.Module;
import com.pelviza.setup.Output;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Asks for the HTTP port, checks it can be bound, and stores it in HttpPort.
 */
public class SelectHttpPortModule extends Module {
	
	private SelectHttpPortGui gui;
	private static int action;

	/**
	 * Constructor
	 * 
	 * @param  ctx  Context object for this module
	 * @throws Exception
	 */ 
	public SelectHttpPortModule(Context ctx) throws Exception {
		super(ctx);
		action = ctx.getInt("Action");

		if (ctx.getInt("DisplayMode") == 3) {
			gui = new SelectHttpPortGui();
		}
	}
	
	/**
	 * Returns boolean flag of whether the module is to be visited at runtime
	 * 
	 * @return Flag indicating module must be visited
	 * @throws Exception
	 */ 
	public boolean isParticipant() throws Exception {
		boolean participant = false;
		
		// Static action, shared by every instance; shown for actions 2, 5 and 6 unless silent or
		// automatic.
		switch (action) {
		case 2:
		case 5:
		case 6:
			if (ctx.getBoolean("Silent") ||
				ctx.getBoolean("Automatic")) {
				participant = false;
			} else {
				participant = true;
			}
			break;
		default:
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
		super.process(frame);
		
		// set up error dialog in case of problems
		Output.setOutput(8);
		Output.setOutputTitle("Port Error");
		Output.setDialogParent(frame);
		
		try {
			String httpPort = ctx.getString("HttpPort");
			gui.setPortText(httpPort);
		} catch (Exception e) {
			// With no HttpPort set, the first free of 8080, 80, 8888 is proposed, and
			// getWellKnownPort also stores it; if none is free the field is left as is.
			int port = getWellKnownPort();
			if(port != 0 ) {
				gui.setPortText(Integer.toString(port));
			}
		}

		frame.display(gui);
		int status = 0;
		
	  	for (boolean done = false; !done; ) {
	  		frame.resetButtonPressed();
	  		switch (status = frame.waitForButtonPress()) {
	  			case 1:
	  				if (canDoBack()) {
	  					done = true;
	  				}
	  				break;
	  			case 2:
	  				try {
		  				String portString = gui.getPortText(); 
		  				int port = Integer.valueOf(portString).intValue();
		  				int portStatus = getPortStatus(port);
		  				// The port already stored is accepted even when it cannot be bound now,
		  				// since this installer may hold it already.
		  				if (port != ctx.getInt("HttpPort") &&
		  						portStatus != 0) {
		  					Output.setOutputTitle("Port status");		  					
		  					Output.message(getPortStatusString(portStatus));
		  				} else {
	  						ctx.putInt("HttpPort", port);
		  					done = true;
		  				}
	  				} catch (NumberFormatException e) {
	  					Output.message("Port must be a numeric value");
	  				} 
	  				break;
	  			case 3:
	  				if (canDoCancel()) {
	  					done = true;
	  				}
	  				break;
	  		}
	  	}
		return status;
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
		super.process(in, out);
		int status = 0;
		int port;
		
		switch(ctx.getInt("Action")) {
		case 6:
			status = 1;
			break;
		default:
			//First ask for the port to install
			try {
				// Any failure, missing key or non-numeric value alike, falls back to a probed
				// port.
				port = Integer.valueOf(ctx.getString("HttpPort")).intValue();
			} catch (Exception e) {
				port = getWellKnownPort();
			}
				
			String question =  "Enter HTTP Port";
			boolean allowEmptyInput = false;
			// A bracketed default is offered only when one was found; port 0 means none, so empty
			// input is then rejected.
			if ( port != 0 ) {
				question += "[" + Integer.toString(port) + "]";
				allowEmptyInput = true;
			}
			question += ":";
			while (status == 0) {
				Output.message(question);
				String portString = Input.message();
				
				if (portString.length() == 0 && allowEmptyInput) {
					//Return default
	  				ctx.putInt("HttpPort", port);
					status = 2;
				} else {
					try {
		  				int newPort = Integer.valueOf(portString).intValue();
		  				int oldPort =  ctx.getInt("HttpPort");
		  				int portStatus = getPortStatus(newPort);
		  				
		  				//If port is different from what we checked and it is not available
		  				if (newPort != oldPort && portStatus != 0) {
		  					Output.message(getPortStatusString(portStatus));
		  				} else {
	  						ctx.putInt("HttpPort", newPort);
		  					status = 2;
		  				}
	  				} catch (NumberFormatException e) {
	  					Output.message("Port must be a numeric value");
	  				} 
				}
				
			}
			break;
		}
		return status;
	}
	
	/**
	 * Status 0 free, 1 in use, 2 out of range, 3 check failed; allowed ports are 80 and 1024 to
	 * 65535.
	 */
	private int getPortStatus( int port) throws Exception {
		int status;
		
		try {
			if ((port == 80) || ((port > 1023) && (port < 65536))) {
				if (isPortAvailable(port)) {
					status = 0;
				} else {
					status = 1;
				}
			} else {
				status = 2;
			}				
		} catch (Exception e) {
			status = 3;
		}
		return status;
	}
	
	/**
	 * Free means a server socket can be opened and closed now; another process may take it before
	 * the service starts.
	 */
	private boolean isPortAvailable(int port) {
		try {
			ServerSocket tester = new ServerSocket(port);
			tester.close();
			return true;
		} catch (IOException ioe) {
			return false;
		}
	}
	
	private String getPortStatusString(int status) {
		String retStatus = null;
		
		switch (status) {
		case 1:
			retStatus = "Port in use";
			break;
		case 2:
			retStatus = "Port out of range";
			break;
		case 3:
			retStatus = "Port not found";
			break;
		default:
			break;
		}
		return retStatus;
	}
	
	/**
	 * Returns 0 when none of the three ports can be bound, and stores a port only when one is
	 * found.
	 */
	private int getWellKnownPort() throws Exception {
		int port = 0;

		//Try port 8080 then 80, then 8888
		if (isPortAvailable(8080)) {
			port = 8080;
		} else if (isPortAvailable(80)) {
			port = 80;
		} else if (isPortAvailable(8888)) {
			port = 8888;
		}
		
		if (port != 0) {
			ctx.putInt("HttpPort", port);
		}
		
		return port;
	}
}
