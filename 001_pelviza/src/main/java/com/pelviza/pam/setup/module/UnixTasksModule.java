/*
 * Performs the Unix side of setup. On install it makes the setup script executable, writes a
 * start/stop shell script into a startup directory chosen by the OsValue code, links that script
 * into /usr/bin and registers it to run at boot. On action 1 it stops a running server, removes
 * the boot registration and deletes the script. Both process overloads call the helpers in the
 * same order. The startup directory is worked out from osValue in four places in the same way, and
 * createScriptFiles also stores it in the context under StartupDir. Most helpers catch their own
 * exceptions and at most print a message, so a failed command does not stop setup.
 */
package com.pelviza.pam.setup.module;

import com.pelviza.config.Version;
import com.pelviza.pam.common.PAMgmtProxy;
import com.pelviza.pam.setup.VqServerCfgFile;
import com.pelviza.pam.setup.gui.UnixTasksGui;
import com.pelviza.setup.Context;
import com.pelviza.setup.Input;
import com.pelviza.setup.MainFrame;
import com.pelviza.setup.Module;
import com.pelviza.setup.Output;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;

public class UnixTasksModule extends Module
{
    /**
     * Created only when DisplayMode is 3; in any other mode it stays null.
     */
    private UnixTasksGui gui;

    /**
     * Read once from os.name; isParticipant only tests whether it starts with "Windows".
     */
    private String os;
    /**
     * Code from the context that selects the startup directory and the boot registration method;
     * the helpers act only on codes 3 to 8.
     */
    private int osValue;
    private Runtime runtime;

    /**
     * DisplayMode and OsValue are read here once, so later changes to those keys are not seen,
     * except that stopServer reads DisplayMode again.
     */
    public UnixTasksModule(Context context) throws Exception
    {
        super(context);
        if(context.getInt("DisplayMode") == 3)
        {
            gui = new UnixTasksGui();
        }

        os = System.getProperty("os.name");
        osValue = context.getInt("OsValue");

        runtime = Runtime.getRuntime();
    }

    /**
     * Returns true only on hosts whose os.name does not start with "Windows", and there for every
     * action except 5. For example, a Linux host with action 5 gives false, and with action 2
     * gives true.
     */
    public boolean isParticipant() throws Exception
    {
        boolean rVal = false;

        if (!os.startsWith("Windows"))
        {
            switch(ctx.getInt("action"))
            {
                case 5:
                    break;

                default:
                    rVal = true;
                    break;
            }
        }

        return rVal;
    }

    public int process(MainFrame mainFrame) throws Exception
    {
        // Action 1 removes the server as the console path does; every other action installs.
        mainFrame.display(gui);
        // Buttons 1 to 3 stay disabled while the tasks run synchronously below; nothing in this
        // method enables them again.
        mainFrame.enableButton(1,false);
        mainFrame.enableButton(2,false);
        mainFrame.enableButton(3,false);

        switch(ctx.getInt("action"))
        {
            case 1:
                // The server is stopped before the script is deleted because, when remote shutdown
                // is not supported, stopServer runs that script with "stop". The boot entries are
                // removed before the script they point to. The boolean result of stopServer is
                // ignored.
                stopServer();
                deleteServerFromStartup();
                deleteScriptFiles();
                return 1;

            default:
                makeSetupScriptExecutable();
                // createScriptFiles must run before addServerToStartup because, for code 3,
                // chkconfig --add reads the header of the script written here.
                createScriptFiles();
                addCommonScriptLink();
                addServerToStartup();
                break;
        }

        // 2 after installing, since the buttons are disabled and there is nothing to choose.
        return 2; // the only way out
    }

    /**
     * Console path. Action 6 skips and returns 1, and action 1 removes the server and returns 1.
     * Any other action installs and returns 2. The inner switch on Input.getInput() has only a
     * default branch, so the install runs whatever the input is.
     */
    public int process(Input input, Output output) throws Exception
    {
        int rVal;

        switch(ctx.getInt("action"))
        {
            case 6:
                rVal = 1;
                break;

            case 1:
                stopServer();
                Output.message("Deleting server process from startup...");
                deleteServerFromStartup();
                Output.message("Deleting server script files...");
                deleteScriptFiles();
                rVal = 1;
                break;

            default:
                switch (Input.getInput())
                {
                    default:
                        Output.message("Performing Unix specific tasks...");
                        makeSetupScriptExecutable();
                        createScriptFiles();
                        addCommonScriptLink();
                        addServerToStartup();
                        rVal = 2;
                        break;
                }
                break;
        }

        return rVal;
    }

