package com.pelviza.pam.servlets;

// this class encapsulates the mgmt channel 34 command for setting the test configuration
public class SerialTestConfiguration extends MgmtChannelCommand {

    // mgmt channel ID
    private static final int SerialTestConfigurationCmd = 34;
    
    public SerialTestConfiguration(SNMPConnection connection, int adapter, int port) {
        super(connection, SerialTestConfigurationCmd, adapter, 0, port);
    }

    /**
     * This command is only written to, so there is nothing to parse.
     */
    protected void parseData(String result) {
    }

    /**
     * Sends ALT_PIN only; returns true without checking the agent's response.
     */
    public boolean set(int altpin) {
        // build string to send
        StringBuffer str = new StringBuffer(32);
        str.append("ALT_PIN=\"");
        str.append(altpin);
        str.append("\"");

        // send the set string to the agent
        connection.setPAMAgentString(SerialTestConfigurationCmd, adapter, 0, channel, str.toString());
        expireCache();
        return true;
    }
}
