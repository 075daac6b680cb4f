/*
 * Writes the form that starts a serial port test. Build emits a POST form to /PAMain with hidden
 * fields naming the results screen, the port and the test, and buildTables then lays out the
 * configuration table and the buttons. buildConfigDetailsTable reads the adapter's current
 * settings from AllSerialDetails once. It then uses writeCellSelect to turn each fixed OptionMap
 * list into a select menu with the current value preselected.
 */
package com.pelviza.pam.servlets;

public class SerialTestConfigScreen {

    // This private class keeps track of the values for the pull down menus
    private class OptionMap {
        /**
         * value is both the VALUE sent back with the form and the number compared with the current
         * setting; name is the visible option text.
         */
        public int value;
        public String name;
        
        /**
         * Because OptionMap is a non-static inner class, each instance needs an instance of the
         * screen, which is why the option lists are built inside instance methods.
         */
        public OptionMap(int value, String name)
        {
            this.value = value;
            this.name = name;
        }
    }
        
    /**
     * Escapes the five HTML-special characters so the value can sit inside a quoted attribute;
     * null becomes an empty string. PAMain escapes its page text with it too.
     */
    static String escapeAttribute(String value)
    {
        if (value == null) return "";
        // Each character is replaced on its own, so nothing is escaped twice: a"b& becomes
        // a&quot;b&amp;. The extra 16 of capacity leaves room for a few entities before the buffer
        // grows.
        StringBuffer sb = new StringBuffer(value.length() + 16);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * Emits one table cell holding a single-line select. An option is marked SELECTED only when
     * its value equals selected, so a current value not in the list marks none and the browser
     * shows the first option.
     */
    private void writeCellSelect(PAMSupport out, String name, OptionMap[] options, int selected)
    {
        out.tableData("BGCOLOR=\"white\"");
        
        StringBuffer str = new StringBuffer(name);
        // Inserting at 0 wraps the name, so BaudRateOption gives <SELECT SIZE="1"
        // NAME="BaudRateOption">.
        str.insert(0, "<SELECT SIZE=\"1\" NAME=\"");
        str.append("\">");
        out.text(str.toString());

        for(int i = 0; i < options.length; i++)
        {
            out.text("<OPTION");
            if (options[i].value == selected) out.text(" SELECTED");
            str = new StringBuffer(64);
            str.append(" VALUE=\"");
            str.append(options[i].value);
            str.append("\">");
            out.text(str.toString());
            out.text(options[i].name);
        }
        out.text("</SELECT>");
        
        out.tableDataEnd();
    }
    
    private void buildConfigDetailsTable(PAMSupport out, PAMSystem system, int adapter, int port)
    {
        // Baud Rate spans two heading rows while Data Format spans the three columns headed in the
        // next row. The single data row below therefore needs exactly four select cells.
        out.table("CELLSPACING=\"0\" CELLPADDING=\"3\" BORDER=\"1\"");
        
        out.tableRow();
        out.tableData("COLSPAN=\"4\" BGCOLOR=\"#cccccc\" ALIGN=\"left\"");
        out.strong();
        out.text("Configuration Details");
        out.strongEnd();
        out.tableDataEnd();
        out.tableRowEnd();
    
        out.tableRow();
        out.tableColumnHeading("Baud&nbsp;Rate", "ROWSPAN=\"2\"");
        out.tableColumnHeading("Data&nbsp;Format", "COLSPAN=\"3\"");
        out.tableRowEnd();
    
        out.tableRow();
        out.tableColumnHeading("Data&nbsp;Bits", "ROWSPAN=\"1\"");
        out.tableColumnHeading("Parity", "ROWSPAN=\"1\"");
        out.tableColumnHeading("Stop&nbsp;Bits", "ROWSPAN=\"1\"");
        out.tableRowEnd();

        out.tableRow();
                    
        AllSerialDetails asd = new AllSerialDetails(system.getConnection(), adapter);
        
        // baud rate
        OptionMap[] BaudRateOptions = { 
            new OptionMap(9600, "9600"),
            new OptionMap(19200, "19200"),
            new OptionMap(38400, "38400"),
            new OptionMap(57600, "57600"),
            new OptionMap(76800, "76800"),
            new OptionMap(115200, "115200"),
            new OptionMap(230400, "230400"),
            new OptionMap(460800, "460800"),
            new OptionMap(921600, "921600")
        };
        // A baud rate outside these nine values leaves this menu with nothing preselected.
        writeCellSelect(out, "BaudRateOption", BaudRateOptions, asd.getBaudRate(port));
        
        // data bits
        OptionMap[] DataBitsOptions = {
                new OptionMap(4, AllSerialDetails.convertDataBitsToString(4)),
                new OptionMap(3, AllSerialDetails.convertDataBitsToString(3)),
                new OptionMap(2, AllSerialDetails.convertDataBitsToString(2)),
                new OptionMap(1, AllSerialDetails.convertDataBitsToString(1))
        };
        // The menu lists the codes in the order written, 4 down to 1, with labels from
        // convertDataBitsToString. The value submitted is the code, not the label.
        writeCellSelect(out, "DataBitsOption", DataBitsOptions, asd.getDataBits(port));
    
        // parity
        OptionMap[] ParityOptions = {
                new OptionMap(1, AllSerialDetails.convertParityToString(1)),
                new OptionMap(2, AllSerialDetails.convertParityToString(2)),
                new OptionMap(3, AllSerialDetails.convertParityToString(3)),
                new OptionMap(4, AllSerialDetails.convertParityToString(4)),
                new OptionMap(5, AllSerialDetails.convertParityToString(5))
        };
        writeCellSelect(out, "ParityOption", ParityOptions, asd.getParity(port));
        
        // stop bits
        OptionMap[] StopBitsOptions = {
                new OptionMap(1, AllSerialDetails.convertStopBitsToString(1)),
                new OptionMap(3, AllSerialDetails.convertStopBitsToString(3)),
                new OptionMap(2, AllSerialDetails.convertStopBitsToString(2))
        };
        writeCellSelect(out, "StopBitsOption", StopBitsOptions, asd.getStopBits(port));
        
        out.tableRowEnd();
        
        out.tableEnd();
    }    
    
    /**
     * Lays out an invisible two-row table, with the details table in the first row and the buttons
     * in the second.
     */
    private void buildTables(PAMSupport out, PAMSystem system, int adapter, int port)
    {
        // main border table
        out.tableInvisible();
            
        out.tableRow();

        // config details
        out.tableData("ALIGN=\"left\"");
        buildConfigDetailsTable(out, system, adapter, port);
        out.tableDataEnd();
        out.tableRowEnd();
        
        // buttons
        out.tableRow();
        out.tableData("ALIGN=\"center\"");
        out.lineBreak(1);
        out.text("<INPUT TYPE=\"submit\" VALUE=\"Start Test\" NAME=\"SerialTestConfigAction\">");
        out.text("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        // Cancel is a plain button, not a submit, so it sends no form data; its onClick points the
        // parent's MainFrame at the serial summary screen.
        out.text(new StringBuffer("<INPUT TYPE=\"button\" VALUE=\"Cancel\" NAME=\"Cancel\" onClick=\"parent.MainFrame.location='/PAMain?DisplayMode=")
            .append(PAMain.SCREEN_SERIAL_SUMMARY)
            .append("'\";>")
            .toString());
    
        out.tableDataEnd();
        out.tableRowEnd();
        
        out.tableEnd();
    }

    // test string should be "echo" or "loopback"
    public void Build(PAMSupport out, PAMSystem system, int adapter, int port, String test)
    {        
        // test must not be null, since test.equals would throw. Only the exact string "echo"
        // selects the echo results screen; any other value, "loopback" included, selects the
        // loopback results screen.
        out.text("<FORM NAME=\"SerialTestConfig\" METHOD=\"POST\" ACTION=\"/PAMain\">");
        
        // set the value of the hidden variables
        StringBuffer str = new StringBuffer(64);
        str.append("<INPUT TYPE=\"hidden\" NAME=\"DisplayMode\" VALUE=");
        str.append(test.equals("echo") ? PAMain.SCREEN_ECHO_TEST_RESULTS : PAMain.SCREEN_LOOPBACK_TEST_RESULTS);
        str.append(">");
        out.text(str.toString());

        str = new StringBuffer(64);
        str.append("<INPUT TYPE=\"hidden\" NAME=\"ViewIndex\" VALUE=");
        str.append(port);
        str.append(">");
        out.text(str.toString());
        
        str = new StringBuffer(64);
        str.append("<INPUT TYPE=\"hidden\" NAME=\"SerialTest\" VALUE=\"");
        // test is escaped because it is written back into a quoted attribute, where a value such
        // as echo" would otherwise end the attribute early.
        str.append(escapeAttribute(test));
        str.append("\">");
        out.text(str.toString());

        buildTables(out, system, adapter, port);
        out.text("</FORM>");
    }
}
