/*
 * Servlet that renders every page of a frame-based web console for watching remote systems, their
 * adapters, lines, channels and serial ports, and that applies the actions those pages post back.
 * Each GET or POST runs through doGet: the GetFrameSet, GetHeader, GetFooter and GetDelay
 * parameters return frame documents directly; otherwise request parameters are copied into the
 * HttpSession, actions are sent to the selected system, login and privileges are resolved, and the
 * session's DisplayMode picks one create* method. Most create* methods call insertNavigation
 * first, which writes the breadcrumb bar and opens the contents table that doGet closes after the
 * page body. State is shared through the static control file and server objects, the per-instance
 * system list that init fills, and session keys such as ViewSystem, ViewAdapter, ViewLine,
 * ViewIndex, LoggedInAs, AddUsers, AddSystems and MonitorOnly.
 */
package com.pelviza.pam.servlets;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Main PortAssist Manager servlet class.
 */
public class PAMain extends HttpServlet
{
  /**
   * Values of the GetHeader parameter: HEADER_SETUP adds the setup icon to the title frame,
   * HEADER_NOSETUP leaves it out.
   */
  static final short HEADER_NOSETUP = 0;
  static final short HEADER_SETUP = 1;

  /**
   * Bit flags for the GetFooter parameter, combined with | and tested with &; FOOTER_NONE (0)
   * selects the blank footer. For example TIME|PRINT|BAR is 4 + 8 + 16 = 28, the footer doGet uses
   * for any screen its footer switch does not narrow.
   */
  static final short FOOTER_NONE = 0;
  static final short FOOTER_STANDBY = 1;
  static final short FOOTER_CONFIRM = 2;
  static final short FOOTER_TIME = 4;
  static final short FOOTER_PRINT = 8;
  static final short FOOTER_BAR = 16;


  /**
   * Screen identifiers carried in the DisplayMode request parameter and session value; doGet's
   * final switch maps each to a create* method. CONFIG_1 to CONFIG_3 must stay consecutive because
   * doGet tests the first-run wizard range with < and >.
   */
  static final int SCREEN_LOGIN = 0;
  static final int SCREEN_LOGOUT = 1;
  static final int SCREEN_SETUP = 2;
  static final int SCREEN_CONFIG_1 = 3;
  static final int SCREEN_CONFIG_2 = 4;
  static final int SCREEN_CONFIG_3 = 5;
  static final int SCREEN_USER_LIST = 6;
  static final int SCREEN_SYSTEM_LIST = 7;
  static final int SCREEN_NETWORK_VIEW = 8;
  static final int SCREEN_SYSTEM_VIEW = 9;
  static final int SCREEN_SYSTEM_DETAIL = 10;
  static final int SCREEN_ADAPTER_DETAIL = 11;
  static final int SCREEN_CHANNEL_SUMMARY = 12;
  static final int SCREEN_LINE_CHANNEL_SUMMARY = 13;
  static final int SCREEN_LINE_DETAIL_BRI = 14;
  static final int SCREEN_LINE_DETAIL_DS1 = 15;
  static final int SCREEN_B_CHANNEL_SUMMARY = 16;
  static final int SCREEN_B_CHANNEL_DETAIL = 17;
  static final int SCREEN_D_CHANNEL_DETAIL = 18;
  static final int SCREEN_BUSYOUT_CHANNEL = 19;
  static final int SCREEN_BUSYOUT_LINE = 20;
  static final int SCREEN_RESET_CHANNEL = 21;
  static final int SCREEN_RESET_LINE = 22;
  static final int SCREEN_MODEM_SUMMARY = 23;
  static final int SCREEN_MODEM_DETAIL = 24;
  static final int SCREEN_SERIAL_SUMMARY = 25;
  static final int SCREEN_SERIAL_DETAIL = 26;
  static final int SCREEN_SELECT_SERIAL_TEST = 27;
  static final int SCREEN_SERIAL_TEST_CONFIG = 28;
  static final int SCREEN_ECHO_TEST_RESULTS = 29;
  static final int SCREEN_LOOPBACK_TEST_RESULTS = 30;
  static final int SCREEN_SERVER_DETAIL = 31;
  static final int SCREEN_FRAMESET = 32;
  static final int SCREEN_HEADER = 33;
  static final int SCREEN_FOOTER = 34;
  static final int SCREEN_DELAY = 35;


  /**
   * Results of getBRILayerError. BRI_LINE_OK is 0 and every other value means the line is not
   * fully usable, which is how insertNavigation and the summary pages test it with != BRI_LINE_OK.
   */
  static final int BRI_UNKNOWN_ERROR = -1;
  static final int BRI_LINE_OK = 0;
  static final int BRI_NOSWITCH_ERROR = 1;
  static final int BRI_LAYER1_ERROR = 2;
  static final int BRI_LAYER2_ERROR = 3;
  static final int BRI_LAYER3_ERROR = 4;
  static final int BRI_NOSPID_ERROR = 5;
  static final int BRI_SPID1_ERROR = 6;
  static final int BRI_SPID2_ERROR = 7;
  static final int BRI_SPID12_ERROR = 8;

  /**
   * Control file shared by all instances: it holds the Configured flag that ends first-run setup
   * and the System<i>ViewName, UserAddress and Port keys that init reads and doGet rewrites when
   * the system list changes.
   */
  static PAMini _PAMControl = new PAMini("PAMControl.ini");
  /**
   * Host-side data for the server detail page and the title frame; init calls refreshData on it
   * once when the servlet starts.
   */
  static PAMServer _PAMServer = new PAMServer();

  /**
   * Privilege names indexed by the PrivelegeLevel value stored in each user file, so valid levels
   * are 0, 1 and 2. doGet lets a non-admin user act on channels only at level 2 and add systems at
   * any level but 0.
   */
  static String[] _userPrivileges = { "Basic", "Advanced", "Advanced w/ Busy Out" };
  /**
   * Set by init and cleared by the first request that sees it, which then drops that session's
   * cached user file. Access goes through the synchronized accessors because one servlet instance
   * serves requests on many threads.
   */
  private boolean _servletReloaded;

  /**
   * Systems managed by this instance, filled by init from the control file and changed by the
   * AddSystem and DeleteSystem parameters handled in doGet.
   */
  private PAMSystemMgmt _systems = new PAMSystemMgmt();

  public ServletConfig getLocalServletConfig()
  {
    return _config;
  }

  public void setLocalServletConfig(ServletConfig config)
  {
    this._config = config;
  }

  /**
   * Configuration passed to init, kept for getLocalServletConfig.
   */
  private ServletConfig _config;

  public final PAMSystemMgmt getManaged()
  {
    return _systems;
  }

  public synchronized boolean getServletReloaded()
  {
    return _servletReloaded;
  }

  public synchronized void setServletReloaded(boolean servletReloaded)
  {
    this._servletReloaded = servletReloaded;
  }


  /**
   * Insert the system navigation items shared by the navigation bars.
   * This must be called by the composite navigation methods to ensure the info is inserted.
   */
  protected void insertCommonNavigation(NavigationMaker nav, final String sysid)
  {
    /* show the network view item when more than one system is managed */
    if( getManaged().getSystemsCount() > 1 )
      nav.back("Network View", "/PAMain?DisplayMode=" + SCREEN_NETWORK_VIEW);

    /* only show the current system item if specified and valid */
    PAMSystem sys = getManaged().findSystem(sysid);
    // The system view item is added only when findSystem resolves sysid; the system view and
    // server detail cases pass null here. The display name is escaped before it goes into the
    // navigation markup.
    if( sys != null )
      nav.back(SerialTestConfigScreen.escapeAttribute(sys.getDisplayName()), "/PAMain?DisplayMode=" + SCREEN_SYSTEM_VIEW);
  }


  /**
   * Insert the navigation bar at the top of the screen. Navigation items can be
   * added to this screen via this routine and then output via the nav objects
   * build method.
   * @param Screen - the current screen to display.
   * @param out - the PAM session support object.
   * @param sysid - the system to obtain info from.
   * @param adapter - the adapter to obtain info from.
   * @param line - the line to obtain info from.
   * @param channel - the channel to obtain info from.
   * @param AdvancedMode - true if advanced mode is on.
   * @param adapterinfo - the adapter info already read by the caller.
   * @return false if an error was shown instead of the screen.
   */
  protected boolean insertNavigation(final int Screen,
                                     PAMSupport out,
                                     final String sysid,
                                     final int adapter,
                                     final int line,
                                     final int channel,
                                     final boolean AdvancedMode,
                                     final AdapterInfo adapterinfo)
  {
    // Items are collected first and written only by nav.build at the end, so each case just adds
    // its back, at and forward entries; showerror makes the bar end with an error item instead of
    // the page.
    NavigationMaker nav = new NavigationMaker();
    boolean showerror = false;

    switch(Screen)
    {
     /* simple screens */
      case SCREEN_LOGIN:
        nav.at("PortAssist Manager Login");
        break;

      case SCREEN_LOGOUT:
      case SCREEN_DELAY:
        break;

      case SCREEN_SETUP:
        nav.at("PortAssist Manager Setup");

        // Links to the user and system lists appear only when the session flags set at login allow
        // adding users or systems; a session without the flags reads them as 0 through the default
        // and gets no links.
        if( out.getSessionInt("AddUsers", 0) != 0 )
          nav.forward("User Setup", "/PAMain?DisplayMode=" + SCREEN_USER_LIST);

        if( out.getSessionInt("AddSystems", 0) != 0 )
          nav.forward("System Setup", "/PAMain?DisplayMode=" + SCREEN_SYSTEM_LIST);
        break;

      case SCREEN_CONFIG_1:
        nav.at("Administrator Configuration");
        break;

      case SCREEN_CONFIG_2:
        nav.at("User Configuration");
        break;

      case SCREEN_CONFIG_3:
        nav.at("System Configuration");
        break;

      case SCREEN_USER_LIST:
        nav.back("Setup", "/PAMain?DisplayMode=" + SCREEN_SETUP);
        nav.at("User Setup");
        break;

      case SCREEN_SYSTEM_LIST:
        nav.back("Setup", "/PAMain?DisplayMode=" + SCREEN_SETUP);
        nav.at("System Setup");
        break;

     /* standard screens (primarily for their common navigation items) */
      case SCREEN_NETWORK_VIEW:
        nav.at("Network View");
        break;

      case SCREEN_SYSTEM_VIEW:
      {
        // The system view passes null so only the network view item is added ahead of the system
        // itself, which becomes the current item below.
        this.insertCommonNavigation(nav, null);
        String errmsg = null;
        PAMSystem sys = getManaged().findSystem(sysid);
        if( sys == null )
        {
          showerror = true;
          break;
        }
        // The cache is expired and a 5000 ms timeout set so getStatus probes the system afresh.
        // The timeout is then lowered to 3000 ms for an unreachable or unknown system and raised
        // to 10000 ms for a working one; the system object keeps it for the rest of this request,
        // where createSystemView reads each adapter.
        sys.expireCache();
        sys.setTimeoutInt(5000);

        switch( sys.getStatus() )
        {
          case PAMSystem.AGENT_NOT_FOUND:
            errmsg = "Agent not responding";
            sys.setTimeoutInt(3000);
            break;
          case PAMSystem.SYSTEM_NOT_FOUND:
            errmsg = "System not located";
            sys.setTimeoutInt(3000);
            break;
          case PAMSystem.SYSTEM_OK:
            errmsg = null;
            sys.setTimeoutInt(10000);
            break;
          default:
            errmsg = "Unknown error";
            sys.setTimeoutInt(3000);
            break;
        }

        // The message, null when the system is OK, is attached to the current item, and that item
        // links on to the system detail page.
        nav.at(SerialTestConfigScreen.escapeAttribute(sys.getDisplayName()), "/PAMain?DisplayMode=" + SCREEN_SYSTEM_DETAIL, errmsg);
        break;
      }

      case SCREEN_SYSTEM_DETAIL:
      {
        this.insertCommonNavigation(nav, sysid);
        PAMSystem sys = getManaged().findSystem(sysid);
        if( sys == null )
        {
          showerror = true;
          break;
        }
        nav.at(SerialTestConfigScreen.escapeAttribute(sys.getDisplayName()) + " Detail");
        break;
      }

      case SCREEN_ADAPTER_DETAIL:
      {
        this.insertCommonNavigation(nav, sysid);
        PAMSystem sys = getManaged().findSystem(sysid);
        // Adapter detail needs both the system and adapter info read without an access error;
        // otherwise only the error item is shown and, because the method then returns false,
        // createAdapterDetail skips its tables.
        if( (sys == null) || (adapterinfo == null) || adapterinfo.isAccessError() )
        {
          showerror = true;
          break;
        }
        nav.at(adapterinfo.getBoardName());

        // Forward links depend on the adapter kind: Hercules leads to the serial summary, Chaska
        // to the channel summary in advanced mode or the modem summary otherwise, London to one
        // line page and Houston to one item per line.
        if( adapterinfo.isHercules() )
          nav.forward("Serial Summary", "/PAMain?DisplayMode=" + SCREEN_SERIAL_SUMMARY);
        else if( adapterinfo.isChaska() )
        {
          if( AdvancedMode )
          {
            StringBuffer str = new StringBuffer(32);
            str.append("/PAMain?DisplayMode=");
            str.append(SCREEN_CHANNEL_SUMMARY);
            str.append("&ViewLine=1");
            nav.forward("Channel Summary", str.toString());
          }
          else
          {
            StringBuffer str = new StringBuffer(32);
            str.append("/PAMain?DisplayMode=");
            str.append(SCREEN_MODEM_SUMMARY);
            str.append("&ViewLine=1");
            nav.forward("Modem Summary", str.toString());
          }
        }
        else if( adapterinfo.isLondon() )
        {
          boolean bErrorState = false;

          for( int l = 1; l <= adapterinfo.getLineCount(); l++ )
          {
            if( getBRILayerError(sys, adapter, l) != BRI_LINE_OK )
            {
              bErrorState = true;
              break;
            }
          }

          int newscr = SCREEN_LINE_CHANNEL_SUMMARY;
          String screendesc = "Line Summary";

          if( AdvancedMode )
          {
            newscr = SCREEN_LINE_DETAIL_BRI;
            screendesc = "Line Detail BRI";
          }

          StringBuffer str = new StringBuffer(32);
          str.append("/PAMain?DisplayMode=");
          str.append(newscr);
          str.append("&ViewLine=1");

          if( bErrorState )
            nav.forward(screendesc, str.toString(), "/Digi/GreyAlarm.gif");
          else
            nav.forward(screendesc, str.toString());
        }
        else if( adapterinfo.isHouston() )
        {
          for( int l = 1; l <= adapterinfo.getLineCount(); l++ )
          {
            // Each DS1 line is queried for its alarm: 2, 3 and 4 give red, blue and yellow icons;
            // any other value, including 1, which the line pages treat as OK, gives a plain item.
            // In advanced mode the items open the DS1 detail instead of the line summary.
            DS1Status ds1_status = new DS1Status (sys.getConnection(), adapter, l);
            int newscr = SCREEN_LINE_CHANNEL_SUMMARY;

            if( AdvancedMode )
              newscr = SCREEN_LINE_DETAIL_DS1;

            StringBuffer str = new StringBuffer(32);
            str.append("/PAMain?DisplayMode=");
            str.append(newscr);
            str.append("&ViewLine=");
            str.append(l);

            switch(ds1_status.getAlarm())
            {
              case 2:
                nav.forward("Line " + l, str.toString(), "/Digi/RedAlarm.gif");
                break;
              case 3:
                nav.forward("Line " + l, str.toString(), "/Digi/BlueAlarm.gif");
                break;
              case 4:
                nav.forward("Line " + l, str.toString(), "/Digi/YellowAlarm.gif");
                break;
              default:
                nav.forward("Line " + l, str.toString());
                break;
            }
          }
        }
        break;
      }

      // The channel summary needs adapter info without an access error; its forward links are
      // modem and serial detail for Chaska adapters and D channel detail for the rest.
      case SCREEN_CHANNEL_SUMMARY:
        this.insertCommonNavigation(nav, sysid);

        if( (adapterinfo == null) || adapterinfo.isAccessError() )
        {
          showerror = true;
          break;
        }

        // AdapterName is the session copy of the AdapterName parameter that the system view links
        // carry; "Adapter" is the fallback when none was stored.
        nav.back(out.getSessionString("AdapterName", "Adapter"), "/PAMain?DisplayMode=" + SCREEN_ADAPTER_DETAIL);
        nav.at("Channel Summary Line " + line);

        if( adapterinfo.isChaska() )
        {
          nav.forward("Modem Detail", "/PAMain?DisplayMode=" + SCREEN_MODEM_DETAIL);
          nav.forward("Serial Detail", "/PAMain?DisplayMode=" + SCREEN_SERIAL_DETAIL);
        }
        else
          nav.forward("D Channel Detail", "/PAMain?DisplayMode=" + SCREEN_D_CHANNEL_DETAIL);
        break;

      case SCREEN_LINE_CHANNEL_SUMMARY:
        this.insertCommonNavigation(nav, sysid);

        if( (adapterinfo == null) || adapterinfo.isAccessError() )
        {
          showerror = true;
          break;
        }

        nav.back(adapterinfo.getBoardName(), "/PAMain?DisplayMode=" + SCREEN_ADAPTER_DETAIL);

        // London pages cover all lines at once, so the current item reads "Line Summary"; other
        // adapters show the selected line number.
        if( adapterinfo.isLondon() )
          nav.at("Line Summary");
        else
          nav.at("Line " + line);

        // Every line summary links to the modem summary; only non-Chaska adapters add the B
        // channel summary.
        nav.forward("Modem Summary", "/PAMain?DisplayMode=" + SCREEN_MODEM_SUMMARY);

        if( !adapterinfo.isChaska() )
          nav.forward("B Channel Summary", "/PAMain?DisplayMode=" + SCREEN_B_CHANNEL_SUMMARY);
        break;

      // The detail screens below a line are reached through the adapter and the line summary, so
      // their trail lists both as back items; these cases do not read adapterinfo, so callers may
      // pass null.
      case SCREEN_LINE_DETAIL_BRI:
        this.insertCommonNavigation(nav, sysid);
        nav.back(out.getSessionString("AdapterName", "Adapter"), "/PAMain?DisplayMode=" + SCREEN_ADAPTER_DETAIL);
        nav.back("Line Summary", "/PAMain?DisplayMode=" + SCREEN_LINE_CHANNEL_SUMMARY);
        nav.at("Configuration Detail");
        break;

      case SCREEN_LINE_DETAIL_DS1:
        this.insertCommonNavigation(nav, sysid);
        nav.back(out.getSessionString("AdapterName", "Adapter"), "/PAMain?DisplayMode=" + SCREEN_ADAPTER_DETAIL);
        nav.back("Line " + line, "/PAMain?DisplayMode=" + SCREEN_LINE_CHANNEL_SUMMARY);
        nav.at("Configuration Detail");
        break;

      case SCREEN_B_CHANNEL_SUMMARY:
        this.insertCommonNavigation(nav, sysid);

        if( (adapterinfo == null) || adapterinfo.isAccessError() )
        {
          showerror = true;
          break;
        }

        nav.back(out.getSessionString("AdapterName", "Adapter"), "/PAMain?DisplayMode=" + SCREEN_ADAPTER_DETAIL);

        if( adapterinfo.isLondon() )
          nav.back("Line Summary", "/PAMain?DisplayMode=" + SCREEN_LINE_CHANNEL_SUMMARY);
        else
          nav.back("Line " + line, "/PAMain?DisplayMode=" + SCREEN_LINE_CHANNEL_SUMMARY);

        nav.at("B Channel Summary");
        break;

      case SCREEN_B_CHANNEL_DETAIL:
      {
        this.insertCommonNavigation(nav, sysid);
        nav.back(out.getSessionString("AdapterName", "Adapter"), "/PAMain?DisplayMode=" + SCREEN_ADAPTER_DETAIL);
        nav.back("Channel Summary", "/PAMain?DisplayMode=" + SCREEN_CHANNEL_SUMMARY);
        StringBuffer str = new StringBuffer(32);
        str.append("B Channel&nbsp;");
        str.append(channel);
        str.append("&nbsp;Detail");
        nav.at(str.toString());
        break;
      }

      case SCREEN_D_CHANNEL_DETAIL:
        this.insertCommonNavigation(nav, sysid);
        nav.back(out.getSessionString("AdapterName", "Adapter"), "/PAMain?DisplayMode=" + SCREEN_ADAPTER_DETAIL);
        nav.at("D Channel " + line + " Detail");
        nav.forward("Channel Summary", "/PAMain?DisplayMode=" + SCREEN_CHANNEL_SUMMARY);
        break;

      case SCREEN_BUSYOUT_CHANNEL:
      {
        if( adapterinfo.isChaska() )
        {
          nav.at("Channel " + line);
          break;
        }
        StringBuffer str = new StringBuffer(32);
        str.append("Line ");
        str.append(line);
        str.append(" Channel ");
        str.append(channel + 1);
        nav.at(str.toString());
        break;
      }

      case SCREEN_RESET_CHANNEL:
        nav.at("Modem Reset");
        break;

      // Non-Chaska modem summaries sit under a line, so the line page is a back item; Chaska
      // summaries hang directly off the adapter.
      case SCREEN_MODEM_SUMMARY:
        this.insertCommonNavigation(nav, sysid);

        if( (adapterinfo == null) || adapterinfo.isAccessError() )
        {
          showerror = true;
          break;
        }

        nav.back(adapterinfo.getBoardName(), "/PAMain?DisplayMode=" + SCREEN_ADAPTER_DETAIL);

        if( !adapterinfo.isChaska() )
          nav.back("Line " + line, "/PAMain?DisplayMode=" + SCREEN_LINE_CHANNEL_SUMMARY);

        nav.at("Modem Summary");
        break;

      case SCREEN_MODEM_DETAIL:
      {
        this.insertCommonNavigation(nav, sysid);
        nav.back(out.getSessionString("AdapterName", "Adapter"), "/PAMain?DisplayMode=" + SCREEN_ADAPTER_DETAIL);
        nav.back("Channel Summary", "/PAMain?DisplayMode=" + SCREEN_CHANNEL_SUMMARY);
        StringBuffer str = new StringBuffer(32);
        str.append("Modem ");
        str.append(channel);
        str.append(" Detail");
        nav.at(str.toString());
        nav.forward("Serial Detail", "/PAMain?DisplayMode=" + SCREEN_SERIAL_DETAIL);
        break;
      }

      case SCREEN_SERIAL_SUMMARY:
        this.insertCommonNavigation(nav, sysid);

        if( (adapterinfo == null) || adapterinfo.isAccessError() )
        {
          showerror = true;
          break;
        }

        nav.back(adapterinfo.getBoardName(), "/PAMain?DisplayMode=" + SCREEN_ADAPTER_DETAIL);
        nav.at("Serial Summary");
        nav.forward("Configuration Detail", "/PAMain?DisplayMode=" + SCREEN_SERIAL_DETAIL);
        break;

      case SCREEN_SERIAL_DETAIL:
        this.insertCommonNavigation(nav, sysid);

        if( (adapterinfo == null) || adapterinfo.isAccessError() )
        {
          showerror = true;
          break;
        }

        nav.back(out.getSessionString("AdapterName", "Adapter"), "/PAMain?DisplayMode=" + SCREEN_ADAPTER_DETAIL);
        nav.back("Serial Summary", "/PAMain?DisplayMode=" + SCREEN_SERIAL_SUMMARY);
        nav.at("Configuration Detail");
        break;

      // Ports are carried zero-based and shown one-based, so port 0 reads "Port 1"; the three
      // cases below follow the same rule.
      case SCREEN_SELECT_SERIAL_TEST:
      {
        StringBuffer str = new StringBuffer(32);
        str.append("Port ");
        str.append(channel + 1);
        nav.at(str.toString());
        break;
      }
      case SCREEN_SERIAL_TEST_CONFIG:
      {
        StringBuffer str = new StringBuffer(32);
        str.append("Port ");
        str.append(channel + 1);
        str.append(" Test Configuration");
        nav.at(str.toString());
        break;
      }

      case SCREEN_ECHO_TEST_RESULTS:
      {
        StringBuffer str = new StringBuffer(32);
        str.append("Port ");
        str.append(channel + 1);
        str.append(" Echo Test");
        nav.at(str.toString());
        break;
      }

      case SCREEN_LOOPBACK_TEST_RESULTS:
      {
        StringBuffer str = new StringBuffer(32);
        str.append("Port ");
        str.append(channel + 1);
        str.append(" Loopback Test");
        nav.at(str.toString());
        break;
      }
      // With more than one system insertCommonNavigation supplies the network view item; with one
      // or none it is added directly, so the link is present either way.
      case SCREEN_SERVER_DETAIL:
        if( getManaged().getSystemsCount() > 1 )
          this.insertCommonNavigation(nav, null);
        else
          nav.back("Network View", "/PAMain?DisplayMode=" + SCREEN_NETWORK_VIEW);

        nav.at(_PAMServer.getDNSName() + " Server Detail");
        break;

      // Screens without a case, such as busy-out line, get only the common items.
      default:
        this.insertCommonNavigation(nav, null);
        break;
    }

    // The error item is appended after whatever items the case had already added, such as the
    // network view item.
    if( showerror )
      nav.at("Agent not responding");

    // After the bar the contents table and its first row are opened; doGet closes them with
    // newContentsRow and endContentsTable after the page body, so a page must call this method
    // before its own output. The result is false only when a case set showerror.
    nav.build(out);
    TableMaker.startContentsTable(out);
    TableMaker.startContentsRow(out);
    return !showerror;
  }

