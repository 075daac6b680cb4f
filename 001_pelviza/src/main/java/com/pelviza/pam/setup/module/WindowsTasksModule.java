/*
 * Adds and removes Windows integration for an installed server program: a Start Menu folder with
 * three shortcuts, an Add/Remove Programs registry entry, and a Windows service whose start and
 * stop commands run a Java class on a built classpath. The setup framework calls isParticipant,
 * then one of the two process methods (GUI or console), and finally cleanup. Install steps run in
 * a fixed order: start menu group, shortcuts, uninstall entry, service. The static fields carry
 * the install directory, resolved Start Menu path and group folder between these calls, so cleanup
 * relies on the group set by an earlier removal.
 */
package com.pelviza.pam.setup.module;

import com.pelviza.config.InvalidKeyNameException;
import com.pelviza.config.KeyNotFoundException;
import com.pelviza.config.Registry;
import com.pelviza.config.Service;
import com.pelviza.config.ShellFolder;
import com.pelviza.config.ShellLink;
import com.pelviza.config.Version;
import com.pelviza.pam.setup.FileOperations;
import com.pelviza.pam.setup.gui.WindowsTasksGui;
import com.pelviza.setup.Context;
import com.pelviza.setup.Input;
import com.pelviza.setup.MainFrame;
import com.pelviza.setup.Module;
import com.pelviza.setup.Output;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class WindowsTasksModule extends Module
{

	/**
	 * Created only in display mode 3; the GUI process path and status messages in that mode write
	 * their task text to it.
	 */
	private WindowsTasksGui             gui              = null;
	/**
	 * Static, so these values are shared by every instance and survive from one call to the next;
	 * group is written only by RemoveStartMenuEntry and read back in cleanup.
	 */
	private static String               startMenu        = null;
	private static String               destDir          = null;
	private static String               group            = null;
	
	
	// Constructor
	public WindowsTasksModule( Context ctx ) throws Exception
	{
		super( ctx );

		// the gui is only needed in display mode 3
		if( ctx.getInt( "DisplayMode" ) == 3 )
			gui = new WindowsTasksGui();
	}
	
	/**Returns true if this module contributes to the current action, false otherwise.
	 * Only Windows systems take part, and never for action 5.
	 *
	 * @return true if this module takes part in the current action
	 * @exception Exception if any error occurs
	 */
	public boolean isParticipant() throws Exception
	{
		// Non-Windows systems are excluded before the action is read, so the registry and
		// shell-link code never runs elsewhere.
		if( ! System.getProperty( "os.name" ).startsWith( "Windows" ) )
			return ( false );
		switch( ctx.getInt( "action" ) )
		{
			case 5:
				return ( false );
			default:
				return ( true );
		}
	}

	/** Executes normal GUI-enabled module processing.<br>
	 *
	 * MainFrame provides full windowing functions.  A message
	 * queuing function exists through Output().
	 *
	 * @param main A GUI-enabled component on which windows and messages can be
	 * displayed
	 * @return the next task
	 * @exception Exception if any error occurs
	 */
	public int process( MainFrame main ) throws Exception
	{
		destDir = ctx.getString( "DestDir" );
		// Resolved here rather than in the constructor; every shortcut and group path below is
		// built from it.
		startMenu = ShellFolder.LOCAL_MACHINE.Resolve( "Common Start Menu" );
		Output.setOutput( 8 );
		main.display( gui );
		// Buttons 1 to 3 stay disabled for the whole run, so the user cannot leave the page while
		// registry and service work is in progress.
		main.enableButton( 1, false );
		main.enableButton( 2, false );
		main.enableButton( 3, false );
		switch( ctx.getInt( "action" ) )
		{
			// Action 4 deletes the existing group first, so shortcuts from the earlier install do
			// not remain alongside the new ones.
			case 4:
				RemoveStartMenuEntry();  // sets the group variable
				break;
			default:
				break;
		}
		gui.setTaskLabelText( "Creating Start Menu Items" );
		// The folder must exist before the shortcuts are written into it.
		CreateStartMenuGroup();
		CreateStartMenuShortcut( "Launch PortAssist Manager", destDir + File.separator + "launch.html", "Launch HTML File" );
		CreateStartMenuShortcut( "Release Notes", destDir + File.separator + "93000307.txt", "Release Notes" );
		CreateStartMenuShortcut( "PortAssist Manager Setup", destDir + File.separator + "setup" + File.separator + "setup.exe", "PortAssist Manager Setup" );
		gui.setTaskLabelText( "Creating Add/Remove Programs Entry" );
		CreateAddRemoveProgramsEntry();
		gui.setTaskLabelText( "Creating Windows Service" );
		CreateWindowsService();
		return ( 2 );
	}


	/**Executes normal GUI-less module processing.<br>
	 *
	 * Input and Output are provided to allow interaction on a queued basis
	 * (it is acceptable to ignore Input and Output requests).
	 *
	 * @param in A console-based input component
	 * @param out A console-based output component
	 * @return the next task
	 * @exception Exception if any error occurs
	 */
	public int process( Input in, Output out ) throws Exception
	{
		// Action 1 uninstalls and returns 1; every other action installs and returns 2, matching
		// the GUI path.
		int retValue;
		
		try
		{
			// If DestDir cannot be read, the static destDir from an earlier call is used for all
			// paths below.
			destDir = ctx.getString( "DestDir" );
		}
		catch( Exception e )
		{
		} // keep the previous value
		startMenu = ShellFolder.LOCAL_MACHINE.Resolve( "Common Start Menu" );
		switch( ctx.getInt( "action" ) )
		{
			case 1:
				RemoveStartMenuEntry();
				RemoveAddRemoveProgramsEntry();
				RemoveWindowsService();
				retValue = 1;
				break;
			default:
				// The switch has only a default branch, so the value read does not change what
				// happens; the read still takes place before installing.
				switch( Input.getInput())
				{
					default:
						
						Output.message( "Creating Start Menu Items" );
						CreateStartMenuGroup();
						CreateStartMenuShortcut( "Launch PortAssist Manager", destDir + File.separator + "launch.html", "Launch HTML File" );
						CreateStartMenuShortcut( "Release Notes", destDir + File.separator + "93000307.txt", "Release Notes" );
						CreateStartMenuShortcut( "PortAssist Manager Setup", destDir + File.separator + "setup" + File.separator + "setup.exe", "PortAssist Manager Setup" );
						Output.message( "Creating Add/Remove Programs Entry" );
						CreateAddRemoveProgramsEntry();
						Output.message( "Creating Windows Service" );
						CreateWindowsService();
						retValue = 2;
						break;
				}
				break;
		}
		return ( retValue );
	}

	
	/** Clean up all module temporary files and other bits.
	 *
	 * @return 1 when done
	 */
	public int cleanup() throws Exception
	{
		switch( ctx.getInt( "Action" ) )
		{
			case 2:
			case 4:
				RemoveStartMenuEntry();
				// Takes the last path segment of the group as the temp copy name; for group
				// "S\Programs\G" it gives "G", so files move from TempDir\G back into the group
				// and then TempDir\G is deleted.
				int csPos = group.lastIndexOf( File.separator );
				String cleanSource = group.substring( csPos + 1 );
				FileOperations.moveFiles( System.getProperty( "Setup.TempDir" ) + File.separator + cleanSource, group, "" );
				FileOperations.deleteFiles( System.getProperty( "Setup.TempDir" ) + File.separator + cleanSource );
				break;
			default:
				break;
		}
		return ( 1 );
	}

	private void CreateStartMenuGroup()
	{
		String path = startMenu + File.separator + "Programs" + File.separator + "Digi PortAssist Manager";
		File dir = new File( path );

		// mkdirs also creates missing parent folders, and an existing folder is left as it is.
		if( !dir.exists() ) dir.mkdirs();
	}

	private void CreateStartMenuShortcut( String name, String target, String description )
	{
		ShellLink link = null;
		String path = startMenu + File.separator + "Programs" + File.separator + "Digi PortAssist Manager" + File.separator + name + ".lnk";

		// The link file name is the shortcut name plus ".lnk"; description becomes the link's
		// description text.
		link = new ShellLink( path );
		link.setLocation( target );
		link.setDescription( description );
		link.write();
	}

	private void RemoveStartMenuEntry() throws Exception
	{
		String tempVer = null;
		try
		{
			new Version( "1.1.7.0" );
			try
			{
				// PreviousVersion is preferred; when that key is missing, CurrentVersion is read
				// instead.
				tempVer = ctx.getString( "PreviousVersion" );
			}
			catch( KeyNotFoundException ex0 )
			{
				tempVer = ctx.getString( "CurrentVersion" );
			}
			new Version( tempVer );
			// group is set only after both version reads succeed; if no version key is found, the
			// method ends quietly and group keeps its earlier value.
			group = startMenu + File.separator + "Programs" + File.separator + "Digi PortAssist Manager";
			File grFile = new File( group );
			if( grFile.exists() )
			{
				try
				{
					// The status goes to the GUI label in display mode 3 and to console output
					// otherwise.
					boolean isGui = ctx.getInt( "DisplayMode" ) == 3;
					if( isGui ) gui.setTaskLabelText( "Removing Start Menu items" );
					else Output.message( "Removing Start Menu items..." );
					// An IOException from the delete is swallowed, so a partly removed folder does
					// not stop the rest of the install or uninstall.
					FileOperations.deleteFiles( group );
				}
				catch( IOException ex )
				{
				}
			}
		}
		catch( InvalidKeyNameException ex1 )
		{
			return;
		}
		catch( KeyNotFoundException ex2 )
		{
		}
	}

	private void CreateAddRemoveProgramsEntry() throws Exception
	{
		String base = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";
		
		// Any existing uninstall key is removed first, so values written by an earlier install are
		// not carried over.
		if( Registry.LOCAL_MACHINE.isKey( base + File.separator + "Digi PortAssist Manager" ) )
		{
			( new Registry( Registry.LOCAL_MACHINE, base ) ).removeKey( "Digi PortAssist Manager" );
		}
		Registry newKey = new Registry( Registry.LOCAL_MACHINE, base + File.separator + "Digi PortAssist Manager" );

		newKey.putStringValue( "DisplayName", "Digi PortAssist Manager" );
		// The uninstall command points at the same setup program the third shortcut targets.
		newKey.putStringValue( "UninstallString", destDir + File.separator + "setup" + File.separator + "setup.exe" );
	}

	private void RemoveAddRemoveProgramsEntry() throws Exception
	{
		String base = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";

		if( Registry.LOCAL_MACHINE.isKey( base + File.separator + "Digi PortAssist Manager" ) )
		{
			Output.message( "Removing Add/Remove Programs entry..." );
			( new Registry( Registry.LOCAL_MACHINE, base ) ).removeKey( "Digi PortAssist Manager" );
		}
	}

	private void CreateWindowsService() throws Exception
	{
		String base = "SYSTEM\\CurrentControlSet\\Services";
		Service srv = new Service( "DigiPamS" );

		// The old service key is deleted before the Service object writes a new one, so no stale
		// values remain under DigiPamS.
		if( Registry.LOCAL_MACHINE.isKey( base + File.separator + "DigiPamS" ) )
		{
			sendStatusString( "Removing previous registry entries", 500 );
			( new Registry( Registry.LOCAL_MACHINE, base ) ).removeKey( "DigiPamS" );
		}
		srv.setPath( destDir + File.separator + "DigiPamS" + ".exe" );
		srv.setDisplay( "Digi PortAssist Manager Server" );
		Vector deps = new Vector();
		deps.addElement( "Tcpip" );
		// Tcpip is the only dependency, so Windows starts the TCP/IP service before this one.
		srv.setDependencies( deps );
		srv.write();
		sendStatusString( "Creating service registry entries", 500 );
		Registry newSvc = new Registry( Registry.LOCAL_MACHINE, base + File.separator + "DigiPamS" );
		newSvc.putStringValue( "ImageDir", destDir );

		String quote = "\"";
		String start_cmd = null, stop_cmd = null;
		String jvm = null, swcpath = null;
		// take the setup jar and the setup directory out of the current class path
		String javaCP = System.getProperty( "java.class.path" );
		String argv0 = System.getProperty( "Setup.argv0" );
		// Cuts argv0 at its last separator; for argv0 "C:\inst\go.exe" setupDir is "C:\inst".
		String setupDir = argv0.substring(0, argv0.lastIndexOf( File.separator ) );
		String instSjar = setupDir + File.separator + "setup.jar" + ";";
		// Only the first occurrence is cut out; with javaCP
		// "C:\inst\setup.jar;C:\inst\;C:\lib\x.jar" this step leaves "C:\inst\;C:\lib\x.jar".
		int idx = javaCP.indexOf( instSjar );
		if( idx != -1 )
		{
			String before = javaCP.substring( 0, idx );
			String after = javaCP.substring( idx + instSjar.length() );

			javaCP = before + after;
		}
		// Second pass removes the bare setup directory entry; continuing the example, javaCP
		// becomes "C:\lib\x.jar".
		instSjar = setupDir + File.separator + ";";
		idx = javaCP.indexOf( instSjar );
		if( idx != -1 )
		{
			String before = javaCP.substring(0, idx);
			String after = javaCP.substring(idx + instSjar.length() );

			javaCP = before + after;
		}
		jvm = System.getProperty( "Setup.JVM" );
		swcpath = System.getProperty( "Setup.Switch.Classpath" );
		// The quote opened before the install directory is closed at the end of the classpath, so
		// the whole classpath is passed as a single quoted argument.
		String exeCMD = quote + jvm + quote + " " + swcpath + " " + quote + destDir + "\\classes\\classes.zip;";
		start_cmd = exeCMD;
		if( javaCP.compareTo( "" ) != 0 ) start_cmd = start_cmd + javaCP;
		// Guarantees a trailing separator whether or not any class path entries are left; the
		// example yields ...classes.zip;C:\lib\x.jar;" followed by the class name.
		if( !start_cmd.endsWith( ";" ) ) start_cmd = start_cmd + ";";
		start_cmd = start_cmd + quote;
		// Start and stop commands share the same JVM and classpath prefix and differ only in the
		// class run and its arguments.
		stop_cmd = start_cmd;
		start_cmd = start_cmd + " vq.server.console -nogui";
		stop_cmd = stop_cmd + " vq.server.stop";
		newSvc.putStringValue( "StartCmd", start_cmd );
		newSvc.putStringValue( "StopCmd", stop_cmd );
	}

	private void RemoveWindowsService() throws Exception
	{
		String classes;
		Service srv = new Service( "DigiPamS" );

		// Status 0 skips stopping and deleting the service; status 1 deletes it without stopping;
		// any other status stops it first.
		if( srv.status() != 0 )
		{
			if( srv.status() != 1 )
			{
				Registry reg = new Registry( Registry.LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Services\\DigiPamS" );
				String start_cmd = reg.getStringValue( "StartCmd" );
				// A StartCmd that does not contain the current Setup.JVM path is rebuilt with the
				// same classpath rules as CreateWindowsService before the stop is requested.
				int l = start_cmd.indexOf( System.getProperty( "Setup.JVM" ) );
				// rewrite the commands when they do not use the current JVM
				if( l == -1 )
				{
					reg.removeValue( "StartCmd" );
					reg.removeValue( "StopCmd" );
					classes = "\"" + System.getProperty( "Setup.JVM" ) + "\" " + System.getProperty( "Setup.Switch.Classpath" ) + " \"" + destDir + "\\classes\\classes.zip;";
					String start_cmd1 = null, stop_cmd1 = null;
					String javaCP = System.getProperty( "java.class.path" );
					String argv0 = System.getProperty( "Setup.argv0" );
					String setupDir = argv0.substring(0, argv0.lastIndexOf( File.separator ) );
					String instSjar = setupDir + File.separator + "setup.jar" + ";";
					int idx = javaCP.indexOf( instSjar );
					if( idx != -1 )
					{
						String before = javaCP.substring( 0, idx );
						String after = javaCP.substring( idx + instSjar.length() );
						javaCP = before + after;
					}
					instSjar = setupDir + File.separator + ";";
					idx = javaCP.indexOf( instSjar );
					if( idx != -1 )
					{
						String before = javaCP.substring( 0, idx );
						String after = javaCP.substring( idx + instSjar.length() );
						javaCP = before + after;
					}
					if( javaCP.compareTo( "" ) != 0 ) classes = classes + javaCP;
					if( !classes.endsWith( ";" ) ) classes = classes + ";";
					String quote = "\"";
					classes = classes + quote;
					start_cmd1 = classes;
					stop_cmd1 = classes;
					start_cmd1 = start_cmd1 + " vq.server.console -nogui";
					stop_cmd1 = stop_cmd1 + " vq.server.stop";
					reg.putStringValue( "StartCmd", start_cmd1 );
					reg.putStringValue( "StopCmd", stop_cmd1 );
				}
				Output.message( "Stopping Windows service..." );
				srv.stop();
				// Polls every 100 ms with no time limit until the service reports status 1, so
				// delete is only called on a stopped service.
				while( srv.status() != 1 )
					Thread.sleep( 100 );
			}
			srv.delete();
		}
		Output.message( "Removing service registry entries..." );
		( new Registry( Registry.LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Services\\" ) ).removeKey( "DigiPamS" );
	}

	private void sendStatusString( String status, int sampleDelay ) throws Exception
	{
		if( ctx.getInt( "DisplayMode" ) == 3 )
		{
			gui.setTaskLabelText( status );
			// The pause applies only in GUI mode and only for a positive delay, so the message
			// stays readable; console output is not delayed.
			if( sampleDelay > 0 ) Thread.sleep( sampleDelay );
		}
		else Output.message( status );
	}
}
