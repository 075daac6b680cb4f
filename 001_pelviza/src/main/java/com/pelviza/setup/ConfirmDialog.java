/*
 * Modal Yes/No dialog centred on its parent frame; getChoice reports 0 for Yes and 1 for No. Both
 * buttons share one handler that records the choice and disposes the dialog, and closing the
 * window counts as No.
 */
package com.pelviza.setup;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ConfirmDialog extends Dialog 
{
    private Label confirmLabel;
    private Button yesButton;
    private Button noButton;
    //0=Yes, 1=No
    int choice;
    
    public ConfirmDialog(Frame parentFrame, String windowName, String message)
    {
        super(parentFrame, windowName);
        this.setLayout(new FlowLayout());
        
        ConfirmHandler handler = new ConfirmHandler();
        
        confirmLabel = new Label(message);
        this.add(confirmLabel);
        yesButton = new Button("Yes");
        yesButton.addActionListener(handler);
        this.add(yesButton);
        noButton = new Button("No");
        noButton.addActionListener(handler);
        this.add(noButton);

        this.setModal (true);
        // Automatically size the Dialog based on components added.
        this.pack();
        // Make the Dialog appear in the middle of the given Frame.
        Dimension parentSize = parentFrame.getSize ();
        Point parentLoc = parentFrame.getLocation ();
        Dimension mySize = this.getPreferredSize ();
        // Don't let Dialog be larger than parent size
        if (mySize.height > parentSize.height)
            mySize.height = parentSize.height;
        if (mySize.width > parentSize.width)
            mySize.width = parentSize.width;
        // The offsets centre the dialog, and the clamping above keeps them non-negative, so the
        // dialog never starts above or left of its parent. A 600x400 parent at (100,50) and a
        // 200x100 dialog give (300,200).
        parentLoc.translate ((parentSize.width - mySize.width) / 2,
                            (parentSize.height - mySize.height) / 2);
        this.setLocation (parentLoc);
            
        this.addWindowListener (
            new WindowAdapter () 
            {
                public void windowClosing (WindowEvent evt)
                {
                    choice = 1;
                    ConfirmDialog.this.setVisible (false);
                    ConfirmDialog.this.dispose ();
                }
            }
        );
	}
	
	/**
	 * Returns 0, the Yes code, if read before any button or window close sets choice, because the
	 * field starts at 0.
	 */
	public int getChoice()
	{
		return choice;
	}
    
	class ConfirmHandler implements ActionListener
	{
		public void actionPerformed (ActionEvent evt)
		{
		    String command = evt.getActionCommand ();
		    // The action command defaults to the button label, so any command other than Yes
		    // counts as No.
		    if (command.equals ("Yes"))
		        choice = 0;
		    else
		        choice = 1;
			ConfirmDialog.this.setVisible (false);
			ConfirmDialog.this.dispose ();
		}
	}
}
