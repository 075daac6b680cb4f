/*
 * Renders a serial summary for one adapter as an HTML table inside a form, with one row per port
 * read from a single AllSerialSummaries object. Each row shows state, byte counts, modem signal
 * images, flow images and error counts, and the counts are blanked for idle ports. When allowMods
 * is true, each row also gets a Reset button and either a Test or a Display Results button. Their
 * links carry the zero-based port index back to PAMain.
 */
package com.pelviza.pam.servlets;

public class SerialSummaryTable {

    public static void Build(PAMSupport out, PAMSystem system, int adapter, AdapterInfo adapter_info, boolean allowMods)
    {
        out.form();
        out.table("CELLPADDING=\"3\" CELLSPACING=\"0\" BORDER=\"1\"");

        // table header
        out.tableRow();
        StringBuffer str = new StringBuffer(64);
        str.append("COLSPAN=\"");
        // The title spans every column: 14 data columns (Port, State, Tx, Rx, five signals, In,
        // Out and three error counts), plus the two button columns when allowMods is set.
        str.append(allowMods  ? 16 : 14);
        str.append("\" BGCOLOR=\"#cccccc\" ALIGN=\"left\"");
        out.tableData(str.toString());
        out.strong();
        out.text("Serial Summary");
        out.strongEnd();
        out.tableDataEnd();
        out.tableRowEnd();
    
        out.tableRow();
        // The header takes two rows. ROWSPAN 2 cells fill both rows, and the seven second-row
        // headings fill the COLSPAN groups of 2, 2 and 3 in order.
        out.tableColumnHeading("Port", "ROWSPAN=\"2\"");
        out.tableColumnHeading("State", "ROWSPAN=\"2\"");
        out.tableColumnHeading("Byte&nbsp;Count", "COLSPAN=\"2\"");
        out.tableColumnHeading("RTS", "ROWSPAN=\"2\"");
        out.tableColumnHeading("CTS", "ROWSPAN=\"2\"");
        out.tableColumnHeading("DTR", "ROWSPAN=\"2\"");
        out.tableColumnHeading("DSR", "ROWSPAN=\"2\"");
        out.tableColumnHeading("DCD", "ROWSPAN=\"2\"");
        out.tableColumnHeading("Flow&nbsp;Control", "COLSPAN=\"2\"");
        out.tableColumnHeading("Error&nbsp;Count", "COLSPAN=\"3\"");
        if (allowMods)
        {
            out.tableColumnHeading("&nbsp;", "ROWSPAN=\"2\"");
            out.tableColumnHeading("&nbsp;", "ROWSPAN=\"2\"");
        }
        out.tableRowEnd();
    
        out.tableRow();
        out.tableColumnHeading("Tx", null);
        out.tableColumnHeading("Rx", null);
        out.tableColumnHeading("In", null);
        out.tableColumnHeading("Out", null);
        out.tableColumnHeading("Parity", null);
        out.tableColumnHeading("Overrun", null);
        out.tableColumnHeading("Framing", null);
        out.tableRowEnd();

        // table body
        
        // read all serial summaries
        AllSerialSummaries ss = new AllSerialSummaries(system.getConnection(), adapter);
        
        // The port numbers shown start at 1, while the index i used for every lookup and in
        // ResetIndex and ViewIndex starts at 0.
        for(int i = 0; i < ss.getPortCount(); i++)
        {
            out.tableRow();
            out.tableCellText(String.valueOf(i+1));
            
            // state
            out.tableCellText(ss.getStateString(i));
            
            // On a Hercules adapter whose port has the test mode bit set, the byte counts of a
            // port that is not idle read Unavailable instead of numbers.
            if(adapter_info.isHercules() && SerialTestChannelMode.isTestMode(ss.getTestMode(i)))
            {
                out.tableCellText(ss.isIdle(i) ? "&nbsp;" : "<FONT COLOR=\"#808080\">Unavailable</FONT>");
                out.tableCellText(ss.isIdle(i) ? "&nbsp;" : "<FONT COLOR=\"#808080\">Unavailable</FONT>");
            }
            else
            {
                out.tableCellText(ss.isIdle(i) ? "&nbsp;" : String.valueOf(ss.getTxBytes(i)));
                out.tableCellText(ss.isIdle(i) ? "&nbsp;" : String.valueOf(ss.getRxBytes(i)));
            }

            // Signal images come from the static getHardwareLED, which is given the raw signal
            // value. The two flow images come from per-port instance methods.
            out.tableCellImage(AllSerialSummaries.getHardwareLED(ss.getRTS(i)), "ALIGN=\"center\"");
            out.tableCellImage(AllSerialSummaries.getHardwareLED(ss.getCTS(i)), "ALIGN=\"center\"");
            out.tableCellImage(AllSerialSummaries.getHardwareLED(ss.getDTR(i)), "ALIGN=\"center\"");
            out.tableCellImage(AllSerialSummaries.getHardwareLED(ss.getDSR(i)), "ALIGN=\"center\"");
            out.tableCellImage(AllSerialSummaries.getHardwareLED(ss.getDCD(i)), "ALIGN=\"center\"");
            out.tableCellImage(ss.getInFlowLED(i), "ALIGN=\"center\"");
            out.tableCellImage(ss.getOutFlowLED(i), "ALIGN=\"center\"");
            out.tableCellText(ss.isIdle(i) ? "&nbsp;" : String.valueOf(ss.getParityErrors(i)));
            out.tableCellText(ss.isIdle(i) ? "&nbsp;" : String.valueOf(ss.getOverrunErrors(i)));
            out.tableCellText(ss.isIdle(i) ? "&nbsp;" : String.valueOf(ss.getFramingErrors(i)));
            if (allowMods)
            {
                // get the request string to reset the port
                String cellanchor = new StringBuffer("/PAMain?DisplayMode=")
                .append(PAMain.SCREEN_SERIAL_SUMMARY)
                .append("&ResetPortAction=OK&ResetMethod=Serial&ResetIndex=")
                .append(i)
                .toString();
                out.tableCellButtonWithConfirmation("Reset", cellanchor, new StringBuffer("Reset Port ").append(i + 1).append("?").toString());

                // This button is for starting/displaying a test
                String celltext = null;
                String cellanchor1 = null;  
                if (SerialTestChannelMode.isTestMode(ss.getTestMode(i)))
                {
                    celltext = "Display Results";
                    str = new StringBuffer(64);
                    str.append("/PAMain?DisplayMode=");
                    // Masking with TEST_MASK keeps bits 0x0002, 0x0004 and 0x0008. Mode 0x0009
                    // masks to 0x0008 and links to echo results, while 0x0003 or 0x0005 masks to a
                    // loopback bit and links to loopback results.
                    str.append((ss.getTestMode(i) & SerialTestChannelMode.TEST_MASK) == SerialTestChannelMode.ECHO_TEST ? PAMain.SCREEN_ECHO_TEST_RESULTS : PAMain.SCREEN_LOOPBACK_TEST_RESULTS);
                    str.append("&ViewIndex=");
                    str.append(i);
                    cellanchor1 = str.toString();
                }
                else
                {
                    // Ports not in test mode link to the screen for choosing a test, with the same
                    // zero-based ViewIndex.
                    celltext = "Test";
                    str = new StringBuffer(64);
                    str.append("/PAMain?DisplayMode=");
                    str.append(PAMain.SCREEN_SELECT_SERIAL_TEST);
                    str.append("&ViewIndex=");
                    str.append(i);
                    cellanchor1 = str.toString();
                }
                out.tableCellButton(celltext, cellanchor1);
            }
            else
            {
                out.tableCellText("&nbsp;");
                out.tableCellText("&nbsp;");
            }
            out.tableRowEnd();
        }
        
        // Closes the table and then the form, the reverse of the order in which they were opened
        // at the top.
        out.tableEnd();
        out.formEnd();
    }
}
