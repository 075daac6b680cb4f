/*
 * Fetches the driver list for one adapter with command 4 and keeps each driver's number, name and
 * version in three parallel arrays of DRIVER_COUNT entries. The getters reach getData first, and
 * they fall back to 0 or "Unknown" when the count was zero or less.
 */
package com.pelviza.pam.servlets;

public class ManagementDriverVersions extends MgmtChannelCommand
{
	private static final int ManagementDriverVersionsCmd = 4;

	// Data
	private int driver_count;
	private int[] number;
	private String[] name;
	private String[] version;
	
	public ManagementDriverVersions(SNMPConnection connection, int adapter)
	{
		super(connection, ManagementDriverVersionsCmd, adapter, 0, 0);
	}

	protected void parseData(String result)
	{
		driver_count = connection.parseInt(result, "DRIVER_COUNT", "0");
		if(driver_count > 0)
		{
			number = new int[driver_count];
			name = new String[driver_count];
			version = new String[driver_count];
		}
		else
		{
			number = null;
			name = null;
			version = null;
		}

		for(int i = 0; i < driver_count; i++)
		{
			// Keys are zero-based, so the first driver is DRIVER_0; fields 1 to 3 of that entry
			// give its number, name and version.
			String vname = new StringBuffer("DRIVER_").append(i).toString();
			number[i] = connection.parseInt(result, vname, 1, "0");
			name[i] = connection.parseString(result, vname, 2, "Unknown");
			version[i] = connection.parseString(result, vname, 3, "Unknown");
		}
	}

	public int getDriverCount()
	{
		getData();
		return driver_count;
	}
	
	public String getName(int index)
	{
		getData();
		return (name == null) ? "Unknown" : name[index];
	}

	public int getNumber(int index)
	{
		getData();
		return (number == null) ? 0 : number[index];
	}
	
	public String getVersion(int index)
	{
		getData();
		return (version == null) ? "Unknown" : version[index];
	}
	
}