    /**
     * Runs chmod 755 on DestDir/setup/setup and waits for it to exit. For example, DestDir
     * /opt/pam gives "chmod 755 /opt/pam/setup/setup". Runtime.exec(String) splits the command on
     * whitespace, so this works only while DestDir contains no spaces. Any exception, including
     * DestDir missing from the context, only prints a message. The exit status is not read.
     */
    private void makeSetupScriptExecutable()
    {
        try
        {
            String destDir = ctx.getString("DestDir");
            Process process = null;
            process = runtime.exec("chmod 755 " + destDir + File.separator + "setup/setup");
            process.waitFor();
        }
        catch (Exception e)
        {
            Output.message("Error making setup script executable");
        }
    }

    /**
     * Builds the Java command line from system properties, writes a /bin/sh start/stop script
     * named digipams into the startup directory and makes it executable.
     */
    private void createScriptFiles()
    {
        String startupDir = null;

        // Codes 5, 6 and 7 use /etc/init.d, code 4 uses /usr/sbin, code 8 uses /sbin/init.d and
        // code 3 uses /etc/rc.d/init.d. The same table appears again in addCommonScriptLink,
        // deleteScriptFiles and stopServer, and they must stay in step so that each one finds the
        // script written here.
        switch (osValue)
        {
            case 5:
            case 6:
            case 7:
                startupDir = "/etc/init.d";
                break;

            case 4:
                startupDir = "/usr/sbin";
                break;

            case 8:
                startupDir = "/sbin/init.d";
                break;

            case 3:
                startupDir = "/etc/rc.d/init.d";
                // Code 3 switches to /etc/init.d only when /etc/rc.d/init.d is not a directory and
                // /etc/init.d is; if neither exists it keeps /etc/rc.d/init.d.
                if (!new File(startupDir).isDirectory() && new File("/etc/init.d").isDirectory())
                {
                    startupDir = "/etc/init.d";
                }
                break;
        }

        try
        {
            PrintWriter printWriter = null;
            File destFile = null;
            String destDir = ctx.getString("DestDir");
            FileWriter writer = null;
            BufferedWriter bWriter = null;
            printWriter = null;
            destFile = null;
            String quote = "\"";
            String colon = ":";
            // The setup JVM's own class path is carried into the generated script.
            String classpath = System.getProperty("java.class.path");
            final String classpathPrefix = "./setup.jar:";
            int index;

            // Only the first occurrence is cut out. For example, "./setup.jar:/lib/a.jar" becomes
            // "/lib/a.jar".
            if ((index = classpath.indexOf(classpathPrefix)) != -1)
            {
                // must be running setup from the dir, so remove this class path entry
                String part1 = classpath.substring(0, index);
                String part2 = classpath.substring(index + classpathPrefix.length());
                classpath = part1 + part2;
            }

            String jvm = System.getProperty("Setup.JVM");
            // The result is the quoted JVM, the class-path switch, then one quoted list. For
            // example, Setup.JVM /usr/bin/java, switch -classpath, DestDir /opt/pam and class path
            // /lib/a.jar give "/usr/bin/java" -classpath
            // "/opt/pam/classes/classes.zip:/opt/pam:/lib/a.jar".
            String tempStr = quote + jvm + quote + " " +
                             System.getProperty("Setup.Switch.Classpath") + " ";

            String digiClasspath = quote +
                                   destDir + "/classes/classes.zip" + colon +
                                   destDir + colon;

            tempStr += digiClasspath;
            // With an empty class path nothing is appended, so the quoted list ends with DestDir
            // followed by a colon.
            tempStr += (classpath.compareTo("")!=0) ? classpath : "";
            tempStr += quote;

            // The chosen directory is published in the context under StartupDir.
            ctx.putString("StartupDir", startupDir);
            String digipamsServer = startupDir + "/digipams";

            destFile = new File(digipamsServer);

            // FileWriter replaces any existing script of the same name.
            writer = new FileWriter(destFile);
            bWriter = new BufferedWriter(writer);
            printWriter = new PrintWriter(bWriter);

            printWriter.println("#! /bin/sh");
            printWriter.println("#");
            printWriter.println("# digipams          Start/Stop the digipams server");
            printWriter.println("#");
            // The chkconfig header is written only for code 3, the only code that registers the
            // script through chkconfig --add in addServerToStartup.
            if (osValue==3)
            {
               printWriter.println("# chkconfig: 2345 40 60");
            }
            printWriter.println("# description: Example Vendor PortAssist Manager Server");
            printWriter.println("");
            printWriter.println("");
            printWriter.println("RETVAL=0");
            printWriter.println("");
            printWriter.println("# See how we were called.");
            printWriter.println("case \"$1\" in");
            printWriter.println("start)");
            printWriter.println("echo \"Starting digipams : \"");
            // Both branches change into DestDir first. start launches vq.server.console -nogui in
            // the background with its output discarded, and stop runs vq.server.stop in the
            // foreground.
            printWriter.println("cd " + destDir);
            printWriter.println(tempStr + " vq.server.console -nogui > /dev/null &");
            printWriter.println("echo \"started\"");
            printWriter.println(";;");
            printWriter.println("stop)");
            printWriter.println("echo \"Stopping digipams : \"");
            printWriter.println("cd " + destDir);
            printWriter.println(tempStr + " vq.server.stop > /dev/null");
            printWriter.println("echo \"stopped\"");
            printWriter.println(";;");
            printWriter.println(" *)");
            printWriter.println("echo \"Usage: digipams {start|stop}\"");
            printWriter.println("exit 1");
            printWriter.println("esac");
            printWriter.println("");
            printWriter.println("exit $RETVAL");

            // Closing flushes the buffered text to disk before chmod runs.
            printWriter.close();

            Process process = null;
            String cmd = "chmod 755 " + startupDir + File.separator + "digipams";

            try
            {
                // If exec throws, process stays null, and the waitFor below then throws a
                // NullPointerException that its own catch absorbs.
                process = Runtime.getRuntime().exec(cmd);
            }
            catch (Exception e) { } // assume exec should always work anyway

            try
            {
                process.waitFor();
            }
            catch (Exception e) { } // assume no problems

       }
       catch (Exception e)
       {
           // Reached only for failures in the outer block, for example when the script file cannot
           // be opened for writing.
           Output.message("Error creating server script files");
       }
    }

