package com.pelviza.setup;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;

/**
 * Abstract AWT panel whose size is set through setSize; the top label is placed at 10% of that
 * width and height.
 */
public abstract class Gui extends Panel
{
	public Gui ()
	{
		add(topLabel);
	}


	/**
	 * Main label on top of panel.
	 */
	protected Label topLabel = new Label();

	protected int guiWidth =  0;
	protected int guiHeight = 0;

	public void paint (Graphics g)
	{
		super.paint(g);

		Container p = null;
		// Walks up the parents until a Frame is found; the panel must sit inside a Frame, or
		// getParent returns null and the next call on it fails.
		for (p = getParent(); !(p instanceof Frame); p = p.getParent());
		Font font = ((Frame)p).getFont();
		// label uses the opposite weight of the frame font
		boolean bold = false;
		if ((font.getStyle() & Font.BOLD) == 0)
			bold = true;
		topLabel.setFont(new Font(font.getName(), bold ? (Font.BOLD) : Font.PLAIN, font.getSize()));
		Dimension d = topLabel.getPreferredSize();
		// With the size still 0 by 0 the label sits at the origin; for 200 by 100 it goes to (20,
		// 10).
		topLabel.setBounds((int)(guiWidth*0.1), (int)(guiHeight*0.1), d.width, d.height);
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(guiWidth, guiHeight);
	}

	public void setSize (int w, int h)
	{
		guiWidth = w;
		guiHeight = h;
		// Stored first so getPreferredSize reports the same size.
		super.setSize(guiWidth, guiHeight);
	}

	public void setTopLabelText (String text)
	{
		topLabel.setText(text);
		topLabel.invalidate();
		repaint();
	}
}
