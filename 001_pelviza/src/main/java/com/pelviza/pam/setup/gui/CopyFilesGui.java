package com.pelviza.pam.setup.gui;

import com.pelviza.setup.TextAreaGui;

import java.awt.TextArea;

public class CopyFilesGui extends TextAreaGui{

	public CopyFilesGui() {
		// Calls the base constructor with TextArea.SCROLLBARS_BOTH, unlike the other text-area
		// pages, which use the no-argument form.
		super(TextArea.SCROLLBARS_BOTH);
			
		setTopLabelText("PortAssist Manager Setup: Copying Files");
	}
	
}