  /*=========
   * OUTPUT
   *=========*/

  /**
   * Creates the login page.
   * @param req - the request.
   * @param out - the PAM session support object.
   */
  public void createLogin(HttpServletRequest req, PAMSupport out)
  {
    // The login item needs no system, adapter or adapter info. The form posts LoginUsername and
    // LoginPassword, which doGet's parameter loop stores in the session and checks with
    // validateLogin on the same request.
    insertNavigation (SCREEN_LOGIN, out, null, 0, 0, 0, false, null);

    out.text("<CENTER>");
    out.lineBreak(2);
    out.text("<H3>Welcome to PortAssist Manager, please log in...</H3>");

    out.lineBreak(3);
    out.text("<FORM NAME=\"Login\" METHOD=\"POST\" ACTION=\"/PAMain\">");
    out.tableInvisible();
    out.text("<TR>");

    out.tableData("ALIGN=\"right\"");
    out.text("Username:&nbsp;");
    out.tableDataEnd();
    out.tableData(false);

    out.text("<INPUT TYPE=\"TEXT\" NAME=\"LoginUsername\" SIZE=\"12\" MAXLENGTH=\"32\">");
    out.tableDataEnd(false);
    out.text("</TR>");

    out.text("<TR>");
    out.tableData("ALIGN=\"right\"");
    out.text("Password:&nbsp;");
    out.tableDataEnd();
    out.tableData(false);
    out.text("<INPUT TYPE=\"PASSWORD\" NAME=\"LoginPassword\" SIZE=\"12\" MAXLENGTH=\"32\">");
    out.tableDataEnd(false);
    out.text("</TR>");

    out.text("<TR>");
    out.tableData();
    out.text("&nbsp;");
    out.tableDataEnd();
    out.tableData("ALIGN=\"center\"");
    out.lineBreak(1);
    out.text("<INPUT NAME=\"submit\" TYPE=\"submit\" VALUE=\" Enter \">");
    out.noBreakSpace(2);
    out.text("<INPUT NAME=\"reset\" TYPE=\"reset\" VALUE=\" Clear \">");
    out.tableDataEnd();
    out.text("</TR>");

    out.tableEnd();
    out.text("</FORM>");
    out.text("</CENTER>");
  }


  /**
   * Creates the logout page.
   * @param req - the request.
   * @param out - the PAM session support object.
   */
  public void createLogout(HttpServletRequest req, PAMSupport out)
  {
    // Logout writes only the empty bar; doGet has already cleared the login, and the page body's
    // onLoad closes the window.
    insertNavigation(SCREEN_LOGOUT, out, null, 0, 0, 0, false, null);
  }


  /**
   * Creates the first configuration page.
   * @param req - the request.
   * @param out - the PAM session support object.
   */
  public void createConfigStep1(HttpServletRequest req, PAMSupport out)
  {
    insertNavigation(SCREEN_CONFIG_1, out, null, 0, 0, 0, false, null);

    // The hidden SaveSetup field makes doGet set save_setup, which is what lets the NewPassword
    // field be processed. A password of 5 or more characters moves the session to CONFIG_2; a
    // shorter one keeps it on CONFIG_1.
    out.text("<FORM NAME=\"ConfigStep1\" METHOD=\"POST\" ACTION=\"/PAMain\">");
    out.text("<INPUT TYPE=\"hidden\" ID=\"SaveSetup\" NAME=\"SaveSetup\" VALUE=\"0\">");
    out.tableInvisible();

    out.tableRow();
    out.tableData();
    out.text("<P>Welcome to Northwind PortAssist Manager.</P>");
    out.text("<P>This is the first of three configuration " +
             "screens that will allow you<BR>");
    out.text("to set the administrator's password, create user accounts, and<BR>");
    out.text("setup systems to be monitored.</P>");
    out.text("<P>Please enter a password for the built in " +
             "administrator account.<BR>");
    out.text("Password must contain <STRONG>5</STRONG> or more characters.");
    out.text("</P>");
    out.tableDataEnd();
    out.tableRowEnd();

    out.tableRow();
    out.tableData("ALIGN=\"right\"");
    out.lineBreak(2);

    out.tableInvisible();

    out.tableRow();
    out.tableData("ALIGN=\"right\"");
    out.text("Username:&nbsp;");
    out.tableDataEnd();
    out.tableData();
    out.strongText("admin");
    out.tableDataEnd();
    out.tableRowEnd();

    out.tableRow();
    out.tableData("ALIGN=\"right\"");
    out.text("Password:&nbsp;");
    out.tableDataEnd();
    out.tableData(false);
    out.text("<INPUT TYPE=\"PASSWORD\" ID=\"NewPassword\" NAME=\"NewPassword\" " +
             "VALUE=\"\"" + "SIZE=\"12\" MAXLENGTH=\"32\">");
    out.tableDataEnd(false);
    out.tableRowEnd();

    out.tableEnd();
    out.tableDataEnd();
    out.tableRowEnd();

    out.tableRow();
    out.tableData("ALIGN=\"right\" VALIGN=\"bottom\"");
    out.lineBreak(1);
    out.text("<INPUT TYPE=\"submit\" NAME=\"OK\" VALUE=\" Next \">");
    out.text("&nbsp;&nbsp;&nbsp;&nbsp;");
    out.text("<INPUT TYPE=\"reset\" NAME=\"Cancel\" VALUE=\" Clear \">");
    out.tableDataEnd();
    out.tableRowEnd();

    out.tableEnd();
    out.text("</FORM>");
  }


  /**
   * Creates the second configuration page.
   * @param req - the request.
   * @param out - the PAM session support object.
   */
  public void createConfigStep2(HttpServletRequest req, PAMSupport out)
  {
    insertNavigation(SCREEN_CONFIG_2, out, null, 0, 0, 0, false, null);
    // CONFIG_2 is the form's own mode, so a rejected user stays here, and CONFIG_3 is the target
    // of the Next button.
    this.insertUserListEdit(out, SCREEN_CONFIG_2, SCREEN_CONFIG_3);
    // Marking the control file configured here means that once step 2 has been shown, later
    // requests are no longer forced to CONFIG_1, and a session without a login is sent to the
    // login page instead of being logged in as admin.
    this._PAMControl.set("Configured", "1");
    this._PAMControl.save();
  }


  /**
   * Creates the third configuration page.
   * @param req - the request.
   * @param out - the PAM session support object.
   */
  public void createConfigStep3(HttpServletRequest req, PAMSupport out)
  {
    insertNavigation(SCREEN_CONFIG_3, out, null, 0, 0, 0, false, null);

    out.tableInvisible();

    out.tableRow();
    out.tableData();
    this.insertSystemListEdit(out, SCREEN_CONFIG_3);
    out.tableDataEnd();
    out.tableRowEnd();

    out.tableRow();
    out.tableData("ALIGN=\"right\"");
    out.lineBreak(2);

    out.text("<FORM METHOD=\"POST\" ACTION=\"/PAMain\">");
    // Finish leaves the wizard for the network view, which doGet turns into the system view when
    // exactly one system is managed.
    out.button("/PAMain?DisplayMode=" + SCREEN_NETWORK_VIEW, "Finish");
    out.text("</FORM>");

    out.tableDataEnd();
    out.tableRowEnd();
    out.tableEnd();
  }


  /**
   * Creates the setup page.
   * @param req - the request.
   * @param out - the PAM session support object.
   */
  public void createSetup(HttpServletRequest req, PAMSupport out, final String sysid, final boolean AdvancedMode)
  {
    insertNavigation(SCREEN_SETUP, out, sysid, 0, 0, 0, AdvancedMode,  null);
    out.text("<FORM NAME=\"SetupScreen\" METHOD=\"POST\" ACTION=\"/PAMain\">");
    // SaveSetup together with DisplayMode set to SCREEN_SETUP lets doGet save a new password
    // without moving to a wizard step, because its NewPassword handler changes DisplayMode only
    // when the current mode is not SCREEN_SETUP.
    out.text("<INPUT TYPE=\"hidden\" ID=\"SaveSetup\" NAME=\"SaveSetup\" VALUE=\"0\">");
    out.text("<INPUT TYPE=\"hidden\" ID=\"DisplayMode\" NAME=\"DisplayMode\" VALUE=\"" +
             SCREEN_SETUP + "\">");
    out.tableInvisible();

    out.tableRow();
    out.tableData();
    TableMaker table = new TableMaker();

    table.cellDarkBold("Username");
    table.cellDarkBold("Password");
    table.cellDarkBold("&nbsp;");
    table.setTableClose(false);
    table.buildTable(out, 4);

    // LoggedInAs is set at login or by the first-run setup; "Unknown" appears only if it is
    // missing.
    String username = out.getSessionString("LoggedInAs", "Unknown");
    out.tableRow();
    out.tableData();
    out.strongText(username);
    out.tableDataEnd();

    out.tableData(false);
    StringBuffer str = new StringBuffer(128);
    str.append("<INPUT TYPE=\"PASSWORD\" ID=\"NewPassword\" NAME=\"NewPassword\" VALUE=\"");
    // The field is pre-filled from the Password entry of the session's user file, passed through
    // hashLogin and escaped for use inside the VALUE attribute.
    str.append(SerialTestConfigScreen.escapeAttribute(PAMUtil.hashLogin(out.getSessionPAMini().get("Password", ""))));
    str.append("\" SIZE=\"12\" MAXLENGTH=\"32\">");
    out.text(str.toString());
    out.tableDataEnd(false);

    out.tableData();
    out.text("<INPUT TYPE=\"submit\" NAME=\"OK\" VALUE=\" Save Password \" >");
    out.tableDataEnd();

    out.tableRowEnd();

    out.tableEnd();
    out.tableDataEnd();
    out.tableRowEnd();

    out.tableRow();
    out.tableData("ALIGN=\"right\"");
    out.lineBreak(1);
    out.button("/PAMain?DisplayMode=" + SCREEN_NETWORK_VIEW, "Exit Setup");
    out.tableDataEnd();
    out.tableRowEnd();

    out.tableEnd();
    out.text("</FORM>");
  }


  /**
   * Creates the system list edit page.
   * @param req - the request.
   * @param out - the PAM session support object.
   */
  public void createSystemList(HttpServletRequest req, PAMSupport out)
  {
    insertNavigation(SCREEN_SYSTEM_LIST, out, null, 0, 0, 0, false, null);
    out.tableInvisible();

    out.tableRow();
    out.tableData();
    this.insertSystemListEdit(out, SCREEN_SYSTEM_LIST);
    out.tableDataEnd();
    out.tableRowEnd();

    out.tableRow();
    out.tableData("ALIGN=\"right\"");
    out.lineBreak(1);
    out.text("<FORM METHOD=\"POST\" ACTION=\"/PAMain\">");
    out.button("/PAMain?DisplayMode=" + SCREEN_NETWORK_VIEW, "Exit Setup");
    out.text("</FORM>");
    out.tableDataEnd();
    out.tableRowEnd();

    out.tableEnd();
  }


  /**
   * Creates the user list edit page.
   * @param req - the request.
   * @param out - the PAM session support object.
   */
  public void createUserList(HttpServletRequest req, PAMSupport out)
  {
    insertNavigation(SCREEN_USER_LIST, out, null, 0, 0, 0, false, null);
    this.insertUserListEdit(out, SCREEN_USER_LIST, SCREEN_NETWORK_VIEW);
  }


  /**
   * Common system list edit code.
   * @param out - the PAM session support object.
   * @param ThisDisplayMode - the mode that this routine was called from.
   */
  public void insertSystemListEdit(PAMSupport out, final int ThisDisplayMode)
  {
    // The same editor serves the wizard's third step and the setup system list; only the extra
    // hint and the DisplayMode posted back differ.
    out.text("Add systems to monitor by entering the required information, then click <STRONG>Add</STRONG>.<BR>");

    if( ThisDisplayMode != SCREEN_SYSTEM_LIST )
      out.text("You can add and remove systems later through the setup screen.");

    out.lineBreak(2);

    TableMaker table = new TableMaker();

    table.cellDarkBold("Display Name");
    table.cellDarkBold("DNS Name or IP Address");
    table.cellDarkBold("Agent Port Number");
    table.cellDarkBold("System Located");
    table.cellDarkBold("&nbsp;");

    table.setTableClose(false);
    table.buildTable(out, 5);

    // Each listed system gets a 5000 ms timeout before its status is asked, so an unreachable
    // system holds the page for at most that long per probe.
    Vector sortedsystems = getManaged().getUpdatedSystems();
    int sortedcount = sortedsystems.size();

    for( int i = 0; i < sortedcount; i++ )
    {
      PAMSystem sys = (PAMSystem)sortedsystems.elementAt(i);
      sys.setTimeoutInt(5000);

      out.tableRow();
      out.tableData(false);
      out.text(SerialTestConfigScreen.escapeAttribute(sys.getDisplayName()));
      out.tableDataEnd(false);

      out.tableData(false);
      out.text(sys.getDns());
      out.tableDataEnd(false);

      out.tableData(false);
      out.text(sys.getPort());
      out.tableDataEnd(false);

      out.text("<FORM METHOD=\"POST\" ACTION=\"/PAMain\">");

      out.tableData(false);

      // Only a system whose status is SYSTEM_NOT_FOUND gets a Retry button, whose EnableSystem
      // parameter makes doGet call refreshData on it. Every other status, including an agent that
      // does not answer, shows "Yes".
      if( sys.getStatus() == PAMSystem.SYSTEM_NOT_FOUND )
      {
        StringBuffer command = new StringBuffer(128);
        command.append("/PAMain?DisplayMode=");
        command.append(ThisDisplayMode);
        command.append("&EnableSystem=");
        command.append(sys.getSystemId());
        out.button(command.toString(), "Retry");
      }
      else
        out.text("Yes");

      out.tableDataEnd(false);

      out.text("</FORM>");
      out.text("<FORM METHOD=\"POST\" ACTION=\"/PAMain\">");

      out.tableData(false);
      StringBuffer command = new StringBuffer(128);
      command.append("/PAMain?DisplayMode=");
      command.append(ThisDisplayMode);
      command.append("&DeleteSystem=");
      command.append(sys.getSystemId());

      // The display name is escaped for script use because it is placed in the message text of the
      // Delete button.
      StringBuffer msg = new StringBuffer(64);
      msg.append("Delete system with Display Name ");
      msg.append(PAMUtil.escapeScript(sys.getDisplayName()));
      msg.append("?");
      out.button(command.toString(), "Delete", msg.toString());

      out.tableDataEnd(false);
      out.text("</FORM>");

      out.tableRowEnd();
    }

    // An empty list gets one full-width row spanning all 5 columns.
    if( sortedsystems.isEmpty() )
    {
      out.tableRow();
      out.tableData("COLSPAN=\"5\" ALIGN=\"center\"");
      out.strongText("No systems have been configured");
      out.tableDataEnd();
      out.tableRowEnd();
    }

    // The add row appears only while fewer than 16 systems are listed, the same limit init uses
    // when reading the control file and doGet uses when deciding whether to focus the
    // NewDisplayName field.
    if(sortedsystems.size() < 16)
    {
      out.tableRow();
      out.text("<FORM NAME=\"SystemList\" METHOD=\"POST\" ACTION=\"/PAMain\">");

      StringBuffer str = new StringBuffer(64);
      str.append("<INPUT TYPE=\"hidden\" ID=\"DisplayMode\" NAME=\"DisplayMode\" VALUE=\"");
      str.append(ThisDisplayMode);
      str.append("\">");
      out.text(str.toString());

      out.text("<INPUT TYPE=\"hidden\" ID=\"AddSystem\" NAME=\"AddSystem\" VALUE=\"0\">");

      out.tableData(false);
      out.text("<INPUT TYPE=\"TEXT\" ID=\"NewDisplayName\" " +
               "NAME=\"NewDisplayName\" VALUE=\"\"SIZE=\"12\" MAXLENGTH=\"32\">");
      out.tableDataEnd(false);

      out.tableData(false);
      out.text("<INPUT TYPE=\"TEXT\" ID=\"NewSystemName\" " +
               "NAME=\"NewSystemName\" VALUE=\"\"SIZE=\"12\" MAXLENGTH=\"32\">");
      out.tableDataEnd(false);

      out.tableData(false);
      // The agent port field starts at 2362, the same default init uses when a system has no Port
      // entry.
      out.text("<INPUT TYPE=\"TEXT\" ID=\"NewSNMPPort\" " +
               "NAME=\"NewSNMPPort\" VALUE=\"2362\" SIZE=\"6\" MAXLENGTH=\"5\">");
      out.tableDataEnd(false);

      out.tableData();
      out.text("&nbsp;");
      out.tableDataEnd();

      out.tableData();
      out.text("<INPUT TYPE=\"submit\" NAME=\"OK\" VALUE=\" Add \" >");
      out.tableDataEnd();
      out.text("</FORM>");
      out.tableRowEnd();
    }

    out.tableEnd();
  }


