package com.pelviza.config;

import java.util.Vector;

/**
 * <b>Service</b> is a class for controlling a Windows service through
 * the Service Control Manager: its status, starting, stopping, creating
 * and deleting it.
 *
 * @see com.pelviza.config.Registry
 */
public final class Service
{
	/**
	 * write() creates or updates the service from these fields, and the constructor sets only the
	 * name, so set path, display name and dependencies first.
	 */
	private String		name;
	private String		path;
	private String		display;
	/**
	 * Names (String) of the services this service depends on.
	 */
	private Vector		dependencies;

	/**
	 * Constructs a Service object for the named service.
	 *
	 * @param name the name of the service
	 */
	public Service(final String name)
	{
		this.name = name;
	}

	/**
	 * Sets the path of the executable the service runs.
	 *
	 * @param path the path of the service executable
	 */
	public void setPath(final String path)
	{
		this.path = path;
	}

	/**
	 * Sets the name of the service as shown to the user.
	 *
	 * @param display the display name
	 */
	public void setDisplay(final String display)
	{
		this.display = display;
	}

	/**
	 * Sets the services this service depends on.
	 *
	 * @param dependencies a Vector of String objects
	 */
	public void setDependencies(final Vector dependencies)
	{
		// The Vector is stored as passed, not copied, so changes the caller makes later show up in
		// the next write().
		this.dependencies = dependencies;
	}

	/**
	 * Returns the current state of the service: 0 if it is not installed,
	 * otherwise the Win32 state (1 stopped, 2 start pending, 3 stop pending,
	 * 4 running).
	 *
	 * @return returns the state of the service
	 */
	public native int status();

	/**
	 * Starts the service.
	 */
	public native void start();

	/**
	 * Stops the service.
	 */
	public native void stop();

	/**
	 * Creates the service, or updates it if it exists, from the path,
	 * display name and dependencies set on this object.
	 */
	public native void write();

	/**
	 * Deletes the service.
	 */
	public native void delete();
}
