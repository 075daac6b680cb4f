/*
 * Keeps the registered users in a list ordered by id, loads and saves them through the config
 * streams, and serves the admin pages that list, edit and delete them. read takes named records
 * from a vqis and passes each User through add, which places it by id and sets
 * console.configChanged. handle dispatches admin requests on the "action" parameter to User forms
 * or to confirmDelete, which also drops the user from the ACL member lists before redrawing with
 * writeList. The static icon, text and link fields are loaded by rc, written by sc and counted by
 * vc.
 */
package vq.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import vq.utils.html;
import vq.utils.kllist;
import vq.utils.vqis;
import vq.utils.vqos;

public class Users extends kllist
{
/* A list of registered users. */

  public User getByID( String id)
  { // Gets the User object with the given ID.
    // Linear scan on the id field, not the list key; returns the first match, or null when no user
    // has that id.
    User u = (User) first();

    while (u != null)
    {
      if (u.id.equals( id))
        return u;
      u = (User) u.next();
    }
    return null;
  }

  public void read( vqis in) throws IOException
  { // Reads the users from the input.
    String key;

    // Reads one named record per pass until readname returns null, which ends the users block.
    for (key = in.readname(); key != null; key = in.readname())
    {
      User u = (User) get( key);

      if (u == null)
      { // A new object is to be added.
        User v = new User();

        // The stored key is set before add, so add keeps it rather than generating a new one.
        v.key = key;
        v.read( in);
        add( v);
      }
      else
      { // An existing object is to be updated.
        // Removed and re-added so the user is placed again by id in case the re-read changed it.
        remove( u);
        u.read( in);
        add( u);
      }
    }
  }

  /**
   * Synchronized so key generation and the ordered insert see a consistent list.
   */
  public synchronized void add( User u)
  { // Adds a User object into the list, sorted by id.
    User n, el = (User) first();
    String s;

    // Generated keys take the form "user" plus a serial, retried until get finds no user with that
    // key.
    if (u.key == null)
    { // Generate a unique key.
      s = "user" + console.serial();
      while (get( s) != null)
        s = "user" + console.serial();
      u.key = s;
    }
    // Stops at the first user whose id does not sort after the new id, so a new user goes ahead of
    // any users with an equal id.
    while (el != null && console.idComparator.compare(  u.id, el.id) > 0)
      el = (User) el.next();
    // n is the neighbour before the insertion point: with ids a and c and a new b, the walk stops
    // at c and n is a; if the walk runs off the end, n is the last user.
    n = null;
    if (el == null)
      n = (User) last();
    else
      n = (User) el.prev();
    add( u, n);
    console.configChanged = true;
  }

  void writeList( vqos out)
  { // Show the USER list.
    User user = (User) first();

    // Any Throwable, including IOException from the stream, leaves through rethrow unchanged and
    // undeclared.
    try
    {
      Admin.writePageStart( "Users", out);
      out.writeln( "<center><table border=2>");
      out.writeln( "<tr>");
      out.writeln( "<td><b>ID</b></td>");
      out.writeln( "<td><b>Name</b></td>");
      out.writeln( "<td><b>Edit</b></td>");
      out.writeln( "<td><b>ACLs</b></td>");
      out.writeln( "<td><b>Delete</b></td>");
      out.writeln( "</tr>");
      while (user != null)
      {
        out.writeln( "<tr>");
        // Id and name are escaped with htmlText so user-entered characters appear as text in the
        // page.
        out.writeln( "<td>"+htmlText( user.id)+"</td>");
        out.writeln( "<td>"+htmlText( user.name)+"</td>");
        // Each link carries the user's key and a fresh serial from console.serial().
        out.writeln( "<td align=center>"+
            html.rlink(
                html.rimage(
                    editIcon, 20, 20, 0, editAlt),
                    "admin?action=showuser&user="+user.key+"&serial="+console.serial())+"</td>");
        out.writeln( "<td align=center>"+
            html.rlink(
                html.rimage(
                    aclsIcon, 20, 20, 0, aclsAlt),
                    "admin?action=showacls&user="+user.key+"&serial="+console.serial())+"</td>");
        // The user with key "admin" gets no delete link, only a placeholder cell.
        if (!user.key.equals("admin"))
            out.writeln( "<td align=center>"+
                html.rlink(
                    html.rimage(
                        deleteIcon, 20, 20, 0, deleteAlt),
                        "admin?action=reqdeluser&user="+user.key+"&serial="+console.serial())+"</td>");
        else
          out.writeln( "<td align=center>---</td>");
        out.writeln( "</tr>");
        user = (User)user.next();
      }
      out.writeln( "</table></center>");
      Admin.writeSidebarStart( out);
      Admin.writeHelpLink( helpLink, out);
      // The key "newuser" makes handle build a fresh User instead of looking one up.
      Admin.writeIconLink( newIcon, 20, 20, "New user",
          "/admin?action=showuser&user=newuser", out);
      out.writeln( "<br>");
      Admin.writeServersLink( out);
      Admin.writeUsersLink( out);
      Admin.writeAclsLink( out);
      Admin.writeFileTypesLink( out);
      Admin.writeSessionsLink( out);
      Admin.writeSystemSettingsLink( out);
      Admin.writeLibrariesLink( out);
      Admin.writeOtherLink( out);
      out.writeln( "<br>");
      Admin.writeHomeLink( out);
      Admin.writePageEnd( out);
    }

    catch(Throwable ex) {throw rethrow( ex);}
  }