  /**
   * Common user list edit code.
   * @param out - the PAM session support object.
   * @param ThisDisplayMode - the mode that this routine was called from.
   * @param Destination - the OK exit point for this routine.
   */
  public void insertUserListEdit(PAMSupport out, final int ThisDisplayMode, final int Destination)
  {
    out.text("Create new user accounts by entering a user name and password, then click <STRONG>Add</STRONG>.<BR>");

    if( ThisDisplayMode != SCREEN_USER_LIST )
      out.text("You can also add and remove users later through the setup screen.");

    out.tableInvisible();

    out.tableRow();
    out.tableData();
    out.lineBreak(1);
    // This form posts DisplayMode with AddUsername, AddUserPassword and PrivelegeLevel; doGet
    // creates <name>.pam only when the session may add users, the name has 5 or more characters,
    // is a plain file name and is not already present, and the password has 5 or more characters.
    out.text("<FORM NAME=\"NewUser\" METHOD=\"POST\" ACTION=\"/PAMain\">");
    StringBuffer str = new StringBuffer(128);
    str.append("<INPUT TYPE=\"hidden\" ID=\"DisplayMode\" NAME=\"DisplayMode\" VALUE=\"");
    str.append(ThisDisplayMode);
    str.append("\">");
    out.text(str.toString());

    TableMaker table = new TableMaker();

    table.cellDarkBold("Username");
    table.cellDarkBold("Password");
    table.cellDarkBold("User&nbsp;Type");
    table.cellDarkBold("&nbsp;");

    table.setTableClose(false);
    table.buildTable(out, 4);

    out.tableRow();

    out.tableData(false);
    out.text("<INPUT TYPE=\"TEXT\" ID=\"AddUsername\" " +
             "NAME=\"AddUsername\" VALUE=\"\"SIZE=\"12\" MAXLENGTH=\"32\">");
    out.tableDataEnd(false);

    out.tableData(false);
    out.text("<INPUT TYPE=\"PASSWORD\" ID=\"AddUserPassword\" NAME=\"AddUserPassword\"" +
             "VALUE=\"\" SIZE=\"12\" MAXLENGTH=\"32\">");
    out.tableDataEnd(false);

    out.tableData();
    out.text("<SELECT SIZE=1 ID=PrivelegeLevel NAME=PrivelegeLevel>");

    // Option values are the indexes into _userPrivileges, so the posted PrivelegeLevel is 0, 1 or
    // 2; Basic, index 0, is preselected.
    for (int i = 0; i < _userPrivileges.length; i++) {
      str = new StringBuffer(32);
      if (i == 0)
          str.append("<OPTION SELECTED VALUE=\"");
      else
          str.append("<OPTION VALUE=\"");
      str.append(i);
      str.append("\">");
      str.append(_userPrivileges[i]);
      out.text(str.toString());
    }
    out.text("</SELECT>");
    out.tableDataEnd();

    out.tableData();
    out.text("<INPUT TYPE=\"submit\" NAME=\"OK\" VALUE=\" Add \">");
    out.tableDataEnd();

    out.tableRowEnd();

    out.tableEnd();
    out.text("</FORM>");
    out.text("User name and password must contain <STRONG>5</STRONG> or more characters.");
    out.tableDataEnd();
    out.tableRowEnd();

    out.tableRow();
    out.tableData();
    out.lineBreak(1);

    // Users are the .pam files in the servlet's working directory; admin.pam is filtered out
    // because the built-in admin row is written by hand ahead of the list with no privilege
    // control or delete button.
    File dir = new File(".");

    if( dir.isDirectory() )
    {
      out.text("<FORM NAME=\"UserList\" METHOD=\"POST\" ACTION=\"/PAMain\">");

      table = new TableMaker();
      table.cellDarkBold("Username");
      table.cellDarkBold("User Type");
      table.cellDarkBold("&nbsp;");

      table.cell("admin");
      table.cell("Adminstrator");
      table.cell("&nbsp;");

      table.setTableClose(false);
      table.buildTable(out, 3);

      // dir.list returns bare names, which are joined to the current directory below; names that
      // match but are directories are skipped by the isFile test.
      String[] files = dir.list( new FilenameFilter()
      {
        public boolean accept(File dir, String name)
        {
          // Matching is case-insensitive, so "Admin.PAM" is excluded like "admin.pam" and
          // "abcde.PAM" is accepted.
          name = name.toLowerCase();
          if( name.endsWith(".pam") && !name.equals("admin.pam") )
            return true;
          else
            return false;
        }
      });

      // index counts only the rows actually written, so it matches the position of each Privelege
      // select in document order, which the onChange script uses to read the chosen option.
      int index = 0;
      for( int i = 0; i < files.length; i++ )
      {
        File file = new File("." + File.separator + files[i]);

        if( file.isFile() )
        {
          String filename = file.getName().toLowerCase();

          out.tableRow();
          out.tableData();

          // The shown name is the lower-cased file name up to its first dot, so "ab.cd.pam" shows
          // as "ab".
          out.text(filename.substring(0, filename.indexOf('.')));

          out.tableDataEnd();

          out.tableData();
          str = new StringBuffer(256);
          // Changing the select reloads the main frame with ChangePrivelege set to the file name
          // and NewPrivelege set to the chosen option index; doGet writes that index into the
          // user's file as PrivelegeLevel.
          str.append("<SELECT SIZE=1 NAME=Privelege OnChange=\"parent.MainFrame.location='");
          str.append("/PAMain?DisplayMode=");
          str.append(ThisDisplayMode);
          str.append("&ChangePrivelege=");
          str.append(file.getName());
          str.append("&NewPrivelege=");
          str.append("'");
          // With more than one matching name the selects share the name Privelege and the form
          // exposes them as an array, so the script indexes it; with one name it is a single
          // element read without an index.
          if (files.length > 1) {
              str.append(" + document.UserList.Privelege[");
              str.append(index);
              str.append("].selectedIndex;\">");
          } else
              str.append(" + document.UserList.Privelege.selectedIndex;\">");
          out.text(str.toString());
          PAMini ini = new PAMini(file.getName());
          // A PrivelegeLevel that is not a number throws NumberFormatException here, which stops
          // the page in doGet's catch block.
          int sel = Integer.parseInt(ini.get("PrivelegeLevel", "0"));
          for (int j = 0; j < _userPrivileges.length; j++) {
            str = new StringBuffer(64);
            if (j == sel)
              str.append("<OPTION SELECTED VALUE=\"");
            else
              str.append("<OPTION VALUE=\"");
            str.append(j);
            str.append("\">");
            str.append(_userPrivileges[j]);
            out.text(str.toString());
          }
          out.text("</SELECT>");

          out.tableDataEnd();

          out.tableData();
          StringBuffer command = new StringBuffer(128);
          command.append("/PAMain?DisplayMode=");
          command.append(ThisDisplayMode);
          command.append("&DeleteUser=");
          command.append(file.getName());

          StringBuffer msg = new StringBuffer(64);
          msg.append("Delete user with Username ");
          msg.append(file.getName().substring(0, filename.indexOf('.')));
          msg.append("?");
          out.button( command.toString(), "Delete", msg.toString() );

          out.tableDataEnd();
          out.tableRowEnd();
          index++;
        }
      }
      out.tableEnd();
      out.text("</FORM>");
    }

    out.tableDataEnd();
    out.tableRowEnd();

    out.tableRow();
    out.tableData("ALIGN=\"right\"");
    out.lineBreak(1);

    // From the setup user list the button exits to the network view; in the wizard a Next form
    // posts the destination mode, CONFIG_3, as DisplayMode.
    if(Destination == SCREEN_NETWORK_VIEW)
    {
      out.text("<FORM METHOD=\"POST\" ACTION=\"/PAMain\">");
      out.button("/PAMain?DisplayMode=" + SCREEN_NETWORK_VIEW, "Exit Setup");
      out.text("</FORM>");
    }
    else
    {
      out.text("<FORM METHOD=\"POST\" ACTION=\"/PAMain\">");
      str = new StringBuffer(128);
      str.append("<INPUT TYPE=\"hidden\" ID=\"DisplayMode\" NAME=\"DisplayMode\" VALUE=\"");
      str.append(Destination);
      str.append("\">");
      out.text(str.toString());
      out.text("<INPUT TYPE=\"submit\" NAME=\"OK\" VALUE=\" Next \">");
      out.text("</FORM>");
    }

    out.tableDataEnd();
    out.tableRowEnd();

    out.tableEnd();
  }


