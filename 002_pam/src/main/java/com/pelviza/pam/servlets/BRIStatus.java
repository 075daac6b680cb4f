/*
 * Reports the BRI line's physical and SPID state through command 16. parseData fills power,
 * activation, info states, two counters, the SPID count and two SPID states. Getters call getData
 * first. getSPIDNegotiatingState combines the count with the two states, so a state slot is read
 * only when the count covers it.
 */
package com.pelviza.pam.servlets;

public class BRIStatus extends MgmtChannelCommand
{
    // constants
    private static final int BRIStatusCmd = 16;

    // data
    private int power;
    private int activation_state;
    private int receive_info_state;
    private int transmit_info_state;
    private long loss_of_sync;
    private long collisions;
    private int spid_count;
    private int spid_state_0;
    private int spid_state_1;

    // constants
    public static final int STATE_ACTIVATED = 7;

    /**
     * SPID negotiation codes. SPID_NOSPIDS is both the parse default for each state and the result
     * for an index out of range.
     */
    public static final int SPID_NOSPIDS = 1;
    public static final int SPID_PENDING = 2;
    public static final int SPID_SUCCESSFUL = 4;
    public static final int SPID_FAILED_REJECTION = 5;
    public static final int SPID_INPROGRESS = 7;
    public static final int SPID_FAILED_EXCESSIVE = 8;

    // constructor
    public BRIStatus(SNMPConnection connection, int adapter, int channel)
    {
        super(connection, BRIStatusCmd, adapter, channel, 0);
    }

    // methods
	protected void parseData(String resultset)
	{
		power = connection.parseInt(resultset, "POWER", "0");
		activation_state = connection.parseInt(resultset, "ACTIVATION_STATE", "0");
		receive_info_state = connection.parseInt(resultset, "RECEIVE_INFO_STATE", "0");
		transmit_info_state = connection.parseInt(resultset, "TRANSMIT_INFO_STATE", "0");
		loss_of_sync = connection.parseLong(resultset, "LOSS_OF_SYNC", "0");
		collisions = connection.parseLong(resultset, "COLLISIONS", "0");
		spid_count = connection.parseInt(resultset, "SPID_COUNT","0");
		// The default "1" equals SPID_NOSPIDS, so a missing state reads as no SPIDs.
		spid_state_0 = connection.parseInt(resultset, "SPID_STATE_0", "1");
		spid_state_1 = connection.parseInt(resultset, "SPID_STATE_1", "1");
	}


	// index 0 gives the first SPID state, any other valid index the second;
	// an index out of range gives SPID_NOSPIDS
	public int getSPIDNegotiatingState(int spid_index)
	{
		int spidnegstate = SPID_NOSPIDS;
		// The bound is the parsed SPID_COUNT, not the two fields. With a count of 1, index 1 gives
		// SPID_NOSPIDS even if SPID_STATE_1 holds a value, and with a count of 3, index 2 still
		// returns the second state.
		if (spid_index  >= 0 && spid_index < getSPIDCount())
		{
			// ready to get spid negotiation state
			spidnegstate = spid_index == 0 ? getSPIDState_0() : getSPIDState_1();
		}
		return spidnegstate;
	}

	// getters
	public int getActivationState()
	{
		getData();
		return activation_state;
	}

	public long getCollisions()
	{
		getData();
		return collisions;
	}

	public long getLossOfSync()
	{
		getData();
		return loss_of_sync;
	}

	public int getPower()
	{
		getData();
		return power;
	}

	public int getReceiveInfoState()
	{
		getData();
		return receive_info_state;
	}

	public int getSPIDCount()
	{
		getData();
		return spid_count;
	}

	public int getSPIDState_0()
	{
		getData();
		return spid_state_0;
	}

	public int getSPIDState_1()
	{
		getData();
		return spid_state_1;
	}

	public int getTransmitInfoState()
	{
		getData();
		return transmit_info_state;
	}
}