  private static String editIcon = "/vq/server/icons/edit.gif";

  private static String editAlt = "Edit";

  private static String aclsIcon = "/vq/server/icons/settings.gif";

  private static String aclsAlt = "ACLs";

  private static String deleteIcon = "/vq/server/icons/cut.gif";

  private static String deleteAlt = "Delete";

  private static String newIcon = "/vq/server/icons/new.gif";

  /**
   * Written to the page as is, with its HTML markup, when deletion of the "admin" user is asked
   * for.
   */
  private static String cantDelMsg = "You can't delete the superuser!"+
      " Use the <b>BACK</b> button on your browser to continue.";

  private static String helpLink = "/vq/server/docs/other/security.html#userslist";

  static void rc( vqis in)
  { // Read config settings for this class.
    try
    {
        // Reads name/value pairs until readname returns null; an unknown name still has its value
        // read so the stream stays aligned with the next name.
        String key = in.readname();

        while (key != null)
        {
        if (key.equals( "editicon"))
                editIcon = in.readvalue();
        else
        if (key.equals( "editalt"))
          editAlt = in.readvalue();
        else
        if (key.equals( "aclsicon"))
          aclsIcon = in.readvalue();
        else
        if (key.equals( "aclsalt"))
          aclsAlt = in.readvalue();
        else
        if (key.equals( "deleteicon"))
          deleteIcon = in.readvalue();
        else
        if (key.equals( "deletealt"))
          deleteAlt = in.readvalue();
        else
        if (key.equals( "newicon"))
          newIcon = in.readvalue();
        else
        if (key.equals( "cantdelmsg"))
          cantDelMsg = in.readvalue();
        else
        if (key.equals( "helplink"))
          helpLink = in.readvalue();
        else
            in.readvalue();
                key = in.readname();
        }
    }

    catch(Throwable ex) {throw rethrow( ex);}
  }

  void confirmDelete( User element,
                      HttpServletRequest req, vqos out)
  { // Click on delete button.
    String button = req.getParameter( "button");

    // With no button parameter, an empty message page is written and nothing changes.
    if (button == null)
    { // No button chosen.
      Admin.writeMessagePage( "", out);
      return;
    }
    if (button.equals( "Delete"))
    { // A user object has been deleted.
      // The "admin" user is never removed; the configured refusal message is shown instead.
      if (!element.key.equals( "admin"))
      {
        Acl p = (Acl) console.acls.first();

        // The user leaves this list first, then each ACL is scanned for entries naming its key.
        remove( element);
        while (p != null)
        {
          AclEntry e = (AclEntry) p.members.first();

          while (e != null)
          {
            // Only member entries for users are matched, not nested ACL entries; setting e to null
            // ends the walk, so at most the first match per ACL is removed.
            if (e.key.equals( element.key) && !e.isAcl)
            {
              p.members.remove( e);
              e = null;
            }
            else
              e = (AclEntry) e.next();
          }
          p = (Acl) p.next();
        }
        console.configChanged = true;
        // kill is called only after the user has left the list and the ACLs.
        element.kill();
        writeList( out);
      }
      else
        Admin.writeMessagePage( cantDelMsg, out);
    }
    else
    if (button.equals( "Cancel"))
    {
      // The frdetail parameter decides whether Cancel returns to the list or to the user's own
      // form.
      if (req.getParameter( "frdetail") == null)
        writeList( out);
      else
        element.showUserForm( out);
    }
    else
      writeList( out);
  }

