/*
 * Status page for the server-configuration step: a fixed title and a status label, both centred
 * horizontally. Callers update the status text through setStatusLabelText.
 */
package com.pelviza.pam.setup.gui;

import com.pelviza.setup.Gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;

public class ConfigureServerGui extends Gui 
{

	private Label titleLabel;
	private Label statusLabel;
	
	public ConfigureServerGui(){
		setTopLabelText("PortAssist Manager Setup");
			
		titleLabel = new Label("Configuring Server");
		statusLabel = new Label();
		
		add(titleLabel);
		add(statusLabel);
	}
	
	/**
	 * Skips layout until the page has a positive size; otherwise centres each label, e.g. a
	 * 120-wide label on a 400-wide page gets x=140.
	 */
	public void paint(Graphics g) {
		super.paint(g);
	
		if ((guiWidth <= 0) || (guiHeight <= 0)) return;
	
		Dimension pref = null;

		pref = titleLabel.getSize();
		titleLabel.setBounds((int)((guiWidth - pref.width) * .5), (int)(guiHeight * .4),
			pref.width, pref.height);

		pref = statusLabel.getSize();
		statusLabel.setBounds((int)((guiWidth - pref.width) * .5), (int)(guiHeight * .5),
			pref.width, pref.height);
	}
	
	/**
	 * Resizes the label to its minimum size for the new text so paint centres it by its real
	 * width, then repaints to redo the layout.
	 */
	public void setStatusLabelText(String name) {
		statusLabel.setText(name);
		statusLabel.invalidate();
		statusLabel.setSize(statusLabel.getMinimumSize());
		repaint();
	}
}