    /**
     * Creates a symlink /usr/bin/digipams pointing at the script in the same startup directory
     * used by createScriptFiles.
     */
    private void addCommonScriptLink()
    {
        String startupDir = null;

        switch (osValue)
        {
            case 5:
            case 6:
            case 7:
                startupDir = "/etc/init.d";
                break;

            case 4:
                startupDir = "/usr/sbin";
                break;

            case 8:
                startupDir = "/sbin/init.d";
                break;

            case 3:
                startupDir = "/etc/rc.d/init.d";
                if (!new File(startupDir).isDirectory() && new File("/etc/init.d").isDirectory())
                {
                    startupDir = "/etc/init.d";
                }
                break;
        }

        Process process = null;
        String cmd = "ln -s " + startupDir + File.separator + "digipams /usr/bin/digipams";

        try
        {
            // The exit status is not read, so if ln -s fails because the link already exists, the
            // existing link stays and no message appears.
            process = Runtime.getRuntime().exec(cmd);
        }
        catch (Exception e) { } // assume exec should always work anyway

        try
        {
            process.waitFor();
        }
        catch (Exception e) { } // assume no problems
    }

    /**
     * Registers the script for boot. Codes 5 to 7 add S95 and K95 links under /etc/rc2.d and
     * /etc/rc0.d, code 8 adds S950 and K950 links under /sbin, code 4 adds an inittab entry with
     * mkitab, and code 3 calls chkconfig --add.
     */
    private void addServerToStartup()
    {
        Process process = null;

        switch (osValue)
        {
            case 5:
            case 6:
            case 7:
                try
                {
                    process = null;
                    // Both links share one try block, so if the first exec or wait throws, the K
                    // link is not created either.
                    String cmd = "ln -s /etc/init.d/digipams /etc/rc2.d/S95digipams";
                    process = runtime.exec(cmd);
                    process.waitFor();
                    process = null;
                    cmd = "ln -s /etc/init.d/digipams /etc/rc0.d/K95digipams";
                    process = runtime.exec(cmd);
                    process.waitFor();
                }
                catch (Exception e) { } // assume exec should always work anyway
                break;

            case 4:
                try
                {
                    // The array form keeps the inittab entry, which contains spaces and a "#", as
                    // one argument; exec(String) would split it into several.
                    String[] cmd =
                    {
                        "/usr/sbin/mkitab",
                        "digipams:2:once:/usr/sbin/digipams start > /dev/console 2>&1  # Start Example Vendor PAM Server"
                    };

                    process = runtime.exec(cmd);
                    process.waitFor();
                }
                catch (Exception e) { } // assume exec should always work anyway
                break;

            case 8:
                try
                {
                    process = null;
                    String cmd = "ln -s /sbin/init.d/digipams /sbin/rc2.d/S950digipams";
                    process = runtime.exec(cmd);
                    process.waitFor();
                    process = null;
                    cmd = "ln -s /sbin/init.d/digipams /sbin/rc0.d/K950digipams";
                    process = runtime.exec(cmd);
                    process.waitFor();
                }
                catch (Exception e) { } // assume exec should always work anyway
                break;

            case 3:
                try
                {
                    String cmd = "/sbin/chkconfig --add digipams";
                    process = runtime.exec(cmd);
                    process.waitFor();
                }
                catch (Exception e) { } // assume exec should always work anyway
                break;
        }
    }

