package com.pelviza.pam.setup.module;

import com.pelviza.config.Registry;
import com.pelviza.config.Service;
import com.pelviza.pam.common.PAMgmtProxy;
import com.pelviza.pam.setup.VqServerCfgFile;
import com.pelviza.pam.setup.gui.ConfigureServerGui;
import com.pelviza.setup.Context;
import com.pelviza.setup.Input;
import com.pelviza.setup.MainFrame;
import com.pelviza.setup.Module;
import com.pelviza.setup.Output;

import java.awt.Cursor;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

/**
 * This module sets the server port, and if necessary,
 * restarts the DigiPamS service
 */
public class ConfigureServerModule extends Module
{
	/**
	 * Created only in display mode 3 and null in other modes.
	 */
	private ConfigureServerGui gui;
	private VqServerCfgFile serverCfgFile;
	/**
	 * Port as stored in the config file before any change; compared as text with port.
	 */
	private String cfgFilePort;
	private String path;
	private String port;
	private String hostname;
	/**
	 * Management proxy; configureServer points it at the old port before stopping and at the new
	 * port before starting.
	 */
	private PAMgmtProxy mgmt;
	private String os;
	/**
	 * Chooses the platform branch in stopServer and startServer.
	 */
	private int osValue;
	
	/**
	 * Creates a new ConfigureServerModule object.
	 *
	 * @param ctx a context of installation parameters
	 */
	public ConfigureServerModule(Context ctx) throws Exception
	{
		super(ctx);

		// create components for Gui mode
		if (ctx.getInt("DisplayMode") == 3) 
			gui = new ConfigureServerGui();

		os = System.getProperty("os.name");
		osValue = ctx.getInt("OsValue");      
	}
	
	/**
	 * Returns whether this module is a participant in the install.
	 *
	 * @return false for action 1, true otherwise
	 */
	public boolean isParticipant() throws Exception
	{
		boolean isParticipant = true;
		int action = ctx.getInt("Action");
    	switch (action)
		{    		
			case 1:
				isParticipant = false;
				break;
		}
		return (isParticipant);
	}
	
	/**
	 *  Processes this module in install or uninstall mode.
	 *
	 * @param frame main setup window
	 */
	public int process(MainFrame frame) throws Exception
	{
		// Buttons 1 to 3 stay disabled while the server is reconfigured.
		frame.display(gui);
		frame.enableButton(1, false);
		frame.enableButton(2, false);
		frame.enableButton(3, false);
		
		int action = ctx.getInt("Action");
		switch (action)
		{			
			default:
				// If the user has cancelled, the pressed button's code is returned and nothing is
				// configured.
				if(frame.isCancelled()) return frame.getButtonPressed();
				gui.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				configureServer();
				gui.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				break;
		}
		
		return 2;
	}
	
	/**
	 *  Processes this module in silent mode.
	 *
	 * @param in input source of responses
	 * @param out output block to write messages
	 */
	public int process(Input in, Output out) throws Exception
	{
		int action = ctx.getInt("Action");
		switch (action)
		{			
			case 1:
				// Action 1 reports removal and returns 1; Action 6 returns 1 silently.
				Output.message("Removing ConfigureServerModule...");
				return 1;
				
			case 6:
				return 1;
				
			default:
				// Input.getInput() is called before configuring, and its result is not used here.
				Input.getInput();
				configureServer();
		} 
		
		return 2;
	}
	
