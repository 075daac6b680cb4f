/*
 * Shows the welcome step of setup: a title that names the current action, then a fixed block of
 * text lines, through either the panel or console messages. The constructor reads the action code
 * once into a static field, and isParticipant and both process methods switch on it.
 * getWelcomeInfo supplies the lines for both output paths.
 */
package com.pelviza.pam.setup.module;

import com.pelviza.config.InvalidKeyNameException;
import com.pelviza.config.KeyNotFoundException;
import com.pelviza.pam.setup.gui.WelcomeGui;
import com.pelviza.setup.Context;
import com.pelviza.setup.Input;
import com.pelviza.setup.MainFrame;
import com.pelviza.setup.Module;
import com.pelviza.setup.Output;

import java.util.Enumeration;
import java.util.Vector;

public class WelcomeModule extends Module
{
    private WelcomeGui gui;
    /**
     * Keeps the text from being appended a second time if process(MainFrame) runs again on the
     * same instance.
     */
    private boolean guiTextEntered;

    /**
     * Static, so it is shared by all instances, and each new instance overwrites it with its own
     * Action value.
     */
    private static int action;

    public WelcomeModule(Context context) throws Exception
    {
        super(context);
        action = context.getInt("Action");

        if(context.getInt("DisplayMode") == 3)
        {
            gui = new WelcomeGui();
            guiTextEntered = false;
        }
    }

    /**
     * Returns false for action 1. For any other action it returns true only when neither Silent
     * nor Automatic is set. For example, action 2 with both false gives true.
     */
    public boolean isParticipant() throws Exception
    {
        boolean rVal = false;

        switch(action)
        {
            case 1:
                break;

            default:
                rVal = !(ctx.getBoolean("Silent") || ctx.getBoolean("Automatic"));
                break;
        }

        return rVal;
    }

    public int process(MainFrame mainFrame) throws Exception
    {
        Output.setOutput(8);
        mainFrame.display(gui);

        // Actions without a case here, such as 1 or 6, leave the title unchanged.
        switch (action)
        {
            case 2:
                gui.addTextToTitle("Installation");
                break;

            case 3:
                gui.addTextToTitle("Reinstallation");
                break;

            case 4:
                gui.addTextToTitle("Upgrade");
                break;

            case 5:
                gui.addTextToTitle("Configuration");
                break;
        }

        if (!guiTextEntered)
        {
            Enumeration enumeration = getWelcomeInfo().elements();
            while(enumeration.hasMoreElements())
            {
                // Each line gets the platform line separator, so the empty element shows as a
                // blank line.
                gui.addText(enumeration.nextElement().toString() + System.getProperty("line.separator"));
            }

            guiTextEntered = true;
            // The caret is reset once, after all the text has been added.
            gui.resetTextAreaCaret();
        }

        return mainFrame.waitForButtonPress();  // Wait for an event from the
                                                // upper layers.
    }

    /**
     * Action 6 skips and returns 1. Any other action prints a heading for the action and the
     * welcome lines, waits for Enter and returns 2. The inner switch has only a default branch, so
     * the input value does not change the path.
     */
    public int process(Input input, Output output) throws NullPointerException, KeyNotFoundException, InvalidKeyNameException
    {
        int rVal;

        switch(action)
        {
            case 6:
                rVal = 1;
                break;

            default:
                switch (Input.getInput())
                {
                    default:
                        Output.message("Welcome to PortAssist Manager Setup");
                        switch (action)
                        {
                            case 2:
                                Output.message("Installation");
                                break;

                            case 3:
                                Output.message("Reinstall");
                                break;

                            case 4:
                                Output.message("Upgrade");
                                break;

                            case 5:
                                Output.message("HTTP Port Configuration");
                                break;
                        }

                        Output.message("");
                        Enumeration enumeration = getWelcomeInfo().elements();
                        while(enumeration.hasMoreElements())
                        {
                            Output.message(enumeration.nextElement().toString());
                        }

                        Output.message("");
                        Output.message("Press enter to continue");
                        // Failures while reading the Enter key press are ignored, so setup
                        // continues to return 2.
                        try{ Input.message(); } catch (Exception e) { }

                        rVal = 2;
                        break;
                }
                break;
        }

        return rVal;
    }

    /**
     * Builds a new Vector of seven strings on each call, one of them empty to produce a blank line
     * between the two notices.
     */
    private Vector getWelcomeInfo()
    {
        Vector rVal = new Vector();
        rVal.addElement("PortAssist Manager");
        rVal.addElement("Example Vendor");
        rVal.addElement("http://www.vendor.example");
        rVal.addElement("Copyright (C) 2000. All rights reserved");
        rVal.addElement("WARNING: This program is protected by copyright law and international trea"
                            + "ties.");
        rVal.addElement("");
        rVal.addElement("Unauthorized reproduction or distribution of this program, or any portion"
                            + " of it, may result in severe civil and criminal penalties, and will"
                            + " be prosecuted to the maximum extent possible under law.");

        return rVal;
    }
}
