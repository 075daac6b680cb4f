package com.pelviza.pam.setup.module;

import com.pelviza.pam.setup.gui.SelectDirGui;
import com.pelviza.setup.Context;
import com.pelviza.setup.DirBrowseDialog;
import com.pelviza.setup.Input;
import com.pelviza.setup.MainFrame;
import com.pelviza.setup.Module;
import com.pelviza.setup.Output;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Asks for the install directory and stores it in DestDir only after it is confirmed writable and,
 * if not empty, approved by the user.
 */
public class SelectDirModule extends Module {

	private SelectDirGui gui;
	/**
	 * Static, so the most recently built instance's action is what every instance sees in
	 * isParticipant and console process.
	 */
	private static int action;

	private int osValue;
	
	/**
	 * Class BrowseHandler handles the user's pressing "Browse..." on the UI.
	 * 
	 */
	class BrowseHandler implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("Browse")) {
				// Centers a throwaway 300x375 frame on screen to parent the modal browse dialog.
				Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
				Frame tmpFrame = new Frame();
				tmpFrame.setSize(300,375);
				tmpFrame.setLocation((d.width - 300)/2,
									 (d.height - 375)/2);
				DirBrowseDialog browseDialog = new DirBrowseDialog(tmpFrame, "Browse for Directory", null, osValue);
				browseDialog.show();
				if (browseDialog.wasOKPressed()) {
					gui.setDirText(browseDialog.getDirectorySelection());
				}
			}
		}
	}

	/**
	 * Constructor
	 * 
	 * @param  ctx    The Context object for this module
	 * @throws Exception
	 */ 
	public SelectDirModule(Context ctx) throws Exception {
		super(ctx);

		action = ctx.getInt("Action");
		if (ctx.getInt("DisplayMode") == 3) {
			gui = new SelectDirGui(new BrowseHandler());
		}
		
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
		
		switch (action) {
		case 2:
		case 6:
			// Shown only for actions 2 and 6, and skipped in silent or automatic runs, where
			// DestDir must already be set.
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
		Output.setOutputTitle("Directory Error");
		Output.setDialogParent(frame);
		
		try {
			// Try to get the predefined dir
			String dirPath = ctx.getString("DestDir");
			gui.setDirText(dirPath);
		} catch (Exception e) {
			String defaultDir = null;
			switch( osValue ){
			case 1:
			case 2:
				defaultDir = "C:\\Program Files\\PortAssist Manager";
				break;
			default:
				defaultDir = "/usr/local/pam";
				break;
			}
			gui.setDirText(defaultDir);
		}
		
		frame.display(gui);
		int status = 0;
		
	  	// Loops until the chosen button's check passes; button press state is reset each turn so
	  	// the next wait blocks again.
	  	for (boolean done = false; !done; ) {
	  		frame.resetButtonPressed();
	  		switch (status = frame.waitForButtonPress()) {
			case 1:
				if (canDoBack()) {
					done = true;
				}
				break;
			case 2:
				// DestDir is stored before canDoNext because canDoNext reads it back from the
				// context.
				ctx.putString("DestDir", getConditionedDirString(gui.getDirText()));
				if (canDoNext()) {
					done = true;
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
		
		switch(action) {
			case 6:
				status = 1;
				break;
			default:
				//First ask for the dir to install
				Input.getInput();
				// The prompt shows the Unix default; an empty answer also becomes /usr/local/pam
				// via getConditionedDirString.
				Output.message("Enter destination directory[/usr/local/pam]:"); 
				ctx.putString("DestDir", getConditionedDirString(Input.message()));
				if (canDoNext()) {
					status = 2;
				}
				break;
		}
		return status;
	}


	/**
	 * Returns true if its okay to leave module, false if not (makes sure you can write)
	 * 
	 * @return True if this module can do "Next", false if not
	 * @exception Exception thrown if an error occurs while attempting to evaluate
	 */ 
	public boolean canDoNext() throws Exception {
		boolean canGo = false;
		//Need to confirm the dir
		String dirPath = ctx.getString("DestDir");
		File newDir = new File( dirPath );
		
		// Off Windows the path must start with '/'; Windows paths are not checked for being
		// absolute.
		if ( !System.getProperty("os.name").startsWith("Windows") && dirPath.indexOf("/") != 0) {
			Output.message("Please use path from root directory");
		} else {
			
			if ( !newDir.exists() || !newDir.canWrite() ) {
				//Directory does not exist
				if (newDir.exists() == false) {
					//Try making the dir
					if(makeDir(dirPath)) {
						canGo = true;
					} else {
						Output.message("Cannot create directory");
					}
					
				} else {
					//Directory is not writeable
					Output.message("Cannot write to directory");
				}
			} else {
				//Dir exists and it's writeable
				String[] files = newDir.list();
				if (files.length == 0) {
					canGo = true;
				} else {
					// A non-empty writable directory needs user confirmation.
					canGo = isConfirmed("Directory Not Empty", "Proceed?");
				}
			}
		}
		
		return canGo;
	}
	
	/**
	 * Determines if the specified dir exists or not
	 * 
	 * @return True if dir exists, false if not
	 */ 
	private boolean dirExists(String dir) {
		return (new File(dir).exists());
	}

	/**
	 * Makes the dir
	 * 
	 * @return True if dir created successfully, false if not
	 */ 
	private boolean makeDir(String dir) {
		boolean status = true;
		
		if (!(new File(dir).mkdirs())) {
			status = false;
		}
		
		return status;
	}

	/**
	 * Normalizes the separators of the given dir and strips a trailing separator;
	 * an empty dir yields the default directory
	 * 
	 * @return Conditioned dir string
	 */ 
	private String getConditionedDirString(String dir) {
		String tmpDir;

		if (dir.length() == 0) {
			tmpDir = "/usr/local/pam";
		} else {
			// Both slash kinds become the local separator; only one trailing separator is removed,
			// e.g. "/opt/pam/" gives "/opt/pam".
			tmpDir = dir.replace('/', File.separatorChar);
			tmpDir = tmpDir.replace('\\', File.separatorChar);
			int lastChar = tmpDir.lastIndexOf(File.separator);
			if (lastChar == tmpDir.length()-1) {
				tmpDir = tmpDir.substring(0, lastChar);
			}
		}
		
		return tmpDir;
	}
}
