/*
 * Reads the status of one serial port through management channel command 18 and keeps each value
 * as the agent's raw integer. parseData pulls 26 values out of one agent reply string with
 * SNMPConnection.parseInt, one lookup per key. Each public getter calls the inherited getData()
 * before returning its field. Port settings, flow control types and states, and modem signal lines
 * are stored as they arrive; nothing here turns them into text or checks their range.
 */
package com.pelviza.pam.servlets;

// this class encapsulates the mgmt channel 18 command for reading status
public class SerialStatus extends MgmtChannelCommand {

    // mgmt channel ID
    private static final int SerialStatusCmd = 18;
    
    // member variables
    private int port_state;
    private int frame_mode;
    private int in_speed;
    private int out_speed;
    private int auto_baud;
    private int data_bits;
    private int stop_bits;
    private int parity;
    /**
     * The six flow type fields and the six flow state fields do not have keys of their own. Each
     * direction shares one key, and positions 1, 2 and 3 of that key fill the XON/XOFF field, then
     * the RTS or CTS field, then the DTR or DSR field.
     */
    private int in_flow_type_xon_xoff;
    private int in_flow_type_rts;
    private int in_flow_type_dtr;
    private int out_flow_type_xon_xoff;
    private int out_flow_type_cts;
    private int out_flow_type_dsr;
    private int in_flow_state_xon_xoff;
    private int in_flow_state_rts;
    private int in_flow_state_dtr;
    private int out_flow_state_xon_xoff;
    private int out_flow_state_cts;
    private int out_flow_state_dsr;
    /**
     * The six modem signal fields come from the keys MODEM_RTS through MODEM_DCD, one key each.
     */
    private int rts;
    private int cts;
    private int dtr;
    private int dsr;
    private int ri;
    private int dcd;

    /**
     * Passes command 18, the adapter, 0 and the port to the base constructor. The sibling command
     * classes send that fifth constructor argument back as channel in setPAMAgentString.
     */
    public SerialStatus(SNMPConnection connection, int adapter, int port) {
        super(connection, SerialStatusCmd, adapter, 0, port);
    }

    /**
     * Every field is overwritten on each call, and each key is looked up in the whole result on
     * its own, so the order of the lookups does not matter. For example, IN_FLOW_STATE positions
     * 1, 2 and 3 fill in_flow_state_xon_xoff, in_flow_state_rts and in_flow_state_dtr from that
     * one key.
     */
    protected void parseData(String result) {
        // PORT_STATE
        port_state = connection.parseInt(result, "PORT_STATE", "0");
    
        // FRAME_MODE
        frame_mode = connection.parseInt(result, "FRAME_MODE", "0");
        
        // IN_SPEED
        in_speed = connection.parseInt(result, "IN_SPEED", "0");
        
        // OUT_SPEED
        out_speed = connection.parseInt(result, "OUT_SPEED", "0");
        
        // AUTO_BAUD
        auto_baud = connection.parseInt(result, "AUTO_BAUD", "0");
        
        // DATA_BITS
        data_bits = connection.parseInt(result, "DATA_BITS", "0");
        
        // STOP_BITS
        stop_bits = connection.parseInt(result, "STOP_BITS", "0");
        
        // PARITY
        parity = connection.parseInt(result, "PARITY", "0");
        
        // IN_FLOW_TYPE_XON_XOFF
        in_flow_type_xon_xoff = connection.parseInt(result, "IN_FLOW_TYPE", 1, "0");
    
        // IN_FLOW_TYPE_RTS
        in_flow_type_rts = connection.parseInt(result, "IN_FLOW_TYPE", 2, "0");
    
        // IN_FLOW_TYPE_DTR
        in_flow_type_dtr = connection.parseInt(result, "IN_FLOW_TYPE", 3, "0");
        
        // OUT_FLOW_TYPE_XON_XOFF
        out_flow_type_xon_xoff = connection.parseInt(result, "OUT_FLOW_TYPE", 1, "0");
    
        // OUT_FLOW_TYPE_CTS
        out_flow_type_cts = connection.parseInt(result, "OUT_FLOW_TYPE", 2, "0");
    
        // OUT_FLOW_TYPE_DSR
        out_flow_type_dsr = connection.parseInt(result, "OUT_FLOW_TYPE", 3, "0");
        
        // IN_FLOW_STATE_XON_XOFF
        in_flow_state_xon_xoff = connection.parseInt(result, "IN_FLOW_STATE", 1, "0");
        
        // IN_FLOW_STATE_RTS
        in_flow_state_rts = connection.parseInt(result, "IN_FLOW_STATE", 2, "0");
    
        // IN_FLOW_STATE_DTR
        in_flow_state_dtr = connection.parseInt(result, "IN_FLOW_STATE", 3, "0");
        
        // OUT_FLOW_STATE_XON_XOFF
        out_flow_state_xon_xoff = connection.parseInt(result, "OUT_FLOW_STATE", 1, "0");
        
        // OUT_FLOW_STATE_CTS
        out_flow_state_cts = connection.parseInt(result, "OUT_FLOW_STATE", 2, "0");
        
        // OUT_FLOW_STATE_DSR
        out_flow_state_dsr = connection.parseInt(result, "OUT_FLOW_STATE", 3, "0");
        
        // MODEM_RTS
        rts = connection.parseInt(result, "MODEM_RTS", "0");
        
        // MODEM_CTS
        cts = connection.parseInt(result, "MODEM_CTS", "0");
        
        // MODEM_DTR
        dtr = connection.parseInt(result, "MODEM_DTR", "0");
        
        // MODEM_DSR
        dsr = connection.parseInt(result, "MODEM_DSR", "0");
        
        // MODEM_RI
        ri = connection.parseInt(result, "MODEM_RI", "0");
        
        // MODEM_DCD
        dcd = connection.parseInt(result, "MODEM_DCD", "0");
    }

