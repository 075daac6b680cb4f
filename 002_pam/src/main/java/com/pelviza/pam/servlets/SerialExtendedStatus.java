package com.pelviza.pam.servlets;

// this class encapsulates the mgmt channel 20 command for reading extended status
public class SerialExtendedStatus extends MgmtChannelCommand {

    // mgmt channel ID
    private static final int SerialExtendedStatusCmd = 20;
    
    // member variables
    private long parity_errors;

    public SerialExtendedStatus(SNMPConnection connection, int adapter, int port) {
        super(connection, SerialExtendedStatusCmd, adapter, 0, port);
    }

    /**
     * A missing PARITY_ERRORS key yields 0, so absence looks like no errors.
     */
    protected void parseData(String result) {
        // PARITY_ERRORS
        parity_errors = connection.parseLong(result, "PARITY_ERRORS", "0");        
    }
    
    /**
     * Parsed as long, so large counts are kept beyond the int range.
     */
    public long getParityErrors() {
        getData();
        return parity_errors;
    }
}
