package com.pelviza.setup;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextArea;

/**
 *  Frame that shows the setup output in a text area.  Only the Exit (next) button is shown;
 *  it is enabled once all the processing has finished.
 */
public class OutputWindow extends DigiSetupFrame {

	private Label label;
	private TextArea textArea;
	private Button button;
	/**
	 * These copy the inherited sizes when the object is created and are used for the layout below.
	 */
	private int frameWidth = super.frameWidth;
	private int frameHeight = super.frameHeight;
	private Insets insets;
	private OutputWindowGui gui;
	private int guiWidth;
	private int guiHeight;
	private int sideWidth;
	private boolean closePressed;

	public OutputWindow(String title) {
		super(title);

		// override the default values for all components
		guiWidth = (int)(frameWidth * 0.8);
		guiHeight = (int)(frameHeight * 0.8);
		sideWidth = (int)(frameWidth * 0.2);

		gui = new OutputWindowGui();
		add(gui);

		// hide back and cancel, turn next into a disabled Exit button
		setButtonVisible(1, false);
		setButtonVisible(3, false);
		
		setNextButtonText("Exit");
		enableButton(2, false);

	}


	public void paint(Graphics g) {

		super.paint(g);

		// Layout is skipped while the sizes are zero so the Gui is not given a negative size.
		if ((guiWidth > 0) && (guiHeight > 0)) {
			insets = super.insets;
			gui.setSize(guiWidth - insets.right, 
					guiHeight - insets.top);
			Dimension guiSize = gui.getPreferredSize();

			gui.setBounds(sideWidth, 0, guiSize.width, guiSize.height);
		}

	}

	/**
	 * Sets the flag read by haveClose() and Output.canClose() after the window is gone.
	 */
	public void doNextButtonAction() {
		this.setVisible(false);
		this.dispose();		
		closePressed = true;
	}

	public void setTitle(String title) {
		super.setTitle(title);
	}

	public void setLabel(String text) {
		gui.setTopLabelText(text);
	}


	public void addText(String text) {
		// Each message is appended as its own line using the platform separator.
		gui.addText(new StringBuffer().append(text).append(System.getProperty("line.separator")).toString());
	}


	public void bringCaretToTop() {
		gui.resetTextAreaCaret();
	}


	public boolean haveClose() {
		return closePressed;
	}
}
