/*
 * Holds one alias's named parameters as a keyed list, and draws the admin pages that list, edit
 * and delete them. read fills or updates entries from a name/value stream. handleAction sends an
 * admin action to the matching Parameter, and delete removes one entry and redraws the list page.
 * The static methods rc, sc and vc read, write and pass to a count the page strings that every
 * instance shares. Deleting sets console.configChanged, so the change counts as unsaved
 * configuration.
 */
package vq.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import vq.utils.html;
import vq.utils.kventry;
import vq.utils.kvlist;
import vq.utils.vqis;
import vq.utils.vqos;

public class Parameters extends kvlist {
  /**
   * Page strings and icon paths shared by every parameter list; rc replaces them from the
   * configuration stream and sc writes them back under the same keys.
   */
  private static String newIcon               = "/vq/server/icons/new.gif";
  private static String editIcon              = "/vq/server/icons/edit.gif";
  private static String deleteIcon            = "/vq/server/icons/cut.gif";
  private static String editAlt               = "Edit parameter";
  private static String deleteAlt             = "Delete parameter";
  private static String helpLink              = "/vq/server/docs/other/aliases.html#parameters";
  /**
   * handleAction joins notFoundMsg1 and notFoundMsg2 around the requested name, so a missing "foo"
   * gives "...selected (foo) cannot be found...".
   */
  private static String notFoundMsg1          = "The parameter you selected (";
  private static String notFoundMsg2          = ") cannot be found. It may already have been deleted or edited. Use the <b>Back</b> button on your browser and try again.";

