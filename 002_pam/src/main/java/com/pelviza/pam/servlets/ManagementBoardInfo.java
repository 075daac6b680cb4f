/*
 * Fetches identity and size figures for one adapter with command 3 and stores five integers from
 * the answer, each 0 when its key is missing. Every getter reaches getData before it reads.
 */
package com.pelviza.pam.servlets;

public class ManagementBoardInfo extends MgmtChannelCommand
{
	private static final int ManagementBoardInfoCmd = 3;

	// Data
	private int board_number;
	private int board_id;
	private int board_type;
	private int total_channels;
	private int total_lines;

	public ManagementBoardInfo(SNMPConnection connection, int adapter)
	{
		super(connection, ManagementBoardInfoCmd, adapter, 0, 0);
	}
	
	protected void parseData(String result)
	{
		board_number = connection.parseInt(result, "BOARD_NUMBER", "0");
		board_id = connection.parseInt(result, "BOARD_ID", "0");
		board_type = connection.parseInt(result, "BOARD_TYPE", "0");
		total_channels = connection.parseInt(result, "TOTAL_CHANNELS", "0");
		// The answer calls them ports, while this class calls them lines.
		total_lines = connection.parseInt(result, "TOTAL_PORTS", "0"); 
	}

	public int getBoardID()
	{
		getData();
		return board_id;
	}

	public int getBoardNumber()
	{
		getData();
		return board_number;
	}
	
	public int getBoardType()
	{
		getData();
		return board_type;
	}

	public int getTotalChannels()
	{
		getData();
		return total_channels;
	}

	public int getTotalLines()
	{
		getData();
		return total_lines;
	}
	
}
