/*
 * Wraps ChooseActionGui in a setup frame with the back button hidden and the next button
 * relabelled OK, then lets a caller block until a button is pressed. The button action methods
 * write a code into buttonPressed. getSelectionIndex polls that code through waitForButtonPress
 * and turns it into the chosen option index.
 */
package com.pelviza.setup;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Vector;

public class ChooseActionWindow extends DigiSetupFrame
{
	private boolean 			cancelled;
	private int					frameWidth;
	private int					frameHeight;
	private Insets				insets;
	private ChooseActionGui 	gui;
	private int					guiWidth;
	private	int					guiHeight;
	private int				 	sideWidth;	
	/**
	 * 0 means no press yet, 2 the OK button and 3 cancel. The field is volatile so the polling
	 * thread sees the writes made by the button methods.
	 */
	private volatile int			buttonPressed;
	private	int					selectionIndex = -1;
	
	public ChooseActionWindow(String title, Vector actionImplementations, String stateInformation)
	{
		super(title);
		frameHeight = super.frameHeight;
		frameWidth = super.frameWidth;
		// The gui takes 80% of the frame and sits to the right of a 20% side strip. A 500-wide
		// frame gives a 400-wide gui at x 100.
		guiWidth = (int)(0.80 * frameWidth);
		guiHeight = (int)(0.80 * frameHeight);
		sideWidth = (int)(0.20 * frameWidth);
		gui = new ChooseActionGui(actionImplementations, stateInformation);
		add(gui);		
		// hide the back button
		this.setButtonVisible(1, false);
		this.setNextButtonText("OK");
		// 0 = no button pressed yet
		buttonPressed = 0;
	}
	public void		paint(Graphics g)
	{
		super.paint(g);
		
		if(guiWidth > 0 && guiHeight > 0 && gui != null)
		{
			insets = super.insets;
			gui.setSize(guiWidth - insets.right, guiHeight - insets.top);

			Dimension localDim = gui.getPreferredSize();
			gui.setBounds(sideWidth, 0, localDim.width, localDim.height);

		}
	}
	public void doNextButtonAction()
	{
		buttonPressed = 2;
	}

	public void doCancelButtonAction()
	{
		buttonPressed = 3;
	}
	public int	getSelectionIndex()
	{
		int buttonPressed = waitForButtonPress();
		int selectionIndex = -1;

		// Only OK yields a checkbox index; cancel leaves -1.
		switch(buttonPressed)
		{
			case 2:
				// next (OK) button
				selectionIndex = gui.getCheckboxSelectionIndex();
				break;

			default:
				break;
		}

		return selectionIndex;
	}
	public boolean haveButtonPress()
	{
		if(buttonPressed == 0)
		return false;

		return true;
	}
	public int waitForButtonPress()
	{
		// Busy-waits and blocks the calling thread. buttonPressed is never reset, so later calls
		// return the first press at once.
		while(!haveButtonPress())
		{
			Thread.yield();
		}
		
		return getButtonPressed();
	}
	public int getButtonPressed()
	{
		return buttonPressed;
	}
}
