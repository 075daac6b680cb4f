/*
 * Directory-selection page: a prompt label, a 30-column text field and a Browse button stacked in
 * the centre of the page. Browse clicks go to the listener passed to the constructor, and the
 * field's text is read and written through getDirText and setDirText.
 */
package com.pelviza.pam.setup.gui;

import com.pelviza.setup.Gui;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionListener;

public class SelectDirGui extends Gui {
	private Label description;
	private TextField dirText;
	private Button browseButton;
	
	public SelectDirGui(ActionListener al) {
		setTopLabelText("PortAssist Manager Setup");
		
		description = new Label("Enter Destination Directory");
		dirText = new TextField("", 30);
		browseButton = new Button("Browse");
		browseButton.addActionListener(al);
		
		add(description);
		add(dirText);
		add(browseButton);
	}

	/**
	 * Centres each control horizontally and places it at 40%, 53% and 66% of the page height; e.g.
	 * a 200-wide field on a 500-wide, 400-high page lands at x=150, y=212.
	 */
	public void paint(Graphics g) {
		super.paint(g);
	
		if ((guiWidth <= 0) || (guiHeight <= 0)) return;
	
		Dimension pref = null;

		pref = description.getSize();
		description.setBounds((int)((guiWidth - pref.width) * .5), (int)(guiHeight * .4),
			pref.width, pref.height);

		pref = dirText.getSize();
		dirText.setBounds((int)((guiWidth - pref.width) * .5), (int)(guiHeight * .53),
					pref.width, pref.height);

		pref = browseButton.getSize();
		browseButton.setBounds((int)((guiWidth - pref.width) * .5), (int)(guiHeight * .66),
			pref.width, pref.height);
		
	}
	
	public String getDirText(){
		return(dirText.getText());
	}
	
	/**
	 * Invalidates and repaints just the field, not the whole page.
	 */
	public void setDirText(String s){
		dirText.setText(s);
		dirText.invalidate();
		dirText.repaint();
	}
}
