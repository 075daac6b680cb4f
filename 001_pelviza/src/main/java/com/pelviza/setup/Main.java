/*
 * Runs an interactive or unattended setup for the product named by the first argument, driving a
 * chain of module objects through reflection. main finds a shared setup profile and a per-product
 * ini file based on the operating system, records the product in the profile's Contexts list, and
 * fills the shared Context with settings, display mode, host and OS data. It then compares the
 * installed version with the setup version to choose an action. The module list comes from the
 * product's properties: each module is built with the Context, stepped forward or backward by the
 * codes its process method returns, and the run ends with cleanup, a version record, or removal of
 * the product's profile entries. The exit code reports the action taken or a fixed error code.
 */
package com.pelviza.setup;

import com.pelviza.config.InvalidKeyNameException;
import com.pelviza.config.InvalidSectionNameException;
import com.pelviza.config.KeyNotFoundException;
import com.pelviza.config.NotFoundException;
import com.pelviza.config.Profile;
import com.pelviza.config.SectionNotFoundException;
import com.pelviza.config.Version;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class Main {
    /**
     * All fields are static and filled by main; the helpers below read them, so main must set
     * profile, context, productString and setupVersion before any module method runs.
     */
    private static Profile profile = null;
    private static String setupProfileName;
    private static String setupIniName;
    private static String productIniName;

    private static Context context = null;
    private static MainFrame mainFrame;
    /**
     * Module instances in the order listed by the product's modules property; their indices drive
     * processModules and cleanupModules.
     */
    private static Vector modules;

    private static Input input;
    private static Output output;

    // Parameter types for module constructors and module "process" methods
    private static Class[] moduleCreatePT = {Context.class};
    private static Class[] mainframePT = {MainFrame.class};
    private static Class[] inputOutputPT = {Input.class, Output.class};

    /**
     * Read from the product's setup.version property, compared with the installed CurrentVersion,
     * and written back by finish.
     */
    private static Version setupVersion;

    private static String productString = null;

    private static String systemRoot = null;

    public static void main(String[] args) {
	int exitValue = 0;
	int i;

	try {
	    // The first argument names the product, which selects the profile section, the ini file
	    // name and the properties stream; without it the index error is logged to error.log and
	    // the run exits with 0.
	    productString = args[0];

	    String OsName = System.getProperty("os.name");

	    // On Windows the native libraries are loaded first, and all three files sit under the
	    // Setup.SystemRoot property: the profile and setup.ini in its system32 folder, and the
	    // product ini directly in it.
	    if (OsName.startsWith("Windows")) {
		LoadWindowsLibraries();
	    	systemRoot = System.getProperty("Setup.SystemRoot");
		setupProfileName = new StringBuffer(
				String.valueOf(systemRoot))
					.append(File.separator)
					.append("system32")
					.append(File.separator)
					.append("setup.profile")
					.toString();

		setupIniName = new StringBuffer(
				String.valueOf(systemRoot))
					.append(File.separator)
					.append("system32")
					.append(File.separator)
					.append("setup.ini")
					.toString();

		productIniName = new StringBuffer(
				String.valueOf(systemRoot))
					.append(File.separator)
					.append(productString)
					.append(".ini")
					.toString();

	    } else {
		// On other systems the same three files live in one fixed directory.
		setupProfileName = new StringBuffer(
				"/etc/digi")
					.append(File.separator)
					.append("setup.profile")
					.toString();
		setupIniName = new StringBuffer("/etc/digi")
					.append(File.separator)
					.append("setup.ini")
					.toString();
		productIniName = new StringBuffer(
				"/etc/digi")
					.append(File.separator)
					.append(productString)
					.append(".ini")
					.toString();
	    }

	    // The profile's directory must already be writable or be created now, or setup exits with
	    // code 253 before anything is written. bConfigExists is taken before the Profile is
	    // opened, so it tells whether a profile existed from an earlier run.
	    File sParent, sFile = new File(setupProfileName);
	    boolean canWrite = false;
	    boolean bConfigExists = sFile.exists();
	    sParent = new File(sFile.getParent());

	    if (!sParent.exists()) {
		if (sParent.mkdirs())
		    canWrite = true;
	    } else {
		if (sParent.canWrite())
		    canWrite = true;
	    }

	    if (!canWrite) {
		System.out.println("Insufficient access rights to profile directory. Make sure to have root permissions while running setup. Exiting setup.");
		System.exit(253);
	    }

	    profile = new Profile(setupProfileName, Profile.ACCESS_READ_WRITE);
	    context = new Context(profile, productString);

	    // Make sure we have the Contexts record
	    try {
		// Contexts is a comma-separated list of products sharing this profile. The loop splits it,
		// so "a,b" yields a then b, and an empty value yields one empty entry.
		String tProfile = profile.getValue("Setup", "Contexts");
		Vector vSections = new Vector();
		String sSec, sProfile = tProfile;
		i = 0;
		while (i != -1) {
		    if ((i = sProfile.indexOf(','))==-1) {
			sSec = sProfile;
		    } else {
			sSec = sProfile.substring(0, i);
			sProfile = sProfile.substring(i+1);
		    }
		    vSections.addElement(sSec);
		}

		// The product is appended only if missing, and the list is rebuilt with commas only
		// between entries, so a,b plus c becomes a,b,c.
		if (!vSections.contains(productString)) {
		    // Add our section
		    vSections.addElement(productString);

		    String sNewValue = "";
		    Enumeration e = vSections.elements();
		    while (e.hasMoreElements()) {
			sNewValue = new StringBuffer(
					sNewValue)
					.append(
					e.nextElement().toString())
					.toString();
			if (e.hasMoreElements())
			    sNewValue =
				new StringBuffer(sNewValue)
					.append(",")
					.toString();
		    }
		    profile.putValue("Setup", "Contexts", sNewValue);
		    profile.write();
		}
	    } catch (SectionNotFoundException snfe) {
		// With no Setup section the profile is new: the Contexts list starts with this product
		// alone and the header comments are added.
		profile.putValue("Setup", "Contexts", productString);
		profile.write();

		// Add the profile comments
		Vector vComments = new Vector();
		vComments.addElement(
			"DO NOT REMOVE OR EDIT THIS FILE");
		vComments.addElement(
			"IT IS USED BY THE DIGI JAVA SETUP PROGRAM");
		profile.putComments("Setup", vComments);
		profile.write();
	    }

	    // The setup version is stored in the context here and removed again by finish.
	    setupVersion = getSetupVersion();

	    context.putString("SetupVersion",
			      setupVersion.toString());
	    // Silent, Automatic and Action left from an earlier run are cleared so that only the ini
	    // file loaded next can set them; removing a missing key throws, which is ignored.
	    try {
		context.removeKey("Silent");
		context.removeKey("Automatic");
	    } catch (Exception ee) {
		// The keys may not be present
	    }
	    try {
		context.removeKey("Action");
	    } catch(Exception ee) {
		// The key may not be present
	    }
	    context.putInt("DisplayMode", 0);

	    // loadIniFile copies the product's setup.ini keys into the context, so Silent and
	    // Automatic read next come from there; getCtxBoolean stores false for a missing key.
	    loadIniFile();
	    boolean silent = getCtxBoolean("Silent");
	    boolean automatic = getCtxBoolean("Automatic");
	    boolean remove = false;
	    boolean display = false;

	    // Silent runs keep display mode 0 and set input and output to mode 0. Otherwise a display
	    // is assumed only if Setup.DisplayEnvar is non-empty and a test frame actually opens; an
	    // InternalError while opening it leaves display false.
	    if (silent) {
		context.putInt("DisplayMode", 0);
		Input.setInput(0);
		Output.setOutput(0);
	    } else if (!System.getProperty(
					"Setup.DisplayEnvar")
						.equals("")) {
		// Check that a frame can actually be shown on the display
		try {
		    DigiFrame frame = new DigiFrame("");
		    frame.show();

		    // Polls every 100 ms until the test frame reports it has opened; a frame that never
		    // opens keeps this loop waiting.
		    while (!frame.isWindowOpened()) {
			try {
			    Thread.sleep(100);
			}
			catch (InterruptedException ie) {};
		    }

		    frame.dispose();
		    display = true;
		} catch (InternalError ie) {
		}
	    }

	    // Get and save the Hostname
	    Object hostname = null;
	    // The hostname is saved in the context. Output goes to mode 8 with a title when a display
	    // exists, else to mode 1, and each error branch below makes the same choice before showing
	    // its message.
	    try {
		InetAddress localhost = InetAddress.getLocalHost();
		hostname = localhost.getHostName();
		context.putString("Hostname", hostname.toString());
		if (display) {
		    Output.setOutput(8);
		    Output.setOutputTitle("Status");
		} else
		    Output.setOutput(1);
	    }
	    catch (UnknownHostException e) {
		if (display) {
		    Output.setOutput(8);
		    Output.setOutputTitle("Program Error");
		} else
		    Output.setOutput(1);

		Output.message("Unable to determine host IP address/hostname.  Exiting setup.");
		// Exit code 251 means the local host could not be resolved.
		System.exit(251);
	    }

	    context.putString("OsName", OsName);
	    context.putString("OsVersion",
			      System.getProperty("os.version"));

	    // Each supported os.name prefix maps to a code from 1 to 8, checked in order. Any other
	    // name, including Windows releases other than NT and 2000, leaves 0 and ends setup with
	    // exit code 252.
	    int OsValue = 0;
	    if (OsName.startsWith("Windows NT"))
		OsValue = 1;
	    else if (OsName.startsWith("Windows 2000"))
		OsValue = 2;
	    else if (OsName.startsWith("Linux"))
		OsValue = 3;
	    else if (OsName.startsWith("AIX"))
		OsValue = 4;
	    else if (OsName.startsWith("OpenServer"))
		OsValue = 5;
	    else if (OsName.startsWith("UnixWare"))
		OsValue = 6;
	    else if (OsName.startsWith("Solaris")
		  || OsName.startsWith("SunOS"))
		OsValue = 7;
	    else if (OsName.startsWith("HP-UX"))
		OsValue = 8;

	    if (OsValue > 0)
		context.putInt("OsValue", OsValue);
	    else {
		if (display) {
		    Output.setOutput(8);
		    Output.setOutputTitle("Program Error");
		} else
		    Output.setOutput(1);

		Output.message(
		    new StringBuffer("Invalid Operating System: ")
				.append(OsName)
				.append(".  Exiting setup.")
				.toString());
		System.exit(252);
	    }

	    Vector vMenuItem = new Vector();
	    String selection = null;
	    String reason = null;

	    int action = 0;

	    // CurrentVersion in this product's section marks an installation. If it or the section is
	    // missing, the lookup throws and the handler below treats the run as a fresh or partial
	    // install.
	    try {
		Version version = new Version(
			profile.getValue(productString,
					 "CurrentVersion"));

		// Only results 0, 1 and 2 are handled: 0 offers Reinstall, Configure and Remove; 1 offers
		// Upgrade and Remove; 2 refuses a downgrade and exits 0. Any other result leaves the menu
		// empty.
		switch (version.compareTo(setupVersion)) {
		    case 0:
			// This version is already installed
			// Allow recopy, configure, or remove
			reason = "This version is already installed";
			vMenuItem.addElement(
				new ActionItem("Reinstall",
				    "Recopy PortAssist Manager files"));
			vMenuItem.addElement(
				new ActionItem("Configure",
					       "Change HTTP port used for server"));
			vMenuItem.addElement(
				new ActionItem("Remove",
				    "Delete PortAssist Manager from this computer"));
			break;
		    case 1:
			// Previous version of PortAssistManager found
			// Allow upgrade or remove
			reason = "Previous version of PortAssistManager found";
			vMenuItem.addElement(
				new ActionItem("Upgrade",
					       "Upgrade previous installation of PortAssist Manager"));
			vMenuItem.addElement(
				new ActionItem("Remove",
					       "Delete PortAssist Manager from this computer"));
			break;
		    case 2:
			// Newer version of PortAssistManager found
			if (display) {
			    Output.setOutput(4);
			    Output.setOutputTitle("Setup Version Error");
			} else
			    Output.setOutput(1);

			Output.message("Found current installation in");
			Output.message(context.getString("DestDir"));
			Output.message(
			    new StringBuffer("\nInstalled version of PortAssist Manager\n")
						.append(version)
						.toString());
			Output.message(
			    new StringBuffer("\nThis PortAssist Manager version\n")
						.append(setupVersion)
						.toString());
			Output.message("\nThis version of PortAssist Manager is older than the current one.  You cannot downgrade PortAssist Manager.");
			if (display) {
			    Output.message(
			    "Press Exit button to exit setup");
			    Output.finish();
			    while(!Output.canClose())
				Thread.yield();
			}
			System.exit(0);
	    }

	    // Interactive runs ask the user; a negative index from getActionSelectionIndex means
	    // cancel and exits 0.
	    if (!silent && !automatic) {
		i = getActionSelectionIndex(display, vMenuItem, reason);
		if (i < 0)
		    System.exit(0);
		else
		    selection = ((ActionItem)vMenuItem.elementAt(i)).getActionName();
	    } else {
                // Unattended runs map the context's action number to a menu name: 1 Remove, 3
                // Reinstall, 4 Upgrade, 5 Configure. Any other number leaves selection null, so
                // the equals call below throws and the handler below decides the action.
                switch (context.getInt("action")) {
                    case 1: {
			selection = "Remove";
		    }
                    break;
                    case 3: {
			selection = "Reinstall";
		    }
                    break;
                    case 4: {
			selection = "Upgrade";
		    }
                    break;
                    case 5: {
			selection = "Configure";
		    }
                    break;
		}
		vMenuItem.contains(selection);
	    }

	    // The chosen name becomes the action number used for the context, the module order and the
	    // exit code; Remove also sets remove, which later selects non-interactive output.
	    if (selection.equals("Reinstall"))
		action = 3;
	    else if (selection.equals("Upgrade"))
		action = 4;
	    else if (selection.equals("Configure"))
		action = 5;
	    else if (selection.equals("Remove")) {
		action = 1;
		remove = true;
	    }
	} catch (Exception e) {
	    // Reached when no installed version is recorded or when choosing the action throws. If a
	    // profile existed before this run, the user may choose Install (2) or Remove (1); with no
	    // earlier profile the run is a fresh install (2).
	    if (!silent && !automatic) {
		if (bConfigExists) {
		    reason = "Partial installation detected";

		    vMenuItem.addElement(
			new ActionItem("Install",
				       "Install PortAssist Manager"));
		    vMenuItem.addElement(
			new ActionItem("Remove",
				       "Delete PortAssist Manager from this computer"));

		    i = getActionSelectionIndex(display, vMenuItem, reason);
		    if (i < 0)
			System.exit(0);
		    else
			selection = ((
				ActionItem)
				    vMenuItem.elementAt(i)).getActionName();

		    if (selection.equals("Install"))
			action = 2;
		    else if (selection.equals("Remove")) {
			action = 1;
			remove = true;
		    }
		} else {
		    action = 2;
		}
	    } else {
		// Unattended runs take Action from the context, as set by the ini file, and install when
		// it is absent.
		try {
		    action = context.getInt("Action");
		} catch (Exception kE) {
		    action = 2;
		}
	    }
	}

	// Action must be in the context before processModules and processModule read it.
	context.putInt("Action", action);

	// DisplayMode is chosen here: 0 stays for silent runs, 1 is text, 2 is a display without the
	// wizard frame (automatic or remove), and 3 is the full wizard frame. Mode 3 makes
	// processModule pass the MainFrame to modules.
	if (!silent) {
	    if (automatic || remove) {
		Input.setInput(0);
		if (display) {
		    context.putInt("DisplayMode", 2);
		    Output.setOutput(4);
		    Output.setOutputTitle("Digi Java Setup");
		} else {
		    context.putInt("DisplayMode", 1);
		    Output.setOutput(1);
		}
	    } else {
		if (display) {
		    context.putInt("DisplayMode", 3);
		    mainFrame = new MainFrame("Digi Java Setup");
		    mainFrame.show();
		    // Polls every 100 ms until the wizard frame is open, before any module is built.
		    while (!mainFrame.isWindowOpened()) {
			try {
			    Thread.sleep(100);
			}
			catch (InterruptedException ie) {};
		    }
		} else {
		    context.putInt("DisplayMode", 1);
		    Input.setInput(1);
		    Output.setOutput(1);
		}
	    }
	}

	// Modules are built only after DisplayMode and Action are set, and processModules then runs
	// them.
	modules = getModuleVector();

	processModules();

	// In output mode 4 the final messages stay up until Output.canClose reports the window may
	// close.
	if (Output.getOutput() == 4) {
	    Output.finish();
	    while(!Output.canClose())
		Thread.yield();
	}

	// The exit code equals the action number, 1 to 5. The handlers below catch errors that occur
	// before this switch, so those runs exit with 0 through the finally block.
	switch (action) {
	    case 1:
		exitValue = 1;
	    break;
	    case 2:
		exitValue = 2;
	    break;
	    case 3:
		exitValue = 3;
	    break;
	    case 4:
		exitValue = 4;
	    break;
	    case 5:
		exitValue = 5;
	    break;
	}
	} catch (InvocationTargetException ite) {
	    // Failures inside reflected module calls arrive wrapped. error.log in the working
	    // directory gets the wrapper's stack trace and the module's own exception text; the file
	    // is overwritten each time, and write failures are ignored.
	    Output.setOutput(8);
	    Output.setOutputTitle("Program Error");
	    Output.message("An error has occurred.  See the error.log file for details.");

	    try {
		PrintWriter pErr = new PrintWriter(
					new FileWriter("error.log"));
		ite.printStackTrace(pErr);
		pErr.println();
		pErr.println(ite.getTargetException()
								.toString());
		pErr.close();
	    }
	    catch (IOException ioe) {}
	} catch (Exception e) {
	    // Any other exception or error is reported the same way, with only its stack trace.
	    Output.setOutput(8);
	    Output.setOutputTitle("Program Error");
	    Output.message("An error has occurred.  See the error.log file for details.");

	    try {
		PrintWriter pErr = new PrintWriter(
					new FileWriter("error.log"));
		e.printStackTrace(pErr);
		pErr.close();
	    }
	    catch (IOException ioe) {}
	} catch (Error e) {
	    Output.setOutput(8);
	    Output.setOutputTitle("Program Error");
	    Output.message("An error has occurred.  See the error.log file for details.");

	    try {
		PrintWriter pErr = new PrintWriter(
					new FileWriter("error.log"));
		e.printStackTrace(pErr);
		pErr.close();
	    }
	    catch (IOException ioe) {}
	} finally {
	    // The finally block runs only when no earlier System.exit has ended the process.
	    System.exit(exitValue);
	}
    }

    /**
     * Setup.argv0 is cut after its last separator to get the launch directory, so C:\setup\run.exe
     * gives C:\setup\, and the three native libraries are loaded from there. With no separator the
     * prefix is empty.
     */
    private static void LoadWindowsLibraries() {
	String argv0 = System.getProperty("Setup.argv0");
	argv0 = argv0.substring(
			0,
			argv0.lastIndexOf(File.separator)+1);
	System.load(
		new StringBuffer(argv0)
				.append("Registry.dll")
				.toString());
	System.load(
		new StringBuffer(argv0)
			       .append("ShellLink.dll")
			       .toString());
	System.load(
		new StringBuffer(argv0)
				.append("Service.dll")
				.toString());
    }
    /**
     * Copies every key of the product's section in setup.ini into the context as strings,
     * overwriting earlier values. A missing or unreadable file or a NullPointerException is
     * ignored; a missing section propagates to main and is logged as an error.
     */
    private static void loadIniFile()
				throws NullPointerException,
				       SectionNotFoundException,
				       InvalidSectionNameException,
				       KeyNotFoundException,
				       InvalidKeyNameException,
				       FileNotFoundException,
				       IOException {
	Profile productProfile;
	try {
	    productProfile = new Profile(setupIniName, Profile.ACCESS_READ_ONLY);
	    Enumeration keys = productProfile.getKeys(
							productString)
							    .elements();
	    while (keys.hasMoreElements()) {
		Object keyname = keys.nextElement();
		context.putString(keyname.toString(),
			productProfile.getValue(productString,
						keyname.toString()));
	    }
	}
	catch (FileNotFoundException fnfe) {}
	catch (IOException ioe) {}
	catch (NullPointerException npe) {}
    }
    /**
     * Reads the comma-separated modules property and builds one instance per class name, in order,
     * so "p.A,p.B" gives [A, B]. Names are not trimmed, so a space after a comma becomes part of
     * the next class name.
     */
    private static Vector getModuleVector()
				throws IOException,
				       NoSuchMethodException,
				       IllegalAccessException,
				       InvocationTargetException,
				       ClassNotFoundException,
				       InstantiationException {
	int i = 0;

	Properties properties = new Properties();
	properties.load(
		new Product(productString).getPropertiesStream());

	String sModules = properties.getProperty("modules");

	String sModuleName;
	Vector vModules = new Vector();

	int commaIndex = 0;
	while (commaIndex != -1) {
	    if ((commaIndex = sModules.indexOf(',')) == -1) {
		sModuleName = sModules;
	    } else {
		sModuleName = sModules.substring(0, commaIndex);
		sModules = sModules.substring(commaIndex+1);
	    }
	    if (sModuleName != null)
		vModules.addElement(
			getModuleInstance(sModuleName));
	    i++;
	}

	return vModules;
    }
    /**
     * Loads the product's properties again through a new Product and parses setup.version.
     */
    private static Version getSetupVersion()
			throws IOException,
			       NoSuchMethodException,
			       IllegalAccessException,
			       InvocationTargetException,
			       ClassNotFoundException,
			       InstantiationException {
	Properties properties = new Properties();
	properties.load(
		new Product(productString).getPropertiesStream());
	return new Version(properties.getProperty("setup.version"));
    }
    /**
     * Each module class needs a public constructor taking a single Context. An exception thrown by
     * that constructor arrives as InvocationTargetException.
     */
    private static Object getModuleInstance(String className)
				throws NoSuchMethodException,
				       IllegalAccessException,
				       InvocationTargetException,
				       ClassNotFoundException,
				       InstantiationException {
	Object[] oPT = { context };
	return Class.forName(className)
			.getConstructor(moduleCreatePT)
			.newInstance(oPT);
    }
    /**
     * A module takes part when its public no-argument isParticipant returns true; the null
     * arguments mean no parameters. The check is made again on every call, so a module's answer
     * can change during the run.
     */
    private static boolean isModuleParticipant(Object module)
			throws NoSuchMethodException,
			       IllegalAccessException,
			       InvocationTargetException,
			       ClassNotFoundException,
			       InstantiationException {
	return ((
	    Boolean)
		module.getClass()
				.getMethod("isParticipant", null)
				.invoke(module, null))
						.booleanValue();
    }
    /**
     * Chooses the process signature by display mode: mode 3 calls process(MainFrame), and any
     * other mode calls process(Input, Output), passing two nulls when Action is 6. The Integer
     * returned steers processModules.
     */
    private static int processModule(Object module)
				throws Exception {
	Object oInput = null;
	Object oOutput = null;
	Object[] oPT;
	Class[] cPT;

	switch (context.getInt("DisplayMode")) {
	    case 3:
		oPT = new Object[] { mainFrame };
		cPT = mainframePT;
		break;
	    default:
		cPT = inputOutputPT;
		switch (context.getInt("Action")) {
		    case 6:
			oPT = new Object[] { null, null };
			break;
		    default:
			oPT = new Object[] { input, output };
		}
	}

	return ((
		Integer)
		    module.getClass()
				.getMethod("process", cPT)
				.invoke(module, oPT))
				    .intValue();
    }
    /**
     * Walks the modules from the first participant, or from the last for actions 1 and 6, letting
     * each process result move the position. The loop ends when a module returns 3 or when no
     * participant remains from the current index in the current direction.
     */
    private static void processModules()
				throws Exception {
	int direction = 1;

	int i = 0;
	int count = 0;
	boolean complete = false;

	// Removal walks the modules backwards
	switch (context.getInt("Action")) {
	    case 1:
	    case 6: {
		direction = -1;
		i = modules.size() - 1;
	    }
	    break;
	    default: {
		direction = 1;
		i = 0;
	    }
	    break;
	}

	while (!complete && ((
	       count =
		 getRemainingParticipantCount(i, direction)) > 0)) {
	    // Skips non-participants in the current direction; the positive count just computed means
	    // one is found before the end.
	    while (!isModuleParticipant(modules.elementAt(i)))
		i += direction;

	    // In wizard mode the buttons show whether this participant is the only one behind or
	    // ahead, counting itself. With participants at 0 and 2 and i=0, the backward count is 1,
	    // so atFirstGuiModule runs.
	    if (context.getInt("DisplayMode") == 3) {
		if (getRemainingParticipantCount(i, -1) ==1)
		    atFirstGuiModule();
		else
		    moreGuiModulesBehind();

		if (getRemainingParticipantCount(i, 1) == 1)
		    atLastGuiModule();
		else
		    moreGuiModulesAhead();
	    }

	    // Return codes: 1 steps back, 2 steps forward and 3 completes. Any other value repeats the
	    // same module. An exception thrown inside a module ends the run and is reported by main.
	    switch (processModule(modules.elementAt(i))) {
		// Stepping back past the first participant makes the next count 0, which ends the loop
		// with complete still false.
		case 1:
		    direction = -1;
		    i--;
		    if (getRemainingParticipantCount(i, direction) == 1)
			if (context.getInt("DisplayMode") == 3)
			    atFirstGuiModule();
		break;
		// Stepping forward past the last participant likewise ends the loop with complete false,
		// which leads to finish below.
		case 2:
		    direction = 1;
		    i++;
		    if (getRemainingParticipantCount(i, direction) == 1)
			if (context.getInt("DisplayMode") == 3)
			    atLastGuiModule();
		break;
		case 3:
		    complete = true;
	    }
	}

	// Action 1 always ends with completeRemove. For other actions, a module returning 3 triggers
	// cleanup from its index backward, and running off either end records the version through
	// finish.
	switch (context.getInt("Action")) {
	    case 1:
		completeRemove();
	    break;
	    default:
		if (complete)
		    cleanupModules(i);
		else
		    finish();
	}
    }
    /**
     * Calls the module's public no-argument cleanup and returns its Integer result, which
     * cleanupModules ignores.
     */
    private static int cleanupModule(Object module)
			throws   NullPointerException,
				 KeyNotFoundException,
				 InvalidKeyNameException,
				 NoSuchMethodException,
				 IllegalAccessException,
				 InvocationTargetException {
	return ((
		Integer)
		    module.getClass()
				.getMethod("cleanup", null)
				.invoke(module, null))
				    .intValue();
    }
    /**
     * Visits every participant from index i down to 0 and calls cleanup on each, so i=2 with
     * participants at 0 and 2 cleans 2, then 0.
     */
    private static void cleanupModules(int i)
			throws NullPointerException,
			       KeyNotFoundException,
			       InvalidKeyNameException,
			       NoSuchMethodException,
			       IllegalAccessException,
			       InvocationTargetException,
			       ClassNotFoundException,
			       InstantiationException,
			       IOException {
	int count = 0;
	int direction = -1;

	while ((
		count =
		    getRemainingParticipantCount(i,
						 direction)) > 0) {
	    while (!isModuleParticipant(modules.elementAt(i)))
		i += direction;

	    cleanupModule(modules.elementAt(i));
	    i--;
	}
    }
    /**
     * Records success: CurrentVersion gets the setup version, the temporary version keys leave the
     * context, and the product ini gets type, path and a short version. For setupVersion 2.1.3,
     * lastIndexOf gives 3 and the stored version is v2.1.
     */
    private static void finish()
				throws NullPointerException,
				       InvalidKeyNameException,
				       IOException,
				       KeyNotFoundException,
				       InvalidSectionNameException {
	context.putString("CurrentVersion",
			  setupVersion.toString());

	context.removeKey("SetupVersion");
	context.removeKey("PreviousVersion");

	Profile iniProfile = new Profile(productIniName, Profile.ACCESS_READ_WRITE);
	iniProfile.putValue("Setup", "type", "Digi");
	iniProfile.putValue("Setup", "path",
			    context.getString("DestDir"));
	int i = setupVersion.toString().lastIndexOf(".");
	iniProfile.putValue("Setup", "version",
		new StringBuffer("v")
	    	    .append(setupVersion.toString().substring(0,i))
	    	    .toString());
	iniProfile.write();
    }
    /**
     * Wraps Contexts in commas so names match whole: a,abc,b becomes ,a,abc,b, and cutting out
     * ,abc leaves ,a,b, which is stored as a,b. If only a single comma remains, no product is left
     * and the whole profile file is deleted instead.
     */
    private static void completeRemove()
					throws NullPointerException,
					       InvalidKeyNameException,
					       IOException,
					       NotFoundException,
					       InvalidSectionNameException {
	Output.message("Remove successfully completed");
	// Only this product's record and its entry in Contexts (which main made sure of) are
	// removed; the setup profile is deleted when no other product is listed there.
	String sContexts = new StringBuffer(",")
				.append(profile.getValue("Setup", "Contexts"))
				.append(",")
				.toString();
	int i = sContexts.indexOf(new StringBuffer(",")
				.append(productString)
				.append(",")
				.toString());
	sContexts = new StringBuffer(sContexts.substring(0, i))
			.append(sContexts.substring(i + productString.length() + 1))
			.toString();
	if (sContexts.equals(","))
	    new File(setupProfileName).delete();
	else {
	    profile.removeSection(productString);
	    profile.putValue("Setup", "Contexts",
			     sContexts.substring(1, sContexts.length() - 1));
	    profile.write();
	}
    }
    /**
     * Used when no participant lies behind the current one.
     */
    private static void atFirstGuiModule() {
	mainFrame.enableButton(1, false);
	mainFrame.enableButton(3, true);
    }
    /**
     * Used when no participant lies ahead of the current one; the next button is relabelled
     * Finish.
     */
    private static void atLastGuiModule() {
	mainFrame.enableButton(1, false);
	mainFrame.enableButton(3, false);
	mainFrame.setNextButtonText("Finish");
    }
    /**
     * Used when at least one more participant lies ahead.
     */
    private static void moreGuiModulesAhead() {
	mainFrame.enableButton(2, true);
	mainFrame.enableButton(3, true);
    }
    /**
     * Used when at least one more participant lies behind.
     */
    private static void moreGuiModulesBehind() {
	mainFrame.enableButton(1, true);
	mainFrame.enableButton(3, true);
    }
    /**
     * Reads a boolean setting. When the read throws, for example for a missing key, false is
     * stored and returned, so the key exists afterwards.
     */
    private static boolean getCtxBoolean(String key)
						throws Exception {
	try {
	    return context.getBoolean(key);
	} catch (Exception e) {
	    context.putBoolean(key, false);
	    return false;
	}
    }
    /**
     * Counts participants from index i, inclusive, to the end of the list in direction dir (1 or
     * -1); an index already outside the list gives 0. With participants at 0 and 2 of three
     * modules, i=1 and dir=1 give 1.
     */
    private static int getRemainingParticipantCount(
					    int i,
					    int dir)
			throws NoSuchMethodException,
			       IllegalAccessException,
			       InvocationTargetException,
			       ClassNotFoundException,
			       InstantiationException {
	int count = 0;

	while (i >= 0 && i < modules.size()) {
	    if (isModuleParticipant(modules.elementAt(i)))
		count++;
	    i += dir;
	}

	return count;
    }
    /**
     * Returns a 0-based menu index. Without a display it prints the reason and a 1-based menu,
     * then re-reads standard input until an in-range number arrives, so input 2 gives index 1;
     * non-numbers reprompt without a message. With a display the window supplies the choice; if it
     * throws, i stays 0, the first item.
     */
    private static int getActionSelectionIndex(
					boolean visual,
					Vector menu,
					String reason)
				throws Exception {
	int i = 0;

	if (!visual) {
	    boolean valid = false;
	    while (!valid) {
		if (reason != null)
		    System.out.println(reason);
		System.out.println("Choose setup action");
		for (int si = 0; si < menu.size(); si++)
		    System.out.println(
			new StringBuffer(
				String.valueOf(si+1))
				    .append(") ")
				    .append(
					((
					    ActionItem)
						menu.elementAt(si))
						    .getActionName())
				    .toString());

		LineNumberReader eInput = new LineNumberReader(
		    new BufferedReader(
			new InputStreamReader(System.in)));

		String sInput = eInput.readLine();
		try {
		    i = Integer.valueOf(sInput)
						.intValue() - 1;
		    if (i >= 0 && i < menu.size())
			valid = true;
		    else
			System.out.println("Invalid selection");
		}
		catch (NumberFormatException nfE) {}
	    }

	    return i;
	}

	try{
	    ChooseActionWindow choose =
		new ChooseActionWindow("Digi Java Setup",
				       menu,
				       reason);
	    choose.show();

	    while (!choose.isWindowOpened()) {
		try{Thread.sleep(100);}catch(InterruptedException e){};
	    }
	    i = choose.getSelectionIndex();
	    choose.dispose();
	}
	catch (Exception e) {}

	return i;
    }
}
