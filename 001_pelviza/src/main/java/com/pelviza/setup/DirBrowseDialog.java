/*
 * Modal directory picker that lists the available roots, shows the subdirectories of the current
 * path and keeps that path in a read-only field. The roots are the lettered drives C to Z that
 * exist when osValue is 1 or 2, and otherwise just /. Picking a drive resets to its root through
 * displayDriveContents, and acting on a list entry descends or climbs through
 * processDirectorySelection. Both refill the list with loadDirectoryListing. The caller shows the
 * dialog, then reads wasOKPressed and getDirectorySelection.
 */
package com.pelviza.setup;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

public class DirBrowseDialog extends Dialog 
{
	private Label 				selectedDirLabel;
	private Label				driveChooserLabel;
	private Label 				dirListLabel;
	private TextField 			dirText;
	private Choice 				driveChooser;
	private	customDirList		dirList;
	private boolean 			okPressed = false;
    private Button 				okButton;
    private Button 				cancelButton;
    private File[]				roots;
    private String				currentDirectory;
    private String				currentDrive;
    /**
     * atRoot suppresses the '..' entry. It is cleared before each list selection and set again
     * when climbing reaches the drive root.
     */
    private boolean 			atRoot = true;
    /**
     * The root path that climbing past the top separator falls back to.
     */
    private String 				rootDriveString;
    private int 				driveIndex = -1;
    private Button				createNewDirButton;
    private TextField			newDirText;
	private int 				osValue;
	                
