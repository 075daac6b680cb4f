package com.pelviza.config;

/**
 * <b>ShellLink</b> is a class for extracting or writing OLE
 * ShellLinks.  You can use this class to programmatically access
 * or create links in the Windows Start Menu and to get or specify
 * information regarding shell links.
 *
 * @see com.pelviza.config.ShellFolder
 */
public final class ShellLink
{
	private String		path;
	private String		location;
	private String		working;
	private String		arguments;
	/**
	 * Passed through to the native write unchanged.
	 */
	private int			show;
	private String		pathIcon;
	private int			indexIcon;
	private String		description;
	/**
	 * Packed as two bytes in one short, as described on setHotKey.
	 */
	private short		hotkey;

	/**
	 * Constructs a ShellLink object from the specified file. With this
	 * constructor, the path/name for the OLE Link can be specified.
	 *
	 * @param path the path to the OLE Link
	 */
	public ShellLink(final String path)
	{
		this.path = path;
		// All fields are filled by the native read from the link file at path; setters change only
		// memory until write() is called.
		read();
	}

	/**
	 * Sets the location targeted by this ShellLink.  The value can be a
	 * fully qualified path to a directory or file, a URL, or a ProgID.
	 *
	 * @param location the location targeted by this ShellLink
	 */
	public void setLocation(final String location)
	{
		this.location = location;
	}

	/**
	 * Returns the location targeted by this ShellLink.  The value can
	 * be a fully qualified path to a directory or file, a URL, or a ProgID.
	 *
	 * @return returns the location
	 */
	public String getLocation()
	{
		return location;
	}

	/**
	 * Sets the working directory to use if this ShellLink's location is
	 * launched.
	 *
	 * @param working the working directory to use if this location is launched
	 */
	public void setWorkingDirectory(final String working)
	{
		this.working = working;
	}

	/**
	 * Returns the working directory to use if this ShellLink's location is
	 * launched.
	 *
	 * @return returns the working directory to use if this location is launched
	 */
	public String getWorkingDirectory()
	{
		return working;
	}

	/**
	 * Sets command-line parameters to pass to this ShellLink's location.
	 *
	 * @param arguments the arguments to pass to the location
	 */
	public void setArguments(final String arguments)
	{
		this.arguments = arguments;
	}

	/**
	 * Returns command-line parameters to pass to this ShellLink's location.
	 *
	 * @return returns the arguments to pass to the location
	 */
	public String getArguments()
	{
		return arguments;
	}

	/**
	 * Sets the window state to use if this ShellLink's location is launched.
	 *
	 * @param show the window state to use if this location is launched
	 */
	public void setWindowState(final int show)
	{
		this.show = show;
	}

	/**
	 * Returns the window state to use if this ShellLink's location is launched.
	 *
	 * @return returns the window state to use if this location is launched
	 */
	public int getWindowState()
	{
		return show;
	}

	/**
	 * Sets the path and index of the icon resource to use if this ShellLink's
	 * location is an executable binary.
	 *
	 * @param pathIcon the path of the icon to use
	 * @param indexIcon the index of the icon in the resource
	 */
	public void setIcon(final String pathIcon, final int indexIcon)
	{
		// Sets the path first, then the index; the two can also be set separately.
		setIconPath(pathIcon);
		setIconIndex(indexIcon);
	}

	/**
	 * Sets the path of the icon resource to use if this ShellLink's
	 * location is an executable binary.
	 *
	 * @param pathIcon the path of the icon to use
	 */
	public void setIconPath(final String pathIcon)
	{
		this.pathIcon = pathIcon;
	}

	/**
	 * Sets the index of the icon resource to use if this ShellLink's
	 * location is an executable binary.
	 *
	 * @param indexIcon the index of the icon to use
	 */
	public void setIconIndex(final int indexIcon)
	{
		this.indexIcon = indexIcon;
	}

	/**
	 * Returns the path of the icon resource to use if this ShellLink's
	 * location is an executable binary.
	 *
	 * @return returns the path of the icon to use
	 */
	public String getIconPath()
	{
		return pathIcon;
	}

	/**
	 * Returns the index of the icon resource to use if this ShellLink's
	 * location is an executable binary.
	 *
	 * @return returns the index of the icon to use
	 */
	public int getIconIndex()
	{
		return indexIcon;
	}

	/**
	 * Sets the description for this ShellLink.
	 *
	 * @param description the description for this ShellLink
	 */
	public void setDescription(final String description)
	{
		this.description = description;
	}

	/**
	 * Returns the description for this ShellLink.
	 *
	 * @return returns the description for this ShellLink
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Sets the hotkey for this ShellLink.
	 * 
	 * The format of the hotkey (for all platforms).
	 * - BYTE 0 is the HiByte or ASCII character.
	 * - BYTE 1 is the LoByte for the modifier condition.
	 *
	 * The modifier for the HiByte of the shortcut can take
	 * any combination of the following values:
	 *     HOTKEYF_SHIFT	1
	 *     HOTKEYF_CONTROL	2
	 *     HOTKEYF_ALT		     4
	 *
	 * @param hotkey the hotkey to set for this ShellLink
	 */
	public void setHotKey(final short hotkey)
	{
		this.hotkey = hotkey;
	}

	/**
	 * Returns the hotkey for this ShellLink.
	 * 
	 * The format of the hotkey (for all platforms).
	 * - BYTE 0 is the HiByte or ASCII character.
	 * - BYTE 1 is the LoByte for the modifier condition.
	 *
	 *
	 * The modifier for the HiByte of the shortcut can take
	 * any combination of the following values:
	 *     HOTKEYF_SHIFT	1
	 *     HOTKEYF_CONTROL	2
	 *     HOTKEYF_ALT		     4
	 *
	 * @return returns the hotkey for this ShellLink
	 */
	public short getHotKey()
	{
		return hotkey;
	}

	/**
	 * Writes any changes that have been made to the file
	 * specified by the <code>path</code> variable.
	 *
	 */
	public native void write();

	/**
	 * Called only from the constructor, so it runs once per object.
	 */
	private native void read();
}
