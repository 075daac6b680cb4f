/*
 * Installs, upgrades or removes the server's files as one setup module, driven by the Action value
 * held in the shared setup context. The constructor opens pam.zip beside the setup program for
 * every action except 1 and 5. Either process form then stops a running server, unpacks the
 * archive into DestDir while recording each top-level file and directory in the context, and
 * copies the setup files into DestDir/setup. Action 4 first moves the old install into the temp
 * directory and copies its PAMControl.ini and .pam files back afterwards, while action 1 in the
 * console form deletes what an earlier install recorded. The static destDir is set by process and
 * read by copySetupFiles and checkRegistryCommands, so those must run after it.
 */
package com.pelviza.pam.setup.module;

import com.pelviza.config.Registry;
import com.pelviza.config.Service;
import com.pelviza.config.Version;
import com.pelviza.pam.common.PAMgmtProxy;
import com.pelviza.pam.setup.FileOperations;
import com.pelviza.pam.setup.VqServerCfgFile;
import com.pelviza.pam.setup.ZipOperations;
import com.pelviza.pam.setup.gui.CopyFilesGui;
import com.pelviza.setup.Context;
import com.pelviza.setup.Input;
import com.pelviza.setup.MainFrame;
import com.pelviza.setup.Module;
import com.pelviza.setup.Output;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CopyFilesModule extends Module
{

	/**
	 * Created only in display mode 3; each gui.addText call checks that same mode before use.
	 */
	private CopyFilesGui gui;
	/**
	 * Opened in the constructor for actions other than 1 and 5, and closed by extractZipFile once
	 * every entry has been read.
	 */
	private ZipFile zipFile;
	private ZipOperations zipOperations;

	/**
	 * Accepts names ending in .pam, case-sensitively; used to find the management files that are
	 * restored on upgrade and deleted on removal.
	 */
	public class PamFilenameFilter implements FilenameFilter {
		public boolean accept( File dir, String name ) {
			if( name.endsWith(".pam") ) {
				return true;
			}
			else
				return false;
		}

		/**
		 * File.list returns null when dir is not a readable directory, so callers looping over the
		 * result need the directory to exist.
		 */
		public String[] getFileList( File dir ) {
			return( dir.list(this) );
		}


	}

	/**
	 * Static, so it is shared by all instances; each process call reloads it from the context's
	 * DestDir before the helpers read it.
	 */
	private static String destDir = null;
	private String os;
	/**
	 * Numeric platform code from the context; 1 and 2 select the Windows service, registry and
	 * .exe handling, and 3 to 8 select the init-script paths.
	 */
	private int osValue;

	public CopyFilesModule( Context ctx ) throws Exception {
		super( ctx );

		// display mode 3 is the graphical setup
		if( ctx.getInt("DisplayMode") == 3 )
			gui = new CopyFilesGui();

		os = System.getProperty("os.name");
		osValue = ctx.getInt( "OsValue" );

		// open the appropriate pam.zip file
		int action = ctx.getInt( "Action" );
		// Actions 1 and 5 need no archive; for all others a missing pam.zip makes the ZipFile
		// constructor throw, so the module cannot be built.
		switch( action ) {
			case 1 :
			case 5 :
				break;

			default :
				String argv0 = System.getProperty( "Setup.argv0" );
				// on Windows argv0 names the setup executable, elsewhere its directory
				if( osValue == 1 || osValue == 2 )
					argv0 = argv0.substring( 0, argv0.lastIndexOf(File.separator) );

				// With Setup.argv0 of C:\inst\setup.exe on codes 1 or 2 this opens
				// C:\inst\pam.zip; on other codes argv0 is already the directory.
				zipFile =  new ZipFile( argv0 + File.separator +
									"pam.zip" );
				zipOperations = new ZipOperations( zipFile );
				break;
		}
	}

	/**
	 * Action 1 joins only when an earlier install recorded at least one file or directory; if
	 * those counts are missing, the lookup exception is swallowed and the module is skipped.
	 * Action 5 never joins, and every other action does.
	 */
	public boolean isParticipant() throws Exception {
		int action = ctx.getInt( "Action" );

		switch( action ) {
			case 1: {
				try {
					if( ctx.getInt("Files") > 0 )
						return true;
					if( ctx.getInt("Dirs") > 0 )
						return true;
				} catch( Exception e ) {	}

				return false;
			}

			case 5:
				return false;

			default:
				return true;
		}
	}

	/**
	 * GUI form: buttons 1 to 3 stay disabled for the whole copy. Returns 2 on success, 3 when
	 * extraction throws, or the frame's pressed button when the user cancels during extraction.
	 */
	public int process( MainFrame mFrame ) throws Exception {
		this.mFrame = mFrame;
		destDir = ctx.getString("DestDir");

		String moveTemp = null;
		mFrame.display( gui );
		mFrame.enableButton( 1, false );
		mFrame.enableButton( 2, false );
		mFrame.enableButton( 3, false );

		int action = ctx.getInt( "Action" );
		switch( action ) {
			// Case 4 has no break, so it continues into case 3 and then the default branch, which
			// records the version, stops the server and extracts.
			case 4: {
				// keep the installed version as the previous one
				try {
					ctx.putString("PreviousVersion", ctx.getString("CurrentVersion"));
					ctx.removeKey( "CurrentVersion" );
				} catch( Exception e ) {	}
							
				stopServer();
				
				// move the old installation aside into the temp directory
				int c = destDir.lastIndexOf( File.separator );
				moveTemp = System.getProperty("Setup.TempDir") + File.separator + destDir.substring( c + 1 );
				FileOperations.moveFiles( destDir, moveTemp, "" );
				FileOperations.copyFile(ctx.getPath(), moveTemp);
			}

			case 3:
				try {
					ctx.putString("PreviousVersion", ctx.getString("CurrentVersion"));
					ctx.removeKey( "CurrentVersion" );
				} catch( Exception e ) {	}

			default:

				stopServer();

				// A failed extraction ends setup (3, as a cancel does) instead of going on with an
				// incomplete install.
				try {
					int rc = extractZipFile();
					if( rc != 0 )
						return( rc );
				} catch( Exception e ) {
					Output.message( "Error copying files: " + e.getMessage() );
					return( 3 );
				}

				copySetupFiles();

				// Runs only for upgrades, where moveTemp was set in case 4; the saved
				// PAMControl.ini and .pam files are copied back after extraction, so they end up
				// in DestDir beside the newly unpacked files.
				if( action == 4 ) {
					File oldIni = new File( moveTemp + File.separator + "PAMControl.ini" );
					if( oldIni.exists() )
						FileOperations.copyFile( oldIni.getPath(), destDir );

					// get list of old pam management files and restore those as well
					String[] filenames = new PamFilenameFilter().getFileList( new File(moveTemp) );
					for( int i=0; i != filenames.length; i++ ) {
						FileOperations.copyFile( moveTemp + File.separator + filenames[i], destDir );
					}
				}

				return( 2 );
		}
	}

	/**
	 * Console form. Action 1 removes the recorded install and returns 1; other actions copy as the
	 * GUI form does and return 2, or 3 if extraction throws.
	 */
	public int process( Input input, Output output ) throws Exception {
		this.input = input;
		this.output = output;

		String moveTemp = null;
		destDir = ctx.getString("DestDir");
		int rc;
		int action = ctx.getInt( "Action" );
		switch( action ) {
			case 1: {
				Output.message( "Removing files..." );
				try {
					int fileCount = ctx.getInt( "Files" );

					String fullPath = destDir + File.separator;
					// Entries are numbered file.1 to file.N, as extractZipFile recorded them; a
					// count of 0 skips the loop.
					for( int i = 1; i <= fileCount; i++ ) {
						String path = fullPath + ctx.getString("file." + i);
						File file = new File( path );

						// a file already gone is skipped
						if( ! file.exists() )
							continue;

						// Waits up to about one second for the file to become writable before
						// deleting.
						for( int k = 0; !file.canWrite() && k < 10; k++ )
							Thread.sleep(100);

						// Tries the delete up to six times with one-second pauses between tries; a
						// file that still cannot be deleted is left, and the loop moves on.
						for( int k = 0; !file.delete() && k < 5; k++ ) {
							try { Thread.sleep(1000); } catch( InterruptedException ex ) {	}
						}
					}

					int dirCount = ctx.getInt( "Dirs" );
					for( int i = 1; i <= dirCount; i++ ) {
						String path = fullPath + ctx.getString("dir." + i);
						// Each recorded top-level directory is removed through
						// FileOperations.deleteFiles.
						FileOperations.deleteFiles( path );
					}

					// PAMControl.ini and every .pam file in DestDir are deleted whether or not
					// extraction recorded them.
					File f =  null;
					String filename = fullPath + "PAMControl.ini";
					f = new File( filename );
					if( f.exists() )
						f.delete();

					String[] filenames = new PamFilenameFilter().getFileList( new File(destDir) );
					for( int i=0; i != filenames.length; i++ ) {
						filename =  fullPath + filenames[i];
						f = new File( filename );
						f.delete();
					}
				} catch( Exception e ) {	}
				rc = 1;
				break;
			}

			case 4: {
				// keep the installed version as the previous one
				try {
					ctx.putString("PreviousVersion", ctx.getString("CurrentVersion"));
					ctx.removeKey( "CurrentVersion" );
				} catch( Exception e ) {	}

				stopServer();

				// move the old installation aside into the temp directory
				int c = destDir.lastIndexOf( File.separator );
				moveTemp = System.getProperty("Setup.TempDir") + File.separator + destDir.substring( c + 1 );
				FileOperations.moveFiles( destDir, moveTemp, "" );
				FileOperations.copyFile(ctx.getPath(), moveTemp);
			}

			case 3:
				try {
					ctx.putString("PreviousVersion", ctx.getString("CurrentVersion"));
					ctx.removeKey( "CurrentVersion" );
				} catch( Exception e ) {	}

			default:
				// Whatever Input.getInput returns, the default branch prints the message, records
				// the version and stops the server.
				switch( Input.getInput() ) {
					default:
						Output.message( "Copying files..." );
						try {
							ctx.putString("PreviousVersion", ctx.getString("CurrentVersion"));
							ctx.removeKey( "CurrentVersion" );
						} catch( Exception e ) {	}

						stopServer();
						break;
				}

				try {
					rc = extractZipFile();
					if( rc != 0 )
						return( rc );
				} catch( Exception e ) {
					Output.message( "Error copying files: " + e.getMessage() );
					return( 3 );
				}

				copySetupFiles();

				if( action == 4 ) {
					File f =  null;
					String filename = moveTemp + File.separator + "PAMControl.ini";
					f = new File( filename );
					if( f.exists() )
						FileOperations.copyFile( filename, destDir );

					// get list of old pam management files and restore those as well
					String[] filenames = new PamFilenameFilter().getFileList( new File(moveTemp) );
					for( int i=0; i != filenames.length; i++ ) {
						FileOperations.copyFile( moveTemp + File.separator + filenames[i], destDir );
					}
				}
				rc = 2;
				break;
		}
		return( rc );
	}

	public int cleanup() throws Exception {
		int action = ctx.getInt( "Action" );
		switch( action ) {
			default:
				return( 1 );
		}
	}

	/**
	 * Copies pam.zip, setup.jar and the platform's launcher files from the setup program's
	 * directory into DestDir/setup. Returns 0 when done or when source and target are the same
	 * directory, and 254 if any step throws.
	 */
	public int copySetupFiles() {

		try {
			String srcDir = System.getProperty("Setup.argv0");
			String setupDir = destDir + File.separator + "setup";

			boolean sameDir;
			// Only this branch trims argv0 to its directory and ignores case: argv0
			// C:\PAM\setup\setup.exe with DestDir C:\pam gives C:\PAM\setup against C:\pam\setup,
			// which match, so nothing is copied.
			if( os.startsWith("Windows") ) {
				srcDir = srcDir.substring( 0, srcDir.lastIndexOf(File.separator));
				sameDir = setupDir.equalsIgnoreCase(srcDir);
			}
			else
				sameDir = setupDir.equals(srcDir);


			if( sameDir )
				return( 0 );  // same directory, no need continue

			File f = new File( setupDir );
			if( !f.exists() )
				f.mkdirs();


			File sDir = new File( srcDir );
			Vector files = new Vector();
			files.addElement( "pam.zip" );
			files.addElement( "setup.jar" );
			// Codes 1 and 2 add the .exe and three native libraries; every other code adds the
			// single setup launcher.
			switch( osValue ) {
				case 1:
				case 2:
					files.addElement( "setup.exe" );
					files.addElement( "registry.dll" );
					files.addElement( "service.dll" );
					files.addElement( "shelllink.dll" );
					break;
	
				default:
					files.addElement( "setup" );
					break;
			}

			for( Enumeration e = files.elements(); e.hasMoreElements(); ) {
				// A failed copy throws out of the loop, so the remaining files are not copied and
				// 254 is returned.
				boolean displayMode = ctx.getInt("DisplayMode") == 3;
				String path = (String)e.nextElement();
				if( displayMode )
					gui.addText("setup/"+path.toString()+"\n");

				FileOperations.copyFile( srcDir + File.separator + path, setupDir);
			}

		} catch( Exception e ) {
			return( 254 );
		}

		return( 0 );
	}


	/**
	 * For codes 1 and 2, stops the service if it reports status 4 and waits with no time limit
	 * until it reports 1. Those codes then also go through unixStopServer, as codes 3 to 8 do, and
	 * any other code returns false at once.
	 */
	private boolean stopServer() throws Exception {
		boolean wasRunning = false;

		switch( osValue ) {

			case 1 :
			case 2 : {

				Service service = new Service("DigiPamS");
				if( service.status() == 4 ) {
					boolean displayMode = ctx.getInt("DisplayMode") == 3;
					if( displayMode )
						gui.addText("Stopping Windows service\n");
					else
						Output.message( "Stopping Windows service" );

					checkRegistryCommands();
					service.stop();

					// wait until the service reports it has stopped
					while( service.status() != 1 )
						Thread.sleep(100);
				}

				break;
			}

			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 8 :
				break;
				
			default:
				return( wasRunning );
		}
		return( unixStopServer() );
	}


	// stops a running server, either through its shutdown request or its init script
	private boolean unixStopServer() {
		// Returns true when the server is already down or after a stop attempt finishes. Returns
		// false when DestDir is missing, when the script cannot be run or waited on, or when a
		// status check just before the shutdown request finds the server stopped.
		boolean serverStatus = false;
		PAMgmtProxy proxy;
		String osInitFile  = null;

		String h = null;
		// A missing Hostname falls back to localhost; the port comes from the server config file
		// under DestDir.
		try { h = ctx.getString("Hostname"); } catch( Exception e ) { h = "localhost"; }
		String d = null;
		try { d = ctx.getString("DestDir"); } catch( Exception e ) { return( false ); }

		VqServerCfgFile c = new VqServerCfgFile( d, osValue );
		String p = c.getPortString();
		proxy = null;
		try {
			// A port string that is not a number makes new Integer throw and leaves proxy null,
			// which the status check below treats as a stopped server.
			URL url = new URL( "http", h, (new Integer(p)).intValue(), "/" );
			proxy =  new PAMgmtProxy( url );
		} catch( Exception e ) {	}


		if( proxy != null ) {
			try {
				serverStatus = proxy.getServerStatus();
			} catch( Exception e ) {	}
		}

		if( !serverStatus )
			return( true ); 

		String version = null;
		try { version = ctx.getString("PreviousVersion"); } catch( Exception e ) { version = "0.0.0.0"; }

		boolean shutdown = false;
		try { shutdown = (new Version( version )).isShutdownSupported(); } catch( Exception e ) {	;	}
		
		if( shutdown ) {
			
			if( proxy != null ) {
				try {
					serverStatus = proxy.getServerStatus();
					if( !serverStatus )
						return( false );

					boolean displayMode = ctx.getInt("DisplayMode") == 3;
					if( displayMode ) {
						gui.addText("Attempting to stop server process");
						Thread.sleep( 500 );
					}
					else {
						Output.message( "Attempting to stop server process..." );
					}
					
					proxy.serverShutdown();

					// Polls every 100 ms for about 30 s at most; an exception from the status
					// call ends it early.
					for( int k = 0; k < 300; k++ ) {
						Thread.currentThread().sleep(100);
						serverStatus = proxy.getServerStatus();
						if( !serverStatus )
							break;
					}

				} catch( Exception e ) {	}
			}
		}
		else {
			switch( osValue ) {
				case 3 :
					// Code 3 uses /etc/rc.d/init.d if that directory exists, and /etc/init.d
					// otherwise.
					osInitFile = new File( "/etc/rc.d/init.d" ).isDirectory() ? "/etc/rc.d/init.d" : "/etc/init.d";	// where UnixTasksModule wrote it
					break;
	
				case 4 :
					osInitFile = "/usr/sbin";
					break;
	
				case 5:
				case 6:
				case 7:
					osInitFile = "/etc/init.d";
					break;

				case 8 :
					osInitFile = "/sbin/init.d";
					break;

				default:
					break;
			}
	
			try {
				Runtime r = Runtime.getRuntime();
				Process proc = r.exec(osInitFile + "/digipams stop");
				try {
					boolean displayMode = ctx.getInt("DisplayMode") == 3;
					if( displayMode )
						gui.addText("Attempting to stop server process\n");
					else
						Output.message( "Attempting to stop server process..." );
					// Waits for the script to exit, then two more seconds before the status
					// polling below.
					proc.waitFor();
					Thread.sleep(2000);
				}
				catch( Exception e ) {
					return( false );
				}
				finally { 
					// The process is destroyed whether waitFor returned or failed.
					proc.destroy();
				}

			} catch( IOException e ) {
				return( false );
			}

			// now wait on pam while server actually stops
			if( proxy != null ) {
				try {
					serverStatus = proxy.getServerStatus();
					// The same bounded poll as the shutdown path: up to 300 checks 100 ms apart,
					// about 30 s.
					for( int k = 0; k < 300; k++ ) {
						Thread.currentThread().sleep(100);
						serverStatus = proxy.getServerStatus();
						if( !serverStatus )
							break;
					}
				} catch( Exception e ) {	}
			}

		}

		return( true );	
	}




	/**
	 * Reports whether a start was made. Codes 3 to 8 run the init script's start command. Codes 1
	 * and 2 start the service only if it reports status 1, then wait until it reports 4. Unknown
	 * codes return false.
	 */
	private boolean startServer() throws Exception {
		boolean rc = false;
		String osInitFile  = null;


		switch( osValue ) {
			case 3 :
				osInitFile = "/etc/rc.d/init.d";
				rc = unixStartServer( osInitFile );
				break;

			case 4 :
				osInitFile = "/usr/sbin";
				rc = unixStartServer( osInitFile );
				break;

			case 5:
			case 6:
			case 7:
				osInitFile = "/etc/init.d";
				rc = unixStartServer( osInitFile );
				break;

			case 8 :
				osInitFile = "/sbin/init.d";
				rc = unixStartServer( osInitFile );
				break;

			case 1 :
			case 2 : {
				Service service = new Service("DigiPamS");
				if( service.status() == 1 ) {
					boolean displayMode = ctx.getInt("DisplayMode") == 3;
					if( displayMode ) {
						gui.addText("Starting Windows service\n");
						Thread.sleep(500);
					}
					else
						Output.message( "Starting Windows service..." );

					checkRegistryCommands();
					service.start();

					while( service.status() != 4 )
						Thread.sleep(100);
					rc = true;
				}
				break;
			}
		}

		return( rc );
	}

	/**
	 * Runs the start command, waits for it to exit, then polls the server until it reports
	 * running. Returns false if the server was already running, the command cannot be launched, or
	 * an exception escapes; otherwise returns true, including when DestDir is missing.
	 */
	private boolean unixStartServer( String initDD ) {
		boolean retVal = false;
		try {

			Runtime r = Runtime.getRuntime();
			Process proc = r.exec(initDD + "/digipams start");
			PAMgmtProxy proxy;
			try {
				boolean displayMode = ctx.getInt("DisplayMode") == 3;
				if( displayMode ) {
					gui.addText("Starting server process\n");
				}
				else {
					Output.message( "Starting server process..." );
				}

				proc.waitFor();

				String d = null;
				try { d = ctx.getString("DestDir"); } catch( Exception e ) { return( true ); }
				String h = null;
				try { h = ctx.getString("Hostname"); } catch( Exception e ) { h = "localhost"; }
				boolean serverStatus = false;
				VqServerCfgFile c = new VqServerCfgFile( d, osValue );
				String p = c.getPortString();
				proxy = null;
				try {
					URL url = new URL( "http", h, (new Integer(p)).intValue(), "/" );
					proxy =  new PAMgmtProxy( url );
				} catch( Exception e ) {	}
				// now wait on pam startup to halt progress until server seems up
				if( proxy != null ) {
					try {
						serverStatus = proxy.getServerStatus();
						// server was already running
						if( serverStatus )
							return( false );

						if( displayMode ) {
							gui.addText("Attempting to start server process");
							Thread.sleep(500);
						}
						else
							Output.message( "Attempting to start server process..." );

						// This poll has no count limit; it ends only when the status turns true or
						// the status call throws.
						while( true ) {
							Thread.currentThread().sleep(100);
							serverStatus = proxy.getServerStatus();
							if( serverStatus )
								break;
						}
					} catch( Exception e ) {	}
				}

				retVal = true;
			}
			catch( Exception e ) {
				Output.message( "unixStartServer exception: " + e.toString());
			}
			finally { 
				proc.destroy();
			}
		} catch( IOException e ) {
			return( retVal );
		}

		return( retVal );
	}



	// This method determines if the start and stop commands read
	// from the registry contain the appropriate jvm being used during the installation.
	// if the jvm is different, it will remove the registry entries and make new
	// ones using the appropriate jvm.
	private boolean checkRegistryCommands() throws Exception {
		// Returns true only when StartCmd lacked the current Setup.JVM path and both commands were
		// rewritten.
		boolean retVal = false;
		String QUOTE = "\"";
		Registry key = new Registry( Registry.LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Services\\DigiPamS" );

		String jvm = System.getProperty("Setup.JVM");
		String startCmd = key.getStringValue("StartCmd");
		if( startCmd.indexOf( jvm ) == -1 ) {
			key.removeValue("StartCmd");
			key.removeValue("StopCmd");

			// add current existing command line parts
			startCmd = QUOTE + jvm + QUOTE + " " +
							System.getProperty( "Setup.Switch.Classpath" ) + " " +
							QUOTE + destDir + "\\classes" + "\\classes.zip;";

			String classpath = System.getProperty("java.class.path");
			String setupJars = System.getProperty("Setup.argv0");
			setupJars = setupJars.substring( 0, setupJars.lastIndexOf(File.separator) );
			String setupJar = setupJars + File.separator + "setup.jar;";
			// The setup jar and the setup directory are removed from java.class.path, each only at
			// its first occurrence and only with a trailing semicolon. For example, with setup in
			// C:\inst, C:\inst\setup.jar;C:\lib\x.jar; becomes C:\lib\x.jar;.
			int i = classpath.indexOf( setupJar );
			if( i != -1 )
				classpath = classpath.substring(0, i) + classpath.substring(i + setupJar.length());

			setupJars = setupJars + File.separator + ";";
			i = classpath.indexOf( setupJars );
			if( i != -1 )
				classpath = classpath.substring(0, i) + classpath.substring(i + setupJars.length());

			if( classpath.compareTo("") != 0 )
				startCmd += classpath;

			// The list always ends in a semicolon before the closing quote, even when nothing was
			// appended.
			if( !startCmd.endsWith(";") )
				startCmd += ";";
			startCmd += QUOTE;

			// Both commands share the quoted JVM and classpath, and differ only in the main class
			// and its argument.
			String code = startCmd + " vq.server.console -nogui";
			String stopCmd = startCmd + " vq.server.stop";

			key.putStringValue("StartCmd", code);
			key.putStringValue("StopCmd", stopCmd);

			retVal = true;
		}

		return( retVal );
	}

    /**
     * Unpacks each archive entry into DestDir and records it for later removal. Top-level files
     * become file.N with the count in Files, and the first segment of each nested path becomes
     * dir.N with the count in Dirs, each listed once. Returns 0 after the last entry, or the
     * pressed button on a GUI cancel.
     */
    private int extractZipFile() throws Exception {
		Enumeration zipEntries;
		ZipEntry entry;

		boolean displayMode = ctx.getInt("DisplayMode") == 3;
		int fileCount = 0;
		int dirCount = 0;
		ctx.putInt( "Files", fileCount );	// remove reads the count even when no file was unpacked

		Vector dirList = new Vector();
		for( zipEntries = zipFile.entries(); zipEntries.hasMoreElements(); ) {
			entry = (ZipEntry)zipEntries.nextElement();

			// only extract digipams.exe on Windows
			if( osValue == 1 || osValue == 2
			||  entry.toString().equalsIgnoreCase("digipams.exe") == false ) {

				if( displayMode )
					gui.addText(entry.toString() + "\n");

				zipOperations.extractFile(entry, destDir);

				String tmp = entry.toString();
				// For entry lib/x.jar, k is 3 and lib is recorded once however many entries share
				// it; for readme.txt, k is -1 and the name is counted as a file.
				int k = tmp.indexOf("/");
				if( k > -1 ) {
					tmp = tmp.substring(0,k);
					if( !dirList.contains(tmp)) {
						dirList.addElement(tmp);
						dirCount++;
						ctx.putString( "dir." + dirCount, tmp );
						ctx.putInt( "Dirs", dirCount );
					}
				}
				else {
					fileCount++;
					ctx.putString( "file." + fileCount, entry.toString());
					ctx.putInt( "Files", fileCount );
				}
			}

			// Cancellation is checked after each entry, so the entry in progress is finished
			// before setup stops.
			if( displayMode && mFrame.isCancelled() ) {
				return( mFrame.getButtonPressed() );
			}
		}

		// After this close, the archive cannot be read again through this module instance.
		zipFile.close();
		return( 0 );
    }
}
