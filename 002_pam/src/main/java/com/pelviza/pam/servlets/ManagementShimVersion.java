/*
 * Fetches the VERSION value with command 1 and no adapter, line or channel. getVersion returns it
 * after getData, or returns "Unknown" when the key is missing.
 */
package com.pelviza.pam.servlets;

public class ManagementShimVersion extends MgmtChannelCommand
{
	private static final int ManagementShimVersionCmd = 1;

	//Data
	private String version;

	public ManagementShimVersion(SNMPConnection connection)
	{
		super(connection, ManagementShimVersionCmd, 0, 0, 0);
	}

	protected void parseData(String result)
	{
		version = connection.parseString(result, "VERSION", "Unknown");
	}

	public String getVersion()
	{
		getData();
		return version;
	}
	
}
