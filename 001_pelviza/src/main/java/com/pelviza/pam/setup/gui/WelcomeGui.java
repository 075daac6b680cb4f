/*
 * Text-area welcome page whose title gets the given OS type appended.
 */
package com.pelviza.pam.setup.gui;

import com.pelviza.setup.TextAreaGui;

public class WelcomeGui extends TextAreaGui {
	public void addTextToTitle(String osType){
		setTopLabelText("Welcome to PortAssist Manager "+osType);
	}
}
