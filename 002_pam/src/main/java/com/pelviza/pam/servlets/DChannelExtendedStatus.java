/*
 * Reports up to two TEI states of a D channel through command 28. parseData reads the count and
 * both states. getTEIState picks a state by index, bounded by the parsed count, and returns
 * TEI_OFF otherwise. The TEI and MULTIFRAME constants name the state codes.
 */
package com.pelviza.pam.servlets;

public class DChannelExtendedStatus extends MgmtChannelCommand
{
	// constants
    private static final int DChannelExtendedStatusCmd = 28;

	// data
	private int tei_count;
	private int tei_state_0;
	private int tei_state_1;

	public static final int TEI_OFF = 1;
	public static final int TEI_UNASSIGNED = 2;
	public static final int TEI_WAITING_ASSIGNMENT = 3;
	public static final int TEI_WAITING_ESTABLISHMENT = 4;
	public static final int TEI_ASSIGNED = 5;

	public static final int MULTIFRAME_WAITING_ESTABLISHMENT = 6;
	public static final int MULTIFRAME_ESTABLISHED = 7;
	public static final int MULTIFRAME_WAITING_RELEASE = 8;
	public static final int MULTIFRAME_TIMER_RECOVERY = 9;

    // constructor
    public DChannelExtendedStatus(SNMPConnection connection, int adapter, int line)
    {
        super(connection, DChannelExtendedStatusCmd, adapter, line, 0);
    }


	protected void parseData(String resultset)
	{
		tei_count = connection.parseInt(resultset, "TEI_COUNT", "0");
		// The default "1" equals TEI_OFF, which matches what getTEIState returns for an index out
		// of range.
		tei_state_0 = connection.parseInt(resultset, "TEI_STATE_0", "1");
		tei_state_1 = connection.parseInt(resultset, "TEI_STATE_1", "1");
	}

	public int getTEICount()
	{
		getData();
		return tei_count;
	}

	public int getTEIState(int teistate_index)
	{
		int retval = TEI_OFF;
		// With TEI_COUNT 3, index 2 passes this check and returns the second state. Index 0 alone
		// selects the first state.
		if(teistate_index >= 0 && teistate_index < getTEICount())
		{
			retval = teistate_index == 0 ? getTEIState_0() : getTEIState_1();
		}

		return retval;
	}

	protected int getTEIState_0()
	{
		getData();
		return tei_state_0;
	}

	protected int getTEIState_1()
	{
		getData();
		return tei_state_1;
	}
}
