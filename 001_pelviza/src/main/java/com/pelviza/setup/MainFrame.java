package com.pelviza.setup;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

/**
 *  This is main window that appears during setup.
 *  The left part of the frame (a fifth of its width) is left to the side panel,
 *  the rest is filled by the current GUI.
 */

public class MainFrame extends DigiSetupFrame {

	private Gui currentGui;
	private boolean cancelPressed = false;
	private volatile int buttonPressed;
	private Insets insets;
	private volatile int choice;

	/**
	 * The side fifth of the frame is left to the inherited layout; only the current Gui is placed
	 * here, on the remaining four fifths.
	 */
	public MainFrame(String title) {

		super(title);
		currentGui = new BlankGui();

		currentGui.repaint();
		currentGui.validate();
		add(currentGui);
			
		// no button pressed
		buttonPressed = 0;

	}




	public void paint(Graphics g) {

		super.paint(g);

		insets = super.insets;
		currentGui.setSize((int)(frameWidth * 0.8 - insets.right), 
			(int)(frameHeight * 0.8 - insets.top));
		Dimension guiSize = currentGui.getPreferredSize();
		
		// The Gui starts at one fifth of the frame width, e.g. x = 160 on an 800 wide frame.
		currentGui.setBounds((int)(frameWidth * 0.2), 0, guiSize.width, guiSize.height);
		
	}


	public void display(Gui gui) {

		if (currentGui != null) {
			remove(currentGui);
		}
		// Runs even when the null check above fails, so currentGui is expected to be non-null
		// here.
		currentGui.setVisible(false);
		insets = super.insets;
		gui.setSize((int)(frameWidth * 0.8 - insets.right), 
			(int)(frameHeight * 0.8 - insets.top));
		Dimension guiSize = gui.getPreferredSize();
		
		gui.setBounds((int)(frameWidth * 0.2), 0, guiSize.width, guiSize.height);
		
		add(gui);
		gui.setVisible(true);
		currentGui = gui;
		gui.repaint();
		gui.validate();
		// Clears any press made on the previous Gui so the new one waits for a fresh button.
		resetButtonPressed();

	}

	public void resetButtonPressed() {
		buttonPressed = 0;
	}


	/**
	 *  Returns true if a button has been pressed since the last time resetButtonPressed() has 
	 *  been called.  Buttons are back, next, cancel.
	 */ 
	public boolean haveButtonPress() {
		if (buttonPressed == 0) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Busy-waits on the calling thread; must not be called on the AWT event thread, which sets
	 * buttonPressed.
	 */
	public int waitForButtonPress() {
		while (!haveButtonPress()) {
			Thread.yield();
		}
		return getButtonPressed();
	}
	

	public int getButtonPressed() {
		return buttonPressed;
	}


	public boolean haveCancelPress() {
		return cancelPressed;
	}
	

	/**
	 * This method is called after a cancel is pressed (see haveCancelPress()).  
	 * It waits until the user has answered the confirm dialog.
	 * Returns true if the user confirms the cancel.  If the user does not confirm the cancel then
	 * haveButtonPress() will return false.
	 */
	public boolean isConfirmed() {

		// wait for the user to make a choice on the confirm dialog

		boolean confirmation = false;
		// choice is 0 until doCancelButtonAction() records the dialog answer: 1 confirms, 2
		// declines.
		while (choice == 0) {
			Thread.yield();
		}

		if (choice == 1) {
			confirmation = true;
		}

		return confirmation;
	}

	/**
	 * Returns true if the cancel has actually occurred.
	 */ 
	public boolean isCancelled() {

		boolean isCancelled = false;
		if (haveCancelPress() && isConfirmed()) {
			isCancelled = true;
		}

		return isCancelled;
	}


	public void doBackButtonAction() {
		buttonPressed = 1;
	}

	public void doNextButtonAction() {
		buttonPressed = 2;
	}

	public void doCancelButtonAction() {

		cancelPressed = true;

		// show confirm dialog
		choice = 0;
		// The modal show() blocks this handler until the user answers; choice 0 from the dialog
		// means yes.
		ConfirmDialog cd = new ConfirmDialog(this, "Cancel?", "Are you sure?");
		cd.setModal(true);
		cd.show();

		if (cd.getChoice() == 0) {
			choice = 1;
			// 3 marks cancel, matching back = 1 and next = 2; a declined cancel leaves no press
			// pending.
			buttonPressed = 3;
		}
		else {
			choice = 2;
			buttonPressed = 0;
			cancelPressed = false;
		}

	}
}
