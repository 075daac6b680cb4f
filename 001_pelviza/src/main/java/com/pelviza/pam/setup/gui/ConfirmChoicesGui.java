/*
 * Text-area page titled "Ready to Install" whose text can be cleared before it is filled again.
 */
package com.pelviza.pam.setup.gui;

import com.pelviza.setup.TextAreaGui;

public class ConfirmChoicesGui extends TextAreaGui{
	public ConfirmChoicesGui(){
		setTopLabelText("PortAssist Manager Setup: Ready to Install");
	}
	
	public void removeText() {
		textArea.setText("");
	}
}