	//
	// Stops the server, rewrites the port and the launch.html file if the port
	// changed, then starts the server
	//
	public boolean configureServer(){
			
		// DestDir and HttpPort are required; if reading either throws, nothing is changed and
		// false is returned.
		try{
			path = ctx.getString("DestDir");
			port = ctx.getString("HttpPort");
		}
		catch(Exception e){
			return false;
		}
		
		serverCfgFile = new VqServerCfgFile(path, osValue);
		cfgFilePort = serverCfgFile.getPortString();
		
		try{
			hostname = ctx.getString("Hostname");
		}
		catch(Exception e){
			// No Hostname value falls back to localhost.
			hostname = "localhost";
		}
		
		try{
			// The first proxy targets the port currently in the file, so a running server can be
			// reached to shut it down; a non-numeric port makes new Integer throw and the method
			// returns false before changing anything.
			URL url = new URL("http", hostname, new Integer(cfgFilePort).intValue(), "/");
			mgmt = new PAMgmtProxy(url);
		}
		catch(Exception e){
			return false;
		}
		
		// Compares text: "8080" against "8080" skips the rewrite and only starts the server,
		// "8080" against "9000" stops, rewrites and restarts, and "080" against "80" counts as a
		// change.
		if((cfgFilePort.compareTo(port)) != 0){	// need to change cfg file
		
			try{
				// A failure to stop is ignored so the config file is still rewritten.
				stopServer();	// try to stop a running server
			}
			catch(Exception e){}
		
			boolean isGui = false;
			
			try{
				isGui = (ctx.getInt("DisplayMode") == 3);
			}
			catch(Exception e){}
			
			if(isGui){
				gui.setStatusLabelText("Writing server.cfg file");
				// The half-second pause keeps each status message visible before the next step
				// replaces it.
				try{ Thread.sleep(500); } catch(InterruptedException e){}
			}
			else{
				Output.message("Writing server.cfg file...");
			}
			serverCfgFile.setPortString(port);
	
			String os = System.getProperty("os.name");
			// Launch.html is written only when os.name starts with "Windows", judged apart from
			// osValue.
			if(os.startsWith("Windows")){	// create the launch.html file in windows
			
				if(isGui){
					gui.setStatusLabelText("Writing launch.html file");
					try{ Thread.sleep(500); } catch(InterruptedException e){}
				}
				else{
					Output.message("Writing launch.html file...");
				}
				writeLaunchFile(port);
			}
			
			try{
				// Rebuilt from the port just written, so startServer polls the server on its new
				// port.
				URL url = new URL("http", hostname, new Integer(serverCfgFile.getPortString()).intValue(), "/");
				mgmt = new PAMgmtProxy(url);
			}
			catch(Exception e){
				return false;
			}
		}
		try{
			// Start runs whether or not the port changed; its failures are swallowed and true is
			// still returned.
			startServer();
		}
		catch(Exception e){}
		return true;
	}
	
	//
	// Stops the DigiPamS service
	//
	private boolean stopServer() throws Exception
	{
		boolean returnBool = false;
		
		// OsValue 1 or 2 uses the Windows service, 3 to 8 the Unix path; any other value stops
		// nothing and returns false.
		switch (osValue){
			case 1:
			case 2:
			{
				Service digiPamS = new Service("DigiPamS");
				
				// Only a service in status 4 is stopped; any other status returns false with no
				// action.
				if(digiPamS.status() == 4){	// service running
				
					boolean isGui = (ctx.getInt("DisplayMode") == 3);

					if(isGui){
						gui.setStatusLabelText("Stopping Windows service");
						Thread.sleep(500);
					}
					else{
						Output.message("Stopping Windows service...");
					}
					// The service's StartCmd and StopCmd registry values are brought in line with
					// the setup JVM before it is stopped.
					checkRegistryCommands();
					digiPamS.stop();
					
					// Polls every 100 ms and returns only once the status reads 1, with no time
					// limit.
					while (true){
						if(digiPamS.status() == 1){	// service stopped
							break;
						}
						else{
							Thread.sleep(100);
						}
					}
					returnBool = true;
				}
			}
			break;

			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				returnBool = unixStopServer();
				break;
		}
		
		return returnBool;
	}

