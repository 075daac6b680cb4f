/*
 * Loads a gif chosen by screen width from the classpath and draws it at the top-left once the
 * media tracker reports it fully loaded; its preferred size is whatever setSize last set.
 */
package com.pelviza.setup;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;

public class SidePanel extends Panel {

	public SidePanel() {

		super();
		try {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			mediaTracker = new MediaTracker(this);

			// pick the image matching the screen width
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			String fileName = null;

			// Only the exact widths 640 and 800 pick their own image; any other width uses the
			// 1024x768 one.
			switch(screenSize.width) {
			case 640:
				fileName = "640x480.gif";
			break;
			case 800:
				fileName = "800x600.gif";
			break;
			default:
				fileName = "1024x768.gif";
			}

			InputStream inStream = getClass().getResourceAsStream("/com/pelviza/setup/" + fileName);

			if (inStream == null) {
				return;
			}
			
			int i = 0;
			byte[] bytes = new byte[50000];
			try {
				// Reads chunks of up to 1000 bytes into a 50000-byte buffer while the stream
				// reports bytes available.
				while (inStream.available() > 0) {
					i += inStream.read(bytes, i, 1000);
				}

				image = toolkit.createImage(bytes);
				// Tracker id 1 lets the constructor block until loading ends and lets paint check
				// for completion.
				mediaTracker.addImage(image, 1);
				try {
					mediaTracker.waitForID(1);
					mediaTracker.isErrorID(1);
				} catch (InterruptedException ie) {
				}
			} catch (IOException ioe) {
			}
		}
		catch (Exception e) {}

	}

	private int sideWidth;
	private int sideHeight;
	private Image image;
	private MediaTracker mediaTracker;

	public void paint(Graphics g) {

		super.paint(g);

		if ((image != null) && (mediaTracker.statusID(1, false) == MediaTracker.COMPLETE)) {
			g.drawImage(image, 0, 0, this);
		}

	}

	public Dimension getPreferredSize() {
		return new Dimension(sideWidth, sideHeight);
	}

	public void setSize(int w, int h) {
		
		sideWidth = w;
		sideHeight = h;

		super.setSize(sideWidth, sideHeight);
	}

}
