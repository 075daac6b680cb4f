/*
 * Builds a row of Back, Next and Cancel buttons that pass clicks to the given listeners, and lays
 * them out by hand in paint using the size recorded by setSize. Callers enable, hide or relabel
 * each button by the ids 1, 2 and 3.
 */
package com.pelviza.setup;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ActionListener;

public class NavPanel extends Panel {

	public NavPanel(ActionListener back, ActionListener next, ActionListener cancel) {
		// backButton already exists here because field initializers run before the constructor
		// body.
		backButton.addActionListener(back);
		nextButton = new Button("Next >>");
		nextButton.addActionListener(next);
		cancelButton = new Button("Cancel");
		cancelButton.addActionListener(cancel);
		buttonDimension = cancelButton.getSize();

		add(backButton);
		add(nextButton);
		add(cancelButton);
		
		// back button starts disabled
		enableButton(1, false);
	}


	Button backButton = new Button("<< Back");

	Button nextButton;
	
	Button cancelButton;

	private int navWidth;
	private int navHeight;
	private Dimension buttonDimension;

	public void paint(Graphics g) {

		super.paint(g);

		Dimension backSize = backButton.getSize();
		Dimension nextSize = nextButton.getSize();
		Dimension cancelSize = cancelButton.getSize();
			
		int buttonWidth = backSize.width;
		if (nextSize.width > buttonWidth) {
			buttonWidth = nextSize.width;
		}
		if (cancelSize.width > buttonWidth) {
			buttonWidth = cancelSize.width;
		}

		int buttonHeight = backSize.height;
		if (nextSize.height > buttonHeight) {
			buttonHeight = nextSize.height;
		}

		if (cancelSize.height > buttonHeight) {
			buttonHeight = cancelSize.height;
		}
			
		// All buttons take the widest and tallest button's size, are centered vertically, and end
		// at 90% of the width; e.g. width 500 and button width 80 put Cancel at x = 370.
		int y = (int)((navHeight - buttonHeight) * 0.5);
		int x = (int)(navWidth * 0.9) - buttonWidth;

		cancelButton.setBounds(x, y, buttonWidth, buttonHeight);
		// Next and Back shift left by two and by three and a half Cancel widths, so their spacing
		// follows Cancel's own size.
		nextButton.setBounds(x - (2 * cancelSize.width), y, buttonWidth, buttonHeight);
		backButton.setBounds(x - (int)(3.5 * cancelSize.width), y, buttonWidth, buttonHeight);
		
	}


	/**
	 * Button ids: 1 = back, 2 = next, 3 = cancel.
	 */
	public void enableButton(int buttonId, boolean enableIt) {
		
		// Ids other than 1 to 3 fall through and change nothing.
		switch(buttonId) {
		case 1:
			backButton.setEnabled(enableIt);
			break;
		case 2:
			nextButton.setEnabled(enableIt);
			break;
		case 3:
			cancelButton.setEnabled(enableIt);
			break;
		}
	}


	public void setButtonVisible(int buttonId, boolean setVisible) {
		
		switch(buttonId) {
		case 1:
			backButton.setVisible(setVisible);
			break;
		case 2:
			nextButton.setVisible(setVisible);
			break;
		case 3:
			cancelButton.setVisible(setVisible);
			break;
		}
	}


	/**
	 * changes the next button text from "Next >>"
	 */
	public void setNextButtonText(String text) {
		nextButton.setLabel(text);
	}

	
	/**
	 * The recorded size drives both paint and getPreferredSize, and both stay zero until this is
	 * called.
	 */
	public void setSize(int w, int h) {
		
		navWidth = w;
		navHeight = h;		
		super.setSize(navWidth, navHeight);

	}

	public Dimension getPreferredSize() {
		return new Dimension(navWidth, navHeight);
	}

	


}