    public DirBrowseDialog(Frame parentFrame, String windowName, String directory, int OS_value)
    {
        super(parentFrame, windowName);
        osValue = OS_value;
        this.setLayout(null);
        this.setSize(300, 375);
        
        ConfirmHandler				handler = new ConfirmHandler();
        CreateNewDirHandler			handler1 = new CreateNewDirHandler();
        DriveIndexListener			listener = new DriveIndexListener();
        
        selectedDirLabel = new Label("Selected Directory");
        this.add(selectedDirLabel);
        dirListLabel = new Label("Directory List");
        this.add(dirListLabel);
        
        createNewDirButton = new Button("New Directory");
        createNewDirButton.addActionListener(handler1);
        this.add(createNewDirButton);
        
        newDirText = new TextField("", 15);
        this.add(newDirText);
        
        dirText = new TextField("", 30);
        dirText.setEditable(false);
        dirText.setBackground(Color.lightGray);
        this.add(dirText);
        
        driveChooserLabel = new Label("Drives");
        driveChooser = new Choice();
        driveChooser.addItemListener(listener);

		// Values 1 and 2 keep the drive chooser; any other value hides it and reuses its label as
		// a heading.
		switch(osValue)
		{
			case 1:
			case 2:
				// drive letters are shown for these systems
				break;

			default:
				driveChooserLabel.setText("Select installation directory");
				driveChooser.setVisible(false);
				break;
		}
      
        this.add(driveChooserLabel);
        this.add(driveChooser);
        
        dirList = new customDirList(this, 5, false);
        this.add(dirList);
        
        okButton = new Button("OK");
        okButton.addActionListener(handler);
        this.add(okButton);
        cancelButton = new Button("Cancel");
        cancelButton.addActionListener(handler);
        this.add(cancelButton);
            
        this.setModal (true);

        pack();
        // Make the Dialog appear in the middle of the given Frame.
        Dimension parentSize = parentFrame.getSize ();
        Point parentLoc = parentFrame.getLocation ();
        Dimension mySize = this.getPreferredSize ();
        // Don't let Dialog be larger than parent size
        if (mySize.height > parentSize.height)
            mySize.height = parentSize.height;
        if (mySize.width > parentSize.width)
            mySize.width = parentSize.width;
        // Same clamp-and-centre placement as ConfirmDialog, so the offsets stay non-negative.
        parentLoc.translate ((parentSize.width - mySize.width) / 2,
                            (parentSize.height - mySize.height) / 2);
        this.setLocation (parentLoc);
		        
        this.addWindowListener (
            new WindowAdapter () 
            {
                public void windowClosing (WindowEvent evt)
                {
                    DirBrowseDialog.this.setVisible (false);
                    DirBrowseDialog.this.dispose ();
                }
            }
        );
        
        // This must run after all components exist, because it fills driveChooser and dirList.
        initializeDialog(directory);
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		
		Dimension dialogDim = this.getSize();
		
		int buttonWidth = 0;
		int labelWidth = 0;
		Dimension localDim = null;

		localDim = selectedDirLabel.getPreferredSize();
		selectedDirLabel.setBounds((int)((dialogDim.width - localDim.width) * .5),
									(int)(dialogDim.height * .73),
									localDim.width,
									localDim.height);

		localDim = dirText.getPreferredSize();
		int dirTextWidth = localDim.width;
		// The path field is centred, and the other controls take its x and width so they line up
		// in one column.
		int dirTextX = (int)((dialogDim.width - localDim.width) * .5);
		dirText.setBounds(dirTextX,(int)(dialogDim.height * .80),localDim.width,localDim.height);
		
		localDim = driveChooserLabel.getPreferredSize();
		int localDriveHeight = localDim.height;
		driveChooserLabel.setBounds(dirTextX,(int)(dialogDim.height * .10),dirTextWidth, localDriveHeight);
		switch(osValue)
		{
			case 1:
			case 2:
				localDim = driveChooser.getPreferredSize();
				driveChooser.setBounds(dirTextX,(int)(dialogDim.height * .17),dirTextWidth, localDim.height);
				break;

			default:
				break;
		}
		
		
		localDim = dirListLabel.getPreferredSize();
		int localDirListHeight = localDim.height;
		dirListLabel.setBounds(dirTextX,(int)(dialogDim.height * .30),dirTextWidth, localDirListHeight);
		
		localDim = dirList.getPreferredSize();
		dirList.setBounds(dirTextX,(int)(dialogDim.height * .37),dirTextWidth,localDim.height);
		
		localDim = newDirText.getPreferredSize();
		newDirText.setBounds(dirTextX,(int)(dialogDim.height * .60),(int)(dirTextWidth * .5),localDim.height);
		localDim = createNewDirButton.getPreferredSize();
		createNewDirButton.setBounds(dirTextX + (int)(dirTextWidth * .6),(int)(dialogDim.height * .60),(int)(dirTextWidth * .4),localDim.height);
		
		localDim = cancelButton.getPreferredSize();
		buttonWidth = localDim.width;
		// Half of what is left after 2.5 button widths becomes each side margin. Width 300 and a
		// 60-wide Cancel give a trim of 75, OK at x 75 and Cancel at 165, leaving a 30 gap.
		int availableButtonSpace = (int)((2.5 * buttonWidth));
		labelWidth = (dialogDim.width - availableButtonSpace);
		int buttonTrim = (int)(labelWidth * .5);
		cancelButton.setBounds(dialogDim.width - buttonTrim - localDim.width,(int)(dialogDim.height * .90),buttonWidth,localDim.height);
		localDim = okButton.getPreferredSize();
		okButton.setBounds(buttonTrim,(int)(dialogDim.height * .90),buttonWidth,localDim.height);
							
	}
	public boolean wasOKPressed()
	{
		return okPressed;
	}
    class ConfirmHandler implements ActionListener
	{
		public void actionPerformed (ActionEvent evt)
		{
		    String command = evt.getActionCommand ();
		    // Only OK sets okPressed; Cancel and closing the window leave it false.
		    if (command.equals ("OK"))
		        okPressed = true;
		    
			DirBrowseDialog.this.setVisible (false);
			DirBrowseDialog.this.dispose ();
		}
	}
	
