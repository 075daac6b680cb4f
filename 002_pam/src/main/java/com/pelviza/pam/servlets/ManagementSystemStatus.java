/*
 * Asks the agent for overall status with command 100 and reduces the answer to one flag, which
 * isStatusOK returns after getData.
 */
package com.pelviza.pam.servlets;

public class ManagementSystemStatus extends MgmtChannelCommand
{
	private static final int ManagementSystemStatusCmd = 100;

	// Data
	private boolean statusOK = false;

	public ManagementSystemStatus(SNMPConnection connection)
	{
		super(connection, ManagementSystemStatusCmd, 0, 0, 0);
	}

	protected void parseData(String result)
	{
		// Starts false, so a null answer or an access error leaves it false. STATUS then matches
		// "OK" with case ignored.
		statusOK = false;
		if(result != null && !isAccessError())
		{
			String status = connection.parseString(result, "STATUS", null);
			// No STATUS in the answer: treat an answer carrying HOST_OS as OK
			if((status == null) && (connection.parseString(result, "HOST_OS", null) != null))
			{
				status = "OK";
			}
			if(status != null)
			{
				statusOK = status.equalsIgnoreCase("OK");
			}
		}
	}

	public boolean isStatusOK()
	{
		getData();
		return statusOK;
	}
	
}
