package com.pelviza.setup;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.TextArea;

/**
 *  A Gui class that supports a simple scrolling text area.
 */
public class TextAreaGui extends Gui {


	protected TextArea textArea;

			
	
	public TextAreaGui() {
		super();
		// Starts at one row and column; paint() grows it to fit.
		textArea = new TextArea(null, 1, 1, TextArea.SCROLLBARS_VERTICAL_ONLY);
		textArea.setEditable(false);
		add(textArea);
	}

	
	/**
	 * Construct a gui with a textarea that will display the scrollbars
	 * as specified in the <code>scrollbars</code> option.
	 *
	 * @param scrollbars One of the SCROLLBARS_* constants of
	 * 			TextArea to indicate which scrollbars should
	 * 			be used.
	 */
	public TextAreaGui(int scrollbars) {
		super();
		textArea = new TextArea(null, 1, 1, scrollbars);
		textArea.setEditable(false);
		add(textArea);
	}


	/**
	 *  Grows the text area to fill most of the gui and centers it horizontally.
	 */
	public void paint(Graphics g) {

		super.paint(g);

		if ((guiWidth > 0) && (guiHeight > 0)) {
			Dimension minTextAreaSize = textArea.getMinimumSize();
			int tempRows = textArea.getRows();

			// Grows one row or column at a time until the text area reaches 70% of the Gui height
			// and 90% of its width.
			while (minTextAreaSize.height < (int)(guiHeight * 0.7)) {
				textArea.setRows(++tempRows);
				minTextAreaSize = textArea.getMinimumSize();
			}

			int tempColumns = textArea.getColumns();
			while (minTextAreaSize.width < (int)(guiWidth * 0.9)) {
				textArea.setColumns(++tempColumns);
				minTextAreaSize = textArea.getMinimumSize();
			}
			
			// Centred horizontally and placed a quarter of the way down the Gui.
			textArea.setBounds((int)((guiWidth - minTextAreaSize.width) * 0.5), 
				(int)(guiHeight * 0.25), 
				minTextAreaSize.width, minTextAreaSize.height);
		}
	}


	public void addText(String text) {
		textArea.append(text);
	}

	
	public void resetTextAreaCaret() {
		textArea.setCaretPosition(0);
	}
}