	public void initializeDialog(String directory)
	{
		roots = getDriveList();
		for(int x = 0; x < roots.length; x++)
		{
			driveChooser.addItem(roots[x].toString());
		}
		
		
		String rootDir = null;
		if(directory != null)
		{
			// Keeps everything up to and including the first separator, so D:\work\x gives D:\. A
			// path with no separator gives an empty string, which matches no root.
			rootDir = directory.substring(0,(directory.indexOf(File.separator) + 1));
			rootDriveString = rootDir.toUpperCase();
			
			int i = -1;
			for(int x = 0; x < roots.length; x++)
			{
				String[] localList = roots[x].list();
				if(localList != null)
				{
					// The name check runs inside the entry loop, so a root matches only if list()
					// returns at least one entry. The break leaves only the inner loop.
					for(int y = 0; y < localList.length; y++)
					{
						if(roots[x].toString().equalsIgnoreCase(rootDir))
						{
							i = x;
							break;
						}
					}
				}
			}
			
			driveIndex = i;
			// driveIndex stays -1 if no root matched; the dialog then opens as below.
			if(driveIndex != -1)
			{
				// A matched drive opens straight at the given directory with '..' available; the
				// rest of the path is not checked to exist.
				driveChooser.select(driveIndex);
				currentDrive = driveChooser.getItem(driveIndex);
				atRoot = false;
				currentDirectory = directory;
				loadDirectoryListing(currentDirectory);
			}
		}
		
		// With no starting directory, or one on no listed drive, the dialog opens on the first
		// drive that holds a subdirectory.
		if(driveIndex == -1)
		{
			driveIndex = getFirstDriveToDisplay();
			displayDriveContents(driveIndex);
		}
	}
	private File[] getDriveList()
	{
		File[] roots = null;
		
		switch(osValue)
		{
			case 1:
			case 2:
			{
				// Get the list of possible drives and remove the invalid ones.
				Vector verifiedRoots = new Vector();
				// Probes each letter C to Z as the letter plus colon-backslash and keeps those
				// that exist. A second pass turns the kept char codes into File roots.
				for(int i = 'C'; i <= 'Z';i++)
				{
					StringBuffer tempDrive = new StringBuffer();
					tempDrive.append((char)i).append(":\\");
					File testRoots = new File(tempDrive.toString());
					if(testRoots.exists())
					{
						verifiedRoots.addElement(new Integer(i));
					}
				}
				
				roots = new File[verifiedRoots.size()];
				for(int i = 0; i < verifiedRoots.size(); i++)
				{
					Integer localInt = (Integer)verifiedRoots.elementAt(i);
					int value = localInt.intValue();
					StringBuffer tempDrive = new StringBuffer(String.valueOf((char)value));
					tempDrive.append(":\\");
					roots[i] = new File(tempDrive.toString());
				}
				break;
			}
			default:
			{
				File[] localRoot = new File[1];
				localRoot[0] = new File("/");
				roots = localRoot;
				break;
			}
		}
		return roots;
	}
	
	/**
	 * Returns the index of the first root holding an entry that is a directory, or -1 if there is
	 * none. Root strings already end in a separator, so the entry name is appended directly.
	 */
	private int getFirstDriveToDisplay()
	{
		int j = -1;
		for(int i = 0; i < roots.length; i++)
		{
			String[] localList = roots[i].list();
			if(localList != null)
			{
				for(int x = 0; x < localList.length; x++)
				{
					StringBuffer driveBuf = new StringBuffer(String.valueOf(roots[i].toString()));
					driveBuf.append(localList[x]);
					File tempFile = new File(driveBuf.toString());
					if(tempFile.isDirectory())
					{
						j = i;
						break;
					}
				}
			}
			
			if(j != -1)
			break;
		}
		
		return j;
	}
	/**
	 * Uses the same rule as initializeDialog: the index of a listable, non-empty root whose name
	 * equals driveName ignoring case, otherwise -1.
	 */
	private int getDriveIndex(String driveName)
	{
		int j = -1;
		for(int i = 0; i < roots.length; i++)
		{
			String[] localList = roots[i].list();
			if(localList != null)
			{
				for(int x = 0; x < localList.length; x++)
				{
					if(roots[i].toString().equalsIgnoreCase(driveName))
					{
						j = i;
						break;
					}
				}
			}
		}
		
		return j;
	}
	
	private void displayDriveContents(int selectedItem)
	{
		// Resets to the drive root with atRoot set, so the new listing has no '..' entry.
		dirList.removeAll();
		rootDriveString = roots[selectedItem].toString();
		currentDirectory = roots[selectedItem].toString();
		atRoot = true;
		loadDirectoryListing(currentDirectory);
		driveChooser.select(selectedItem);
		currentDrive = driveChooser.getItem(selectedItem);
	}
	
	static class customDirList extends List
	{
		private DirBrowseDialog owner;
		