    /**
     * Deletes the script from the startup directory computed the same way as in createScriptFiles.
     */
    private void deleteScriptFiles()
    {
        String digipamsServer = null;
        String startupDir = null;


        // As in createScriptFiles, code 3 falls back to /etc/init.d when only that one is a
        // directory.
        switch (osValue)
        {
            case 5:
            case 6:
            case 7:
                startupDir = "/etc/init.d";
                break;

            case 4:
                startupDir = "/usr/sbin";
                break;

            case 8:
                startupDir = "/sbin/init.d";
                break;

            case 3:
                startupDir = "/etc/rc.d/init.d";
                if (!new File(startupDir).isDirectory() && new File("/etc/init.d").isDirectory())
                {
                    startupDir = "/etc/init.d";
                }
                break;
        }

        digipamsServer = startupDir + "/digipams";

        try
        {
            // File.delete reports a missing file by returning false rather than throwing, and that
            // result is ignored here, so deleting twice is harmless.
            new File(digipamsServer).delete();
        }
        catch (Exception e) { } // assume FS activity always works anyway
    }

    /**
     * Undoes addServerToStartup for each code. It deletes the same S and K link names directly, or
     * for code 4 calls rmitab and for code 3 calls chkconfig --del.
     */
    private void deleteServerFromStartup()
    {
        Process process = null;

        switch (osValue)
        {
            case 5:
            case 6:
            case 7:
                try
                {
                    process = null;
                    File file = new File("/etc/rc2.d/S95digipams");
                    file.delete();
                    file = new File("/etc/rc0.d/K95digipams");
                    file.delete();
                }
                catch (Exception e) { } // assume FS activity always works anyway
                break;

            case 4:
                try
                {
                    process = runtime.exec("/usr/sbin/rmitab digipams");
                    process.waitFor();
                }
                catch (Exception e) { } // assume FS activity always works anyway
                break;

            case 8:
                try
                {
                    process = null;
                    File file = new File("/sbin/rc2.d/S950digipams");
                    file.delete();
                    file = new File("/sbin/rc0.d/K950digipams");
                    file.delete();
                }
                catch (Exception e) { } // assume FS activity always works anyway
                break;

            case 3:
                try
                {
                    Process proc = runtime.exec("/sbin/chkconfig --del digipams");
                    proc.waitFor();
                }
                catch (Exception e) { } // assume exec should always work anyway
                break;
        }
    }

