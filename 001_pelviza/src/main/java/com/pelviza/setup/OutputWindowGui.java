/*
 * A text area gui whose top label shows a fixed setup title.
 */
package com.pelviza.setup;

public class OutputWindowGui extends TextAreaGui {

	
	public OutputWindowGui() {
		super();
	
		this.setTopLabelText("PortAssist Manager Setup");
	}
}
