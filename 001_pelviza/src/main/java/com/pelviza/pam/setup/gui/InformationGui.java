/*
 * Text-area page that only sets a "Getting Started" title.
 */
package com.pelviza.pam.setup.gui;

import com.pelviza.setup.TextAreaGui;

public class InformationGui extends TextAreaGui{
	public InformationGui(){
		super();
		setTopLabelText("PortAssist Manager: Getting Started");
	}
}