	private boolean unixStopServer(){			
		// With no proxy nothing is done and true is returned; a server already reported down
		// returns false.
		if(mgmt != null){
			try{
				if(mgmt.getServerStatus() == false) return false;
				
				boolean isGui = (ctx.getInt("DisplayMode") == 3);
					
				if(isGui){
					gui.setStatusLabelText("Attempting to stop server process");
					Thread.sleep(500);
				}
				else{
					Output.message("Attempting to stop server process...");
				}
				
				// After requesting shutdown, polls every 100 ms until the server reports down; any
				// exception ends the wait and true is still returned.
				mgmt.serverShutdown();
				while(true){
					Thread.currentThread().sleep(100);
					if(mgmt.getServerStatus() == false){
						break;
					}
				}
			}
			catch(Exception e){
			}
		}
		return true;
	}
	
	//
	// Starts the DigiPamS service
	//
	private boolean startServer() throws Exception
	{
		boolean returnBool = false;
		
		// Picks the script directory: osValue 6 runs "/etc/init.d/digipams start", while osValue 3
		// takes the directory from StartupDir.
		switch (osValue){
			case 1:
			case 2:
			{
				Service digiPamS = new Service("DigiPamS");
				
				// Only a service in status 1 is started; otherwise false is returned with no
				// action.
				if(digiPamS.status() == 1){	// service stopped
				
					boolean isGui = (ctx.getInt("DisplayMode") == 3);
					if(isGui){
						gui.setStatusLabelText("Starting Windows service");
						Thread.sleep(500);
					}
					else{
						Output.message("Starting Windows service...");
					}
					checkRegistryCommands();
					digiPamS.start();
				
					while (true){
						if(digiPamS.status() == 4){	// service running
							break;
						}
						else{
							Thread.sleep(100);
						}
					}
					returnBool = true;
				}
			}
			break;

			case 3:
				returnBool =  unixStartServer(ctx.getString("StartupDir"));
				break;
				
			case 4:
				returnBool = unixStartServer("/usr/sbin");
				break;
				
			case 5:
			case 6:
			case 7:
				returnBool = unixStartServer("/etc/init.d");
				break;
				
			case 8:
				returnBool = unixStartServer("/sbin/init.d");
				break;				
		}
		
		return returnBool;
	}
	
	private boolean unixStartServer(String path){

		try{
			// Runs the digipams script with the start argument and waits for it to exit before
			// checking the server.
			Process p = Runtime.getRuntime().exec(path + "/digipams start");
					
			try{
				p.waitFor();
						
				if(mgmt != null){
					try{
						// server was already running
						if(mgmt.getServerStatus() == true) return false;

						boolean isGui = (ctx.getInt("DisplayMode") == 3);
						
						if(isGui){
							gui.setStatusLabelText("Attempting to start server process");
							Thread.sleep(500);
						}
					 	else{
					 		Output.message("Attempting to start server process...");
					 	}

						// Polls every 100 ms until the proxy reports the server up; exceptions
						// while polling are swallowed and true is returned.
						while(true){
							Thread.currentThread().sleep(100);
							if(mgmt.getServerStatus() == true){
								break;
							}
						}
					}
					catch(Exception e){}
				}
				return true;
			}
			catch(Exception e){
				// An exception while waiting for the script is reported through Output and gives
				// false.
				Output.message("unixStartServer exception: "+e.toString());
				return false;
			}
			finally{
				// The script's process is destroyed on every exit from this block, including the
				// early returns.
				p.destroy();
			}
		}
		catch(IOException e){
			// If exec itself throws an IOException, false is returned.
			return false;
		}
	}
	
	private boolean writeLaunchFile(String port){
		String path;
		try{
			path = ctx.getString("DestDir");
		}
		catch(Exception e){
			return false;
		}

		BufferedWriter out = null;
		try{
			out = new BufferedWriter(new FileWriter(path + File.separator + "Launch.html"));
			out.write("<HTML><HEAD>"); out.newLine();
			out.write("<META HTTP-EQUIV=\"Refresh\" CONTENT=\"0; URL=http://localhost:" + 
				port +  "/\">"); out.newLine();
			out.write("</HEAD><BODY></BODY></HTML>"); out.newLine();
			out.close();
		}
		catch(FileNotFoundException e){
			return false;
		}
		catch(IOException e){
			// Closes the writer after a write error; a FileNotFoundException on opening leaves
			// nothing to close.
			try{ out.close(); } catch(IOException ioe){}
			return false;
		}
		return true;
	}

