/*
 * Reads the BRI line configuration through command 15: switch type, auto SPID, auto alert, MSN,
 * and a list of directory numbers. parseData rebuilds that list on each parse from keys DIR_0 up
 * to MAX_COUNT minus one. The getters and the Desc methods call getData first. The Desc methods
 * turn codes into display text, and unknown codes give a fallback.
 */
package com.pelviza.pam.servlets;

import java.util.Vector;

public class BRIConfig extends MgmtChannelCommand
{
    // constants
    private static final int BRIConfigCmd = 15;

	// internal class
	class DirectoryNumber
	{
		/**
		 * One entry per DIR_i key. The number, subaddress and SPID are taken from positions 1, 2
		 * and 3 of that key's value.
		 */
		String number;
		String subaddress;
		String spid;
		public DirectoryNumber(String number, String subaddress, String spid)
		{
			this.number = number;
			this.subaddress = subaddress;
			this.spid = spid;
		}
	}

    // data
    private int switchtype;
    private int autospid;
    private int autoalert;
    private int msn;
	private int directorycount;

	public static final int SWITCH_NOSWITCH = 16;
	public static final int SWITCH_NI1 = 17;
	public static final int SWITCH_ATT5ESS = 18;
	public static final int SWITCH_DMS100 = 19;
	public static final int SWITCH_ETSI = 20;
	public static final int SWITCH_JAPANESE = 21;

	/**
	 * Raw Vector of DirectoryNumber. The index getters cast elements back to that type.
	 */
	private Vector dirnums = new Vector();

    public BRIConfig(SNMPConnection connection, int adapter, int channel)
    {
        // This command is per line, so the channel goes in the middle slot and the last slot is 0.
        super(connection, BRIConfigCmd, adapter, channel, 0);
    }

	// parse
	protected void parseData(String resultset)
	{
		// The default "16" equals SWITCH_NOSWITCH, so a missing key reads as no switch.
		switchtype = connection.parseInt(resultset, "SWITCH_TYPE", "16");
		autoalert = connection.parseInt(resultset, "AUTO_ALERT", "0");
		autospid = connection.parseInt(resultset, "AUTO_SPID", "0");
		msn = connection.parseInt(resultset, "MULTIPLE_SUBSCRIBER_NUMBER", "0");

		// directory numbers
		directorycount = connection.parseInt(resultset, "MAX_COUNT", "0");
		// The list is cleared first so that a second parse replaces the entries instead of
		// appending duplicates.
		dirnums.removeAllElements();

		for(int i=0; i<directorycount; i++)
		{
			// Builds keys such as DIR_0 and DIR_1. With MAX_COUNT 2, exactly two entries are
			// added, and a missing field becomes "".
			String element = new String(new StringBuffer("DIR_").append(i).toString());
			String number = connection.parseString(resultset, element, 1, "");
			String subaddr = connection.parseString(resultset, element, 2, "");
			String spid = connection.parseString(resultset, element, 3, "");
			dirnums.addElement(new DirectoryNumber(number, subaddr, spid));
		}
	}


	// methods
	public boolean isSwitchTypeNorthAmerican()
	{
		// True only for NI-1, 5ESS and DMS100. ETSI, INS-64 and no switch all give false.
		boolean bResult = false;
		int switchType = getSwitchType();
		if (switchType == BRIConfig.SWITCH_ATT5ESS
			|| switchType == BRIConfig.SWITCH_DMS100
			|| switchType == BRIConfig.SWITCH_NI1)
		{
			bResult = true;
		}
		return bResult;
	}

	public boolean isSwitchETSI()
	{
		return (getSwitchType() == SWITCH_ETSI);
	}

	public int getSwitchType()
	{
		getData();
		return switchtype;
	}

	public String getSwitchTypeDesc()
	{
		String desc = null;
		switch(getSwitchType())
		{
			case SWITCH_NOSWITCH:
				desc = "None";
				break;

			case SWITCH_NI1:
				desc = "NI-1";
				break;

			case SWITCH_ATT5ESS:
				// The text contains HTML entities, so it reads as intended only when written into
				// an HTML page.
				desc = "AT&amp;T&nbsp;5ESS";
				break;

			case SWITCH_DMS100:
				desc = "DMS100";
				break;

			case SWITCH_ETSI:
				desc = "ETSI";
				break;

			case SWITCH_JAPANESE:
				desc = "INS-64";
				break;

			// An unknown code gives "None", the same text as SWITCH_NOSWITCH.
			default:
				desc = "None";
				break;
		}
		return desc;
	}

	public int getAutoSpid()
	{
		getData();
		return autospid;
	}

	public String getAutoSpidDesc()
	{
		String desc = null;
		switch(getAutoSpid())
		{
			// Code 1 means off, 2 means on, and any other value, including the parse default 0,
			// gives "Unknown".
			case 1:
				desc = "off";
				break;

			case 2:
				desc = "on";
				break;

			default:
				desc = "Unknown";
				break;
		}
		return desc;
	}

	public int getDirectoryCount()
	{
		getData();
		return directorycount;
	}

	public int getMSN()
	{
		getData();
		return msn;
	}

	public String getMSNDesc()
	{
		String desc = null;
		switch(getMSN())
		{
			case 1:
				desc = "off";
				break;

			case 2:
				desc = "on";
				break;

			default:
				desc = "Unknown";
				break;
		}
		return desc;
	}

	public String getNumber(int index)
	{
		getData();
		// A negative index or one past the list gives null. With two entries, getNumber(2) returns
		// null.
		if(index >= 0 && index < dirnums.size())
			return ((DirectoryNumber) dirnums.elementAt(index)).number;
		else
			return null;
	}

	public String getSPID(int index)
	{
		getData();
		if(index >= 0 && index < dirnums.size())
			return ((DirectoryNumber) dirnums.elementAt(index)).spid;
		else
			return null;
	}

	public String getSubaddress(int index)
	{
		getData();
		if(index >= 0 && index < dirnums.size())
			return ((DirectoryNumber) dirnums.elementAt(index)).subaddress;
		else
			return null;
	}
}
