package com.pelviza.config;

/**
 * Provides access to the Shell Folders.
 *
 * @see com.pelviza.config.Registry
 */
public final class ShellFolder
{
	/**
	 * ShellFolder for the currently logged in user on the system.
	 */
	public static final ShellFolder CURRENT_USER = new ShellFolder(Registry.CURRENT_USER);

	/**
	 * ShellFolder for all of the users on the system.
	 */
	public static final ShellFolder LOCAL_MACHINE = new ShellFolder(Registry.LOCAL_MACHINE);

	private Registry key;

	private ShellFolder(final Registry r)
	{
		// Each instance opens the Shell Folders key under its own root, so CURRENT_USER and
		// LOCAL_MACHINE can resolve a name to different paths.
		key = new Registry(r,
				   "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders");
	}

	/**
	 * Resolves the specified Shell Folder to a path.
	 *
	 * @param name the shell folder name to resolve
	 *
	 * @return returns the path to the given shell name
	 */
	public String Resolve(final String name)
	{
		// The folder name is read directly as a string value of that key.
		return key.getStringValue(name);
	}
}
