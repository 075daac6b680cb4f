package com.pelviza.pam.servlets;

// this class encapsulates the mgmt channel 32 command for reading and setting the serial test mode
public class SerialTestChannelMode extends MgmtChannelCommand {

    // mgmt channel ID
    private static final int SerialTestChannelModeCmd = 32;
    private int mode;
    private long fail;
    private long good;
    
    // types
    public static final int TEST_MODE = 0x0001;
    /**
     * Test kinds occupy bits 1 to 3, selected by TEST_MASK 0x000E; TEST_MODE, STOP_TEST and
     * TEST_EXIT are separate flag bits.
     */
    public static final int EXT_LOOP_AUTO = 0x0002;
    public static final int EXT_LOOP_MANUAL  = 0x0004;
    public static final int ECHO_TEST = 0x0008;
    
    // flags
    public static final int STOP_TEST = 0x0020;
    public static final int TEST_EXIT = 0x0040;
    public static final int TEST_MASK = 0x000E;
    
    public SerialTestChannelMode(SNMPConnection connection, int adapter, int port)
    {
        super(connection, SerialTestChannelModeCmd, adapter, 0, port);
    }

    protected void parseData(String result)
    {
        // get the mode
        mode = connection.parseInt(result, "MODE", "0");
        
        // get the fail count
        fail = connection.parseLong(result, "FAIL", "0");
        
        // get the good count
        good = connection.parseLong(result, "GOOD", "0");
    }
        
    public long getFail()
    {
        getData();
        return fail;
    }

    public long getGood()
    {
        getData();
        return good;
    }

    public int getMode()
    {
        getData();
        return mode;
    }

    public boolean set(int mode)
    {
        StringBuffer str = new StringBuffer(64);
        str.append("MODE=\"");
        str.append(mode);
        str.append("\"");
        
        connection.setPAMAgentString(SerialTestChannelModeCmd, adapter, 0, channel, str.toString());
        expireCache();
        return true;
    }
    
    /**
     * Calls each getter, so data is fetched at most once while the cache holds; the long sum of
     * good and fail.
     */
    public long getTotal()
    {
        return getFail() + getGood();
    }
    
    // Converts from the code in the PAM/SNMP agent to these strings.
    public static String convertModeToString(int mode)
    {
        String str = null;
        
        // Only the test kind bits are compared, so flags like TEST_MODE or STOP_TEST do not change
        // the result; a value with several kind bits set, e.g. 0x0006, gives "Unknown".
        switch(mode & TEST_MASK)
        {
            case EXT_LOOP_AUTO:
                str = "Loopback Test";
                break;
            case EXT_LOOP_MANUAL:
                str = "Manual Loopback Test";
                break;
            case ECHO_TEST:
                str = "Echo Test";
                break;
            default:
                str = "Unknown";
                break;
        }
        return str;
    }

    // true when the test mode bit is set
    public static boolean isTestMode(int mode)
    {
        return (mode & TEST_MODE) == TEST_MODE;
    }
}
