package com.pelviza.pam.servlets;

// this class encapsulates the mgmt channel 19 command for reading configuration
public class SerialExtendedConfiguration extends MgmtChannelCommand {

    // mgmt channel ID
    private static final int SerialExtendedConfigurationCmd = 19;
    
    // member variables
    private int unpause_rx;
    private int unpause_tx;
    private int reset;
    
    // Unpause Reset
    public static final int SERIAL_RESET = 1;

    /**
     * Binds this object to mgmt channel 19 for one adapter and port; the fourth argument is always
     * 0 here.
     */
    public SerialExtendedConfiguration(SNMPConnection connection, int adapter, int port) {
        super(connection, SerialExtendedConfigurationCmd, adapter, 0, port);
    }

    protected void parseData(String result) {
        // UNPAUSE_RX
        unpause_rx = connection.parseInt(result, "UNPAUSE_RX", "0");
        
        // UNPAUSE_TX
        unpause_tx = connection.parseInt(result, "UNPAUSE_TX", "0");
        
        // Unpause Reset
        reset = connection.parseInt(result, "RESET", "0");
    }

    /**
     * Always writes UNPAUSE_RX and UNPAUSE_TX as "0" together with RESET, and always returns true
     * whatever the agent does.
     */
    public boolean set(int reset) {
        // build string to send, setting all values at once
        StringBuffer str = new StringBuffer("UNPAUSE_RX=\"0\" UNPAUSE_TX=\"0\" RESET=\"");
        str.append(reset);
        str.append("\"");
        
        // send the set string to the agent
        connection.setPAMAgentString(SerialExtendedConfigurationCmd, adapter, 0, channel, str.toString());
        // Drops the cached reply so the next getter reads the agent again instead of returning
        // pre-set values.
        expireCache();
        return true;
    }

    public int getUnpauseReset() {
        getData();
        return reset;
    }

    public int getUnpauseRx() {
        getData();
        return unpause_rx;
    }

    public int getUnpauseTx() {
        getData();
        return unpause_tx;
    }
}