  /**
   * The entry is removed from the list before kill is called, so the list no longer reaches it;
   * the page is then redrawn for the same alias. The request and service arguments are not read
   * here.
   */
  void delete(HttpServletRequest request, vqos out, String service, Alias alias, Parameter parameter) {
    remove(parameter);
    parameter.kill();
    console.configChanged = true;
    list(out, alias);
  }
  Parameters() {
  }
  /**
   * Reads name/value pairs until readname returns null. A key that already exists has its value
   * replaced instead of getting a second entry, so reading x=1 and then x=2 leaves one entry
   * holding 2.
   */
  public void read(vqis in) throws IOException {
    String key = in.readname();
    String value = "";
    while (key != null) {
      value = in.readvalue();
      Parameter p = (Parameter) get(key);
      if (p == null) {
        add(new Parameter(key, value));
      }
      else {
        p.value = value;
      }
      key = in.readname();
    }
  }
  /**
   * Writes the alias's parameter page: one table row per entry with edit and delete links, then a
   * cell giving the servlet's state, then the sidebar. Any Throwable, including an IOException
   * from the writer, is rethrown without being wrapped.
   */
  void list(vqos out, Alias alias) {
    try {
      Admin.writePageStart("Alias " + alias.key + ": parameters", out);
      out.writeln("<center><table border=2>");
      out.writeln("<tr>");
      out.writeln("<td><b>Name</b></td>");
      out.writeln("<td><b>Value</b></td>");
      out.writeln("<td align=center><b>Edit</b></td>");
      out.writeln("<td align=center><b>Delete</b></td>");
      out.writeln("</tr><tr>");
      kventry p = (kventry) first();
      while (p != null) {
        out.writeln("<tr>");
        out.writeln("<td valign=top>" + p.key + "</td>");
        out.writeln("<td valign=top>" + p.value + "</td>");
        // The server key, the alias key and the parameter key (spaces turned into '+') go into the
        // link, so handleAction can find this entry again.
        out.writeln("<td align=center>" + 
                    html.rlink(html.rimage(editIcon, 20, 20, 0, editAlt), 
                    "admin?action=edit&server=" + alias.server.key + "&service=" + alias.key.replace(' ', '+') + "&p=" + p.key.replace(' ', '+') + "&serial" + console.serial()
                   ) + "</td>");
        out.writeln("<td align=center>" + 
                    html.rlink(html.rimage(deleteIcon, 20, 20, 0, deleteAlt), 
                    "admin?action=reqdel&server=" + alias.server.key + "&service=" + alias.key.replace(' ', '+') + "&p=" + p.key.replace(' ', '+') + "&serial" + console.serial()
                   ) + "</td>");
        out.writeln("<tr>");
        // The cast to Parameter expects every entry in this list to be a Parameter.
        p = (Parameter) (p.next());
      }
      out.writeln("<tr></tr>");
      out.writeln("</table>");
      out.writeln("<table border=2><tr><td valign=center>");
      // The re-initialise form appears only when three things hold: the alias runs servlets, its
      // path names a single servlet (no trailing '/'), and console.servlets reports that servlet
      // as initialised. Each failed test writes its own explanation instead.
      if (alias.type != Alias.RUNSERVLET) {
        out.write("This alias is not a servlet");
      }
      else {
        if (alias.path.endsWith("/")) {
          out.write("This alias is not a single servlet");
        }
        else {
          if (!console.servlets.isInitialised(alias.key, alias.path, alias.server.port)) {
            out.write("This servlet is not initialised");
          }
          else {
            out.writeln("<form method=post action=admin>");
            out.writeln("<input name=server type=HIDDEN value=" + alias.server.key + ">");
            out.writeln("<input name=service type=HIDDEN value=" + html.rquote(alias.key) + ">");
            out.writeln("<input name=action type=submit value=" + html.rquote("Re-initialise this servlet") + ">");
            out.writeln("</form>");
          }
        }
      }
      out.writeln("</td></tr></table></center>");
    Admin.writeSidebarStart(out);
    Admin.writeHelpLink(helpLink, out);
    // The reserved key "newpar" makes handleAction create a fresh Parameter instead of looking one
    // up.
    Admin.writeIconLink(newIcon, 20, 20, "New parameter", "/admin?server=" + alias.server.key + "&service=" + alias.key + "&action=edit&p=newpar", out);
    out.writeln("<br>");
    Admin.writeServersLink(out);
    alias.server.showToolbar(out);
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
   * Reads name/value pairs until readname returns null and sets the matching static string. An
   * unknown key still has its value read, so the stream stays aligned on the next name.
   */
  static void rc(vqis in) {
    try {
      String key = in.readname();
      while (key != null) {
        if (key.equals("newicon")) newIcon = in.readvalue();
        else if (key.equals("editicon")) editIcon = in.readvalue();
        else if (key.equals("deleteicon")) deleteIcon = in.readvalue();
        else if (key.equals("editalt")) editAlt = in.readvalue();
        else if (key.equals("deletealt")) deleteAlt = in.readvalue();
        else if (key.equals("helplink")) helpLink = in.readvalue();
        else if (key.equals("notfoundmsg1")) notFoundMsg1 = in.readvalue();
        else if (key.equals("notfoundmsg2")) notFoundMsg2 = in.readvalue();
        else in.readvalue();
        key = in.readname();
      }
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }
  /**
   * Writes the static strings as a "parameters" block, using the keys rc accepts, so the output
   * can be read back by rc.
   */
  static void sc(vqos out) {
    try {
      out.openblock("parameters");
      out.writefield("newicon", newIcon);
      out.writefield("editicon", editIcon);
      out.writefield("deleteicon", deleteIcon);
      out.writefield("editalt", editAlt);
      out.writefield("deletealt", deleteAlt);
      out.writefield("helplink", helpLink);
      out.writefield("notfoundmsg1", notFoundMsg1);
      out.writefield("notfoundmsg2", notFoundMsg2);
      out.closeblock();
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }
  /**
   * "newpar" yields a new Parameter with an empty value; any other name is looked up, and an
   * unknown one gets the not-found page. The action then picks the edit form, the update, the
   * delete confirmation form, or the confirmed delete.
   */
  void handleAction(String action, String param, HttpServletRequest request, vqos out, Alias alias) {
    Parameter p;
    if (param.equals("newpar")) {
      p = new Parameter("newpar", "");
    }
    else {
      p = (Parameter) get(param);
    }
    if (p == null) {
      Admin.writeMessagePage(notFoundMsg1 + param + notFoundMsg2, out);
      return;
    }
    if (action.equals("edit")) {
      p.editForm(out, alias);
      return;
    }
    if (action.equals("updateparameter")) {
      p.hedit(request, out, alias);
      return;
    }
    if (action.equals("reqdel")) {
      p.deleteForm(out, alias);
      return;
    }
    // The confirmed delete runs only when the submitted form carries a "deletebutton" parameter.
    if (action.equals("confdel")) {
      if (request.getParameter("deletebutton") != null) {
        delete(request, out, request.getParameter("frdir"), alias, p);
        return;
      }
    }
    else {
      Admin.writeMessagePage("No action identified at Parameters.hAdmin.", out);
    }
    return;
  }
  /**
   * Passes four of the static strings (new icon, help link and both not-found parts) to
   * count.update.
   */
  static void vc(count count) {
    count.update(newIcon);
    count.update(helpLink);
    count.update(notFoundMsg1);
    count.update(notFoundMsg2);
  }
  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
