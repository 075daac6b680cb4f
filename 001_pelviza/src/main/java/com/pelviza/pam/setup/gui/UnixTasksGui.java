/*
 * Status page for the Unix-specific step: a fixed title and a task label, centred horizontally.
 * The task text is updated through setTaskLabelText.
 */
package com.pelviza.pam.setup.gui;

import com.pelviza.setup.Gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;

public class UnixTasksGui extends Gui 
{
	private Label titleLabel;
	private Label taskLabel;
	
	public UnixTasksGui(){
		setTopLabelText("PortAssist Manager Setup");	
		titleLabel = new Label("Performing Unix Tasks");	
		taskLabel = new Label();	
		add(titleLabel);
		add(taskLabel);
	}
	
	public void paint(Graphics g) {
		super.paint(g);
	
		if ((guiWidth <= 0) || (guiHeight <= 0)) return;
	
		Dimension pref = null;

		pref = titleLabel.getSize();
		titleLabel.setBounds((int)((guiWidth - pref.width) * .5), (int)(guiHeight * .4),
			pref.width, pref.height);

		pref = taskLabel.getSize();
		taskLabel.setBounds((int)((guiWidth - pref.width) * .5), (int)(guiHeight * .5),
			pref.width, pref.height);
	}
	
	/**
	 * Sizing the label to its minimum size for the new text lets paint centre it correctly before
	 * the repaint.
	 */
	public void setTaskLabelText(String name) {
		taskLabel.setText(name);
		taskLabel.invalidate();
		taskLabel.setSize(taskLabel.getMinimumSize());
		repaint();
	}
}
