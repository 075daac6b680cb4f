/*
 * HTTP-port entry page: a prompt label, a five-column port field and a label listing valid ports,
 * centred one above another. The port goes in and out as a raw string through getPortText and
 * setPortText, with no checking here.
 */
package com.pelviza.pam.setup.gui;

import com.pelviza.setup.Gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;

public class SelectHttpPortGui extends Gui {
	private Label infoLabel;
	private Label validLabel;
	private TextArea portInformation;
	private TextField portText;
	
	public SelectHttpPortGui() {
		setTopLabelText("PortAssist Manager Setup");
		
		infoLabel = new Label("Enter HTTP Port for Server");
		validLabel = new Label("Valid ports: 80, 1024-65535");
		
		portText = new TextField("", 5);
		
		add(infoLabel);
		add(validLabel);
		add(portText);
	}	
	
	/**
	 * Field sits at 53% of the height and the valid-ports hint at 66%, below it; e.g. a 400-high
	 * page puts the field at y=212 and the hint at y=264.
	 */
	public void paint(Graphics g) {
		super.paint(g);
	
		if ((guiWidth <= 0) || (guiHeight <= 0)) return;
	
		Dimension pref = null;

		pref = infoLabel.getSize();
		infoLabel.setBounds((int)((guiWidth - pref.width) * .5), (int)(guiHeight * .4),
			pref.width, pref.height);

		pref = portText.getSize();
		portText.setBounds((int)((guiWidth - pref.width) * .5), (int)(guiHeight * .53),
					pref.width, pref.height);

		pref = validLabel.getSize();
		validLabel.setBounds((int)((guiWidth - pref.width) * .5), (int)(guiHeight * .66),
			pref.width, pref.height);
	}
	
	public String getPortText(){
		return(portText.getText());
	}
	
	/**
	 * Unlike setDirText on the directory page, this repaints the whole page after changing the
	 * text.
	 */
	public void setPortText(String s){
		portText.setText(s);
		portText.invalidate();
		repaint();
	}
}