    public int getAutoBaud() {
        // As in every getter here, getData() runs first, so the field returned is the one
        // parseData last set rather than the zero every int field holds before any parse.
        getData();
        return auto_baud;
    }
    
    public int getDataBits() {
        getData();
        return data_bits;
    }
    
    public int getFrameMode() {
        getData();
        return frame_mode;
    }
    
    /**
     * Returns position 3 of IN_FLOW_TYPE, not a MODEM_ key; getDTR returns the modem line instead.
     */
    public int getInFlowTypeDTR() {
        getData();
        return in_flow_type_dtr;
    }
    
    public int getInFlowTypeRTS() {
        getData();
        return in_flow_type_rts;
    }

    public int getInFlowStateDTR() {
        getData();
        return in_flow_state_dtr;
    }
    
    public int getInFlowStateRTS() {
        getData();
        return in_flow_state_rts;
    }

    public int getInFlowStateXonXoff() {
        getData();
        return in_flow_state_xon_xoff;
    }
    
    public int getInFlowTypeXonXoff() {
        getData();
        return in_flow_type_xon_xoff;
    }
    
    public int getInSpeed() {
        getData();
        return in_speed;
    }
    
    /**
     * The modem line getters return MODEM_ values, which are kept apart from the CTS and DSR
     * output flow fields returned further down.
     */
    public int getCTS() {
        getData();
        return cts;
    }
    
    public int getDCD() {
        getData();
        return dcd;
    }
    
    public int getDSR() {
        getData();
        return dsr;
    }
    
    public int getDTR() {
        getData();
        return dtr;
    }
    
    public int getRI() {
        getData();
        return ri;
    }
    
    public int getRTS() {
        getData();
        return rts;
    }
    
    public int getOutFlowTypeCTS() {
        getData();
        return out_flow_type_cts;
    }
    
    public int getOutFlowTypeDSR() {
        getData();
        return out_flow_type_dsr;
    }

    public int getOutFlowTypeXonXoff() {
        getData();
        return out_flow_type_xon_xoff;
    }
    
    public int getOutFlowStateCTS() {
        getData();
        return out_flow_state_cts;
    }
    
    public int getOutFlowStateDSR() {
        getData();
        return out_flow_state_dsr;
    }

    public int getOutFlowStateXonXoff() {
        getData();
        return out_flow_state_xon_xoff;
    }
    
    public int getOutSpeed() {
        getData();
        return out_speed;
    }
    
    public int getParity() {
        getData();
        return parity;
    }
    
    public int getPortState() {
        getData();
        return port_state;
    }
    
    public int getStopBits() {
        getData();
        return stop_bits;
    }
}