		public customDirList(DirBrowseDialog popupMenuOwner, int i, boolean b)
		{
			super(i,b);
			owner = popupMenuOwner;
		}
		
		public boolean handleEvent(Event evt)
		{
			// Acts only when evt.arg is the very String object that getSelectedItem returns,
			// compared by reference. Every event still goes on to List's own handling.
			if ((evt.target instanceof customDirList) && (evt.arg != null) && (evt.arg == getSelectedItem()))
			{
				owner.atRoot = false;
				owner.processDirectorySelection(getSelectedItem());
			}
			return super.handleEvent(evt);
		}
	}
	
	private void processDirectorySelection(String selectedItem)
	{
		dirList.removeAll();
		if(selectedItem == "..")
		{
			// Drops a trailing separator, then cuts at the last one, so C:\data\logs becomes
			// C:\data. From C:\data the cut leaves C:, which has no separator, so the path resets
			// to rootDriveString with atRoot set. Likewise /usr cuts to an empty string and
			// returns to /.
			if(currentDirectory.lastIndexOf(File.separator) == (currentDirectory.length() - 1))
			{
				currentDirectory = currentDirectory.substring(0,(currentDirectory.length() - 1));
			}
	
			int x = currentDirectory.lastIndexOf(File.separator);
			currentDirectory = currentDirectory.substring(0,x);
			x = currentDirectory.indexOf(File.separator);
			
			if (x == -1)
			{
				currentDirectory = rootDriveString;
				atRoot = true;
			}
		}
		else
		{
			// A null path falls back to the chooser's drive name plus the entry.
			if(currentDirectory == null)
			{
				currentDirectory = String.valueOf(driveChooser.getSelectedItem()) + selectedItem;
			}
			else
			{
				// A root path already ends in a separator, so C:\ plus data gives C:\data. C:\data
				// gets one added, giving C:\data\logs.
				if(currentDirectory.lastIndexOf(File.separator) == (currentDirectory.length() - 1))
				{
					currentDirectory = currentDirectory + selectedItem;
				}
				else
				{
					currentDirectory = currentDirectory + File.separator + selectedItem;
				}
			}
		}

		loadDirectoryListing(currentDirectory);
	}
	class DriveIndexListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			if(driveChooser.getSelectedIndex() >= 0)
			{
				int selectedItem = driveChooser.getSelectedIndex();
				displayDriveContents(selectedItem);
			}
		}
	}
	
	/**
	 * Returns the field that loadDirectoryListing fills, so it reflects the last directory listed
	 * whether or not OK was pressed.
	 */
	public String getDirectorySelection()
	{
		return dirText.getText();
	}
	
	public void loadDirectoryListing(String directory)
	{
		// Shows currentDirectory rather than the argument; every caller passes currentDirectory,
		// so the field and the listing stay in step. Entries are appended without clearing
		// dirList, so each caller empties it first. A path that list() cannot read shows only
		// '..'.
		dirText.setText(currentDirectory);
		
		if(!atRoot)
		dirList.add("..");
		
		File tempFile = new File(directory);
		String[] fileList = tempFile.list();
		
		if(fileList != null)
		{
			for(int y = 0; y < fileList.length; y++)
			{
				String currentItem = fileList[y];
				File testFile = new File(directory + File.separator + currentItem);
				// Only subdirectories are listed; plain files are skipped.
				if(testFile.isDirectory())
				{
					dirList.add(currentItem);
				}
			}
		}
	}
    class CreateNewDirHandler implements ActionListener
	{
		public void actionPerformed (ActionEvent evt)
		{
		    StringBuffer fileBuf = new StringBuffer(String.valueOf(currentDirectory));
		    fileBuf.append(File.separator);
		    fileBuf.append(newDirText.getText());
		    File localFile = new File(fileBuf.toString());
		    // Nothing happens if the path already exists or mkdirs fails; an empty name yields the
		    // current directory itself, which exists. mkdirs also creates any missing parents
		    // named in the text, and on success the dialog moves into the new folder.
		    if(!localFile.exists())
		    {
		    	if(localFile.mkdirs())
		    	{
		    		processDirectorySelection(newDirText.getText());
		    		newDirText.setText("");
		    	}
		    }
		}
	}

}