  void handle( HttpServletRequest req, vqos out)
  { // Handle admin request for admin/users.
    String key = req.getParameter( "user");
    String action = req.getParameter( "action");
    User element;

    // "newuser" gives a fresh User that is not yet in the list; any other value is looked up by
    // key.
    if (key.equals( "newuser"))
    {
      element = new User();
      element.key = "newuser";
    }
    else
      element = (User) get( req.getParameter( "user"));
    // An unknown key yields an error message page and no action is dispatched.
    if (element == null)
    { // Element was not found - internal error...
      Admin.writeMessagePage( "Users.hadmin: User not found", out);
      return;
    }
    if (action.equals( "showuser"))
      element.showUserForm( out);
    else
    if (action.equals( "edituser"))
      element.update( req, out);
    else
    if (action.equals( "showacls"))
      element.showAclForm( out);
    else
    if (action.equals( "editacls"))
      element.saveAcls( req, out);
    else
    if (action.equals( "reqdeluser"))
    { // Define user to delete.
      // The delete request is also refused here for "admin", before any confirmation form is
      // written.
      if (!element.key.equals( "admin"))
        element.confirmDelete( false, out);
      else
        Admin.writeMessagePage( Users.cantDelMsg, out);
    }
    else
    if (action.equals( "confdeluser"))
      confirmDelete( element, req, out);
    else
      Admin.writeMessagePage( "", out);
  }

  public void save( vqos out) throws IOException
  { // Saves the contents to the config or dump wso file.
    // The inherited save writes the users inside a "users" block.
    out.openblock( "users");
    super.save( out);
    out.closeblock();
  }

  static void sc( vqos out)
  { // Write config settings for this class.
    try
    {
    // Writes the same names that rc reads, so the block can be read back by rc.
    out.openblock( "users");
        out.writefield( "editicon", editIcon);
        out.writefield( "editalt", editAlt);
    out.writefield( "aclsicon", aclsIcon);
    out.writefield( "aclsalt", aclsAlt);
        out.writefield( "deleteicon", deleteIcon);
        out.writefield( "deletealt", deleteAlt);
        out.writefield( "newicon", newIcon);
    out.writefield( "cantdelmsg", cantDelMsg);
    out.writefield( "helplink", helpLink);
    out.closeblock();
    }

    catch(Throwable ex) {throw rethrow( ex);}
  }

  static void vc( count counter)
  { // Counts the config strings of this class.
        counter.update( editIcon);
        counter.update( editAlt);
    counter.update( aclsIcon);
    counter.update( aclsAlt);
        counter.update( deleteIcon);
        counter.update( deleteAlt);
        counter.update( newIcon);
    counter.update( cantDelMsg);
    counter.update( helpLink);
  }

  private static String htmlText( String s)
  { // Encodes plain text for inclusion in an HTML page.
    // Null passes through; otherwise "a<b" becomes "a&lt;b", with &, <, >, double and single
    // quotes replaced by entities.
    if (s == null)
      return null;
    StringBuilder sb = new StringBuilder( s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt( i);
      switch (c)
      {
      case '&': sb.append( "&amp;"); break;
      case '<': sb.append( "&lt;"); break;
      case '>': sb.append( "&gt;"); break;
      case '"': sb.append( "&quot;"); break;
      case '\'': sb.append( "&#39;"); break;
      default: sb.append( c);
      }
    }
    return sb.toString();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow( Throwable thrown) throws T
  { // Rethrows any exception without declaring it.
    // At a call site with no checked exceptions declared, T is inferred as RuntimeException, so
    // the unchecked cast lets the original Throwable escape as is; the return type lets callers
    // write "throw rethrow(ex)".
    throw (T) thrown;
  }
}