  /**
   * Creates the network view.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createNetworkView(HttpServletRequest req, PAMSupport out, final boolean AdvancedMode)
  {
    int status;
    int total, busyout, modem, bchannel, serial, dead;
    ManagementBoardCount mbc;
    AdapterInfo ai;
    AllSerialSummaries serialsummaries;
    ManagementAdapterStatus adapter;
    DS1Status ds1status;

    Vector sortedsystems = getManaged().getUpdatedSystems();

    insertNavigation(SCREEN_NETWORK_VIEW, out, null, 0, 0, 0, AdvancedMode, null);

    // With no systems the page explains how to add them only to sessions whose AddSystems flag is
    // set; others are told to ask an administrator.
    if( sortedsystems.isEmpty() )
    {
      out.strong();
      out.text("There are no systems configured.");
      out.lineBreak();

      if( out.getSessionInt("AddSystems", 0) != 0 )
        out.text("Use setup to add systems to PortAssist Manager.");
      else
        out.text("Please see your sys administrator.");
      out.strongEnd();
    }
    else
    {
      out.tableInvisible();
      int sortedcount = sortedsystems.size();

      for( int sysindex = 0; sysindex < sortedcount; sysindex++ )
      {
        PAMSystem sys = (PAMSystem)sortedsystems.elementAt(sysindex);

        status = sys.getStatus();

        // Counting queries every adapter, so a working system gets a 10000 ms timeout first; a
        // failing system is set to 3000 ms before its error row is written.
        if( status == PAMSystem.SYSTEM_OK )
        {
          sys.setTimeoutInt(10000);
          // Totals are summed over every adapter of this system; an adapter that reports an access
          // error is skipped and adds nothing.
          total = 0;
          busyout = 0;
          modem = 0;
          bchannel = 0;
          serial = 0;
          dead = 0;

          mbc = new ManagementBoardCount(sys.getConnection());

          for( int adapteridx = 1; adapteridx <= mbc.getBoardCount(); adapteridx++ )
          {
            ai = new AdapterInfo(sys.getConnection(), adapteridx);

            if( !ai.isAccessError() )
            {
              // Hercules adapters contribute ports: total gets the port count and serial the ports
              // in use. Other adapters contribute used channels, busy-outs, modems and B channels
              // from ManagementAdapterStatus.
              if( ai.isHercules() )
              {
                serialsummaries = new AllSerialSummaries(sys.getConnection(), adapteridx);
                total += serialsummaries.getPortCount();
                serial += serialsummaries.getPortsInUseCount();
              }
              else
              {
                adapter = new ManagementAdapterStatus(sys.getConnection(), adapteridx);

                total += adapter.getTotalChannelsUsed();
                busyout += adapter.getBusyOutCount();
                modem += adapter.getModemCount();
                bchannel += adapter.getBChannelCount();

                // On a Houston adapter a line whose DS1 alarm is not 1 counts all its used
                // channels as dead and takes its busied-out channels back out of busyout, so they
                // are not reported twice. A line with 24 used channels and 3 busied out adds 24 to
                // dead and subtracts 3 from busyout.
                if( adapter.isHouston() )
                {
                  for( int line = 1; line <= adapter.getLineCount(); line++ )
                  {
                    ds1status = new DS1Status(sys.getConnection(), adapteridx, line);

                    if( ds1status.getAlarm() != 1 )
                    {
                      dead += adapter.getChannelsUsedPerLine(line);
                      busyout -= adapter.getBusyOutCount(line);
                    }
                  }
                }
                else if( adapter.isLondon() )
                {
                  for( int line = 1; line <= adapter.getLineCount(); line++ )
                  {
                    // London lines: any whole-line error, including the unlisted and layer 3
                    // values that share the default branch, adds 2 dead channels and removes the
                    // line's busy-outs; a rejected SPID 1 or SPID 2 adds 1 dead channel and
                    // removes a busy-out only if channel 0 or 1 respectively is busied out.
                    switch( getBRILayerError(sys, adapteridx, line) )
                    {
                      case BRI_LINE_OK:
                        break;
                      case BRI_NOSWITCH_ERROR:
                      case BRI_LAYER1_ERROR:
                      case BRI_LAYER2_ERROR:
                      case BRI_LAYER3_ERROR:
                      case BRI_NOSPID_ERROR:
                      case BRI_SPID12_ERROR:
                      default:
                        dead += 2;
                        busyout -= adapter.getBusyOutCount(line);
                        break;
                      case BRI_SPID1_ERROR:
                        dead++;
                        if( adapter.isBusiedOut(line, 0) )
                          busyout--;
                        break;
                      case BRI_SPID2_ERROR:
                        dead++;
                        if( adapter.isBusiedOut(line, 1) )
                          busyout--;
                        break;
                    }
                  }
                }
              }
            }
          }
          StringBuffer str = new StringBuffer(64);
          str.append("/PAMain?DisplayMode=");
          str.append(SCREEN_SYSTEM_VIEW);
          str.append("&ViewSystem=");
          str.append(sys.getSystemId());
          // Counts are passed in the order total, busy out, B channel, modem, serial, dead; the
          // leading 0 and trailing 1 are the values this class passes for a system-level row.
          out.navigation(0,
                         SerialTestConfigScreen.escapeAttribute(sys.getDisplayName()),
                         str.toString(),
                         total,
                         busyout,
                         bchannel,
                         modem,
                         serial,
                         dead,
                         1);
        }
        else
        {
          // A failing system gets a row with its message instead of counts; its link still opens
          // the system view, whose navigation bar shows the same message.
          String errmsg = null;
          sys.setTimeoutInt(3000);

          switch( status )
          {
            case PAMSystem.SYSTEM_NOT_FOUND:
              errmsg = "System not located";
              break;
            case PAMSystem.AGENT_NOT_FOUND:
              errmsg = "Agent not responding";
              break;
            default:
              errmsg = "Unknown error";
              break;
          }

          StringBuffer str = new StringBuffer(64);
          str.append("/PAMain?DisplayMode=");
          str.append(SCREEN_SYSTEM_VIEW);
          str.append("&ViewSystem=");
          str.append(sys.getSystemId());

          out.navigation(0, SerialTestConfigScreen.escapeAttribute(sys.getDisplayName()), str.toString(), errmsg);
        }
      }
      out.tableEnd();
    }
  }


  /**
   * Creates the system view.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param sysid - the system to obtain info from.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createSystemView(HttpServletRequest req,
                               PAMSupport out,
                               final String sysid,
                               final boolean AdvancedMode)
  {
    int deadchannels, busychannels;

    // insertNavigation has already probed the status and written any error item; the adapter rows
    // below are written only for a system whose status is SYSTEM_OK.
    insertNavigation(SCREEN_SYSTEM_VIEW, out, sysid, 0, 0, 0, AdvancedMode, null);

    PAMSystem sys = getManaged().findSystem(sysid);

    if( (sys == null) || (sys.getStatus() != PAMSystem.SYSTEM_OK) )
      return;

    out.tableInvisible();
    ManagementBoardCount mbc = new ManagementBoardCount(sys.getConnection());

    for( int adapterIdx = 1; adapterIdx <= mbc.getBoardCount(); adapterIdx++ )
    {
      // One row per readable adapter; each link carries ViewAdapter and AdapterName, which doGet
      // stores in the session for the pages that follow.
      AdapterInfo ai = new AdapterInfo(sys.getConnection(), adapterIdx);

      if( !ai.isAccessError() )
      {
        if( ai.isHercules() )
        {
          AllSerialSummaries serialsummaries =
              new AllSerialSummaries(sys.getConnection(), adapterIdx);

          StringBuffer str = new StringBuffer(128);

          str.append("PAMain?DisplayMode=");
          str.append(SCREEN_ADAPTER_DETAIL);
          str.append("&ViewAdapter=");
          str.append(adapterIdx);
          str.append("&AdapterName=");
          str.append(ai.getBoardName());

          out.navigation(0,
                         ai.getBoardName(),
                         str.toString(),
                         serialsummaries.getPortCount(),
                         0,
                         0,
                         0,
                         serialsummaries.getPortsInUseCount(),
                         0,
                         1);
        }
        else
        {
          ManagementAdapterStatus adapter = new ManagementAdapterStatus(sys.getConnection(), adapterIdx);
          // Chaska rows link straight to the modem summary rather than to the adapter detail.
          if( adapter.isChaska() )
          {
            StringBuffer str = new StringBuffer(64);
            str.append("PAMain?DisplayMode=");
            str.append(SCREEN_MODEM_SUMMARY);
            str.append("&ViewAdapter=");
            str.append(adapterIdx);
            str.append("&AdapterName=");
            str.append(adapter.getAdapterName());
            out.navigation(0,
                           adapter.getAdapterName(),
                           str.toString(),
                           adapter.getTotalChannelsUsed(),
                           adapter.getBusyOutCount(),
                           adapter.getBChannelCount(),
                           adapter.getModemCount(),
                           0,
                           0,
                           1);
          }
          else
          {
            if( adapter.isLondon() )
            {
              deadchannels = 0;
              busychannels = adapter.getBusyOutCount();

              for( int i = 1; i <= adapter.getLineCount(); i++ )
              {
                switch( getBRILayerError(sys, adapterIdx, i) )
                {
                  case BRI_LINE_OK:
                    break;
                  case BRI_NOSWITCH_ERROR:
                  case BRI_LAYER1_ERROR:
                  case BRI_LAYER2_ERROR:
                  case BRI_LAYER3_ERROR:
                  case BRI_NOSPID_ERROR:
                  case BRI_SPID12_ERROR:
                  default:
                    deadchannels += 2;
                    busychannels -= adapter.getBusyOutCount(i);
                    break;
                  case BRI_SPID1_ERROR:
                    deadchannels++;
                    if( adapter.isBusiedOut(i, 0) )
                      busychannels--;
                    break;
                  case BRI_SPID2_ERROR:
                    deadchannels++;
                    if( adapter.isBusiedOut(i, 1) )
                      busychannels--;
                    break;
                }
              }

              StringBuffer str = new StringBuffer(64);
              str.append("PAMain?DisplayMode=");
              str.append(SCREEN_ADAPTER_DETAIL);
              str.append("&ViewAdapter=");
              str.append(adapterIdx);
              str.append("&AdapterName=");
              str.append(adapter.getAdapterName());
              out.navigation(0,
                             adapter.getAdapterName(),
                             str.toString(),
                             adapter.getTotalChannels(),
                             busychannels,
                             adapter.getBChannelCount(),
                             adapter.getModemCount(),
                             0,
                             deadchannels,
                             deadchannels == 0 ? 1 : 5);
            }
            else if( adapter.isHouston() )
            {
              for( int line = 1; line <= adapter.getLineCount(); line++ )
              {
                if( line == 1 )
                {
                  StringBuffer str = new StringBuffer(64);
                  str.append("PAMain?DisplayMode=");
                  str.append(SCREEN_ADAPTER_DETAIL);
                  str.append("&ViewAdapter=");
                  str.append(adapterIdx);
                  str.append("&AdapterName=");
                  str.append(adapter.getAdapterName());
                  out.navigation(0, adapter.getAdapterName(), str.toString(), "&nbsp;");
                }

                DS1Status ds1status = new DS1Status(sys.getConnection(), adapterIdx, line);

                int alarm = ds1status.getAlarm();
                int deadcount = 0;

                // A line whose alarm is not 1 reports all its used channels as dead and no
                // busy-outs; a line at 1 reports its busy-outs and no dead channels. The alarm
                // value itself is passed as the last argument.
                if( alarm != 1 )
                  deadcount = adapter.getChannelsUsedPerLine(line);

                int busycount = 0;

                if( alarm == 1 )
                  busycount = adapter.getBusyOutCount(line);

                int screen = SCREEN_LINE_CHANNEL_SUMMARY;

                // In advanced mode the line row opens the DS1 configuration detail instead of the
                // line channel summary.
                if( AdvancedMode )
                  screen = SCREEN_LINE_DETAIL_DS1;

                StringBuffer str = new StringBuffer(64);
                str.append("PAMain?DisplayMode=");
                str.append(screen);
                str.append("&ViewAdapter=");
                str.append(adapterIdx);
                str.append("&ViewLine=");
                str.append(line);
                str.append("&AdapterName=");
                str.append(adapter.getAdapterName());
                out.navigation(1,
                               "Line " + line,
                               str.toString(),
                               adapter.getChannelsUsedPerLine(line),
                               busycount,
                               adapter.getBChannelCount(line),
                               adapter.getModemCount(line),
                               0,
                               deadcount,
                               alarm);
              }
            }
          }
        }
      }
    }
    out.tableEnd();
  }


  /**
   * Creates the system detail page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param sysid - the system to obtain info from.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createSystemDetail(HttpServletRequest req,
                                 PAMSupport out,
                                 final String sysid,
                                 final boolean AdvancedMode)
  {
    insertNavigation(SCREEN_SYSTEM_DETAIL, out, sysid, 0, 0, 0, AdvancedMode, null);

    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    // The operating system and agent versions come from the agent over the system's connection,
    // not from the stored system entry.
    AgentInfo agent_info = new AgentInfo( sys.getConnection() );

    TableMaker table = new TableMaker();
    table.setTableTitle("System Details");
    table.cellPair("Display Name", SerialTestConfigScreen.escapeAttribute(sys.getDisplayName()));
    table.cellPair("DNS Name", sys.getDns());
    table.cellPair("IP Address", sys.getIpAddress());
    table.cellPair("Operating System", agent_info.getHostOS());
    table.cellPair("Operating System Version", agent_info.getOSVersion());
    table.buildTable(out, 2);

    TableMaker.newContentsRow(out);

    table = new TableMaker();
    table.setTableTitle("Communication Agent Information");
    table.cellPair("Port Number", sys.getPort());

    // A numeric version packs the major number in bits 16 to 31 and the minor in bits 0 to 15, so
    // 131075 (0x00020003) becomes "2.3". A value that does not parse is shown unchanged because
    // the exception is ignored.
    String protover = agent_info.getVersion();

    try
    {
      long proto = Long.parseLong(protover);
      int protovermajor = (int)((proto >> 16) & 0xFFFF);
      int protoverminor = (int)(proto & 0xFFFF);

      protover = new StringBuffer(String.valueOf(protovermajor))
                          .append(".")
                          .append(protoverminor).toString();
    }
    catch(NumberFormatException nfe)
    {
    }

    table.cellPair("Protocol Version", protover);
    table.cellPair("Management&nbsp;Channel&nbsp;Version",
                        agent_info.getManagementChannelRev());

    ManagementShimVersion shim_version = new ManagementShimVersion(sys.getConnection());
    table.cellPair("Management&nbsp;Shim&nbsp;Version", shim_version.getVersion());
    table.buildTable(out, 2);
  }


  /**
   * Creates the adapter detail page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param sysid - the system to obtain info from.
   * @param adapter - the adapter to obtain info from.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createAdapterDetail(HttpServletRequest req,
                                     PAMSupport out,
                                     final String sysid,
                                     final int adapter,
                                     final boolean AdvancedMode)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    AdapterInfo adapter_info = new AdapterInfo(sys.getConnection(), adapter);

    // Returns after the navigation bar when the adapter cannot be read; the error item is shown
    // there and no table is written.
    if( !insertNavigation(SCREEN_ADAPTER_DETAIL, out, sysid, adapter, 0, 0, AdvancedMode, adapter_info) )
      return;

    AdapterState adapter_state = new AdapterState(sys.getConnection(), adapter);
    // Last reset is the current time minus the uptime: 3600 seconds of uptime gives the current
    // time less 3,600,000 ms.
    long uptime = adapter_state.getRunningSeconds();
    Date now = Calendar.getInstance().getTime();
    Date lastreset = new Date( now.getTime() - (uptime * 1000L) );

    TableMaker table = new TableMaker();
    table.cellPair("Last Reset", lastreset.toString());
    table.buildTable(out, 2);

    TableMaker.newContentsRow(out);

    table = new TableMaker();
    table.setTableTitle("Adapter Detail");

    String work = "";

    if( adapter_info.isChaska() )
      table.cellPair("Board&nbsp;Type", new StringBuffer(String.valueOf(adapter_info.getBoardName()))
                                        .append(" ").append(adapter_info.getBoardConfiguration()).toString());

    // A blank main-board serial number is shown as a non-breaking space, a blank daughter-board
    // one as "Not available"; only Houston adapters show the daughter board.
    work = adapter_info.getMainBoardSerialNumber();

    if( work.equals("") )
      work = "&nbsp;";

    if( adapter_info.isHouston() )
    {
      table.cellPair("Serial&nbsp;Number (main&nbsp;board)", work);
      work = adapter_info.getDaughterBoardSerialNumber();

      if( work.equals("") )
        work = "Not available";

      table.cellPair("Serial&nbsp;Number (daughter&nbsp;board)", work);
    }
    else
      table.cellPair("Serial&nbsp;Number", work);

    table.cellPair("Up&nbsp;Time", PAMUtil.formatSeconds(uptime));

    if( adapter_info.isHercules() )
    {
      // Hercules adapters show ports as lines times channels per line, so 2 lines of 8 give 16;
      // the port type is read from port 0 and shown for the whole adapter.
      work = String.valueOf(
          adapter_info.getLineCount() * adapter_info.getChannelsPerLine());
      table.cellPair("Port&nbsp;Count", work);
      SerialConfiguration sc = new SerialConfiguration(sys.getConnection(), adapter, 0);
      work = sc.getPortTypeString();
      table.cellPair("Port&nbsp;Type", work);
    }
    else
    {
      work = String.valueOf(adapter_info.getLineCount());
      table.cellPair("Line&nbsp;Count", work);

      work = String.valueOf(adapter_info.getChannelsPerLine());
      table.cellPair("Channels&nbsp;per&nbsp;Line", work);
    }
    work = String.valueOf(adapter_state.getCPUUsage());
    table.cellPair("CPU&nbsp;Usage", new StringBuffer(String.valueOf(work)).append("%").toString());

    // Memory is reported in bytes and shown in Kb below 1024 Kb, in whole Mb from there: 8,388,608
    // bytes give "8 Mb", 524,288 bytes "512 Kb". Integer division drops remainders, so 1,572,864
    // bytes (1536 Kb) give "1 Mb".
    long memorysize = adapter_info.getMemorySize() / 1024L;
    if( memorysize >= 1024 )
    {
      memorysize /= 1024L;
      work = new StringBuffer(String.valueOf(String.valueOf(memorysize)))
                                              .append(" Mb").toString();
    }
    else
      work = new StringBuffer(String.valueOf(String.valueOf(memorysize)))
                                              .append(" Kb").toString();

    table.cellPair("Memory&nbsp;Size", work);

    work = String.valueOf(adapter_state.getMemoryUsage());
    table.cellPair("Memory&nbsp;Usage",
                        new StringBuffer(String.valueOf(work)).append("%").toString());

    // The main-board revision is shown for every adapter but Hercules and the daughter-board
    // revision only for Houston.
    if( !adapter_info.isHercules() )
    {
      work = String.valueOf(adapter_info.getMainBoardRevision());
      table.cellPair("Main&nbsp;Board&nbsp;FPGA&nbsp;Revision", work);
    }

    if( adapter_info.isHouston() )
    {
      work = String.valueOf(adapter_info.getDaughterBoardRevision());
      table.cellPair("Daughter&nbsp;Board&nbsp;FPGA&nbsp;Revision", work);
    }

    table.buildTable(out, 2);

    TableMaker.newContentsRow(out);

    ManagementDriverVersions driver_versions = new ManagementDriverVersions(sys.getConnection(), adapter);
    table = new TableMaker();
    table.setTableTitle("Software Versions");

    if( adapter_info.isHercules() )
    {
      table.cellPair("Firmware&nbsp;Version", adapter_info.getFEPVersionString());
      table.cellPair("Adapter&nbsp;Part&nbsp;Number", adapter_info.getPartNumber());
    }
    else
      table.cellPair("FEP&nbsp;Version", adapter_info.getPartNumber());

    if( !adapter_info.isHercules() )
    {
      // The CSC version holds four byte-sized characters, high byte first, shown as the first
      // character, a dot, then the other three: bytes '1', '2', '3', '4' give "1.234".
      long cscver = adapter_info.getCSCVersion();

      work = new String(
          new StringBuffer(String.valueOf((char)((cscver >> 24) & 0xFF))).append(".")
                          .append((char)((cscver >> 16) & 0xFF))
                          .append((char)((cscver >> 8) & 0xFF))
                          .append((char)(cscver & 0xFF)).toString());
      table.cellPair("CSC&nbsp;Version", work);
      // The PUMP version shows the top byte in hex, a dot, the next byte in hex, then the low byte
      // as a character; bits 8 to 15 are not shown. 0x01020041 gives "1.2A".
      long pumpver = adapter_info.getPumpVersion();

      char cpumpver = (char)(pumpver & 0xFF);
      work = new String(
          new StringBuffer(String.valueOf(Long.toHexString((pumpver >> 24) & 0xFF))).append(".")
                          .append(Long.toHexString((pumpver >> 16) & 0xFF))
                          .append((char)(pumpver & 0xFF)).toString());

      table.cellPair("PUMP&nbsp;Version", work);
    }

    // Driver name and version pairs are appended in the order ManagementDriverVersions reports
    // them.
    for( int i = 0; i < driver_versions.getDriverCount(); i++ )
      table.cellPair(driver_versions.getName(i), driver_versions.getVersion(i));

    table.buildTable(out, 2);
  }


  /**
   * Creates the channel summary page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter to obtain info from.
   * @param line - the line to obtain info from.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createChannelSummary(HttpServletRequest req,
                                   PAMSupport out,
                                   final String sysid,
                                   final int adapter,
                                   final int line,
                                   final boolean AdvancedMode)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    AdapterInfo adapter_info = new AdapterInfo(sys.getConnection(), adapter);

    if( !insertNavigation(SCREEN_CHANNEL_SUMMARY, out, sysid, adapter, line, 0, AdvancedMode, adapter_info) )
      return;

  }


  /**
   * Creates the line channel summary page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter to obtain info from.
   * @param line - the line to obtain info from.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createLineChannelSummary(HttpServletRequest req,
                                       PAMSupport out,
                                       final String sysid,
                                       final int adapter,
                                       final int line,
                                       final boolean AdvancedMode)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    AdapterInfo adapter_info = new AdapterInfo(sys.getConnection(), adapter);

    if( !insertNavigation(SCREEN_LINE_CHANNEL_SUMMARY, out, sysid, adapter, line, 0, AdvancedMode, adapter_info) )
      return;

    StringBuffer str;

    TableMaker table = new TableMaker();

    // London adapters get one row per line with its BRI state; error states use a grey cell with
    // black text, and each row links to that line's BRI detail.
    if( adapter_info.isLondon() )
    {
      table.cellDarkBold("Line");
      table.cellDarkBold("Error Status");
      table.cellDarkBold("&nbsp;");

      for( int l = 1; l <= adapter_info.getLineCount(); l++ )
      {
        table.cellDarkBold(l);

        boolean iserror = true;
        String errdesc = null;
        // BRI_LAYER3_ERROR shares the "Unknown error" text with any unlisted value.
        switch( getBRILayerError(sys, adapter, l) )
        {
          case BRI_LINE_OK:
            errdesc = "OK";
            iserror = false;
            break;
          case BRI_NOSWITCH_ERROR:
            errdesc = "No switch defined";
            break;
          case BRI_LAYER1_ERROR:
            errdesc = "Layer 1 not active";
            break;
          case BRI_LAYER2_ERROR:
            errdesc = "TEI unassigned";
            break;
          case BRI_NOSPID_ERROR:
            errdesc = "No SPID's defined";
            break;
          case BRI_SPID1_ERROR:
            errdesc = "SPID 1 rejected";
            break;
          case BRI_SPID2_ERROR:
            errdesc = "SPID 2 rejected";
            break;
          case BRI_SPID12_ERROR:
            errdesc = "SPID 1 and 2 rejected";
            break;
          case BRI_LAYER3_ERROR:
          default:
            errdesc = "Unknown error";
            break;
        }

        if( iserror )
        {
          str = new StringBuffer(64);
          str.append("<FONT COLOR=\"#000000\">");
          str.append(errdesc);
          str.append("</FONT>");
          table.cell(str.toString(), "#808080");
        }
        else
          table.cell(errdesc);

        str = new StringBuffer(64);
        str.append("/PAMain?DisplayMode=");
        str.append(SCREEN_LINE_DETAIL_BRI);
        str.append("&ViewLine=");
        str.append(l);
        table.cellBold("Configuration Detail", str.toString());
      }
    }
    else if( adapter_info.isHouston() )
    {
      table.cellDarkBold("Line Status");
      table.cellDarkBold("Line Type");
      table.cellDarkBold("&nbsp;");
      DS1Status ds1_status = new DS1Status(sys.getConnection(), adapter, line);
      DS1Configuration ds1_config = new DS1Configuration(sys.getConnection(), adapter, line);

      // Houston pages show the selected line only. Red, blue and unknown alarms store SoundAlarm
      // 2, 3 or 4 in the session, yellow stores nothing; doGet resets SoundAlarm to "0" on each
      // main-frame request before the page is built.
      switch(ds1_status.getAlarm())
      {
        case 1:
          table.cell("OK");
          break;
        case 2:
          table.cell("<FONT COLOR=\"white\">-&nbsp;Red&nbsp;Alarm&nbsp;-</FONT>", "#CC0000");
          out.setSessionInt("SoundAlarm", 2);
          break;
        case 3:
          table.cell("<FONT COLOR=\"white\">-&nbsp;Blue&nbsp;Alarm&nbsp;-</FONT>", "#0000CC");
          out.setSessionInt("SoundAlarm", 3);
          break;
        case 4:
          table.cell("-&nbsp;Yellow&nbsp;Alarm&nbsp;-", "#CCCC00");
          break;
        default:
          table.cell("<FONT COLOR=\"white\">-&nbsp;Unknown&nbsp;Alarm&nbsp;-</FONT>", "#CC0000");
          out.setSessionInt("SoundAlarm", 4);
          break;
      }

      // Line type is E1 for Houston E1 adapters; other DS1 lines show PRI or Channelized T1 from
      // their signalling.
      table.cell(adapter_info.isHoustonE1() ? "E1" :
                             (ds1_config.isPRISignal() ?
                                 "PRI" : "Channelized T1"));
      str = new StringBuffer(64);
      str.append("/PAMain?DisplayMode=");
      str.append(SCREEN_LINE_DETAIL_DS1);
      str.append("&ViewLine=");
      str.append(line);
      table.cellBold("Configuration Detail", str.toString());
    }

    table.buildTable(out, 3);

    // create channel summary table
    TableMaker.newContentsRow(out);
    // MonitorOnly defaults to 1, so a session without the flag gets the channel table without
    // hang-up and busy-out buttons.
    boolean modifiers = out.getSessionInt("MonitorOnly", 1) == 0;

    this.insertLineSummaryTable(out, sysid, adapter, line, modifiers, AdvancedMode);
  }


  /**
   * Common line channel status table.
   */
  protected void insertLineSummaryTable(  PAMSupport out,
                                          final String sysid,
                                          final int adapter,
                                          final int line,
                                          final boolean modifiers,
                                          final boolean AdvMode)
  {
    // The system is looked up again because this helper receives only its id.
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    ManagementAdapterStatus adapterstatus = new ManagementAdapterStatus(sys.getConnection(), adapter, true);
    AgentInfo agentinfo = new AgentInfo(sys.getConnection());

    out.form();
    out.table("CELLPADDING=\"3\" CELLSPACING=\"0\" BORDER=\"1\"");
    out.tableRow();

    // The heading rows must match the data rows cell for cell: the Line column appears only for
    // London, and the action columns only with modifiers, where the busy-out column is left out
    // for London and Houston E1 exactly as in the rows below.
    if( adapterstatus.isLondon() )
      out.tableColumnHeading("Line", "ROWSPAN=\"2\"");

    out.tableColumnHeading("Channel", "ROWSPAN=\"2\"");
    out.tableColumnHeading("State", "ROWSPAN=\"2\"");
    out.tableColumnHeading("Mode", "ROWSPAN=\"2\"");
    out.tableColumnHeading("Connect&nbsp;Time", "ROWSPAN=\"2\"");
    out.tableColumnHeading("Data&nbsp;Rate", "COLSPAN=\"2\"");
    out.tableColumnHeading("Byte&nbsp;Count", "COLSPAN=\"2\"");
    out.tableColumnHeading("Error&nbsp;Count", "ROWSPAN=\"2\"");

    if( modifiers )
    {
      out.tableColumnHeading("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;", "ROWSPAN=\"2\"");
      if( !adapterstatus.isLondon() && !adapterstatus.isHoustonE1() )
        out.tableColumnHeading("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;", "ROWSPAN=\"2\"");
    }

    out.tableRowEnd();

    out.tableRow();
    out.tableColumnHeading("Tx", null);
    out.tableColumnHeading("Rx", null);
    out.tableColumnHeading("Tx", null);
    out.tableColumnHeading("Rx", null);
    out.tableRowEnd();

    // London adapters list every line on one page; other adapters list only the given line.
    int minline = adapterstatus.isLondon() ? 1 : line;
    int maxline = adapterstatus.isLondon() ? adapterstatus.getLineCount() : line;

    for( int l = minline; l <= maxline; l++ )
    {
      // canDoBusyOut is evaluated once per line because it may read the adapter info and the
      // line's DS1 configuration.
      boolean candobusyout = canDoBusyOut(adapterstatus, sys, adapter, l);
      int maxchannels = adapterstatus.getChannelsUsedPerLine(l);

      for( int c = 0; c < maxchannels; c++ )
      {
        // Channels in an unknown state get no row at all; idle channels get a row with blank
        // detail columns.
        if( !adapterstatus.isUnknownState(l, c) )
        {
          String mode = "&nbsp;";
          String conntime = "&nbsp;";
          String txrate = "&nbsp;";
          String rxrate = "&nbsp;";
          String txcount = "&nbsp;";
          String rxcount = "&nbsp;";
          String errors = "&nbsp;";

          if( !adapterstatus.isIdle(l, c) )
          {
            mode = adapterstatus.getTypeText(l, c);
            conntime = PAMUtil.formatSeconds(adapterstatus.getTime(l, c));

            // Transmit rate, byte counts and errors need the agent's extra channel info feature
            // and are shown greyed as "Unavailable" without it; the receive rate is always shown.
            txrate = agentinfo.isFeatureSupported(AgentInfo.EXTRA_CHANNEL_INFO_FEATURE) ?
                          String.valueOf(adapterstatus.getTxRate(l, c)) :
                          "<FONT COLOR=\"#808080\">Unavailable</FONT>";
            rxrate = String.valueOf(adapterstatus.getRxRate(l, c));
            txcount = agentinfo.isFeatureSupported(AgentInfo.EXTRA_CHANNEL_INFO_FEATURE) ?
                          String.valueOf(adapterstatus.getTxBytes(l, c)) :
                          "<FONT COLOR=\"#808080\">Unavailable</FONT>";
            rxcount = agentinfo.isFeatureSupported(AgentInfo.EXTRA_CHANNEL_INFO_FEATURE) ?
                          String.valueOf(adapterstatus.getRxBytes(l, c)) :
                          "<FONT COLOR=\"#808080\">Unavailable</FONT>";

            errors = agentinfo.isFeatureSupported(AgentInfo.EXTRA_CHANNEL_INFO_FEATURE) ?
                          String.valueOf(adapterstatus.getErrors(l, c)) :
                          "<FONT COLOR=\"#808080\">Unavailable</FONT>";

          }

          out.tableRow();

          if( adapterstatus.isLondon() )
            out.tableCellText(String.valueOf(l));

          // Channels are zero-based in the adapter calls and shown one-based.
          out.tableCellText(String.valueOf(c + 1));
          out.tableCellText(adapterstatus.getStateText(l, c));
          out.tableCellText(mode);
          out.tableCellText(conntime);
          out.tableCellText(txrate);
          out.tableCellText(rxrate);
          out.tableCellText(txcount);
          out.tableCellText(rxcount);
          out.tableCellText(errors);

          if( modifiers )
          {
            // The hang-up button carries the adapter-wide index from getIndex and whether the call
            // is on a B channel or a modem; doGet passes both to hangupChannel and then redirects
            // to the bare URL.
            if( adapterstatus.isIdle(l, c) )
              out.tableCellText("&nbsp;");
            else if( agentinfo.isFeatureSupported(AgentInfo.CALL_HANGUP_FEATURE) )
            {
              StringBuffer str = new StringBuffer(128);
              str.append("/PAMain?DisplayMode=");
              str.append(SCREEN_LINE_CHANNEL_SUMMARY);
              str.append("&HangupIndex=");
              str.append(adapterstatus.getIndex(l, c));
              str.append("&HangupMethod=");
              str.append(adapterstatus.isBChan(l, c) ? "BChan" : "Modem");
              out.tableCellButtonWithConfirmation (  "Hang&nbsp;up",
                                                          str.toString(),
                                                          "Hang up the " +
                                                          adapterstatus.getStateText(l, c) +
                                                          " call on Channel " +
                                                          (c + 1) + "?");
            }
            else
              out.tableCellText("<FONT COLOR=\"#808080\">Hang&nbsp;up</FONT>");

            if( !adapterstatus.isLondon() && !adapterstatus.isHoustonE1() )
            {
              // A busied-out or delayed busied-out channel offers Clear, which posts ClearChannel
              // for doGet's clearBusyOutChannel; otherwise Busy Out opens the busy-out page when
              // canDoBusyOut allowed it for this line, or is shown greyed.
              if( adapterstatus.isBusiedOut(l, c) || adapterstatus.isDelayedBusiedOut(l, c) )
              {
                StringBuffer str = new StringBuffer(128);
                str.append("/PAMain?DisplayMode=");
                str.append(SCREEN_LINE_CHANNEL_SUMMARY);
                str.append("&BusyOutLine=");
                str.append(l);
                str.append("&ViewIndex=");
                str.append(c);
                str.append("&ViewLine=");
                str.append(line);
                str.append("&ClearChannel=1");
                out.tableCellButtonWithConfirmation (  "Clear",
                                                            str.toString(),
                                                            "Clear the Busied Out state on Channel " +
                                                            (c+1) + "?");
              }
              else if( candobusyout )
              {
                StringBuffer str = new StringBuffer(128);
                str.append("/PAMain?DisplayMode=");
                str.append(SCREEN_BUSYOUT_CHANNEL);
                str.append("&BusyOutLine=");
                str.append(l);
                str.append("&ViewIndex=");
                str.append(c);
                out.tableCellButton("Busy&nbsp;Out", str.toString());
              }
              else
                out.tableCellText("<FONT COLOR=\"#808080\">Busy&nbsp;Out</FONT>");
            }
          }
          out.tableRowEnd();
        }
      }
    }

    out.tableEnd();
    out.formEnd();
  }


  /**
   * Create line detail screen for BRI line.
   */
  public void createLineDetailBRI(HttpServletRequest req,
                                  PAMSupport out,
                                  final String sysid,
                                  final int adapter,
                                  final int line,
                                  final boolean AdvancedMode)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    // Null adapter info is accepted because the BRI detail case in insertNavigation does not read
    // it, so this page never returns early here.
    if( !insertNavigation(SCREEN_LINE_DETAIL_BRI, out, sysid, adapter, line, 0, AdvancedMode, null) )
      return;

    TableMaker table = new TableMaker();

    StringBuffer str = new StringBuffer(32);
    str.append("Line ");
    str.append(line);
    str.append(" BRI Configuration Details");
    table.setTableTitle(str.toString());
    BRIConfig briconfig = new BRIConfig(sys.getConnection(), adapter, line);

    table.cellPair("Switch Type", briconfig.getSwitchTypeDesc());
    boolean northamericanswitch = briconfig.isSwitchTypeNorthAmerican();

    // The MSN row appears only for ETSI switches.
    if( briconfig.isSwitchETSI() )
      table.cellPair("MSN", briconfig.getMSNDesc());

    table.buildTable(out, 2);

    TableMaker.newContentsRow(out);

    table = new TableMaker();
    table.setTableTitle("Directory Numbers");

    table.cellCenterDarkBold("Number");
    // North American switch types list a SPID next to each number; other switch types list the
    // subaddress.
    table.cellCenterDarkBold(northamericanswitch ? "SPID" : "SubAddress");

    int dircount = briconfig.getDirectoryCount();

    for( int i = 0; i < dircount; i++ )
    {
      String number = briconfig.getNumber(i);

      // Directory entries with a null or empty number are skipped.
      if( (number != null) && (number.length() != 0) )
      {
        String displayspid = "&nbsp;";
        if( northamericanswitch )
          displayspid = briconfig.getSPID(i);
        else
          displayspid = briconfig.getSubaddress(i);
        table.cellPair(number, displayspid);
      }
    }

