package com.pelviza.pam.servlets;

public class AllCallStatus extends MgmtChannelCommand
{
	private static final int AllCallStatusCmd = 22;

	//Number of channels (STAT_COUNT).
	//Callers must know which channels a particular async board has.
	private int channel_count;

	//STAT_X call state.
	private int[] call_state;
	//STAT_X call type.
	private int[] call_type;

	//STAT_X index.
	private int[] index;

	//STAT_X time slot.
	private int[] time_slot;

	//Busy out state for async channel.
	private int[] busy_out;

	//Enumerated Call State values.
	private static final String[] textCallState = {"Unknown", "Idle", "Inbound", "Outbound"};
	//Enumerated Call Type values.
	private static final String[] textCallType = {"Unknown", "B Channel", "Modem"};

	//Constructor, sets the proper MgmtCmd.cmd_index
	public AllCallStatus(SNMPConnection connection, int adapter, int line)
	{
		super(connection, AllCallStatusCmd, adapter, line, 0);
	}

	//Initialize all the local data by parsing the VarBindings String.
	protected void parseData(String result)
	{
		String name;

		// A missing STAT_COUNT parses as 0, which leaves every per-channel array null and skips
		// the loop below.
		channel_count = connection.parseInt(result, "STAT_COUNT", "0");

		// The arrays are rebuilt on every parse, so their length always equals channel_count. The
		// per-channel getters rely on this for their bounds checks.
		if(channel_count > 0) {
			call_state = new int[channel_count];
			call_type = new int[channel_count];
			index = new int[channel_count];
			time_slot = new int[channel_count];
			busy_out = new int[channel_count];
		}
		else {
			call_state = null;
			call_type = null;
			index = null;
			time_slot = null;
			busy_out = null;
		}

		for(int i = 0; i < channel_count; i++)
		{
			// Each channel's values come from the variable STAT_<i>, where i is 0-based. Fields 1
			// to 4 are read by position.
			name = new StringBuffer("STAT_").append(i).toString();

			call_state[i] = connection.parseInt(result, name, 1, "0");
			// States past the end of textCallState fold to 0 ("Unknown"), so the text lookup stays
			// in bounds. For example, a reported state of 7 is stored as 0.
			if(call_state[i] >= textCallState.length)
				call_state[i]=0;

			// Types past the end of textCallType fold to 0 ("Unknown") in the same way.
			call_type[i] = connection.parseInt(result, name, 2, "0");
			if(call_type[i] >= textCallType.length)
				call_type[i]=0;

			index[i] = connection.parseInt(result, name, 3, "0");

			time_slot[i] = connection.parseInt(result, name, 4, "0");

			// Channels default to not Busy Out.
			busy_out[i] = ManagementAdapterStatus.BUSY_OUT_DISABLE;
		}
	}

	//Get the call states of all channels.
	public int[] getCallState()
	{
		// getData runs before the array is returned. The result is null when channel_count is 0.
		getData();
		return call_state;
	}

	//Get call state of a given channel.
	public int getCallState(int Channel)
	{
		// A channel at or past the count reports 1 (Idle) instead of throwing.
		if(Channel >= getChannelCount())
			return 1;
		return (call_state == null)
			   ? 0
			   : call_state[Channel];
	}

	//Get the String of the call state.
	public String getCallStateText(int Channel)
	{
		int state = getCallState(Channel);
		if( (state == ManagementAdapterStatus.CALL_NEUTRAL)
				&& (getBusyOutState(getIndex(Channel)) != ManagementAdapterStatus.BUSY_OUT_DISABLE) ) {
			if(getBusyOutState(Channel) == ManagementAdapterStatus.BUSY_OUT_ENABLE_IMMED) {
				return "Busy Out";
			}
			else if(getBusyOutState(Channel) == ManagementAdapterStatus.BUSY_OUT_ENABLE_DELAYED) {
				return "- Busy Out -";
			}
		}
		return (textCallState == null)
			   ? "Unknown"
			   : textCallState[state];
	}

	//Get the number of IDLE channels.
	public int getIdleCount()
	{
		// The loop only indexes below the channel count, so a null array is never read when the
		// count is 0.
		int l_channel_count = getChannelCount();
		int[] l_call_state = getCallState();
		int result = 0;
		for(int i = 0; i < l_channel_count; i++)
		{
			if(l_call_state[i] == ManagementAdapterStatus.CALL_NEUTRAL)
				result++;
		}

		return result;
	}

