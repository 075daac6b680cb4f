package com.pelviza.pam.setup.gui;

import com.pelviza.setup.TextAreaGui;

public class CopyFilesGui extends TextAreaGui{

	public CopyFilesGui() {
		// Calls the base constructor with 0, unlike the other text-area pages, which use the
		// no-argument form.
		super(0);
			
		setTopLabelText("PortAssist Manager Setup: Copying Files");
	}
	
}