    table.buildTable(out, 2);
  }


  /**
   * Create line detail screen for DS1 line.
   */
  public void createLineDetailDS1(HttpServletRequest req,
                                  PAMSupport out,
                                  final String sysid,
                                  final int adapter,
                                  final int line,
                                  final boolean AdvancedMode)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    // As for the BRI detail, the DS1 case in insertNavigation never sets an error, so this check
    // always passes.
    if( !insertNavigation(SCREEN_LINE_DETAIL_DS1, out, sysid, adapter, line, 0, AdvancedMode, null) )
      return;

    AdapterInfo ai = new AdapterInfo(sys.getConnection(), adapter);
    DS1Configuration ds1config = new DS1Configuration(sys.getConnection(), adapter, line);

    TableMaker table = new TableMaker();
    // E1 adapters are titled "E1"; other DS1 lines "PRI" or "Channelized T1" from the line's
    // signalling.
    table.setTableTitle(new StringBuffer(String.valueOf(ai.isHoustonE1() ? "E1" :
                              (ds1config.isPRISignal() ? "PRI" : "Channelized T1")))
                                .append(" Configuration Details").toString());
    table.cellPair("Framing", ds1config.getFramingDesc());
    table.cellPair("Encoding", ds1config.getCodingDesc());

    // Span and length details apply only to non-E1 lines: long-haul lines show line build-out and
    // equalizer gain limit, short-haul lines their length.
    if(!ai.isHoustonE1())
    {
      table.cellPair("Span", ds1config.getIFTypeDesc());

      if( ds1config.isLongHaul() )
      {
        table.cellPair("Line Build Out", ds1config.getLongHaulLBODesc());
        table.cellPair("Equalizer Gain limit", ds1config.getEqGainLimitDesc());
      }
      else
        table.cellPair("Length", ds1config.getShortHaulLengthDesc());
    }

    // For PRI lines the signalling description is labelled as the switch type; other lines show it
    // as signalling and, for wink start, the number of digits.
    if( ds1config.isPRISignal() )
      table.cellPair("Switch Type", ds1config.getSignallingDesc());
    else
    {
      table.cellPair("Signalling", ds1config.getSignallingDesc());

      if( ds1config.isWinkStart() )
        table.cellPair("Digits", String.valueOf(ds1config.getWinkDigits()));
    }

    table.cellPair("Jitter Attenuation", ds1config.getJitterAttenDesc());
    table.cellPair("Clocking", ds1config.getClockingDesc());

    table.buildTable(out, 2);
  }


  /**
   * Creates the b channel summary page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter to obtain info from.
   * @param line - the line to obtain info from.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createBChannelSummary(HttpServletRequest req,
                                    PAMSupport out,
                                    final String sysid,
                                    final int adapter,
                                    final int line,
                                    final boolean AdvancedMode)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    AdapterInfo adapter_info = new AdapterInfo(sys.getConnection(), adapter);

    if( !insertNavigation(SCREEN_B_CHANNEL_SUMMARY, out, sysid, adapter, line, 0, AdvancedMode, adapter_info) )
      return;

    // The status is read once here and passed to the table helper, which reads every line and
    // channel from it.
    ManagementAdapterStatus adapterstatus = new ManagementAdapterStatus(sys.getConnection(), adapter, true);
    this.insertBChannelSummary(out, sysid, adapter, line, adapterstatus);
  }


  /**
   * Common B channel status table.
   */
  protected void insertBChannelSummary(PAMSupport out,
                                       final String sysid,
                                       final int adapter,
                                       final int line,
                                       ManagementAdapterStatus adapterstatus)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    AgentInfo agentinfo = new AgentInfo(sys.getConnection());

    TableMaker table = new TableMaker();
    table.setTableTitle("B Channel Status");

    if( adapterstatus.isLondon() )
      table.cellDarkBold("Line");

    table.cellDarkBold("Channel");
    table.cellDarkBold("Connect Time");
    table.cellDarkBold("State");
    table.cellDarkBold("Channel Rate");
    table.cellDarkBold("CRC Errors");

    int min = adapterstatus.isHouston() ? line : 1;
    int max = adapterstatus.isHouston() ? line : adapterstatus.getLineCount();

    boolean noentries = true;

    for( int l = min; l <= max; l++ )
    {
      int channels = adapterstatus.getChannelsUsedPerLine(l);

      for( int c = 0; c < channels; c++ )
      {
        // Only active B channel calls are listed; the Channel Rate column shows the transmit rate.
        if( !adapterstatus.isIdle(l, c) && adapterstatus.isBChan(l, c) )
        {
          if( adapterstatus.isLondon() )
            table.cell(String.valueOf(l));

          table.cell(String.valueOf(c + 1));
          table.cell(PAMUtil.formatSeconds(adapterstatus.getTime(l, c)));
          table.cell(adapterstatus.getStateText(l, c));
          table.cell(agentinfo.isFeatureSupported(AgentInfo.EXTRA_CHANNEL_INFO_FEATURE) ?
                      String.valueOf(adapterstatus.getTxRate(l, c)) :
                      "<FONT COLOR=\"#808080\">Unavailable</FONT>");

          table.cell(agentinfo.isFeatureSupported(AgentInfo.EXTRA_CHANNEL_INFO_FEATURE) ?
                      String.valueOf(adapterstatus.getErrors(l, c)) :
                      "<FONT COLOR=\"#808080\">Unavailable</FONT>");
          noentries = false;
        }
      }
    }

    // The column count, 5 plus 1 for the London Line column, must equal the headings, since
    // buildTable is given it and the empty-table message spans it.
    int columns = 5;

    if( adapterstatus.isLondon() )
      columns ++;

    // The table is left open so the empty-table row can be added before tableEnd closes it.
    table.setTableClose(false);
    table.buildTable(out, columns);

    if( noentries )
    {
      out.tableRow();
      out.tableData(new StringBuffer("COLSPAN=\"").append(columns).append("\"").toString());
      out.strongText("There are no B Channel connections active at this time.");
      out.tableDataEnd();
      out.tableRowEnd();
    }

    out.tableEnd();
  }


  /**
   * Creates the b channel detail page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter to obtain info from.
   * @param line - the line to obtain info from.
   * @param channel - the channel to obtain info from.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createBChannelDetail(HttpServletRequest req,
                                   PAMSupport out,
                                   final String sysid,
                                   final int adapter,
                                   final int line,
                                   final int channel,
                                   final boolean AdvancedMode)
  {
    insertNavigation(SCREEN_B_CHANNEL_DETAIL, out, sysid, adapter, line, channel, AdvancedMode, null);
  }


  /**
   * Creates the d channel detail page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter to obtain info from.
   * @param line - the line to obtain info from.
   * @param channel - the channel to obtain info from.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createDChannelDetail(HttpServletRequest req,
                                   PAMSupport out,
                                   final String sysid,
                                   final int adapter,
                                   final int line,
                                   final int channel,
                                   final boolean AdvancedMode)
  {
    insertNavigation(SCREEN_D_CHANNEL_DETAIL, out, sysid, adapter, line, channel, AdvancedMode, null);
  }


  /**
   * Creates the busy out channel page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter to obtain info from.
   * @param line - the line to obtain info from.
   * @param index - the channel to obtain info from.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createBusyoutChannel(HttpServletRequest req,
                                   PAMSupport out,
                                   final String sysid,
                                   final int adapter,
                                   final int line,
                                   final int index,
                                   final boolean AdvancedMode)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    AdapterInfo card = new AdapterInfo (sys.getConnection(), adapter);

    // The same adapter info is passed to insertNavigation, whose busy-out case reads it without a
    // null check.
    if( !insertNavigation(SCREEN_BUSYOUT_CHANNEL, out, sysid, adapter, line, index, AdvancedMode, card) )
      return;

    out.text("<FORM NAME=\"BUSYOUT\" METHOD=\"POST\" ACTION=\"/PAMain\">");

    // The form posts back to the summary the user came from: the modem summary for Chaska
    // adapters, the line channel summary otherwise.
    int dispmode = SCREEN_LINE_CHANNEL_SUMMARY;

    if( card.isChaska() )
      dispmode = SCREEN_MODEM_SUMMARY;

    StringBuffer str = new StringBuffer("<INPUT TYPE=\"hidden\" NAME=\"DisplayMode\" VALUE=");
    str.append(dispmode);
    str.append(">");
    out.text(str.toString());
    str = new StringBuffer("<INPUT TYPE=\"hidden\" NAME=\"ViewLine\" VALUE=");
    str.append(line);
    str.append(">");
    out.text(str.toString());
    // BusyOutChannel carries the logical channel that getLogicalChannel derives from the line and
    // zero-based index; doGet hands it straight to ModemExtendedConfiguration.
    str = new StringBuffer("<INPUT TYPE=\"hidden\" NAME=\"BusyOutChannel\" VALUE=");
    str.append(card.getLogicalChannel(line, index));
    str.append(">");
    out.text(str.toString());
    out.tableInvisible();

    out.tableRow();
    out.tableData("ALIGN=\"right\"");
    out.strong();
    out.text("Delayed Busy out");
    out.strongEnd();
    out.text(" (waits until active call is terminated)");
    // Delayed busy-out is preselected; doGet chooses the immediate mode only for the value
    // "nodelay".
    out.text("<INPUT TYPE=\"radio\" CHECKED NAME=\"BusyMode\" VALUE=\"delay\">");
    out.tableDataEnd();
    out.tableRowEnd();

    out.tableRow();
    out.tableData("ALIGN=\"right\"");
    out.lineBreak(1);
    out.strong();
    out.text("Busy out");
    out.strongEnd();
    out.text(" (immediately terminates active call)");
    out.text("<INPUT TYPE=\"radio\" NAME=\"BusyMode\" VALUE=\"nodelay\">");
    out.tableDataEnd();
    out.tableRowEnd();

    out.tableRow();
    out.tableData("ALIGN=\"right\"");
    out.lineBreak(1);
    // Both buttons share the name BusyOutAction; doGet trims the value, so " OK " matches "OK" and
    // applies the busy-out, while " Cancel " changes nothing.
    out.text("<INPUT TYPE=\"submit\" VALUE=\" OK \" NAME=\"BusyOutAction\">");
    out.text("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
    out.text("<INPUT TYPE=\"submit\" VALUE=\" Cancel \" NAME=\"BusyOutAction\">");
    out.tableDataEnd();
    out.tableRowEnd();

    out.tableEnd();
    out.text("</FORM>");

  }


  /**
   * Creates the busy out line page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter to obtain info from.
   * @param line - the line to obtain info from.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createBusyoutLine(HttpServletRequest req,
                                PAMSupport out,
                                final String sysid,
                                final int adapter,
                                final int line,
                                final boolean AdvancedMode)
  {
    insertNavigation(SCREEN_BUSYOUT_LINE, out, null, 0, 0, 0, false, null);
  }


  /**
   * Creates the reset modem page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter to obtain info from.
   * @param line - the line to obtain info from.
   */
  public void createResetChannel(HttpServletRequest req,
                                 PAMSupport out,
                                 final String sysid,
                                 final int adapter,
                                 final int line)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    // Only the "Modem" method writes a page; the start line and line count come from the Modem
    // Reset button built in insertModemSummary.
    String method = req.getParameter("ResetMethod");

    if( method.equals("Modem") )
    {
      insertNavigation(SCREEN_RESET_CHANNEL, out, sysid, 0, 0, 0, false, null);
      ResetModemScreen.Build( out,
                              sys,
                              adapter,
                              Integer.parseInt(req.getParameter("ResetStartLine")),
                              Integer.parseInt(req.getParameter("ResetLineCount")));
    }
  }


  /**
   * Creates the modem summary page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter to obtain info from.
   * @param line - the line to obtain info from.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createModemSummary(HttpServletRequest req,
                                 PAMSupport out,
                                 final String sysid,
                                 final int adapter,
                                 final int line,
                                 final boolean AdvancedMode)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    AdapterInfo adapter_info = new AdapterInfo (sys.getConnection(), adapter);

    if( !insertNavigation(SCREEN_MODEM_SUMMARY, out, sysid, adapter, line, 0, AdvancedMode, adapter_info) )
      return;

    ManagementAdapterStatus adapterstatus = new ManagementAdapterStatus(sys.getConnection(), adapter, true);

    // Buttons are allowed only for sessions that are not monitor-only; insertModemSummary narrows
    // this further to Chaska adapters.
    boolean modifiers = out.getSessionInt("MonitorOnly", 1) == 0;
    this.insertModemSummary(out, sysid, adapter, line, adapterstatus, modifiers);
  }


  /**
   * Writes the modem status table with a Modem Reset button above it when the agent supports
   * resets; Chaska adapters list every channel, other adapters only active modem calls.
   */
  protected void insertModemSummary(PAMSupport out,
                                    final String sysid,
                                    final int adapter,
                                    final int line,
                                    ManagementAdapterStatus adapterstatus,
                                    boolean modifiers)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    // Hang-up and busy-out buttons are offered only on Chaska adapters, whatever the session
    // allows.
    if( !adapterstatus.isChaska() )
      modifiers = false;

    AgentInfo agentinfo = new AgentInfo(sys.getConnection());

    out.form();
    out.tableInvisible();

    out.tableRow();
    out.tableData("ALIGN=\"right\"");

    if( agentinfo.isFeatureSupported(AgentInfo.MODEM_RESET_FEATURE) )
    {
      out.strong();
      StringBuffer str = new StringBuffer(128);
      str.append("/PAMain?DisplayMode=");
      str.append(SCREEN_RESET_CHANNEL);
      str.append("&ResetMethod=Modem");
      str.append("&ResetStartLine=");
      str.append(adapterstatus.isHouston() ? line : 1);
      str.append("&ResetLineCount=");
      str.append(adapterstatus.isHouston() ? 1 : adapterstatus.getLineCount());
      out.button(str.toString(), "Modem Reset");
      out.strongEnd();
    }
    else
      out.text("<FONT COLOR=\"#808080\">Modem&nbsp;Reset</FONT>");

    out.tableDataEnd();
    out.tableRowEnd();

    out.tableRow();
    out.tableData("ALIGN=\"left\"");
    out.lineBreak(1);

    // 16 is the number of leaf columns: Channel, State and Connect Time, two each for current
    // rate, configured rate and byte count, and seven for RTS, CTS, DTR, DSR, RI, DCD and
    // Modulation (3 + 6 + 7). Buttons add 2 and the London Line column 1, so a Chaska page with
    // buttons has 18; the count sizes the title row and the empty-table message.
    int columns = 16;

    if( modifiers )
      columns += 2;

    if( adapterstatus.isLondon() )
      columns++;

    out.table("CELLPADDING=\"3\" CELLSPACING=\"0\" BORDER=\"1\"");
    out.tableTitleRow("Modem Status", columns);
    out.tableRow();

    if( adapterstatus.isLondon() )
      out.tableColumnHeading("Line", "ROWSPAN=\"2\"");

    out.tableColumnHeading("Channel", "ROWSPAN=\"2\"");
    out.tableColumnHeading("State", "ROWSPAN=\"2\"");
    out.tableColumnHeading("Connect&nbsp;Time", "ROWSPAN=\"2\"");
    out.tableColumnHeading("Current&nbsp;Rate", "COLSPAN=\"2\"");
    out.tableColumnHeading("Config&nbsp;Rate", "COLSPAN=\"2\"");
    out.tableColumnHeading("Byte&nbsp;Count", "COLSPAN=\"2\"");
    out.tableColumnHeading("RTS", "ROWSPAN=\"2\"");
    out.tableColumnHeading("CTS", "ROWSPAN=\"2\"");
    out.tableColumnHeading("DTR", "ROWSPAN=\"2\"");
    out.tableColumnHeading("DSR", "ROWSPAN=\"2\"");
    out.tableColumnHeading("RI&nbsp;", "ROWSPAN=\"2\"");
    out.tableColumnHeading("DCD", "ROWSPAN=\"2\"");
    out.tableColumnHeading("Modulation", "ROWSPAN=\"2\"");

    if( modifiers )
    {
      out.tableColumnHeading("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;", "ROWSPAN=\"2\"");
      out.tableColumnHeading("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;", "ROWSPAN=\"2\"");
    }

    out.tableRowEnd();

    out.tableRow();
    out.tableColumnHeading("Tx", null);
    out.tableColumnHeading("Rx", null);
    out.tableColumnHeading("Min", null);
    out.tableColumnHeading("Max", null);
    out.tableColumnHeading("Tx", null);
    out.tableColumnHeading("Rx", null);
    out.tableRowEnd();

    int minline = adapterstatus.isHouston() ? line : 1;
    int maxline = adapterstatus.isHouston() ? line : adapterstatus.getLineCount();

    boolean noentries = true;

    for( int l = minline; l <= maxline; l++ )
    {
      boolean candobusyout = canDoBusyOut(adapterstatus, sys, adapter, l);

      for( int c = 0; c < adapterstatus.getChannelsUsedPerLine(l); c++ )
      {
        // && binds tighter than ||, so Chaska adapters list every channel, idle or not, and other
        // adapters only non-idle modem channels.
        if( adapterstatus.isChaska() ||
            !adapterstatus.isIdle(l, c) && adapterstatus.isModem(l, c) )
        {
          // Modem, serial and configuration data are read by the adapter-wide index, not by line
          // and channel.
          int index = adapterstatus.getIndex(l, c);
          ModemStatus modem_status = new ModemStatus(sys.getConnection(), adapter, index);
          SerialStatus serial = new SerialStatus(sys.getConnection(), adapter, index);
          ModemConfiguration mcfg = new ModemConfiguration(sys.getConnection(), adapter, index);

          out.tableRow();

          if( adapterstatus.isLondon() )
            out.tableCellText(String.valueOf(l));

          // On Chaska adapters the Channel column shows the line number; elsewhere it shows the
          // one-based channel.
          out.tableCellText(String.valueOf(adapterstatus.isChaska() ? l : c + 1));
          out.tableCellText(adapterstatus.getStateText(l, c));
          // Idle channels show blanks and the unknown LED image in place of live values.
          out.tableCellText(adapterstatus.isIdle(l, c) ? "&nbsp;" :
                             PAMUtil.formatSeconds(adapterstatus.getTime(l, c)));
          out.tableCellText(adapterstatus.isIdle(l, c) ? "&nbsp;" :
                             String.valueOf(modem_status.getCurrentTransmitRate()));
          out.tableCellText(adapterstatus.isIdle(l, c) ? "&nbsp;" :
                             String.valueOf(modem_status.getCurrentReceiveRate()));
          out.tableCellText(adapterstatus.isIdle(l, c) ? "&nbsp;" :
                             String.valueOf(mcfg.getMinimumRate()));
          out.tableCellText(adapterstatus.isIdle(l, c) ? "&nbsp;" :
                             String.valueOf(mcfg.getMaximumRate()));
          out.tableCellText(adapterstatus.isIdle(l, c) ? "&nbsp;" :
                             agentinfo.isFeatureSupported(AgentInfo.EXTRA_CHANNEL_INFO_FEATURE) ?
                                 String.valueOf(adapterstatus.getTxBytes(l, c)) :
                                 "<FONT COLOR=\"#808080\">Unavailable</FONT>");
          out.tableCellText(adapterstatus.isIdle(l, c) ? "&nbsp;" :
                             agentinfo.isFeatureSupported(AgentInfo.EXTRA_CHANNEL_INFO_FEATURE) ?
                                 String.valueOf(adapterstatus.getRxBytes(l, c)) :
                                 "<FONT COLOR=\"#808080\">Unavailable</FONT>");
          out.tableCellImage(adapterstatus.isIdle(l, c) ? AllSerialSummaries.getHardwareLEDUnknown() :
                             AllSerialSummaries.getHardwareLED(serial.getRTS()),
                                 "ALIGN=\"center\"");
          out.tableCellImage(adapterstatus.isIdle(l, c) ? AllSerialSummaries.getHardwareLEDUnknown() :
                             AllSerialSummaries.getHardwareLED(serial.getCTS()),
                                 "ALIGN=\"center\"");
          out.tableCellImage(adapterstatus.isIdle(l, c) ? AllSerialSummaries.getHardwareLEDUnknown() :
                             AllSerialSummaries.getHardwareLED(serial.getDTR()),
                                 "ALIGN=\"center\"");
          out.tableCellImage(adapterstatus.isIdle(l, c) ? AllSerialSummaries.getHardwareLEDUnknown() :
                             AllSerialSummaries.getHardwareLED(serial.getDSR()),
                                 "ALIGN=\"center\"");
          out.tableCellImage(adapterstatus.isIdle(l, c) ? AllSerialSummaries.getHardwareLEDUnknown() :
                             AllSerialSummaries.getHardwareLED(serial.getRI()),
                                 "ALIGN=\"center\"");
          out.tableCellImage(adapterstatus.isIdle(l, c) ? AllSerialSummaries.getHardwareLEDUnknown() :
                             AllSerialSummaries.getHardwareLED(serial.getDCD()),
                                 "ALIGN=\"center\"");
          out.tableCellText(adapterstatus.isIdle(l, c) ? "&nbsp;" :
                             modem_status.getModulationDesc());

          if( modifiers )
          {
            if( adapterstatus.isIdle(l, c) )
              out.tableCellText("&nbsp;");
            else if( agentinfo.isFeatureSupported(AgentInfo.CALL_HANGUP_FEATURE) )
            {
              StringBuffer str = new StringBuffer(64);
              str.append("/PAMain?DisplayMode=");
              str.append(SCREEN_MODEM_SUMMARY);
              str.append("&HangupIndex=");
              str.append(adapterstatus.getIndex(l, c));
              str.append("&HangupMethod=Modem");

              out.tableCellButtonWithConfirmation (  "Hang&nbsp;up",
                                                          str.toString(),
                                                          "Hang up the " +
                                                          adapterstatus.getStateText(l, c) +
                                                          " call on Channel " +
                                                          (c+1) + "?");
            }
            else
              out.tableCellText("<FONT COLOR=\"#808080\">Hang&nbsp;up</FONT>");

            // The Clear link carries the line, channel and viewed line back to the modem summary;
            // doGet clears the busy-out and redirects.
            if( adapterstatus.isBusiedOut(l, c) || adapterstatus.isDelayedBusiedOut(l, c) )
            {
              StringBuffer str = new StringBuffer(64);
              str.append("/PAMain?DisplayMode=");
              str.append(SCREEN_MODEM_SUMMARY);
              str.append("&BusyOutLine=");
              str.append(l);
              str.append("&ViewIndex=");
              str.append(c);
              str.append("&ViewLine=");
              str.append(line);
              str.append("&ClearChannel=1");

              out.tableCellButtonWithConfirmation (  "Clear",
                                                          str.toString(),
                                                          "Clear the Busied Out state on Channel "
                                                          + (c+1) + "?");
            }
            else if( candobusyout )
            {
              StringBuffer str = new StringBuffer(64);
              str.append("/PAMain?DisplayMode=");
              str.append(SCREEN_BUSYOUT_CHANNEL);
              str.append("&BusyOutLine=");
              str.append(l);
              str.append("&ViewIndex=");
              str.append(c);
              out.tableCellButton("Busy&nbsp;Out", str.toString());
            }
            else
              out.tableCellText("<FONT COLOR=\"#808080\">Busy&nbsp;Out</FONT>");
          }
          out.tableRowEnd();
          // Any written row, idle or not, clears the empty-table message.
          noentries = false;
        }
      }
    }

    if( noentries )
    {
      out.tableRow();
      StringBuffer str = new StringBuffer("COLSPAN=\"");
      str.append(columns);
      str.append("\"");
      out.tableData(str.toString());
      out.strongText("There are no Modem connections active at this time.");
      out.tableDataEnd();
      out.tableRowEnd();
    }

    out.tableEnd();
    out.tableDataEnd();
    out.tableRowEnd();

    out.tableEnd();
    out.formEnd();
  }


  /**
   * Creates the modem detail page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter to obtain info from.
   * @param line - the line to obtain info from.
   * @param channel - the channel to obtain info from.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createModemDetail(HttpServletRequest req,
                                PAMSupport out,
                                final String sysid,
                                final int adapter,
                                final int line,
                                final int channel,
                                final boolean AdvancedMode)
  {
    insertNavigation(SCREEN_MODEM_DETAIL, out, sysid, adapter, line, channel, AdvancedMode, null);
  }


  /**
   * Creates the serial summary page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter to obtain info from.
   * @param line - the line to obtain info from.
   */
  public void createSerialSummary(HttpServletRequest req,
                                  PAMSupport out,
                                  final String sysid,
                                  final int adapter,
                                  final int line)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    AdapterInfo adapter_info = new AdapterInfo(sys.getConnection(), adapter);

    if( !insertNavigation(SCREEN_SERIAL_SUMMARY, out, sysid, adapter, 0, 0, false, adapter_info) )
      return;

    // Port actions are allowed only when the session is not monitor-only; the flag defaults to 1
    // when absent.
    boolean allowMods = out.getSessionInt("MonitorOnly", 1) == 0;
    this.insertSerialSummary(out, sysid, adapter, adapter_info, allowMods);
  }


  protected void insertSerialSummary( PAMSupport out,
                                      final String sysid,
                                      final int adapter,
                                      AdapterInfo adapter_info,
                                      boolean allowMods)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    SerialSummaryTable.Build(out, sys, adapter, adapter_info, allowMods);
  }


  /**
   * Creates the serial detail page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter to obtain info from.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createSerialDetail(HttpServletRequest req,
                                 PAMSupport out,
                                 final String sysid,
                                 final int adapter,
                                 final boolean AdvancedMode)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    AdapterInfo adapter_info = new AdapterInfo(sys.getConnection(), adapter);

    if( !insertNavigation(SCREEN_SERIAL_DETAIL, out, sysid, adapter, 0, 0, AdvancedMode, adapter_info) )
      return;

    this.insertSerialDetail(out, sysid, adapter);
  }


  protected void insertSerialDetail(  PAMSupport out,
                                      final String sysid,
                                      final int adapter)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    SerialDetailsTable.Build(out, sys, adapter);
  }


  /**
   * Create the select serial port test page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter that the port belongs to.
   * @param port - the port to redirect the user selection to.
   */
  public void createSerialTestSelect( HttpServletRequest req,
                                      PAMSupport out,
                                      final String sysid,
                                      final int adapter,
                                      final int port)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    // The port is passed as the channel argument so the navigation item shows it one-based.
    if( !insertNavigation(SCREEN_SELECT_SERIAL_TEST, out, sysid, adapter, 0, port, false, null) )
      return;

    SerialTestSelectScreen.Build(out, port);
  }


  /**
   * Creates the serial test configuration page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter to obtain info from.
   * @param port - the port to start the test on.
   */
  public void createSerialTestConfig( HttpServletRequest req,
                                      PAMSupport out,
                                      final String sysid,
                                      final int adapter,
                                      final int port)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    if( !insertNavigation(SCREEN_SERIAL_TEST_CONFIG, out, sysid, adapter, 0, port, false, null) )
      return;

    SerialTestConfigScreen stc = new SerialTestConfigScreen();
    // The SerialTest request parameter names the chosen test, which the configuration screen
    // builds its form for.
    stc.Build(out, sys, adapter, port, req.getParameter("SerialTest") );
  }


  /**
   * Creates the echo test results page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter that is undergoing testing.
   * @param port - the Port number that is to display test results.
   */
  public void createEchoTestResults( HttpServletRequest req,
                                     PAMSupport out,
                                     final String sysid,
                                     final int adapter,
                                     final int port)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    if( !insertNavigation(SCREEN_ECHO_TEST_RESULTS, out, sysid, adapter, 0, port, false, null) )
      return;

    // Echo and loopback results use the same results screen; only the navigation item differs.
    SerialTestResultsScreen.Build(out, sys, adapter, port);
  }


  /**
   * Creates the loopback test results page.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param adapter - the adapter that is undergoing testing.
   * @param port - the Port number that is to display test results.
   */
  public void createLoopbackTestResults(HttpServletRequest req,
                                        PAMSupport out,
                                        final String sysid,
                                        final int adapter,
                                        final int port)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    if( !insertNavigation(SCREEN_LOOPBACK_TEST_RESULTS, out, sysid, adapter, 0, port, false, null) )
      return;

    SerialTestResultsScreen.Build(out, sys, adapter, port);
  }


  /**
   * Creates the server detail view.
   * @param req - the request.
   * @param out - the PAM session support object.
   * @param AdvancedMode - true if advanced mode is on.
   */
  public void createServerDetail(HttpServletRequest req,
                                 PAMSupport out,
                                 final boolean AdvancedMode)
  {
    TableMaker table;

    // Server data comes from the shared static _PAMServer, refreshed in init.
    insertNavigation(SCREEN_SERVER_DETAIL, out, null, 0, 0, 0, AdvancedMode, null);

    table = new TableMaker();
    table.setTableTitle("System Details");
    table.cellPair("DNS Name", _PAMServer.getDNSName());
    table.cellPair("IP Address", _PAMServer.getIPAddress());
    table.cellPair("Operating System", new StringBuffer(String.valueOf(_PAMServer.getOSName()))
                                        .append(" (").append(_PAMServer.getOSArch()).append(")").toString());
    table.cellPair("Operating System Version", _PAMServer.getOSVersion());
    table.buildTable(out, 2);

    TableMaker.newContentsRow(out);

    table = new TableMaker();
    table.setTableTitle("Java Runtime Information");
    table.cellPair("Version", _PAMServer.getJavaVersion());
    table.cellPair("Vendor", _PAMServer.getJavaVendor());
    table.buildTable(out, 2);

    TableMaker.newContentsRow(out);

    table = new TableMaker();
    table.setTableTitle("PortAssist Manager Server Information");
    table.cellPair("Version", _PAMServer.getPAMVersion());
    table.cellPair("Up Time", _PAMServer.getPAMUptime());
    table.cellPair("Active Client Sessions", _PAMServer.getSessionCount());
    table.cellPair("Idle Session Timeout", _PAMServer.getSessionTimeout());
    table.buildTable(out, 2);
  }

  /*=========
   * COMMON
   *=========*/

  /**
   * Common routine to show the state of a BRI line.
   * Constants BRI_LINE_OK..BRI_SPID12_ERROR are valid errors
   *
   * @param sys
   * @param adapter
   * @param line
   * @return BRI_UNKNOWN_ERROR if no system is given, otherwise one of
   *         BRI_LINE_OK, BRI_NOSWITCH_ERROR, BRI_LAYER1_ERROR, BRI_LAYER2_ERROR,
   *         BRI_NOSPID_ERROR, BRI_SPID1_ERROR, BRI_SPID2_ERROR or BRI_SPID12_ERROR
   */
  protected int getBRILayerError(PAMSystem sys, int adapter, int line)
  {
    if( sys == null )
      return BRI_UNKNOWN_ERROR;

    // Checks run from the switch up and the first failure is returned: switch type, then layer 1
    // activation, then the state of every TEI, then the SPIDs.
    BRIConfig bri_config = new BRIConfig(sys.getConnection(), adapter, line);

    int errorcode = BRI_NOSWITCH_ERROR;
    int switchtype = bri_config.getSwitchType();

    // A switch type of 16 is reported as BRI_NOSWITCH_ERROR before any status is read.
    if( switchtype == 16 )
      return errorcode;

    BRIStatus bri_status = new BRIStatus(sys.getConnection(), adapter, line);
    DChannelExtendedStatus dchan_extstatus =
        new DChannelExtendedStatus(sys.getConnection(), adapter, line);

    // Only North American switch types go through the layer checks; any other configured switch
    // type is reported as BRI_LINE_OK.
    if( bri_config.isSwitchTypeNorthAmerican() )
    {
      errorcode = BRI_LAYER1_ERROR;

      if( bri_status.getActivationState() == BRIStatus.STATE_ACTIVATED )
      {
        errorcode = BRI_LAYER2_ERROR;
        boolean bLayer2ok = true;

        int teicount = dchan_extstatus.getTEICount();

        // Layer 2 is OK only if every TEI is assigned or has multiframe established; with no TEIs
        // the loop does not run and layer 2 counts as OK.
        for( int i = 0; i < teicount; i++ )
        {
          int TEIState = dchan_extstatus.getTEIState(i);
          if( (TEIState != DChannelExtendedStatus.TEI_ASSIGNED) && (TEIState != DChannelExtendedStatus.MULTIFRAME_ESTABLISHED) )
          {
            bLayer2ok = false;
            break;
          }
        }

        if( bLayer2ok )
        {
          int spidcount = bri_status.getSPIDCount();
          if( spidcount > 0 )
          {
            // one bit per SPID that was not verified
            short badspids = 0;
            // Two SPIDs with only the second failing give badspids 2 and BRI_SPID2_ERROR; both
            // failing give 3 and BRI_SPID12_ERROR. A bitmask no case matches, such as 4 from a
            // failed third SPID, leaves errorcode at BRI_LAYER2_ERROR.
            for( int i = 0; i < spidcount; i++ )
            {
              if( bri_status.getSPIDNegotiatingState(i) != BRIStatus.SPID_SUCCESSFUL )
                badspids |= (1<<i);
            }

            switch( badspids )
            {
              case 0:
                errorcode = BRI_LINE_OK;
                break;
              case 1:
                errorcode = BRI_SPID1_ERROR;
                break;
              case 2:
                errorcode = BRI_SPID2_ERROR;
                break;
              case 3:
                errorcode = BRI_SPID12_ERROR;
                break;
            }
          }
          else
            errorcode = BRI_NOSPID_ERROR;
        }
      }
    }
    else
      errorcode = BRI_LINE_OK;

    return errorcode;
  }


  /*========
   * ACTIONS
   *========*/

  /**
   * Determines whether channels on the given line can be busied out.
   *
   * @param adapterstatus
   * @param sys
   * @param adapter
   * @param line
   */
  protected boolean canDoBusyOut( ManagementAdapterStatus adapterstatus,
                                  PAMSystem sys,
                                  int adapter,
                                  int line)
  {
    boolean canBusyOut = false;

    // Chaska adapters always allow busy-out, Houston T1 adapters depend on the FEP version and the
    // line's signalling, and London, Houston E1 and any other adapter never do.
    if( adapterstatus.isChaska() )
      canBusyOut = true;
    else if(adapterstatus.isHouston() && !adapterstatus.isHoustonE1())
    {
      // newer FEP versions allow busy out on any line, older ones only on non-PRI lines
      AdapterInfo ai = new AdapterInfo(sys.getConnection(), adapter);
      if( ai.getFEPVersion() > 934808182L )
        canBusyOut = true;
      else
      {
        DS1Configuration ds1 = new DS1Configuration(sys.getConnection(), adapter, line);
        canBusyOut = !ds1.isPRISignal();
      }
    }

    return canBusyOut;
  }


  /**
   * Clears the busied out state of a channel.
   *
   * @param out
   * @param sysid
   * @param adapter
   * @param line
   * @param channel
   */
  protected void clearBusyOutChannel(PAMSupport out, final String sysid, final int adapter,
                                     final int line, final int channel)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
    {
      PAMUtil.reportUnknownSystem(out, sysid);
      return;
    }

    AdapterInfo card = new AdapterInfo (sys.getConnection(), adapter);

    // The line and zero-based channel are mapped to the logical channel, the same mapping
    // createBusyoutChannel uses when the busy-out is set.
    ModemExtendedConfiguration modxcfg =
        new ModemExtendedConfiguration( sys.getConnection(),
                                        adapter,
                                        card.getLogicalChannel(line, channel));
    modxcfg.setBusyOut(ManagementAdapterStatus.BUSY_OUT_DISABLE);
  }


  /**
   * Handles the action of the user terminating a call
   *
   * @param req
   * @param sysid
   * @param adapter
   */
  protected void hangupChannel(HttpServletRequest req, final String sysid, final int adapter)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
      return;

    // HangupIndex is the adapter-wide index from getIndex; a missing or non-numeric value throws
    // NumberFormatException, reported by doGet's catch block. Methods other than "Modem" and
    // "BChan" do nothing.
    int index = Integer.parseInt(req.getParameter("HangupIndex"));
    String method = req.getParameter("HangupMethod");

    if( method.equals("Modem") )
    {
      ModemConfiguration mc = new ModemConfiguration(sys.getConnection(), adapter, index);
      mc.set(ModemConfiguration.MODEM_HANGUP, 0);
    }
    else if( method.equals("BChan") )
    {
      BChannelExtendedConfiguration bec = new BChannelExtendedConfiguration(sys.getConnection(), adapter, index);
      bec.set(BChannelExtendedConfiguration.BCHAN_HANGUP, 0);
    }
  }


  /**
   * Handles the reset action
   *
   * @param req
   * @param sysid
   * @param adapter
   */
  protected void resetChannel(HttpServletRequest req, final String sysid, final int adapter)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
      return;

    int index = Integer.parseInt(req.getParameter("ResetIndex"));
    String method = req.getParameter("ResetMethod");

    // For modems the posted ModemResetType value is written through the MODEM_HANGUP setting;
    // serial ports get SERIAL_RESET. Any other method does nothing.
    if( method.equals("Modem") )
    {
      int resettype = Integer.parseInt(req.getParameter("ModemResetType"));
      ModemConfiguration mc = new ModemConfiguration(sys.getConnection(), adapter, index);
      mc.set(ModemConfiguration.MODEM_HANGUP, resettype);
    }
    else if( method.equals("Serial") )
    {
      SerialExtendedConfiguration sec = new SerialExtendedConfiguration(sys.getConnection(), adapter, index);
      sec.set(SerialExtendedConfiguration.SERIAL_RESET);
    }
  }


  /**
   * Handles the serial test starting, assumes that all parameters are correct.
   *
   * @param req
   * @param sysid
   * @param adapter
   * @param port
   */
  protected void startSerialTest( HttpServletRequest req,
                                  final String sysid,
                                  final int adapter,
                                  final int port)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
      return;

    SerialTestChannelMode stcm =
        new SerialTestChannelMode( sys.getConnection(),
                                   adapter,
                                   port);
    // Steps run in this order: the port enters test mode, its baud rate, data bits, parity and
    // stop bits are written with the remaining fields as 0, and only then is the test command
    // sent.
    stcm.set(SerialTestChannelMode.TEST_MODE);

    SerialTestStatus ststat =
        new SerialTestStatus( sys.getConnection(),
                              adapter,
                              port );
    ststat.set( Integer.parseInt( req.getParameter("BaudRateOption") ),
                Integer.parseInt( req.getParameter("DataBitsOption") ),
                Integer.parseInt( req.getParameter("ParityOption") ),
                Integer.parseInt( req.getParameter("StopBitsOption") ),
                0,
                0,
                0,
                0,
                0,
                0);

    String test = req.getParameter("SerialTest");
    // Any SerialTest value other than "echo" starts the automatic external loopback test.
    int command = SerialTestChannelMode.ECHO_TEST;

    if( test.equals("echo") )
      command = SerialTestChannelMode.ECHO_TEST;
    else
      command = SerialTestChannelMode.EXT_LOOP_AUTO;

    stcm.set(command);
  }


  /**
   * Handles the serial test ending.
   *
   * @param sysid
   * @param adapter
   * @param port
   */
  protected void stopSerialTest(  final String sysid,
                                  final int adapter,
                                  final int port)
  {
    PAMSystem sys = getManaged().findSystem(sysid);

    if( sys == null )
      return;

    SerialTestChannelMode stcm =
        new SerialTestChannelMode( sys.getConnection(),
                                   adapter,
                                   port);
    // The running test is stopped before test mode is left.
    stcm.set(SerialTestChannelMode.STOP_TEST);
    stcm.set(SerialTestChannelMode.TEST_EXIT);
  }


  /*=====
   * MAIN
   *=====*/
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // POST is handled exactly like GET, so forms and links reach the same code.
    doGet(req, res);
  }


  /**
   * Steps run in a fixed order: frame documents are answered first, then request parameters are
   * applied to the session, then first-run and login state are resolved, then the remaining
   * actions run, and finally the user file is loaded and the page written.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    String stuff;
    PAMSupport out = null;

    try{
      res.setContentType("text/html");
      PrintWriter writer = res.getWriter();

      HttpSession tsession = req.getSession(true);
      out = new PAMSupport(tsession, writer);
      String userAgentStr = req.getHeader("User-Agent");

      if( (userAgentStr != null) && (userAgentStr.length() > 0) )
        out.parseUserAgent(userAgentStr);

      // Requests that out.isIE recognises get status 201 Created and others 200 OK; the body is
      // the same either way.
      if( out.isIE() )
        res.setStatus(HttpServletResponse.SC_CREATED);
      else
        res.setStatus(HttpServletResponse.SC_OK);

      // Both headers ask the browser not to cache, so every frame reload fetches current data.
      res.setHeader("Pragma", "no-cache");
      res.setHeader("Cache-Control", "no-store");

      /* reset the session data if the servlet was reloaded */
      if( this.getServletReloaded() )
      {
        // Only the first request after init sees the flag, so only that session's cached user file
        // is dropped and reloaded further down.
        this.setServletReloaded(false);
        out.setSessionPAMini(null);
      }

      /* Check to see if the servlet frameset page is requested */
      if( (stuff = req.getParameter("GetFrameSet")) != null )
      {
        // Removing RefreshRate makes a new frameset start with the default 15-second refresh.
        tsession.removeValue("RefreshRate");
        out.html();
        out.head(false);
        out.title("PortAssist Manager");
        out.headEnd();

        if( out.isIE() )
          out.text("<FRAMESET BORDER=\"0\" ROWS=\"56, *, 26\">");
        else
          out.text("<FRAMESET BORDER=\"0\" ROWS=\"57, *, 26\">");

        // The three frames are title, main and footer; the main frame loads the bare servlet URL,
        // so it shows whatever screen the session's DisplayMode selects.
        out.text("<FRAME MARGINHEIGHT=\"0\" MARGINWIDTH=\"0\" "
                  + "SRC=\"PAMain?GetHeader=" + HEADER_NOSETUP
                  + "\" NAME=\"TitleFrame\" SCROLLING=\"no\">");

        out.text("<FRAME MARGINHEIGHT=\"0\" MARGINWIDTH=\"0\" "
                  + "SRC=\"PAMain\" NAME=\"MainFrame\" "
                  + "SCROLLING=\"auto\">");

        out.text("<FRAME MARGINHEIGHT=\"0\" MARGINWIDTH=\"0\" "
                  + "SRC=\"PAMain?GetFooter=" + FOOTER_NONE
                  + "\" NAME=\"FooterFrame\" SCROLLING=\"no\">");
        out.text("</FRAMESET>");
        out.text("</FRAMESET>");
        out.text("</FRAMESET>");

        out.htmlEnd();
        return;
      }

      /* Check to see if the header screen is requested */
      if( (stuff = req.getParameter("GetHeader")) != null )
      {
        // A non-numeric GetHeader value throws NumberFormatException, which the catch block
        // prints.
        int headerview = Integer.parseInt(stuff);

        out.html();
        out.head(true);
        out.title("TitleFrame");
        out.headEnd();

        out.body("BACKGROUND=\"/Digi/Banner.gif\" " +
                  "BGCOLOR=#000000 ALINK=#ffffff LINK=#ffffff VLINK=#ffffff");

        out.tableInvisible();
        out.tableRow();
        out.tableData("WIDTH=\"1%\" ALIGN=\"left\"");
        out.tableInvisible("WIDTH=\"50\" HEIGHT=\"40\"");
        out.tableRow();
        out.tableData("VALIGN=\"top\"");
        out.text("<A HREF=\"http://www.vendor.example\" " +
                  "TARGET=\"Northwind Devices\">");

        if( out.isIE() )
          out.text("<IMG SRC=\"/Digi/LogoIE.gif\" BORDER=\"0\"></A>");
        else
          out.text("<IMG SRC=\"/Digi/Logo.gif\" BORDER=\"0\"></A>");

        out.text("</A>");
        out.tableDataEnd();
        out.tableData("VALIGN=\"top\"");
        out.text("<A HREF=\"http://www.product-site.example\" " +
                  "TARGET=\"Northwind Devices\">");

        if( out.isIE() )
          out.text("<IMG SRC=\"/Digi/PAMIE.gif\" BORDER=\"0\">");
        else
          out.text("<IMG SRC=\"/Digi/PAMNS.gif\" BORDER=\"0\">");

        out.text("</A>");
        out.tableDataEnd();
        out.tableRowEnd();
        out.tableEnd();
        out.tableDataEnd();

        out.tableData("WIDTH=\"97%\" HEIGHT=\"100%\" ALIGN=\"left\" VALIGN=\"MIDDLE\"");
        out.tableInvisible();
        out.tableRow();
        out.tableData("VALIGN = \"MIDDLE\"");
        out.font("WHITE");
        out.text("&nbsp;&nbsp;-&nbsp;&nbsp");
        // The server's DNS name links to the server detail screen in the main frame.
        out.text("<A HREF=/PAMain?DisplayMode=" +
                  SCREEN_SERVER_DETAIL + " TARGET=\"MainFrame\" " +
                  "onMouseOver=\"window.status='View PortAssist Manager Server Information';" +
                  "return true;\" onMouseOut=\"window.status=''; return true;\">");
        out.text(_PAMServer.getDNSName());
        out.text("</A>");
        out.fontEnd();
        out.tableDataEnd();
        out.tableRowEnd();
        out.tableRow();
        out.tableData();
        out.text("<IMG SRC=\"Digi/TransparentOneP.gif\" HEIGHT=\"23\">");
        out.tableDataEnd();
        out.tableRowEnd();
        out.tableEnd();
        out.tableDataEnd();

        // The setup icon appears only for HEADER_SETUP, which doGet requests for every main screen
        // except login, setup, the wizard steps and the user and system lists.
        if( headerview == HEADER_SETUP )
        {
          out.tableData("WIDTH=\"1%\" ALIGN=\"right\" VALIGN=\"top\"");
          out.text("<A HREF=/PAMain?DisplayMode=" + SCREEN_SETUP +
                    " TARGET=\"MainFrame\" " +
                    "onMouseOver=\"window.status='Configure PortAssist Manager';" +
                    "return true;\" onMouseOut=\"window.status=''; return true;\">" +
                    "<IMG SRC=\"/Digi/Setup.gif\"" +
                    "HEIGHT=\"22\" WIDTH=\"48\" BORDER=\"0\"></A>");
          out.tableDataEnd();
        }

        out.tableData("WIDTH=\"1%\" ALIGN=\"right\" VALIGN=\"top\"");
        // Help opens in a separate window; the HELP parameter makes doGet answer with a help
        // frameset for the session's current screen.
        out.text("<A HREF=/PAMain?HELP=1 TARGET=\"PAMHelp\" " +
                  "onClick=\"window.open('/PAMain?HELP=1', 'PAMHelp','toolbar=yes, location=no, directories=no, " +
                  "status=no, menubar=no, scrollbars=yes, resizable=yes," +
                  "width=500, height=400');\">" +
                  "<IMG SRC=\"/Digi/Help.gif\" HEIGHT=\"22\" WIDTH=\"51\" BORDER=\"0\"></A>");
        out.tableDataEnd();

        out.tableData("WIDTH=\"1%\" ALIGN=\"right\" VALIGN=\"top\"");
        out.text("<A HREF=/PAMain?DisplayMode=" + SCREEN_LOGOUT +
                  " TARGET=\"MainFrame\"" +
                  "onMouseOver=\"window.status='Exit PortAssist Manager'; return true;\" " +
                  "onMouseOut=\"window.status='';" + "return true;\">" +
                  "<IMG SRC=\"/Digi/Exit.gif\" HEIGHT=\"22\" WIDTH=\"71\" BORDER=\"0\"></A>");
        out.tableDataEnd();

        out.tableRowEnd();
        out.tableEnd();

        out.bodyEnd();
        out.htmlEnd();
        return;
      }

      /* Check to see if the footer (status) screen is requested */
      if( (stuff = req.getParameter("GetFooter")) != null )
      {
        out.html();
        out.head(true);
        out.title("FooterFrame");

        int footerview = Integer.parseInt(stuff);
        // The refresh period is 15 seconds unless a RefreshRate parameter, stored in the session,
        // or an earlier stored value says otherwise; 0 means manual refresh.
        int refresh = 15;

        String p = req.getParameter("RefreshRate");
        if( p != null )
          tsession.putValue("RefreshRate", p.trim());

        p = (String)tsession.getValue("RefreshRate");
        if( p != null )
          refresh = Integer.parseInt(p);

        // Auto-refresh works as a cycle: after refresh seconds the footer reloads itself as a
        // standby footer with AutoLoad=1, whose onLoad reloads the main frame, and the new main
        // page's onLoad restores the normal footer, starting the next period. The standby view
        // keeps PRINT but drops TIME and BAR: 28 becomes (28 & ~20) | 1 = 9.
        if( (refresh > 0) && ((footerview & FOOTER_TIME) != 0) )
        {
          short footerload = (short)((footerview & ~(FOOTER_TIME | FOOTER_BAR)) | FOOTER_STANDBY);

          StringBuffer str = new StringBuffer(128);
          str.append("<meta http-equiv=\"refresh\" content=\"");
          str.append(refresh);
          str.append("; url=/PAMain?GetFooter=");
          str.append(footerload);
          str.append("&AutoLoad=1\">");

          out.text(str.toString());
        }

        out.headEnd();

        // CONFIRM is tested before STANDBY, so a value with both bits shows the confirmation
        // notice.
        if( (footerview & FOOTER_CONFIRM) != 0 )
        {
          /* confirmation screen */
          out.text("<BODY BGCOLOR=#000000 ALINK=#ffffff LINK=#ffffff VLINK=#ffffff>");
          out.text("<TABLE CELLSPACING=\"0\" CELLPADDING=\"2\" " +
                           "BORDER=\"0\" WIDTH=\"100%\"" +
                           " HEIGHT=\"24\">");
          out.text("<TR>");
          out.tableData("WIDTH=\"1%\" HEIGHT=\"100%\" VALIGN=\"CENTER\"");
          out.font(-1, "WHITE");
          out.text("&nbsp;&nbsp;Waiting&nbsp;for&nbsp;confirmation");
          out.text("&nbsp;(please&nbsp;respond&nbsp;to&nbsp;message&nbsp;pop-up)&nbsp;");
          out.fontEnd();
          out.tableDataEnd();
          out.text("</TR>");
          out.text("</TABLE>");
        }
        else if( (footerview & FOOTER_STANDBY) != 0 )
        {
          /* refreshing screen */
          String autoNavigate = req.getParameter("AutoNavigate");
          // With AutoLoad the standby footer sends the main frame to AutoNavigate, escaped for use
          // inside the script, or otherwise reloads its current location.
          String autoLocation = "parent.MainFrame.location";

          if( (autoNavigate != null) && (autoNavigate.length() > 0) )
            autoLocation = "'" + PAMUtil.escapeScript(autoNavigate) + "'";

          StringBuffer footerBody = new StringBuffer(128);

          if( req.getParameter("AutoLoad") != null )
          {
            footerBody.append("<BODY BGCOLOR=#000000 ALINK=#ffffff LINK=#ffffff VLINK=#ffffff " +
                               "onLoad=\"");
            footerBody.append("parent.MainFrame.document.location.href=");
            footerBody.append(autoLocation);
            footerBody.append("\">");
          }
          else
            footerBody.append("<BODY BGCOLOR=#000000 ALINK=#ffffff LINK=#ffffff VLINK=#ffffff>");

          out.text(footerBody.toString());
          out.text("<TABLE CELLSPACING=\"0\" CELLPADDING=\"2\" " +
                           "BORDER=\"0\" " + "WIDTH=\"100%\" HEIGHT=\"24\">");
          out.text("<TR>");
          out.tableData("WIDTH=\"1%\" HEIGHT=\"100%\" VALIGN=\"CENTER\"");
          out.font(-1, "WHITE");
          out.text("&nbsp;&nbsp;Refreshing&nbsp;data&nbsp;(please&nbsp;wait&nbsp;)");
          out.fontEnd();
          out.tableDataEnd();
          out.text("</TR>");
          out.text("</TABLE>");
        }
        else if( footerview != FOOTER_NONE )
        {
          /* normal footer screen */

          /* check for body auto-load */
          if( req.getParameter("AutoLoad") != null )
          {
            /* reload the main frame */
            out.text("<BODY BGCOLOR=#000000 ALINK=#ffffff LINK=#ffffff VLINK=#ffffff " +
                              "onLoad=\"parent.MainFrame.location = parent.MainFrame.location\">");
          }
          else
            out.text("<BODY BGCOLOR=#000000 ALINK=#ffffff LINK=#ffffff VLINK=#ffffff>");

          // Without AutoLoad the normal footer leaves the main frame alone; with it, the onLoad
          // above reloads the main frame once.
          out.text("<TABLE CELLSPACING=\"0\" CELLPADDING=\"2\" " +
                           "BORDER=\"0\" WIDTH=\"100%\"" + " HEIGHT=\"24\">");
          out.text("<TR>");

          // The rate links appear only when TIME is set; each loads the standby footer with
          // AutoLoad and the new RefreshRate, so choosing one stores the rate and refreshes the
          // main frame at once.
          if( (footerview & FOOTER_TIME) != 0 )
          {
            short footerload = (short)((footerview & ~(FOOTER_TIME | FOOTER_BAR)) | FOOTER_STANDBY);

            out.tableData("WIDTH=\"1%\" ALIGN=\"LEFT\"");
            out.font(-1, "WHITE");
            out.text("&nbsp;&nbsp;Refresh&nbsp;rate&nbsp;(in&nbsp;seconds)&nbsp;");
            out.fontEnd();
            out.tableDataEnd();

            // Offered rates are 10, 15 and 30 seconds plus 0 for manual; the current rate's cell
            // is highlighted, so a stored rate outside this list highlights none.
            short refreshvalues [] = new short [4];
            refreshvalues[0] = 10;
            refreshvalues[1] = 15;
            refreshvalues[2] = 30;
            refreshvalues[3] = 0;

            for( int i = 0; i < refreshvalues.length; i++ )
            {
              String strRefresh = (refreshvalues[i] == 0) ? " Manual" :
                                   String.valueOf(refreshvalues[i]);
              String bgcolor    = (refresh == refreshvalues[i]) ? "#006699" :
                                   "#000000";

              StringBuffer str = new StringBuffer(32);
              str.append("WIDTH=\"1%\" ALIGN=\"CENTER\" BGCOLOR=\"");
              str.append(bgcolor);
              str.append("\"");
              out.tableData(str.toString());
              out.font(-1, "WHITE");

              str = new StringBuffer();

              str.append("<A HREF=\"/PAMain?GetFooter=");
              str.append(footerload);
              str.append("&AutoLoad=1&RefreshRate=");
              str.append(refreshvalues[i]);
              str.append("\"><STRONG>");
              str.append(strRefresh);
              str.append("</STRONG></A>");

              out.text(str.toString());
              out.fontEnd();
              out.tableDataEnd();
            }
          }

          out.tableData("WIDTH=\"80%\" ALIGN=\"CENTER\"");
          // The print link is written only for browsers out.isNav or out.isIE5up recognise and
          // only when PRINT is set; otherwise the cell holds a space.
          if( (out.isNav() || out.isIE5up()) && ((footerview & FOOTER_PRINT) != 0) )
          {
            out.font(-1, "WHITE");
            out.strong();
            out.text("<A HREF=\"\" onClick=\"parent.MainFrame.focus(); " +
                      "parent.MainFrame.print(); return false\">Print</A>");
            out.strongEnd();
            out.fontEnd();
          }
          else
            out.text("&nbsp;");

          out.tableDataEnd();

          if( (footerview & FOOTER_BAR) != 0 )
            out.footerBar();

          out.text("</TR>");
          out.text("</TABLE>");
        }
        else
        {
          /* empty footer screen */
          out.text("<BODY BGCOLOR=#ffffff ALINK=#ffffff LINK=#ffffff VLINK=#ffffff>");
          out.text("<TABLE CELLSPACING=\"0\" CELLPADDING=\"1\" " +
                           "BORDER=\"0\" HEIGHT=\"24\" WIDTH=\"100%\">");
          out.text("<TR>");
          out.tableData("WIDTH=\"100%\"");
          out.text("&nbsp;");
          out.tableDataEnd();
          out.text("</TR>");
          out.text("</TABLE>");
        }

        out.bodyEnd();
        out.htmlEnd();
        return;
      }

      if( (stuff = req.getParameter("GetDelay")) != null )
      {
        out.html();
        out.head(true);
        out.title("Loading...");
        // The delay page reloads the bare servlet URL after one second.
        out.text("<meta http-equiv=\"refresh\" content=\"1; url=/PAMain\">");
        out.headEnd();
        out.body();
        out.noBreakSpace();
        out.bodyEnd();
        out.htmlEnd();
        return;
      }

      /* webpage variables */
      boolean save_setup = false;
      // save_pamcontrol asks for the control file to be rewritten after the loop, show_help for
      // the help frameset instead of the page, and strip_url for a redirect to the bare URL.
      boolean save_pamcontrol = false;
      boolean show_help = false;
      boolean strip_url = false;

      /* reset alarm status */
      tsession.putValue("SoundAlarm", "0");

      // handle the parameters returned from the web browser
      Enumeration paramNames = req.getParameterNames();
      // Parameters are handled in the order the container enumerates them, and some handlers
      // depend on others seen earlier: NewPassword acts only once SaveSetup has set save_setup.
      // getParameter gives the first value of a repeated name.
      while( paramNames.hasMoreElements() )
      {
        String name = (String)paramNames.nextElement();
        String value = req.getParameter(name);

        // NoOp ends the request with an empty body; the finally block still flushes and closes the
        // writer.
        if( name.equals("NoOp") )
          return;

        if( name.equals("SaveSetup") )
        {
          save_setup = true;
          // Saving setup also turns advanced mode off in the session; the value is written to the
          // user file further down.
          tsession.putValue("AdvancedMode", "0");
          continue;
        }

        if( name.equals("HELP") )
        {
          show_help = true;
          continue;
        }

        if( name.equals("EnableSystem") )
        {
          PAMSystem sys = getManaged().findSystem(value);
          sys.refreshData();
          continue;
        }

        if( name.equals("BusyOutChannel") )
        {
          // BusyMode and BusyOutAction come from the form createBusyoutChannel writes; the
          // busy-out is applied only for OK, to the system and adapter stored in the session,
          // using the posted logical channel.
          String boval = req.getParameter("BusyMode").trim();
          String boaction = req.getParameter("BusyOutAction").trim();

          if( boaction.equals("OK") )
          {
            String sysid = out.getSessionString("ViewSystem", null);
            int adapter = out.getSessionInt("ViewAdapter", 0);
            PAMSystem sys = getManaged().findSystem(sysid);

            if( sys != null )
            {
              ModemExtendedConfiguration modxcfg =
                  new ModemExtendedConfiguration( sys.getConnection(),
                                                  adapter,
                                                  Integer.parseInt(value));

              if( boval.equals("nodelay") )
                modxcfg.setBusyOut(ManagementAdapterStatus.BUSY_OUT_ENABLE_IMMED);
              else
                modxcfg.setBusyOut(ManagementAdapterStatus.BUSY_OUT_ENABLE_DELAYED);
            }
          }
          continue;
        }

        if( name.equals("ClearChannel") )
        {
          // The system, adapter, line and channel come from the session, where the loop stores the
          // BusyOutLine and ViewIndex parameters of the Clear link.
          String sysid = out.getSessionString("ViewSystem", null);
          int adapter = out.getSessionInt("ViewAdapter", 0);
          int busyline = out.getSessionInt("BusyOutLine", 1);
          int channel = out.getSessionInt("ViewIndex", 0);

          clearBusyOutChannel(out, sysid, adapter, busyline, channel);
          // The redirect drops ClearChannel from the main frame's address, so a reload does not
          // clear again.
          strip_url = true;
          continue;
        }

        if( name.equals("ChangePrivelege") )
        {
          // only sessions that may add users, and plain file names in the working directory
          if( out.getSessionInt("AddUsers", 0) == 0 || !value.equals(new File(value).getName()) )
            continue;

          // An empty file name passes the plain-name check and falls through to the session's own
          // user file; any other name is opened in the working directory. The level is written
          // only if it parses as an integer.
          PAMini ini = out.getSessionPAMini();
          if (!value.equals(""))
              ini = new PAMini("." + File.separator + value);
          String level = req.getParameter("NewPrivelege");
          try {
              Integer.parseInt(level);
              ini.set("PrivelegeLevel", level);
              ini.save();
          } catch( NumberFormatException nfe ) {}
          continue;
        }

        if( name.equals("DeleteUser") )
        {
          // check to ensure that the session may remove users and that the user exists before
          // deleting; only user files other than the built in admin account are removed
          File file = new File("." + File.separator + value);

          // Deletion needs the AddUsers flag, an existing regular file, a plain name with no path,
          // the .pam suffix in any case, and a name other than admin.pam in any case.
          if( out.getSessionInt("AddUsers", 0) != 0 && file.isFile() && value.equals(file.getName()) &&
              value.toLowerCase().endsWith(".pam") && !value.equalsIgnoreCase("admin.pam") )
            file.delete();

          continue;
        }

        if( name.equals("AddUsername") )
        {
          // check to ensure the session may add users, and user name is valid length and a plain
          // file name in the working directory
          if( out.getSessionInt("AddUsers", 0) != 0 && value != null && value.length() >= 5 &&
              value.equals(new File(value).getName()) )
          {
            // Names are stored as <name>.pam and compared case-insensitively with every entry in
            // the working directory, so "Abcde" is refused when "abcde.pam" exists.
            value += ".pam";

            // check to ensure username doesn't already exist
            File dir = new File(".");

            if( dir.isDirectory() )
            {
              String[] files = dir.list();
              boolean exists = false;

              for( int x = 0; x < files.length; x++ )
              {
                if( files[x].equalsIgnoreCase(value) )
                {
                  exists = true;
                  break;
                }
              }

              if( !exists )
              {
                // check to ensure user password is valid length

                String pswd = req.getParameter("AddUserPassword");
                if( pswd != null && pswd.length() >= 5 )
                {
                  // create the new user entry
                  File file = new File ("." + File.separator + value);
                  // The password is stored hashed with hashLogin; PrivelegeLevel is stored as
                  // posted, after trimming.
                  PAMini ini = new PAMini( value );
                  ini.set ("Password", PAMUtil.hashLogin(pswd));
                  String level = req.getParameter("PrivelegeLevel").trim();
                  ini.set ("PrivelegeLevel", level);
                  ini.save();
                }
                else
                {
                  // When the password is too short the session stays on the screen the form came
                  // from, as named by its DisplayMode field.
                  String display = req.getParameter("DisplayMode").trim();
                  int dispmode = Integer.parseInt(display);
                  tsession.putValue("DisplayMode", String.valueOf(dispmode));
                }
              }
            }
          }
          continue;
        }

        if( name.equals("DeleteSystem") )
        {
          // The boolean result of removeSystem or addSystem decides whether the control file is
          // rewritten after the loop.
          save_pamcontrol = getManaged().removeSystem(value);
          continue;
        }

        if( name.equals("AddSystem") )
        {
          save_pamcontrol = getManaged().addSystem(req);
          continue;
        }

        if( (name.equals("NewPassword")) && save_setup )
        {
          // A password of 5 or more characters is hashed and held in the session until the user
          // file is saved below. Outside the setup screen the wizard moves to CONFIG_2 on success
          // and stays at CONFIG_1 otherwise; DisplayMode reads as CONFIG_1 when unset.
          int currentmode = out.getSessionInt("DisplayMode", SCREEN_CONFIG_1);

          if( value.length() >= 5 )
          {
            tsession.putValue("NewPassword", PAMUtil.hashLogin(value));

            if( currentmode != SCREEN_SETUP )
              tsession.putValue("DisplayMode", String.valueOf(SCREEN_CONFIG_2));
          }
          else if( currentmode != SCREEN_SETUP )
            tsession.putValue("DisplayMode", String.valueOf(SCREEN_CONFIG_1));

          continue;
        }

        if( name.equals("DisplayMode") )
        {
          int currentmode = out.getSessionInt("DisplayMode", SCREEN_NETWORK_VIEW);
          int newmode = Integer.parseInt(value);

          // Setup is ignored while the session is in any wizard step, and logout while it is in
          // CONFIG_1; for example CONFIG_2 followed by a request for SETUP stays at CONFIG_2.
          if( newmode == SCREEN_SETUP )
          {
            if( (currentmode != SCREEN_CONFIG_1) &&
                (currentmode != SCREEN_CONFIG_2) &&
                (currentmode != SCREEN_CONFIG_3) )
              tsession.putValue(name, value);
          }
          else
          {
            if( newmode == SCREEN_LOGOUT )
            {
              if( currentmode != SCREEN_CONFIG_1 )
                tsession.putValue(name, value);
            }
            else
              tsession.putValue(name, value);
          }
          continue;
        }

        // Navigation and login values are copied into the session verbatim; later requests read
        // them from there, so links need carry only what changes.
        if( name.equals("AdvancedMode") ||
            name.equals("LoginUsername") ||
            name.equals("LoginPassword") ||
            name.equals("AdapterName") ||
            name.equals("ViewSystem") ||
            name.equals("ViewAdapter") ||
            name.equals("ViewLine") ||
            name.equals("ViewIndex") ||
            name.equals("BusyOutLine"))
          tsession.putValue(name, value);
      }

      /* save the system list to the control file */
      if( save_pamcontrol )
      {
        // The file is cleared first so a removed system leaves no stale keys, and systems are
        // renumbered from 0 without gaps because init stops at the first missing
        // System<i>ViewName. Timeout keys are not written, so init falls back to 5000 for them.
        _PAMControl.clear();

        int i = 0;
        Enumeration systems = getManaged().getSystemsEnum();

        while( systems.hasMoreElements() )
        {
          PAMSystem sys = (PAMSystem)systems.nextElement();

          StringBuffer viewNameKey = new StringBuffer("System");
          viewNameKey.append(i);

          StringBuffer userAddressKey = new StringBuffer(viewNameKey.toString());

          StringBuffer portKey = new StringBuffer(viewNameKey.toString());

          viewNameKey.append("ViewName");
          _PAMControl.set (viewNameKey.toString(), sys.getDisplayName());

          userAddressKey.append("UserAddress");
          _PAMControl.set (userAddressKey.toString(), sys.getDns());

          portKey.append("Port");
          _PAMControl.set (portKey.toString(), sys.getPort());

          i++;
        }

        // Saving the system list also marks first-run setup as complete.
        _PAMControl.set("Configured", "1");
        _PAMControl.save();
      }

      boolean advmode = out.getSessionInt("AdvancedMode", 0) == 0 ? false : true;
      int dispmode    = out.getSessionInt("DisplayMode", SCREEN_NETWORK_VIEW);
      String sysid    = out.getSessionString("ViewSystem", null);
      int adapter     = out.getSessionInt("ViewAdapter", 0);
      int line        = out.getSessionInt("ViewLine", 1);
      int index       = out.getSessionInt("ViewIndex", 0);
      int busyoutline = out.getSessionInt("BusyOutLine", 1);

      // Until the control file is marked configured, every screen except logout and the three
      // wizard steps is replaced by CONFIG_1; a request for the network view (8) becomes 3.
      if( (dispmode != SCREEN_LOGOUT) &&
          _PAMControl.get ("Configured", "0").equals("0") &&
          ((dispmode < SCREEN_CONFIG_1) || (dispmode > SCREEN_CONFIG_3)) )
        dispmode = SCREEN_CONFIG_1;

      if( dispmode == SCREEN_LOGOUT )
      {
        // The next request starts at the network view, while this one still renders the logout
        // page.
        tsession.putValue("DisplayMode", String.valueOf(SCREEN_NETWORK_VIEW));
        tsession.removeValue("LoggedInAs");
        tsession.removeValue("LoginUsername");
        tsession.removeValue("MonitorOnly");
        tsession.removeValue("NewPassword");
        tsession.removeValue("AddSystems");
        tsession.removeValue("AddUsers");
        out.setSessionPAMini(null);
      }

      // A session with no LoggedInAs loses its privilege flags before the first-run or login
      // decision.
      if( (dispmode != SCREEN_LOGOUT) && (out.getSessionString("LoggedInAs", null) == null) )
      {
        tsession.removeValue("MonitorOnly");
        tsession.removeValue("AddSystems");
        tsession.removeValue("AddUsers");

        // First-run setup logs the session in as admin with every right and no password check,
        // using admin.pam; save_setup makes the user file be written at the end of this request.
        if( (dispmode >= SCREEN_CONFIG_1) && (dispmode <= SCREEN_CONFIG_3) &&
            _PAMControl.get ("Configured", "0").equals("0") )
        {

          tsession.putValue("MonitorOnly", "0");
          tsession.putValue("AddSystems", "1");
          tsession.putValue("AddUsers", "1");

          PAMini ini = out.getSessionPAMini();
          if( ini != null && !ini.getFileName().equals("admin.pam") )
            ini = null;

          if( ini == null )
          {
            ini = new PAMini("admin.pam");
            out.setSessionPAMini(ini);
          }

          tsession.putValue("LoggedInAs", "admin");
          save_setup = true;
        }
        else // prompt for login
        {
          // Login uses the LoginUsername and LoginPassword values the loop just stored; success
          // goes to the network view, and anything else, including an empty name, shows the login
          // screen.
          String username = out.getSessionString("LoginUsername", null);
          if( username != null )
          {
            if( username.length() > 0 )
            {
              String password = out.getSessionString("LoginPassword", null);
              if( PAMUtil.validateLogin(username, password) )
              {
                tsession.putValue("LoggedInAs", username);
                dispmode = SCREEN_NETWORK_VIEW;
              }
              else
                dispmode = SCREEN_LOGIN;
            }
            else
              dispmode = SCREEN_LOGIN;
          }
          else
            dispmode = SCREEN_LOGIN;
        }
        // Per-screen values are dropped so a fresh login starts clean; the privilege flags are set
        // when the user file is loaded below.
        tsession.removeValue("DisplayMode");
        tsession.removeValue("AdvancedMode");
        tsession.removeValue("RefreshRate");
        tsession.removeValue("NewPassword");
      }


      // Serial tests use the session's ViewIndex as the port; reset and hang-up read their index
      // from their own parameters, and all three use the session's system and adapter.
      if( req.getParameter("SerialTestConfigAction") != null )
        startSerialTest(req, sysid, adapter, index);

      if( req.getParameter("StopSerialTest") != null )
        stopSerialTest(sysid, adapter, index);

      if( req.getParameter("ResetPortAction") != null )
      {
        resetChannel(req, sysid, adapter);
        // After a port reset only the serial summary is redirected; other screens render directly.
        strip_url = dispmode == SCREEN_SERIAL_SUMMARY;
      }

      if( req.getParameter("HangupMethod") != null )
      {
        hangupChannel(req, sysid, adapter);
        strip_url = true;
      }

      // The redirect to the bare URL leaves the action parameters out of the address the main
      // frame shows, so reloading it does not repeat a hang-up or busy-out clear.
      if( strip_url )
      {
        out.html();
        out.head(true);
        out.text("<META HTTP-EQUIV=\"REFRESH\" CONTENT=\"0;URL=/PAMain\">");
        out.headEnd();
        out.body();
        out.bodyEnd();
        out.htmlEnd();
        return;
      }

      // With exactly one system the network view is skipped and that system's view shown instead;
      // the choice is stored as ViewSystem for the pages that follow.
      if( (dispmode == SCREEN_NETWORK_VIEW) && (getManaged().getSystemsCount() == 1) )
      {
        Enumeration keys = getManaged().getSystemsKeys();
        sysid = (String)keys.nextElement();
        tsession.putValue("ViewSystem", sysid);
        dispmode = SCREEN_SYSTEM_VIEW;
      }

      if( show_help )
      {
        // Help pages are picked by the session's screen, with cantfindhelp.html for screens
        // without an entry. Two screens choose by adapter: the line channel summary by BRI or DS1,
        // the DS1 detail by E1, PRI or channelized T1.
        String helpfile = "cantfindhelp.html";

        switch( dispmode )
        {
          case SCREEN_LOGIN:
            helpfile = "login.html";
            break;
          case SCREEN_LOGOUT:
            helpfile = "logout.html";
            break;
          case SCREEN_SETUP:
            helpfile = "setup.html";
            break;
          case SCREEN_CONFIG_1:
            helpfile = "config1.html";
            break;
          case SCREEN_CONFIG_2:
            helpfile = "config2.html";
            break;
          case SCREEN_CONFIG_3:
            helpfile = "config3.html";
            break;
          case SCREEN_USER_LIST:
            helpfile = "config2.html";
            break;
          case SCREEN_SYSTEM_LIST:
            helpfile = "config3.html";
            break;
          case SCREEN_NETWORK_VIEW:
            helpfile = "networkview.html";
            break;
          case SCREEN_SYSTEM_VIEW:
            helpfile = "systemview.html";
            break;
          case SCREEN_SYSTEM_DETAIL:
            helpfile = "systemdetail.html";
            break;
          case SCREEN_ADAPTER_DETAIL:
            helpfile = "adapterdetail.html";
            break;
          case SCREEN_CHANNEL_SUMMARY:
            helpfile = "channelsummary.html";
            break;
          case SCREEN_LINE_CHANNEL_SUMMARY:
          {
            PAMSystem sys = getManaged().findSystem(sysid);
            if( sys != null )
            {
              AdapterInfo adapterinfo = new AdapterInfo(sys.getConnection(), adapter);
              if( adapterinfo.isLondon() )
                helpfile = "linechannelsummarybri.html";
              else if( adapterinfo.isHouston() )
                helpfile = "linechannelsummaryds1.html";
            }
            break;
          }
          case SCREEN_B_CHANNEL_SUMMARY:
            helpfile = "bchannelsummary.html";
            break;
          case SCREEN_B_CHANNEL_DETAIL:
            helpfile = "bchanneldetail.html";
            break;
          case SCREEN_D_CHANNEL_DETAIL:
            helpfile = "dchanneldetail.html";
            break;
          case SCREEN_BUSYOUT_CHANNEL:
            helpfile = "busyoutchannel.html";
            break;
          case SCREEN_BUSYOUT_LINE:
            helpfile = "busyoutline.html";
            break;
          case SCREEN_RESET_CHANNEL:
            helpfile = "modemreset.html";
            break;
          case SCREEN_RESET_LINE:
            helpfile = "resetline.html";
            break;
          case SCREEN_MODEM_SUMMARY:
            helpfile = "modemsummary.html";
            break;
          case SCREEN_MODEM_DETAIL:
            helpfile = "modemdetail.html";
            break;
          case SCREEN_SERIAL_SUMMARY:
            helpfile = "serialsummary.html";
            break;
          case SCREEN_SERIAL_DETAIL:
            helpfile = "configdetail.html";
            break;
          case SCREEN_SELECT_SERIAL_TEST:
            helpfile = "testmode.html";
            break;
          case SCREEN_SERIAL_TEST_CONFIG:
            helpfile = "configdetailtest.html";
            break;
          case SCREEN_ECHO_TEST_RESULTS:
            helpfile = "echotestresults.html";
            break;
          case SCREEN_LOOPBACK_TEST_RESULTS:
            helpfile = "loopbackresults.html";
            break;
          case SCREEN_LINE_DETAIL_BRI:
            helpfile = "configdetailbri.html";
            break;
          case SCREEN_LINE_DETAIL_DS1:
          {
            PAMSystem sys = getManaged().findSystem(sysid);
            if( sys != null )
            {
              AdapterInfo adapterinfo = new AdapterInfo(sys.getConnection(), adapter);
              if( adapterinfo.isHoustonE1() )
                helpfile = "configdetaile1.html";
              else
              {
                DS1Configuration ds1 = new DS1Configuration(sys.getConnection(), adapter, line);
                helpfile = ds1.isPRISignal() ? "configdetailpri.html" : "configdetailct1.html";
              }
            }
            break;
          }
          case SCREEN_SERVER_DETAIL:
            helpfile = "serverdetail.html";
            break;
          default:
            break;
        }

        out.html();
        out.head(true);
        out.title("PortAssist Manager Help");
        out.headEnd();

        out.text("<FRAMESET BORDER=\"0\" ROWS=\"56,*\">");
        out.text("<FRAME MARGINHEIGHT=\"0\" MARGINWIDTH=\"0\" " +
                  "SRC=\"/Digi/Help/banner.html\"" +
                  "NAME=\"Frame1\" SCROLLING=\"no\">");

        StringBuffer str = new StringBuffer(64);
        str.append("<FRAME SRC=\"/Digi/Help/");
        str.append(helpfile);
        str.append("\" NAME=\"Frame2\" SCROLLING=\"auto\">");
        out.text(str.toString());

        out.text("</FRAMESET>");
        out.htmlEnd();
        return;
      }

      if( (dispmode != SCREEN_LOGOUT) && (dispmode != SCREEN_LOGIN) )
      {
        // The user file is cached in the session and reloaded whenever LoggedInAs names a
        // different file; "default.pam" is used when nobody is logged in.
        PAMini ini = out.getSessionPAMini();
        String ininame =  out.getSessionString("LoggedInAs", "default") + ".pam";
        if( ini != null && !ini.getFileName().equals(ininame) )
          ini = null;

        if( ini == null )
        {
          ini = new PAMini(ininame);
          out.setSessionPAMini(ini);
          tsession.putValue("AdvancedMode", ini.get("AdvancedMode", "0"));

          // Admin may add users and systems and act on channels; other users get AddUsers 0, act
          // on channels only at level 2 and add systems at level 1 or 2. A level that does not
          // parse counts as 0, so such a user only monitors. Level 1 gives AddUsers 0, MonitorOnly
          // 1, AddSystems 1.
          boolean isAdmin = out.getSessionString("LoggedInAs", "default").equalsIgnoreCase("admin");
          String privlevel = ini.get("PrivelegeLevel", "0");
          int level = 0;
          try {
            level = Integer.parseInt(privlevel);
          } catch ( Exception ex ) {}
          tsession.putValue("AddUsers", isAdmin ? "1" : "0");
          tsession.putValue("MonitorOnly", (!isAdmin && level != 2) ? "1" : "0");
          tsession.putValue("AddSystems", (!isAdmin && level == 0) ? "0" : "1");

          // Loading a user file resets the stored screen to the network view for the next request;
          // this request keeps the dispmode already chosen.
          tsession.putValue("DisplayMode", String.valueOf(SCREEN_NETWORK_VIEW));
        }

        // Saving writes the session's advanced mode and, when set, the pending hashed password,
        // which is then removed from the session.
        if( save_setup )
        {
          ini.set("AdvancedMode", out.getSessionString("AdvancedMode", "0"));

          String newpass = out.getSessionString("NewPassword", null);
          if( newpass != null )
          {
            ini.set("Password", newpass);
            tsession.removeValue("NewPassword");
          }
          ini.save();
        }
      }

      /* normal exit HTML output here */
      out.html();
      out.head(true);

      StringBuffer str = new StringBuffer(64);
      str.append("PortAssist Manager ");
      str.append(dispmode);
      str.append(", ");
      str.append(adapter);
      str.append(", ");
      str.append(line);
      str.append(", ");
      str.append(index);
      out.title(str.toString());

      out.headEnd();
      // Main pages show the setup icon and the full footer, TIME|PRINT|BAR = 28, unless the switch
      // below narrows them.
      short headerload = HEADER_SETUP;
      short footerload = FOOTER_TIME | FOOTER_PRINT | FOOTER_BAR;

      boolean supportHREFScript = true;

      if( dispmode == SCREEN_LOGOUT )
      {
        /* close the browser window on logout */
        out.body("onLoad=\"parent.close()\"");
        supportHREFScript = false;
      }
      else
      {
        String focus = null;

        // Form and wizard screens get no footer and no setup icon, detail screens only a print
        // link, live summaries a timed refresh and print; focus names the field the body's onLoad
        // focuses.
        switch( dispmode )
        {
          case SCREEN_LOGIN:
            headerload = HEADER_NOSETUP;
            footerload = FOOTER_NONE;
            focus = "parent.MainFrame.document.Login.LoginUsername.focus();";
            break;
          case SCREEN_LOGOUT:
            supportHREFScript = false;
            break;
          case SCREEN_SETUP:
            headerload = HEADER_NOSETUP;
            footerload = FOOTER_NONE;
            break;
          case SCREEN_CONFIG_1:
            headerload = HEADER_NOSETUP;
            footerload = FOOTER_NONE;
            focus = "parent.MainFrame.document.ConfigStep1" +
                ".NewPassword.focus();";
            supportHREFScript = false;
            break;
          case SCREEN_CONFIG_2:
          case SCREEN_USER_LIST:
            headerload = HEADER_NOSETUP;
            footerload = FOOTER_NONE;
            focus = "parent.MainFrame.document.NewUser" +
                ".AddUsername.focus();";
            break;
          case SCREEN_CONFIG_3:
          case SCREEN_SYSTEM_LIST:
            headerload = HEADER_NOSETUP;
            footerload = FOOTER_NONE;

            if( getManaged().getSystemsCount() < 16 )
              focus = "parent.MainFrame.document.SystemList" +
                    ".NewDisplayName.focus();";
            break;
          case SCREEN_SYSTEM_VIEW:
            break;
          case SCREEN_SYSTEM_DETAIL:
          case SCREEN_ADAPTER_DETAIL:
          case SCREEN_LINE_DETAIL_BRI:
          case SCREEN_LINE_DETAIL_DS1:
          case SCREEN_SERVER_DETAIL:
            footerload = FOOTER_PRINT;
            break;
          case SCREEN_CHANNEL_SUMMARY:
          case SCREEN_LINE_CHANNEL_SUMMARY:
          case SCREEN_B_CHANNEL_SUMMARY:
          case SCREEN_B_CHANNEL_DETAIL:
          case SCREEN_D_CHANNEL_DETAIL:
          case SCREEN_MODEM_SUMMARY:
          case SCREEN_MODEM_DETAIL:
          case SCREEN_SERIAL_SUMMARY:
          case SCREEN_SERIAL_DETAIL:
          case SCREEN_ECHO_TEST_RESULTS:
          case SCREEN_LOOPBACK_TEST_RESULTS:
            footerload = (FOOTER_TIME | FOOTER_PRINT);
            break;
          case SCREEN_SELECT_SERIAL_TEST:
          case SCREEN_SERIAL_TEST_CONFIG:
          case SCREEN_BUSYOUT_CHANNEL:
          case SCREEN_BUSYOUT_LINE:
          case SCREEN_RESET_CHANNEL:
          case SCREEN_RESET_LINE:
            footerload = FOOTER_NONE;
            supportHREFScript = false;
            break;
          default:
            // For a screen with no case, such as the network view, the footer and link scripts are
            // dropped when no system is managed.
            if( getManaged().getSystemsCount() <= 0 )
            {
              footerload = FOOTER_NONE;
              supportHREFScript = false;
            }
            break;
        }

        // The body's onLoad points the title and footer frames at the versions this screen needs,
        // so every main-frame load also restores the normal footer after a standby or confirmation
        // footer. The modem summary, for example, loads GetFooter=12 (TIME|PRINT).
        str = new StringBuffer(128);
        str.append("BGCOLOR = \"#ffffff\" ALINK=\"#000000\" VLINK=\"#000000\" LINK=\"#000000\" " +
                    "onLoad=\"");
        str.append("parent.TitleFrame.location='/PAMain?GetHeader=");
        str.append(headerload);
        str.append("';");
        str.append("parent.FooterFrame.location='/PAMain?GetFooter=");
        str.append(footerload);
        str.append("'");

        if( focus != null )
        {
          str.append(";parent.MainFrame.focus();");
          str.append(focus);
        }
        str.append("\"");

        out.body(str.toString());
      }

      /* output any confirmation links */
      if( supportHREFScript )
      {
        // The confirmation script is given the CONFIRM footer and this screen's own footer to
        // switch between, and the navigation script the STANDBY footer.
        out.script();
        out.scriptDefineHREFConfirm("/PAMain?GetFooter=" + FOOTER_CONFIRM,
                                    "/PAMain?GetFooter=" + footerload);
        out.scriptDefineHREFNavigate("/PAMain?GetFooter=" + FOOTER_STANDBY);
        out.scriptEnd();
        out.noScriptBody();
        out.setScriptNavigate(true);
      }


      // Logout and unlisted values write no body. The busy-out screens take busyoutline as their
      // line, and the serial screens take ViewIndex as the port.
      switch( dispmode )
      {
        case SCREEN_LOGIN:
          createLogin(req, out);
          break;

        case SCREEN_LOGOUT:
          break;

        case SCREEN_SETUP:
          createSetup(req, out, sysid, advmode);
          break;

        case SCREEN_CONFIG_1:
          createConfigStep1(req, out);
          break;

        case SCREEN_CONFIG_2:
          createConfigStep2(req, out);
          break;

        case SCREEN_CONFIG_3:
          createConfigStep3(req, out);
          break;

        case SCREEN_USER_LIST:
          createUserList(req, out);
          break;

        case SCREEN_SYSTEM_LIST:
          createSystemList(req, out);
          break;

        case SCREEN_NETWORK_VIEW:
          createNetworkView(req, out, advmode);
          break;

        case SCREEN_SYSTEM_VIEW:
          createSystemView(req, out, sysid, advmode);
          break;

        case SCREEN_SYSTEM_DETAIL:
          createSystemDetail(req, out, sysid, advmode);
          break;

        case SCREEN_ADAPTER_DETAIL:
          createAdapterDetail(req, out, sysid, adapter, advmode);
          break;

        case SCREEN_CHANNEL_SUMMARY:
          createChannelSummary(req, out, sysid, adapter, line, advmode);
          break;

        case SCREEN_LINE_CHANNEL_SUMMARY:
          createLineChannelSummary(req, out, sysid, adapter, line, advmode);
          break;
        case SCREEN_LINE_DETAIL_BRI:
          createLineDetailBRI(req, out, sysid, adapter, line, advmode);
          break;
        case SCREEN_LINE_DETAIL_DS1:
          createLineDetailDS1(req, out, sysid, adapter, line, advmode);
          break;
        case SCREEN_B_CHANNEL_SUMMARY:
          createBChannelSummary(req, out, sysid, adapter, line, advmode);
          break;
        case SCREEN_B_CHANNEL_DETAIL:
          createBChannelDetail(req, out, sysid, adapter, line, index, advmode);
          break;
        case SCREEN_D_CHANNEL_DETAIL:
          createDChannelDetail(req, out, sysid, adapter, line, index, advmode);
          break;

        case SCREEN_BUSYOUT_CHANNEL:
          createBusyoutChannel(req, out, sysid, adapter, busyoutline, index, advmode);
          break;

        case SCREEN_BUSYOUT_LINE:
          createBusyoutLine(req, out, sysid, adapter, busyoutline, advmode);
          break;

        case SCREEN_RESET_CHANNEL:
          createResetChannel(req, out, sysid, adapter, index);
          break;

        case SCREEN_MODEM_SUMMARY:
          createModemSummary(req, out, sysid, adapter, line, advmode);
          break;

        case SCREEN_MODEM_DETAIL:
          createModemDetail(req, out, sysid, adapter, line, index, advmode);
          break;

        case SCREEN_SERIAL_SUMMARY:
          createSerialSummary(req, out, sysid, adapter, index);
          break;

        case SCREEN_SERIAL_DETAIL:
          createSerialDetail(req, out, sysid, adapter, advmode);
          break;

        case SCREEN_SELECT_SERIAL_TEST:
          createSerialTestSelect(req, out, sysid, adapter, index);
          break;

        case SCREEN_SERIAL_TEST_CONFIG:
          createSerialTestConfig(req, out, sysid, adapter, index);
          break;

        case SCREEN_ECHO_TEST_RESULTS:
          createEchoTestResults(req, out, sysid, adapter, index);
          break;

        case SCREEN_LOOPBACK_TEST_RESULTS:
          createLoopbackTestResults(req, out, sysid, adapter, index);
          break;

        case SCREEN_SERVER_DETAIL:
          createServerDetail(req, out, advmode);
          break;
        default:
          break;
      }

      // Closes the contents table that insertNavigation opened.
      TableMaker.newContentsRow(out);
      out.noBreakSpace();
      TableMaker.endContentsTable(out);
      out.bodyEnd();
      out.htmlEnd();
    }
    catch(Exception e)
    {
      // An exception stops the page where it was and is only printed to standard output; the
      // response keeps the status already set.
      System.out.println("Exception: " + e.toString());
      System.out.println("Exception message: " + e.getMessage());
      System.out.println("Exception stack trace: ");
      e.printStackTrace();
    }
    finally
    {
      // The finally block flushes and closes the output on every path, including the early returns
      // above.
      if( out != null )
      {
        out.flush();
        out.close();
      }
    }
  }


  /**
   * Returns a short description of the servlet.
   *
   * @return a <code>String</code> value
   */
  public String getServletInfo()
  {
    return "PortAssist Manager.\n" +
      "Copyright (c) 1999-2000 Northwind Devices Inc., All Rights Reserved.";
  }


  /**
   * Initializes the PortAssist Manager servlet and loads the configured systems.
   *
   * @param tconfig - the servlet configuration.
   */
  public void init(ServletConfig tconfig) throws ServletException
  {
    PAMSystem sys;
    String name;

    super.init(tconfig);
    // Server data is read once here and shared by all requests through the static field.
    this._PAMServer.refreshData();

    this.setLocalServletConfig(tconfig);
    // Marks the reload so the first request afterwards drops its session's cached user file.
    this.setServletReloaded(true);
    this.getManaged().clearSystems();

    int i = 0;
    name = null;

    // Loads at most 16 systems from System0 upwards and stops at the first index with no ViewName;
    // missing Port and Timeout entries default to "2362" and "5000".
    while( i < 16 && (name =
                      this._PAMControl.get(
                          new StringBuffer("System").append(i)
                                                        .append("ViewName")
                                                        .toString(), null)
          ) != null )
    {
      sys = new PAMSystem(name,
                      this._PAMControl.get(new StringBuffer("System").append(i)
                                    .append("UserAddress").toString(), null),
                      this._PAMControl.get(new StringBuffer("System").append(i)
                                    .append("Port").toString(),
                                    "2362"),
                      this._PAMControl.get(new StringBuffer("System").append(i)
                                    .append("Timeout").toString(),
                                    "5000")
                      );

      // Systems are keyed by getSystemId, the id that links carry in ViewSystem, EnableSystem and
      // DeleteSystem.
      this.getManaged().putSystem(sys.getSystemId(), sys);
      i++;
    }
  }


  /**
   * Releases the managed systems.
   */
  public void destroy()
  {
    // The system list is cleared before the container's own destroy runs.
    this.getManaged().clearSystems();
    super.destroy();
  }
}
