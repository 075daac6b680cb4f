package com.pelviza.setup;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 *  Base window of the setup frames: half the screen, centred, with the side panel on the left
 *  fifth and the back, next and cancel buttons on the bottom fifth.  Subclasses place their Gui
 *  in the rest and override the button actions they use.
 */
public class DigiSetupFrame extends DigiFrame {

	protected int frameWidth;
	protected int frameHeight;
	protected Insets insets;
	private SidePanel sidePanel;
	private NavPanel navPanel;

	public DigiSetupFrame(String title) {

		super(title);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Half the screen each way. On a 1920x1080 screen the frame is 960x540, placed at (480,
		// 270).
		frameWidth = (int)(screenSize.width * 0.5);
		frameHeight = (int)(screenSize.height * 0.5);

		// With a null layout, each child appears only where its own size and location put it.
		setLayout(null);
		setSize(frameWidth, frameHeight);
		setLocation((screenSize.width - frameWidth)/2, (screenSize.height - frameHeight)/2);
		setResizable(false);
		// paint() reads the insets again, since they can change once the frame is displayed.
		insets = getInsets();

		sidePanel = new SidePanel();
		// Left fifth of the width and top four fifths of the height. At 960x540 that is 192x432.
		sidePanel.setSize((int)(frameWidth * 0.2), (int)(frameHeight * 0.8));
		sidePanel.setLocation(0, 0);
		add(sidePanel);

		navPanel = new NavPanel(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doBackButtonAction();
				}
			},
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doNextButtonAction();
				}
			},
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doCancelButtonAction();
				}
			});
		navPanel.setSize(frameWidth, (int)(frameHeight * 0.2));
		// Full width below the side panel. At 960x540 it starts at y 432 and is 108 high.
		navPanel.setLocation(0, (int)(frameHeight * 0.8));
		add(navPanel);

		// the close box acts as the cancel button
		addWindowListener(new WindowAdapter() {
			// Closing the window goes through the same path as Cancel, so subclasses handle both
			// in one place.
			public void windowClosing(WindowEvent e) {
				doCancelButtonAction();
			}
		});
	}

	public void paint(Graphics g) {

		// Insets are refreshed on every paint, so subclasses placing their Gui see the values of
		// the frame as shown.
		insets = getInsets();
		super.paint(g);

	}

	/**
	 * Button ids: 1 = back, 2 = next, 3 = cancel.
	 */
	public void enableButton(int buttonId, boolean enableIt) {
		navPanel.enableButton(buttonId, enableIt);
	}

	public void setButtonVisible(int buttonId, boolean setVisible) {
		navPanel.setButtonVisible(buttonId, setVisible);
	}

	public void setNextButtonText(String text) {
		navPanel.setNextButtonText(text);
	}

	/**
	 * These are empty hooks. Subclasses override the ones their page uses.
	 */
	public void doBackButtonAction() {
	}

	public void doNextButtonAction() {
	}

	public void doCancelButtonAction() {
	}
}