    /**
     * Asks the server at Hostname and the configured port whether it is up. If it is, the server
     * is stopped either by remote shutdown or by the generated script's stop branch, chosen by
     * CurrentVersion, and the method then polls until the server reports down. It returns false
     * when DestDir is missing, when the wait on the stop script fails, when exec of that script
     * throws IOException, or when the server is found down just before a remote shutdown; it
     * returns true otherwise.
     */
    private boolean stopServer() throws Exception
    {
        String httpServerName = null;
        try
        {
            httpServerName = ctx.getString("Hostname");
        }
        catch (Exception e) // use default
        {
            // Any exception while reading Hostname falls back to localhost.
            httpServerName = "localhost";
        }

        String httpPort = null;
        String destDir = null;
        try
        {
            destDir = ctx.getString("DestDir");
        }
        catch (Exception e)
        {
            return false;
        }

        // The port comes from the server configuration under DestDir for this osValue.
        VqServerCfgFile cfgFile = new VqServerCfgFile(destDir, osValue);

        httpPort = cfgFile.getPortString();

        PAMgmtProxy pmp = null;
        URL url = null;

        try
        {
            url = new URL("http", httpServerName, (new Integer(httpPort)).intValue(), "/");
            pmp = new PAMgmtProxy(url);
        }
        catch (Exception e) { } // exception encountered only in unusual cases

        boolean serverIsUp = false;

        if (pmp != null)
        {
            try
            {
                // A status call that throws leaves serverIsUp false, and the method then returns
                // true without stopping anything.
                serverIsUp = pmp.getServerStatus();
            }
            catch (Exception e) { } // anticipate server not running
        }

        if (serverIsUp)
        {
            boolean shutdownSupported = false;
            String currentVersion = null;

            try
            {
                currentVersion = ctx.getString("CurrentVersion");
            }
            catch (Exception e) // unknown case
            {
                currentVersion = "0.0.0.0";
            }

            try
            {
                Version version = new Version(currentVersion);
                shutdownSupported = version.isShutdownSupported();
            }
            catch (Exception e) { } // exception encountered only in unusual cases

            // older versions cannot be shut down remotely, so use the stop script
            if (!shutdownSupported)
            {
                String startupDir = null;

                switch (osValue)
                {
                    case 5:
                    case 6:
                    case 7:
                        startupDir = "/etc/init.d";
                        break;

                    case 4:
                        startupDir = "/usr/sbin";
                        break;

                    case 8:
                        startupDir = "/sbin/init.d";
                        break;

                    case 3:
                        startupDir = "/etc/rc.d/init.d";
                        if (!new File(startupDir).isDirectory() && new File("/etc/init.d").isDirectory())
                        {
                            startupDir = "/etc/init.d";
                        }
                        break;
                }

                Process process = null;

                try
                {
                    // Runs the script written by createScriptFiles with "stop", so the script must
                    // still exist at this point.
                    process = Runtime.getRuntime().exec(startupDir + "/digipams stop");

                    try
                    {
                        // DisplayMode 3 reports through the panel; any other mode prints to the
                        // console.
                        boolean guiMode = (ctx.getInt("DisplayMode")==3) ? true : false;

                        if (guiMode)
                        {
                            gui.setTaskLabelText("Attempting to stop server process\n");
                        }
                        else
                        {
                            Output.message("Attempting to stop server process...");
                        }

                        process.waitFor();

                        // After the script exits, a further 2 s pass before the status is polled.
                        Thread.sleep(2000);
                    }
                    catch (Exception e) { return false; }
                    finally
                    {
                        // The process is destroyed on every way out of the wait, including the
                        // early return false.
                        process.destroy();
                    }

                    if (pmp != null)
                    {
                        try
                        {
                            // If this first status call throws, polling is skipped and the method
                            // returns true.
                            pmp.getServerStatus();

                            // Polls every 100 ms until the status is false or a call throws, for
                            // about 30 s at most, so a server that keeps answering does not block.
                            int polls = 0;
                            do
                            {
                                Thread.currentThread().sleep(100);
                            }
                            while (pmp.getServerStatus() && ++polls < 300);
                        }
                        catch (Exception e) { } // anticipate server not running
                    }
                }
                catch (IOException ioe) { return false; } // unhandled exception encountered
            }
            else
            {
                if (pmp != null)
                {
                    try
                    {
                        // The status is checked again just before shutdown; if the server is
                        // already down, the method returns false.
                        serverIsUp = pmp.getServerStatus();

                        if (!serverIsUp)
                        {
                            return false;
                        }

                        boolean guiMode = (ctx.getInt("DisplayMode")==3) ? true : false;

                        if (guiMode)
                        {
                            gui.setTaskLabelText("Attempting to stop server process");
                            // In panel mode the label stays visible for 500 ms before the shutdown
                            // request is sent.
                            Thread.currentThread().sleep(500);
                        }
                        else
                        {
                            Output.message("Attempting to stop server process...");
                        }

                        // Requests remote shutdown; any exception from it or from polling ends the
                        // wait quietly.
                        pmp.serverShutdown();

                        // As above, the wait for the server to go ends after about 30 s.
                        int polls = 0;
                        do
                        {
                            Thread.currentThread().sleep(100);
                        }
                        while (pmp.getServerStatus() && ++polls < 300);
                    }
                    catch (Exception e) { } // anticipate server not running
                }
            }
        }

        // Both process methods ignore this value.
        return true;
    }
}
