/*
 * Renders an HTML table of serial settings for a range of ports on one adapter, reading every
 * value through one AllSerialDetails built from the system's connection. A title row, three
 * heading rows that group data format and in/out flow control, then one row per port follow.
 */
package com.pelviza.pam.servlets;

/*
 * Display the details of serial communications parameters for the
 * ports of one adapter in spreadsheet format.
 */

public class SerialDetailsTable
{

private static void buildTable (PAMSupport out, AllSerialDetails asd, int startport, int portcount)
  {
  out.table ("CELLPADDING=\"3\" CELLSPACING=\"0\" BORDER=\"1\"");

  out.tableRow ();
  // Twelve columns: port, baud rate, three data-format, alt pin, and three in plus three out
  // flow-control columns.
  out.tableData ("COLSPAN=\"" + Integer.toString (11+1) + "\" BGCOLOR=\"#cccccc\" ALIGN=\"left\"");
  out.strong ();
  out.text ("Configuration Details");
  out.strongEnd ();
  out.tableDataEnd ();
  out.tableRowEnd ();

  out.tableRow ();
  // Headings with ROWSPAN 3 fill all three heading rows, so the next two rows list only the
  // grouped sub-columns.
  out.tableColumnHeading ("Port", "ROWSPAN=\"3\"");
  out.tableColumnHeading ("Baud&nbsp;Rate", "ROWSPAN=\"3\"");
  out.tableColumnHeading ("Data&nbsp;Format", "COLSPAN=\"3\"");
  out.tableColumnHeading ("Alt&nbsp;Pin", "ROWSPAN=\"3\"");
  out.tableColumnHeading ("Flow&nbsp;Control", "COLSPAN=\"6\"");
  out.tableRowEnd ();

  out.tableRow ();
  out.tableColumnHeading ("Data&nbsp;Bits", "ROWSPAN=\"2\"");
  out.tableColumnHeading ("Parity", "ROWSPAN=\"2\"");
  out.tableColumnHeading ("Stop&nbsp;Bits", "ROWSPAN=\"2\"");
  // In and Out each span three columns, matching the six flow-control headings in the next row.
  out.tableColumnHeading ("In", "COLSPAN=\"3\"");
  out.tableColumnHeading ("Out", "COLSPAN=\"3\"");
  out.tableRowEnd ();

  out.tableRow ();
  out.tableColumnHeading ("Xon/Xoff", null);
  out.tableColumnHeading ("RTS", null);
  out.tableColumnHeading ("DTR", null);

  out.tableColumnHeading ("Xon/Xoff", null);
  out.tableColumnHeading ("CTS", null);
  out.tableColumnHeading ("DSR", null);
  out.tableRowEnd ();

  // Ports are 0-based for lookups but shown 1-based: startport 4 and portcount 2 give rows
  // labelled 5 and 6 for ports 4 and 5.
  for (int i = startport; i < startport + portcount; i++)
    {
    out.tableRow ();
    out.tableCellText (String.valueOf (i+1));

    out.tableCellText (
              String.valueOf (asd.getBaudRate (i)));

    // Cells must stay in the same order as the headings above.
    out.tableCellText (asd.getDataBitsString (i));
    out.tableCellText (asd.getParityString (i));
    out.tableCellText (asd.getStopBitsString (i));

    out.tableCellText (asd.getAltPinString (i));

    out.tableCellText (asd.getFlowInSwString (i));
    out.tableCellText (asd.getFlowInRtsString (i));
    out.tableCellText (asd.getFlowInDtrString (i));

    out.tableCellText (asd.getFlowOutSwString (i));
    out.tableCellText (asd.getFlowOutCtsString (i));
    out.tableCellText (asd.getFlowOutDsrString (i));

    out.tableRowEnd ();
    }
  out.tableEnd ();
  }

public static void Build (PAMSupport out, PAMSystem system, int adapter)
  {
  AllSerialDetails asd = new AllSerialDetails (system.getConnection (),
                                               adapter);
  // Shows every port the adapter reports, starting at port 0.
  buildTable (out, asd, 0, asd.getPortCount ());
  }

public static void Build (PAMSupport out, PAMSystem system, int adapter, int startport, int portcount)
  {
  AllSerialDetails asd = new AllSerialDetails (system.getConnection (),
                                               adapter);
  // The caller chooses the range of ports to show.
  buildTable (out, asd, startport, portcount);
  }

}	/* SerialDetailsTable */