	//Get the number of INBOUND channels.
	public int getInboundCount()
	{
		int l_channel_count = getChannelCount();
		int[] l_call_state = getCallState();
		int result = 0;
		for(int i = 0; i < l_channel_count; i++) {
			if(l_call_state[i] == ManagementAdapterStatus.CALL_INBOUND) {
				result++;
			}
		}
		return result;
	}

	//Get the number of OUTBOUND channels.
	public int getOutboundCount()
	{
		int l_channel_count = getChannelCount();
		int[] l_call_state = getCallState();
		int result = 0;
		for(int i = 0; i < l_channel_count; i++)
		{
			if(l_call_state[i] == ManagementAdapterStatus.CALL_OUTBOUND) {
				result++;
			}
		}

		return result;
	}

	//Get the number of B CHANNEL channels.
	public int getBChannelCount()
	{
		int l_channel_count = getChannelCount();
		int[] l_call_state = getCallState();
		int[] l_call_type = getCallType();
		int result = 0;
		for(int i = 0; i < l_channel_count; i++) {
			// A channel is counted here only when it is not Idle, even if its type is already 1.
			if( (l_call_state[i] != ManagementAdapterStatus.CALL_NEUTRAL)
					&& (l_call_type[i] == ManagementAdapterStatus.CALL_BCHAN) ) {
				result++;
			}
		}

		return result;
	}

	//Get the call types of all channels.
	public int[] getCallType()
	{
		getData();
		return call_type;
	}

	//Get call type of a given channel.
	public int getCallType(int Channel)
	{
		if(Channel >= getChannelCount())
			return 1;
		return (call_type == null)
			   ? 0
			   : call_type[Channel];
	}

	//Get the String of the call type.
	public String getCallTypeText(int Channel)
	{
		// A channel at or past the count reports the "B Channel" text.
		if(Channel >= getChannelCount())
			return textCallType[1];

		int[] l_call_state = getCallState();

		// An Idle channel shows an HTML non-breaking space, so its type cell renders blank.
		if(l_call_state[Channel] == ManagementAdapterStatus.CALL_NEUTRAL)
			return "&nbsp;";

		int[] l_call_type = getCallType();

		return textCallType[l_call_type[Channel]];
	}

	//Get the number of Modem channels.
	public int getModemCount()
	{
		int l_channel_count = getChannelCount();
		int[] l_call_state = getCallState();
		int[] l_call_type = getCallType();
		int result = 0;
		for(int i = 0; i < l_channel_count; i++) {
			// A channel is counted here only when it is not Idle, even if its type is already 2.
			if( (l_call_state[i] != ManagementAdapterStatus.CALL_NEUTRAL)
					&& (l_call_type[i] == ManagementAdapterStatus.CALL_MODEM) ) {
				result++;
			}
		}

		return result;
	}

	//Get the Busy Out state of a given channel.
	public int getBusyOutState(int Channel)
	{
		// A channel at or past the count reports 1.
		if(Channel >= getChannelCount())
			return 1;
		return (busy_out == null)
			   ? 0
			   : busy_out[Channel];
	}

	//Get the number of channels that are in a Busy Out state.
	public int getBusyOutCount()
	{
		int l_channel_count = getChannelCount();
		int result = 0;
		for(int i = 0; i < l_channel_count; i++)
		{
			if(getBusyOutState(index[i]) != ManagementAdapterStatus.BUSY_OUT_DISABLE) {
				result++;
			}
		}

		return result;
	}

	//Get the total number of supported channels.
	//Callers must know which channels a particular async board has.
	public int getChannelCount()
	{
		getData();
		return channel_count;
	}

	//Get the STAT_X index of a given channel.
	public int getIndex(int Channel)
	{
		// A channel at or past the count reports 1.
		if(Channel >= getChannelCount())
			return 1;
		return (index == null)
			   ? 0
			   : index[Channel];
	}

	//Get the STAT_X time slot of a given channel.
	public int getTimeSlot(int Channel)
	{
		if(Channel >= getChannelCount())
			return 1;
		return (time_slot == null)
			   ? 0
			   : time_slot[Channel];
	}
}
