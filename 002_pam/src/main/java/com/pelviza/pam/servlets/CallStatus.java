/*
 * Reports the state, type, index and time slot of one call on a line through command 21. Each
 * getter calls getData before returning the field that parseData filled, with "0" as each key's
 * default text.
 */
package com.pelviza.pam.servlets;

public class CallStatus extends MgmtChannelCommand
{
    // constants
    private static final int CallStatusCmd = 21;

    // data
    private int call_state;
    private int call_type;
    private int index;
    private int timeslot;

    // constructor
    public CallStatus(SNMPConnection connection, int adapter, int channel, int call)
    {
        // All three indexes are used here: adapter, line channel and call number.
        super(connection, CallStatusCmd, adapter, channel, call);
    }

	// parse
	protected void parseData(String resultset)
	{
		call_state = connection.parseInt(resultset, "CALL_STATE", "0");
		call_type = connection.parseInt(resultset, "CALL_TYPE", "0");
		index = connection.parseInt(resultset, "INDEX", "0");
		timeslot = connection.parseInt(resultset, "TIME_SLOT", "0");
	}

	// getters
	public int getCallState()
	{
		getData();
		return call_state;
	}

	public int getCallType()
	{
		getData();
		return call_type;
	}

	public int getIndex()
	{
		getData();
		return index;
	}

	public int getTimeSlot()
	{
		getData();
		return timeslot;
	}
}
