/*
 * Text-area page that only sets a "Recap" title.
 */
package com.pelviza.pam.setup.gui;

import com.pelviza.setup.TextAreaGui;

public class RecapGui extends TextAreaGui{

    public RecapGui() {
		super();
		setTopLabelText("PortAssist Manager Setup: Recap");
	}	
}
