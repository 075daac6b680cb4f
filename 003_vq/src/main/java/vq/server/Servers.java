/*
 * Keeps every server in one list sorted by port, mirrors the list in the server frame's menu when
 * that frame exists, and draws the admin "Servers" page. read loads "http" entries from the
 * configuration stream: it creates an HttpServer for a new key and re-reads an existing server in
 * place. handleAction routes an admin request by its "server" and "action" parameters: start,
 * stop, configure or delete, or a hand-off to the server's own handler. Several bulk methods pass
 * one call to each server in list order. The static rc, sc and vc methods handle the page strings
 * that all instances share.
 */
package vq.server;

import java.awt.CheckboxMenuItem;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import vq.utils.html;
import vq.utils.kllist;
import vq.utils.vqis;
import vq.utils.vqos;

public class Servers extends kllist {
  /**
   * Page strings and icon paths shared by every Servers instance; rc loads them and sc writes them
   * back under matching keys.
   */
  private static String stopIcon             = "/vq/server/icons/stop.gif";
  private static String stopAlt              = "Stop";
  private static String startIcon            = "/vq/server/icons/start.gif";
  private static String startAlt             = "Start";
  private static String deleteIcon           = "/vq/server/icons/cut.gif";
  private static String deleteAlt            = "Delete";
  private static String serverIcon           = "/vq/server/icons/plus.gif";
  private static String serversExpandedIcon  = "/vq/server/icons/minus.gif";
  private static String newIcon              = "/vq/server/icons/new.gif";
  private static String notFoundMsg          = "The server you selected cannot be found.";
  private static String helpLink             = "/vq/server/docs/other/servers.html#serverspage";