	//
	// Check that this installation was done with this jre, and rewrite the
	// service commands if not
	//
	private void checkRegistryCommands() throws Exception
	{        
		String quote = "\"";
		Registry registry = new Registry(Registry.LOCAL_MACHINE,
			"SYSTEM\\CurrentControlSet\\Services\\DigiPamS");
		
		String startCmd = registry.getStringValue("StartCmd");
		
		// The commands are rebuilt only when StartCmd does not contain the setup JVM path.
		if (startCmd.indexOf(System.getProperty("Setup.JVM")) == -1)
		{
			registry.removeValue("StartCmd");
			registry.removeValue("StopCmd");
			
			// Builds a quoted JVM and classpath, starting with the installed classes.zip; the
			// classpath quote is closed below, before the main class is appended.
			startCmd = quote + System.getProperty("Setup.JVM") + quote + 
				" " + System.getProperty("Setup.Switch.Classpath") + " " +
				quote + ctx.getString("DestDir") + "\\classes\\classes.zip;";
            
			String startClasspath = null;
			String startClasspathLocation = null;
			String setupClasspath = null;
      		// The setup's own classpath is copied into the service command after the installer's
      		// entries are removed.
      		String jvmClasspath = System.getProperty("java.class.path");
			String argvZero = System.getProperty("Setup.argv0");
			int lastSlash = argvZero.lastIndexOf(File.separator);
			// Directory part of Setup.argv0; with no separator in argv0, lastIndexOf gives -1 and
			// substring throws.
			String javaUpgraderDir = argvZero.substring(0, lastSlash);
			String jvmUpgraderClasspath = javaUpgraderDir + File.separator + "setup.jar;";
			
			// Removes the first "dir\setup.jar;" entry; with argv0 C:\inst\setup.exe and classpath
			// C:\inst\setup.jar;C:\lib\x.jar the result is C:\lib\x.jar. An entry without a
			// trailing semicolon is not matched.
			int jvmUpgraderClasspathStart = jvmClasspath.indexOf(jvmUpgraderClasspath);
			
			if (jvmUpgraderClasspathStart != -1)
			{
				String begin = jvmClasspath.substring(0, jvmUpgraderClasspathStart);
				String end = jvmClasspath.substring(jvmUpgraderClasspathStart + jvmUpgraderClasspath.length());
				jvmClasspath = begin + end;
			}

			// Then removes the installer directory itself, written as "dir\;".
			jvmUpgraderClasspath = javaUpgraderDir + File.separator + ";";
			jvmUpgraderClasspathStart = jvmClasspath.indexOf(jvmUpgraderClasspath);
			
			if (jvmUpgraderClasspathStart != -1)
			{
				String begin = jvmClasspath.substring(0, jvmUpgraderClasspathStart);
				String end = jvmClasspath.substring(jvmUpgraderClasspathStart + jvmUpgraderClasspath.length());
				jvmClasspath = begin + end;
			}
            
			if (jvmClasspath.compareTo("") != 0) startCmd += jvmClasspath;

			// Ensures the classpath ends with ';' before the closing quote.
			if (startCmd.endsWith(";") == false) startCmd += ";";
  
			// StopCmd is taken before the start class is appended, so both commands share the JVM
			// and classpath and differ only in the main class.
			String stopCmd = startCmd + quote;
			startCmd = startCmd + quote + " vq.server.console -nogui";
			stopCmd += " vq.server.stop";
			
			registry.putStringValue("StartCmd", startCmd);
			registry.putStringValue("StopCmd", stopCmd);
		}
	}
	
}
