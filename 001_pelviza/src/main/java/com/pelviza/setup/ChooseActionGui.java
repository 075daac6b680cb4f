/*
 * Builds a setup panel with a state message, a prompt, and one radio-style checkbox per
 * ActionItem, each with a description label. The constructor fills two parallel vectors in the
 * order of actionImplementations. paint places each checkbox by percentage of the panel height,
 * with its description just below it. getCheckboxSelectionIndex maps the chosen checkbox back to
 * its position in that same order.
 */
package com.pelviza.setup;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.util.Enumeration;
import java.util.Vector;

public class ChooseActionGui extends Gui
{
	/**
	 * The shared group makes the checkboxes mutually exclusive, so at most one is checked at a
	 * time.
	 */
	private	CheckboxGroup		cbg;
	private Vector				cbVector;
	private Vector				labelVector;
	private Label				stateInformationLabel;
	private Label				chooseLabel;
	
	public ChooseActionGui(Vector actionImplementations, String stateInformation) 
	{
		super();
		setTopLabelText("PortAssist Manager Setup");
		stateInformationLabel = new Label(stateInformation); 
		add(stateInformationLabel);
		chooseLabel = new Label("Please select one of the following options:");
		add(chooseLabel);
		
		cbg = new CheckboxGroup();
		cbVector = new Vector();
		labelVector = new Vector();		
		Enumeration e1 = actionImplementations.elements();

		while (e1.hasMoreElements())
		{
			ActionItem actionItem = (ActionItem)e1.nextElement();
			cbVector.addElement((new Checkbox(actionItem.getActionName(), cbg, true))); 
			labelVector.addElement(new Label(actionItem.getActionDescription()));
		}

		// Each checkbox joins the group with state true, which unchecks the one before it, so the
		// last one ends up checked until the first is forced on. For that step
		// actionImplementations must hold at least one item, or elementAt(0) throws.
		Enumeration e2 = cbVector.elements();
		while(e2.hasMoreElements())
		{
			add((Checkbox)e2.nextElement());
		}

		((Checkbox)cbVector.elementAt(0)).setState(true);

		Enumeration e3 = labelVector.elements();
		while(e3.hasMoreElements())
		{
			add((Label)e3.nextElement());
		}
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		
		Container theFrame = this.getParent();
		while(!(theFrame instanceof Frame))
		{	
			theFrame = theFrame.getParent();
		}

		Font oldFont = ((Frame)theFrame).getFont();
		int style = oldFont.getStyle();
		
		// Checkboxes get the opposite weight of the frame font: plain frame text gives bold
		// options, and bold frame text gives plain ones.
		boolean makeBold = ((style & Font.BOLD) == 0);
		
		Dimension localDim = new Dimension(0, 0);
		int initialX = (int)(0.10 * guiWidth);

		int yPercentage = 40;			
		/* Put the checkboxes, toggling the frame font's boldness */				
		Enumeration e = cbVector.elements();
		while (e.hasMoreElements())
		{
			Checkbox localCB = (Checkbox)e.nextElement();
			localDim = localCB.getPreferredSize();
			localCB.setFont(new Font(oldFont.getName(), makeBold ? Font.BOLD : Font.PLAIN, oldFont.getSize()));
			localCB.setBounds(initialX, (int)(guiHeight * (yPercentage / 100.0)), localDim.width, localDim.height);
			yPercentage += 20;
		}
		
		/* Put the state information label */
		localDim = stateInformationLabel.getPreferredSize();
		stateInformationLabel.setBounds(initialX, (int)(guiHeight * (19 / 100.0)), localDim.width, localDim.height);

		/* Put the 'Choose Select Action' label */
		localDim = chooseLabel.getPreferredSize();
		chooseLabel.setBounds(initialX, (int)(guiHeight * (28 / 100.0)), localDim.width, localDim.height);

		/* Put the description labels below the Checkboxes */
		yPercentage = 49;
		// Each description sits 9% of the height below its checkbox. With guiHeight 400, checkbox
		// 0 is at y 160 and its label at 196, and checkbox 1 is at 240.
		e = labelVector.elements();
		while (e.hasMoreElements())
		{
			Label dottedLabel = (Label)e.nextElement();
			localDim = dottedLabel.getPreferredSize();
			dottedLabel.setBounds(initialX, (int)(guiHeight * (yPercentage / 100.0)), localDim.width, localDim.height);
			yPercentage += 20;
		}
	}
	public int	getCheckboxSelectionIndex()
	{
		Checkbox checkboxSelection = cbg.getSelectedCheckbox();
		// The index matches the ActionItem's position because both vectors were built in the same
		// order. indexOf(null) gives -1 when nothing is selected.
		return cbVector.indexOf(checkboxSelection);
	}
}
