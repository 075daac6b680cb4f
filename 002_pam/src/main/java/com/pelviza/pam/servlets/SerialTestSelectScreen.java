/*
 * Writes an HTML form that posts to /PAMain with hidden DisplayMode set to the serial test config
 * screen and ViewIndex set to the port. The user picks one of two radio buttons that share the
 * name SerialTest, with values "echo" and "loopback". OK submits the choice, while Cancel sends
 * the main frame to the serial summary screen without posting anything.
 */
package com.pelviza.pam.servlets;

/**
 *  
 * This class provides a form to start serial port testing.
 */
public class SerialTestSelectScreen
{
	//Methods
    /*
     * Subroutine:	Build
     * 
     * Purpose is to build a form for selecting the serial test to run.
     * 
     */
    public static void Build(PAMSupport out, int port)
    {
        out.text("<FORM NAME=\"SerialTestSelect\" METHOD=\"POST\" ACTION=\"/PAMain\">");
        // DisplayMode in the posted form decides which screen /PAMain handles the request with, so
        // it must stay the serial test config value.
        out.text("<INPUT TYPE=\"hidden\" NAME=\"DisplayMode\" VALUE="+PAMain.SCREEN_SERIAL_TEST_CONFIG+">");
        StringBuffer str = new StringBuffer(64);
        str.append("<INPUT TYPE=\"hidden\" NAME=\"ViewIndex\" VALUE=");
        str.append(port);
        str.append(">");
        out.text(str.toString());
        
        out.tableInvisible();
        out.tableRow();
        out.tableData("ALIGN=\"right\"");
        out.strong();
        out.text("Terminal Echo Test ");
        out.strongEnd();
        // CHECKED makes echo the default, so a submitted form carries a SerialTest value even if
        // the user never clicks a radio button.
        out.text("<INPUT TYPE=\"radio\" CHECKED NAME=\"SerialTest\" VALUE=\"echo\">");
        out.tableDataEnd();
        out.tableRowEnd();

        out.tableRow();
        out.tableData("ALIGN=\"right\"");
        out.lineBreak(1);
        out.strong();
        out.text("External Loopback Test ");
        out.strongEnd();
        out.text("<INPUT TYPE=\"radio\" NAME=\"SerialTest\" VALUE=\"loopback\">");
        out.tableDataEnd();
        out.tableRowEnd();

        out.tableRow();
        out.tableData("ALIGN=\"right\"");
        out.lineBreak(1);
        out.text("<INPUT TYPE=\"submit\" VALUE=\"  OK  \" NAME=\"SerialTestSelectAction\">");
        out.text("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        // TYPE="button" rather than submit means Cancel posts no form data; it only reloads
        // MainFrame with the summary DisplayMode.
        out.text("<INPUT TYPE=\"button\" VALUE=\"Cancel\" NAME=\"Cancel\""
                +" onClick=\"parent.MainFrame.location='/PAMain?DisplayMode="+PAMain.SCREEN_SERIAL_SUMMARY+"'\";>");
        out.tableDataEnd();
        out.tableRowEnd();
        
        out.tableEnd();
        out.text("</FORM>");
    }
    
}
