/*
 * Asks the agent for the board count with command 2 and no adapter, line or channel. getBoardCount
 * reaches getData before it returns the value, which is 0 when the key is missing.
 */
package com.pelviza.pam.servlets;

public class ManagementBoardCount extends MgmtChannelCommand
{
	private static final int ManagementBoardCountCmd = 2;

	// Data
	private int board_count;

	public ManagementBoardCount(SNMPConnection connection)
	{
		super(connection, ManagementBoardCountCmd, 0, 0, 0);
	}

	protected void parseData(String result)
	{
		board_count = connection.parseInt(result, "BOARD_COUNT", "0");
	}

	public int getBoardCount()
	{
		getData();
		return board_count;
	}
	
}