  /**
   * Loops over names until readname returns null. After an "http" name, the next name/value pair
   * gives the server key, and the server's own read consumes its fields. Any other name has its
   * value read and dropped, so the stream stays aligned.
   */
  public void read(vqis in) throws IOException {
    String key = in.readname();
    String value;
    Server server = null;
    HttpServer httpserver;
    while (key != null) {
      if (key.equals("http")) {
        key = in.readname();
        value = in.readvalue();
        server = (Server) get(value);
        if (server == null) {
          httpserver = new HttpServer();
          httpserver.key = value;
          httpserver.read(in);
          add(httpserver);
        }
        else {
          // An existing server is removed before it is re-read and added back afterward, so a
          // changed port moves it to the right place and gives it a new menu item.
          remove(server);
          server.read(in);
          add(server);
        }
      }
      else {
        value = in.readvalue();
      }
      key = in.readname();
    }
  }
  /**
   * Keeps the list in ascending port order. It scans to the first server whose port is not lower
   * than the new one, and hands that server's predecessor (or last() when the scan ran off the
   * end) to super.add. menuindex counts the servers passed, so the menu matches the list. For
   * example, with ports 80, 85 and 8080, a new 443 stops at 8080 with menuindex 2. A port equal to
   * an existing one is placed before it.
   */
  public synchronized void add(Server server) {
    // A server without a key gets a key that is unique in this list before it is inserted.
    if (server.key == null) assignKey(server);
    Server s = (Server) first();
    int menuindex = 0;
    while (s != null && s.port < server.port) {
      s = (Server) (s.next());
      menuindex++;
    }
	if (s == null) s = (Server) last();
	else s = (Server) s.prev();
	super.add(server, s);
	// The checkbox starts in the server's running state, and the server listens to it itself, so
	// toggling the checkbox starts or stops that server.
	if (console.serverFrame != null) {
		server.menuItem = new CheckboxMenuItem(server.description(), server.running);
		server.menuItem.addItemListener(server);
		console.serverFrame.serversMenu.insert(server.menuItem, menuindex);
	}
  }
  /**
   * Builds the full page: the port table, then a sidebar with a configure link for each server,
   * then the shared admin links. Any Throwable is rethrown without being wrapped.
   */
  void list(vqos out) {
    try {
      Admin.writePageStart("Servers", out);
      writeServerTable(out);
      Admin.writeSidebarStart(out);
      Admin.writeHelpLink(helpLink, out);
      Admin.writeIconLink(newIcon, 20, 20, "New server", "/admin?action=showsettings&server=newserver&serial=" + console.serial(), out);
      out.writeln("<br>");
      out.writeln("<br>");
      out.writeln(html.rimage(serversExpandedIcon, 20, 20, 0) + "Servers<br>");
      out.writeln("<table width=100% columns=2 border=0>");
      Server server = (Server) first();
      while (server != null) {
        out.writeln("<tr>");
        out.writeln("<td width=20></td>");
        out.writeln("<td valign=top>" + html.rlink(html.rimage(serverIcon, 20, 20, 0), "/admin?action=configure&server=" + server.key) + "</td>");
        out.writeln("<td>" + html.rlink(server.name, "/admin?action=configure&server=" + server.key + "&serial=" + console.serial()) + "</td>");
        out.writeln("</tr>");
        server = (Server) (server.next());
      }
      out.writeln("</table>");
      Admin.writeUsersLink(out);
      Admin.writeAclsLink(out);
      Admin.writeFileTypesLink(out);
      Admin.writeSessionsLink(out);
      Admin.writeSystemSettingsLink(out);
      Admin.writeLibrariesLink(out);
      Admin.writeOtherLink(out);
      out.writeln("<br>");
      Admin.writeHomeLink(out);
      Admin.writePageEnd(out);
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }
  /**
   * Sets the static string that matches each name until readname returns null; an unrecognised
   * name still has its value read, to keep the stream aligned.
   */
  static void rc(vqis in) {
    try {
      String key = in.readname();
      while (key != null) {
        if (key.equals("stopicon")) stopIcon = in.readvalue();
        else if (key.equals("stopalt")) stopAlt = in.readvalue();
        else if (key.equals("starticon")) startIcon = in.readvalue();
        else if (key.equals("startalt")) startAlt = in.readvalue();
        else if (key.equals("deleteicon")) deleteIcon = in.readvalue();
        else if (key.equals("deletealt")) deleteAlt = in.readvalue();
        else if (key.equals("servericon")) serverIcon = in.readvalue();
        else if (key.equals("serversexpandedicon")) serversExpandedIcon = in.readvalue();
        else if (key.equals("newicon")) newIcon = in.readvalue();
        else if (key.equals("notfoundmsg")) notFoundMsg = in.readvalue();
        else if (key.equals("helplink")) helpLink = in.readvalue();
        else in.readvalue();
        key = in.readname();
      }
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }
  public void resetLogs(String serial) {
    Server server = (Server) first();
    while (server != null) {
      server.resetLogs(serial);
      server = (Server) (server.next());
    }
  }
  /**
   * Deletes only when the "button" parameter equals "Delete": it stops the server, removes it
   * along with its menu item, marks the configuration changed, then calls kill. With no button a
   * message page is written first. The list is redrawn in every case.
   */
  void deleteServer(Server server, HttpServletRequest request, vqos out) {
    String action = request.getParameter("button");
    if (action == null) Admin.writeMessagePage("", out);
    else {
      if (action.equals("Delete")) {
        server.stopServer();
        remove(server);
        console.configChanged = true;
        server.kill();
      }
    }
    list(out);
  }
  /**
   * Writes all eleven static strings as a "servers" block, with the same keys rc reads.
   */
  static void sc(vqos out) {
    try {
      out.openblock("servers");
      out.writefield("stopicon", stopIcon);
      out.writefield("stopalt", stopAlt);
      out.writefield("starticon", startIcon);
      out.writefield("startalt", startAlt);
      out.writefield("deleteicon", deleteIcon);
      out.writefield("deletealt", deleteAlt);
      out.writefield("servericon", serverIcon);
      out.writefield("serversexpandedicon", serversExpandedIcon);
      out.writefield("newicon", newIcon);
      out.writefield("notfoundmsg", notFoundMsg);
      out.writefield("helplink", helpLink);
      out.closeblock();
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }
  synchronized void resetAll() {
    Server s = (Server) first();
    while (s != null) {
      s.reset();
      s = (Server) (s.next());
    }
  }
  /**
   * "newserver" builds an HttpServer that is not yet in the list, so its pages can be shown before
   * it is added; any other key is looked up. With no action or an unknown one, the request goes to
   * the server's own handleAdminRequest.
   */
  void handleAction(HttpServletRequest request, vqos out) throws IOException {
    String action = request.getParameter("action");
    String serverkey = request.getParameter("server");
    Server server;
    if (serverkey.equals("newserver")) {
      server = new HttpServer();
      server.key = "newserver";
    }
    else {
      server = (Server) get(serverkey);
    }
    if (server == null) {
      Admin.writeMessagePage(notFoundMsg, out);
      return;
    }
    if (action == null) {
      server.handleAdminRequest(request, out);
      return;
    }
    // Start and stop redraw the whole list unless the request has a "view" parameter; with "view",
    // that server's own page is shown instead.
    if (action.equals("start")) {
      server.startServer();
      if (request.getParameter("view") == null) {
        list(out);
      }
      else {
        server.showServers(out);
      }
      return;
    }
    if (action.equals("stop")) {
      server.stopServer();
      if (request.getParameter("view") == null) {
        list(out);
      }
      else {
        server.showServers(out);
      }
      return;
    }
    if (action.equals("configure")) {
      server.showServers(out);
      return;
    }
    if (action.equals("reqdelserver")) {
      server.showConfirmDelete(out);
      return;
    }
    if (action.equals("confdelserver")) {
      deleteServer(server, request, out);
      return;
    }
    server.handleAdminRequest(request, out);
  }
  public void flushLogs() {
    Server server = (Server) first();
    while (server != null) {
      server.flushLogs();
      server = (Server) (server.next());
    }
  }
  /**
   * Wraps whatever the base list writes in a "servers" block.
   */
  public void save(vqos out) throws IOException {
    out.openblock("servers");
    super.save(out);
    out.closeblock();
  }
  void writeServerTable(vqos out) {
    try {
      out.writeln("<center><table border=2>");
      out.writeln("<tr>");
      out.writeln("<td><b><center>Port</center></b></td>");
      out.writeln("<td><b>Description</b></td>");
      out.writeln("<td align=center><b>Start/Stop</b></td>");
      out.writeln("<td align=center><b>Delete</b></td>");
      out.writeln("</tr>");
      Server server = (Server) first();
      while (server != null) {
        out.writeln("<tr><td><center>" + server.port + "</center></td>");
        out.writeln("<td>" + server.name + "</td>");
        // The "admin" server gets no start/stop link, and neither "admin" nor "main" gets a delete
        // link, so this table offers no control to stop or remove them.
        if (server.key.equals("admin"))  {
          out.writeln("<td></td>");
        }
        else {
          if (server.running) {
            out.writeln("<td align=center>" + html.rlink(html.rimage(stopIcon, 20, 20, 0, stopAlt), "/admin?action=stop&server=" + server.key + "&serial=" + console.serial()) + "</td>");
          }
          else {
            out.writeln("<td align=center>" + html.rlink(html.rimage(startIcon, 20, 20, 0, startAlt), "/admin?action=start&server=" + server.key + "&serial=" + console.serial()) + "</td>");
          }
        }
        if (server.key.equals("main") || server.key.equals("admin")) {
          out.writeln("<td></td>");
        }
        else {
          out.writeln("<td align=center>" + html.rlink(html.rimage(deleteIcon, 20, 20, 0, deleteAlt), "/admin?action=reqdelserver&server=" + server.key + "&serial=" + console.serial()) + "</td>");
        }
        server = (Server) (server.next());
      }
      out.writeln("</table></center>");
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }
  void closeOtherHandlers(handler h) {
    Server s = (Server) first();
    while (s != null) {
      s.closeOtherHandlers(h);
      s = (Server) (s.next());
    }
  }
  public void updateSavedStatus() {
    Server s = (Server) first();
    while (s != null) {
      s.updateSavedStatus();
      s = (Server) (s.next());
    }
  }
  /**
   * Draws "server" plus console.serial() until the key is unused in this list, so no two servers
   * share a key.
   */
  void assignKey(Server server) {
    String key = "server" + console.serial();
    while (get(key) != null) {
      key = "server" + console.serial();
    }
    server.key = key;
  }
  public void periodic(long timenow) {
    Server s = (Server) first();
    while (s != null) {
      s.periodic(timenow);
      s = (Server) (s.next());
    }
  }
  /**
   * Passes every static string of this class to count.update.
   */
  static void vc(count count) {
    count.update(stopIcon);
    count.update(stopAlt);
    count.update(startIcon);
    count.update(startAlt);
    count.update(deleteIcon);
    count.update(deleteAlt);
    count.update(serverIcon);
    count.update(serversExpandedIcon);
    count.update(newIcon);
    count.update(notFoundMsg);
    count.update(helpLink);
  }
  /**
   * The menu item is taken out of the server frame first, when the frame exists; the server is
   * then unlinked from the list.
   */
  public synchronized void remove(Server server) {
    if (console.serverFrame != null) console.serverFrame.serversMenu.remove(server.menuItem);
    super.remove(server);
  }
  /**
   * Calls stop on each server in list order; this is a different call from the stopServer used by
   * the admin actions.
   */
  public void shutdown() {
    Server s = (Server) first();
    while (s != null) {
      s.stop();
      s = (Server) (s.next());
    }
  }
  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
