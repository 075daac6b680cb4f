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

public class OutputDialog extends Dialog {

	private Label dialogLabel;
	private Button okButton;
	private Frame parentFrame;
	private int choice;

	/**
	 * Only the OK command closes and disposes the dialog.
	 */
	class OutputDialogHandler implements ActionListener {

		/**
		 *  Responsible for reacting to Actions which 
		 *  will occur when the user selects a Button.
		 */
		public void actionPerformed(ActionEvent aeEvent) {

			if (aeEvent.getActionCommand().equals("OK")) {
					setVisible(false);
					dispose();				
			}
		}
	}

	
	public OutputDialog(Frame owner, String title, String text) {
		super(owner, title);
		parentFrame = owner;

		// Create a FlowLayout LayoutManager and apply it to the Dialog
		FlowLayout flowLayout = new FlowLayout();
		setLayout(flowLayout);

		OutputDialogHandler odHandler = new OutputDialogHandler();

		// Create and add Components to the Dialog
		dialogLabel = new Label(text);
		add(dialogLabel);

		okButton = new Button("OK");
		okButton.addActionListener(odHandler);
		add(okButton);

		// Resize Dialog to a size suitable for the Components being displayed
		setModal(true);
		// pack() must come before reading the preferred size used for centring.
		pack();

		Dimension parentFrameSize = parentFrame.getSize();
		Point parentFrameLocation = parentFrame.getLocation();
		Dimension preferredSize = getPreferredSize();


		// Limit the size used for centering to the parent frame's size
		if (preferredSize.height > parentFrameSize.height) {
			preferredSize.height = parentFrameSize.height;
		}

		if (preferredSize.width > parentFrameSize.width) {
			preferredSize.width = parentFrameSize.width;
		}

		// E.g. a 400x300 parent at 100,100 and a 200x100 dialog give 200,200.
		parentFrameLocation.translate((parentFrameSize.width - preferredSize.width) / 2, 
			(parentFrameSize.height - preferredSize.height) / 2);
		setLocation(parentFrameLocation);

		//Close the dialog when its window is closed.
		addWindowListener (
			new WindowAdapter() {
				public void windowClosing(WindowEvent weWindowEvent) {
					setVisible(false);
					dispose();
				}
			}
		);
	}

	public void setTitle(String title) {
		super.setTitle(title);
	}

}
