/*
 * Represents one user account held in console.users: identity, contact details, notes and
 * millisecond timestamps, plus class-wide message strings and help links used by the user admin
 * pages. The read method loads instance fields from a name/value block and save writes them back,
 * while rc, sc and vc handle the static strings separately. In the admin flow, showUserForm
 * renders the user form. On submit, update validates the ID and password, re-adds the user under a
 * changed ID, and moves on to showAclForm, confirmDelete or the user list. The login methods
 * compare a password and set the accesscode cookie, and logout clears it.
 */
package vq.server;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import vq.utils.html;
import vq.utils.klentry;
import vq.utils.utils;
import vq.utils.vqis;
import vq.utils.vqos;

/**
 * A User in the Users collection.
 */
public class User extends klentry
{
    /**
     * Written by update when the submitted ID is empty; rc can replace it from the configuration
     * and sc writes it back.
     */
    private static String idInvalidMsg =
	"The ID you entered was invalid." + 
	" Use the <b>Back</b> button on your browser and try again.";

    /**
     * Written by update when the submitted ID is already held by a different User object.
     */
    private static String idDuplicateMsg =
	"The ID you entered is already in use." +
	" Use the <b>Back</b> button on your browser and try again.";

    /**
     * Written by update when the submitted password is empty.
     */
    private static String noPwdMsg =
	"You must enter a password!" +
	" Use the <b>Back</b> button on your browser and try again.";

    /**
     * Help anchors: helpLink is linked from the user form and aclsHelpLink from the ACL form.
     */
    private static String helpLink = "/vq/server/docs/other/security.html#userform";

    private static String aclsHelpLink = "/vq/server/docs/other/security.html#useracls";

    /**
     * Non-null defaults let update call equals on these fields directly; note2 and x1 to x5 stay
     * null unless read finds their keys.
     */
    String id = "";
    String name = "";
    String password = "";
    String email = "";
    String address = "";
    String note = "";
    String note2 = null;
    String x1 = null;
    String x2 = null;
    String x3 = null;
    String x4 = null;
    String x5 = null;
    int accesses = 0;
    /**
     * All three timestamps are milliseconds since the epoch and default to construction time, so a
     * block lacking cr/created, la/lastaccess or pc/pwdchanged leaves that value at the moment the
     * object was built.
     */
    long created = System.currentTimeMillis ();
    long lastAccess = created;
    long pwdChanged = created;
    String owner = "admin";

    /**
     * Kill this user
     */
    public void kill ()
    {
      super.kill ();
    }

    /**
     * Get address
     */
    public String getAddress ()
    {
      return address;
    }

    /**
     * Set address
     */
    public void setAddress (String data)
    {
      address = data;
    }

    /**
     * Get ID
     */
    public String getID ()
    {
      return id;
    }

    /**
     * Set ID
     */
    public void setID (String data)
    {
      id = data;
    }

    /**
     * Get Note
     */
    public String getNote ()
    {
      return note;
    }

    /**
     * Set Note
     */
    public void setNote (String data)
    {
      note = data;
    }

    /**
     * Constructs a new user with default values
     */
    public User ()
    {
      // klentry is given null here; update and showUserForm call key.equals, so key must hold a
      // value before either runs.
      super (null);
      id = "smithj";
      name = "Smith, J, Mr";
    }

    /**
     * Get values from config file
     */
    void read (vqis in)
    {
      try
        {
        // This local shadows the name field, which is why the name branch below assigns through
        // this.name.
        String name = in.readname ();

        // Every name must be followed by one readvalue call, even for unrecognised names, so the
        // stream stays aligned on the next name; the loop ends when readname returns null.
        while (name != null)
          {
            // cr, la and pc hold raw millisecond numbers parsed with Long.parseLong, while
            // created, pwdchanged and lastaccess go through readdate; if both forms of one
            // timestamp appear, the later key wins. A malformed number throws
            // NumberFormatException, which the catch passes on unchanged.
            if (name. equals ("id"))
                id = in. readvalue ();
            else
            if (name. equals ("name"))
                this. name = in. readvalue ();
            else
            if (name. equals ("password"))
                password = in. readvalue ();
            else
            if (name. equals ("email"))
                email = in. readvalue ();
            else
            if (name. equals ("address"))
                address = in. readvalue ();
            else
            if (name. equals ("note1"))
                note = in. readvalue ();
            else
            if (name. equals ("note2"))
                note2 = in. readvalue ();
            else
            if (name. equals ("x1"))
                x1 = in. readvalue ();
            else
            if (name. equals ("x2"))
                x2 = in. readvalue ();
            else
            if (name. equals ("x3"))
                x3 = in. readvalue ();
            else
            if (name. equals ("x4"))
                x4 = in. readvalue ();
            else
            if (name. equals ("x5"))
                x5 = in. readvalue ();
            else
            if (name. equals ("accesses"))
                accesses = Integer. parseInt (in. readvalue ());
            else
            if (name. equals ("cr"))
                created = Long. parseLong (in. readvalue ());
            else
            if (name. equals ("la"))
                lastAccess = Long. parseLong (in. readvalue ());
            else
            if (name. equals ("pc"))
                pwdChanged = Long. parseLong (in. readvalue ());
            else
            // New style attributes
            if (name. equals ("created"))
                created = in. readdate ();
            else
            if (name. equals ("pwdchanged"))
                pwdChanged = in. readdate ();
            else
            if (name. equals ("lastaccess"))
                lastAccess = in. readdate ();
            else
            if (name. equals ("owner"))
                owner = in. readvalue ();
            else
                in. readvalue ();

            name = in. readname ();
          }
        }
      catch (Throwable e)
        {
          // rethrow lets checked exceptions from vqis escape unwrapped, so read needs no throws
          // clause.
          throw rethrow (e);
        }
    }

    /**
     * Save entry in configuration file
     */
    public void save (vqos out)
        throws java. io. IOException
    {
        // The block is named after key and uses the legacy cr, la and pc millisecond keys, which
        // read accepts back; note is stored under note1 to match read.
        out. writeln ();
        out. openblock (key);
        out. writefield ("id", id);
        out. writefield ("name", name);
        out. writefield ("password", password);
        out. writefield ("email", email);
        out. writefield ("address", address);
        out. writefield ("note1", note);
        out. writefield ("accesses", String.valueOf (accesses));
        out. writefield ("cr", String.valueOf (created));
        out. writefield ("la", String.valueOf (lastAccess));
        out. writefield ("pc", String.valueOf (pwdChanged));
        out. writefield ("owner", owner);
        out. closeblock ();
    }

    /**
     * Get number of accesses by this user.
     */
    public int getAccesses ()
    {
        return accesses;
    }

    /**
     * Get name of user.
     */
    public String getName ()
    {
	return name;
    }

    /**
     * Set name of user.
     */
    public void setName (String nm)
    {
	name = nm;
    }

    /**
     * Get time of last access to server.
     */
    public long getLastAccessTime ()
    {
        return lastAccess;
    }

    /**
     * Logs user out, by deleting accesscode cookie.
     */
    public void logout (HttpServletResponse resp)
    {
	// Replaces the accesscode cookie with an empty value on path /; a null response makes this do
	// nothing.
	if (resp != null)
	    resp. setHeader ("Set-Cookie", "accesscode=; path=/");
    }

    /**
     * Logs caller in at the specified ACL.
     */
    public boolean login (String i, String p, String a,
		          HttpServletResponse resp)
    {
	// Access needs a known ID, a stored password equal to p, and, when an ACL name a is given, an
	// existing ACL whose checkMember accepts that user's key. With a null a, the password alone
	// decides. Example: a names an ACL absent from console.acls, so the result is false even with
	// the right password.
	boolean accessOk = false;

	if (i != null && p != null)
	  {
	    // The user is looked up by i, so the outcome does not depend on which User instance this
	    // is called on.
	    User user = console. users. getByID (i);
	    Acl acl = null;

	    if (a != null)
		acl = (Acl) (console. acls. get (a));

	    if (user != null)
		if (user. password. equals (p))
		    if (a == null || acl != null)
			if (acl == null || acl.checkMember (user. key, false, true, a)) {
			    accessOk = true;

			    // The cookie value is i and p joined by a colon, passed through utils.b64Encode
			    // and then utils.qsEncode; UserLogin builds the same cookie.
			    if (resp != null)
				resp. setHeader ("Set-Cookie", "accesscode="
						 + utils. qsEncode (utils. b64Encode (i + ':' + p))
						 + "; path=/; HttpOnly");
			}
	  }

	return accessOk;
    }

    /**
     * Logs user in.
     */
    public static boolean login (String id, String p,
		                 HttpServletResponse resp)
    {
	// Same rule as the instance login without any ACL: a known ID and an exactly matching password
	// set the cookie and return true.
	boolean accessOk = false;

	if (id != null && p != null)
	  {
	    User user = console. users. getByID (id);

	    if (user != null)
		if (user. password. equals (p)) {
		    accessOk = true;

		    if (resp != null)
			resp. setHeader ("Set-Cookie", "accesscode="
					 + utils. qsEncode (utils. b64Encode (id + ':' + p))
					 + "; path=/; HttpOnly");
		}
	  }

	return accessOk;
    }

    public long getCreationTime ()
    {
	return created;
    }

    public String getPwd ()
    {
	return password;
    }

    public void setPwd (String p)
    {
	// The password and pwdChanged change only when console.license.ad is greater than the current
	// millisecond time; otherwise the call has no effect. console.configChanged is not set here.
	if (console. license. ad > System. currentTimeMillis ())
	  {
	    password = p;
	    pwdChanged = System. currentTimeMillis ();
	  }
    }

    /**
     * Writes user configuration file.
     */
    static void sc (vqos out)
    {
      try
        {
      // One block named user, using the same keys that rc reads back.
      out. openblock ("user");
      out. writefield ("idinvalidmsg", idInvalidMsg);
      out. writefield ("idduplicatemsg", idDuplicateMsg);
      out. writefield ("nopwdmsg", noPwdMsg);
      out. writefield ("helplink", helpLink);
      out. writefield ("aclshelplink", aclsHelpLink);
      out. closeblock ();
        }
      catch (Throwable e)
        {
          throw rethrow (e);
        }
    }

    /**
     * Set user parameters from configuration file.
     */
    static void rc (vqis in)
    {
      try
        {
      // Same name/value loop as read, applied to the static strings; an unknown name still has its
      // value consumed.
      String key = in. readname ();
      while (key != null)
        {
          if (key.equals ("idinvalidmsg"))
              idInvalidMsg = in. readvalue ();
          else if (key.equals ("idduplicatemsg"))
              idDuplicateMsg = in. readvalue ();
          else if (key.equals ("nopwdmsg"))
              noPwdMsg = in. readvalue ();
          else
          if (key. equals ("helplink"))
              helpLink = in. readvalue ();
          else
          if (key. equals ("aclshelplink"))
              aclsHelpLink = in. readvalue ();
          else
              in. readvalue ();

          key = in. readname ();
        }
        }
      catch (Throwable e)
        {
          throw rethrow (e);
        }
    }

    /**
     * Gets the time at which the user's password was last changed
     */
    public long getPwdChangedTime ()
    {
        return pwdChanged;
    }

    void update (HttpServletRequest req, vqos out)
    {
	String idVal = req. getParameter ("id");
	String pwdVal = req. getParameter ("pwd");

	// The lookup runs before idVal is checked for null; its result is used only in the duplicate
	// test, which comes after that check.
	User existing = console. users. getByID (idVal);

	// Checks run in order: missing id or pwd parameter, empty ID, ID held by another object, empty
	// password. The first failure writes a message page and changes nothing. The duplicate test
	// compares references, so resubmitting a user's own ID passes.
	if (idVal == null || pwdVal == null)
	    Admin. writeMessagePage ("Null id or pwd retrieved.", out);
	else if (idVal.equals (""))
	    Admin. writeMessagePage (idInvalidMsg, out);
	else if (existing != null && existing != this)
	    Admin. writeMessagePage (idDuplicateMsg, out);
	else if (pwdVal.equals (""))
	    Admin. writeMessagePage (noPwdMsg, out);
	else
	  {
	    // An existing user whose ID changes is removed and added again so console.users holds it
	    // under the new ID. An entry still keyed newuser is not yet in the collection, so it is
	    // left for the add further down.
	    if (! id.equals (idVal))
	      {
		// ID being changed.
		id = idVal;
		console. configChanged = true;
		// Re-add under the new ID.
		if (! key.equals ("newuser")) {
		    console. users. remove (this);
		    console. users. add (this);
		}
	      }

	    // Optional fields change only when the parameter is present and differs; a missing
	    // parameter keeps the old value, and each real change sets console.configChanged.
	    String nameVal = req. getParameter ("name");
	    if (nameVal != null && ! name.equals (nameVal))
	      {
		name = nameVal;
		console. configChanged = true;
	      }
	    // pwdVal is known non-empty here; pwdChanged is stamped only when it differs from the
	    // stored password.
	    if (! password.equals (pwdVal))
	      {
		password = pwdVal;
		pwdChanged = System. currentTimeMillis ();
		console. configChanged = true;
	      }
	    String emailVal = req. getParameter ("email");
	    if (emailVal != null && ! email.equals (emailVal))
	      {
		email = emailVal;
		console. configChanged = true;
	      }
	    String addressVal = req. getParameter ("address");
	    if (addressVal != null && ! address.equals (addressVal))
	      {
		address = addressVal;
		console. configChanged = true;
	      }
	    String noteVal = req. getParameter ("note1");
	    if (noteVal != null && ! note.equals (noteVal))
	      {
		note = noteVal;
		console. configChanged = true;
	      }

	    // The newuser marker is cleared to null and the user is added to console.users; the rename
	    // branch above skipped such entries, so this is their only add.
	    if (key. equals ("newuser")) {
		key = null;
		console. users.add (this);
	    }

	    // If values retrieved successfully, check which form to display next.
	    if (req. getParameter ("gotoacls") != null)
		showAclForm (out);
	    else
		if (req. getParameter ("del") != null)
		    confirmDelete (true, out);
		else
		    console. users. writeList (out);
	  }
    }

    /**
     * Displays a form for editing this user's details
     */
    void showUserForm (vqos out)
    {
      try
        {
        // The title escapes ID and name, input values go through html.rquote, and textarea
        // contents through escapeHtml.
        Admin. writePageStart ("User " + HttpServer. escapeHtml (id) + ": " + HttpServer. escapeHtml (name), out); 
        out. writeln ("<form method=post action=/admin>");
        out. writeln ("<input name=action type=HIDDEN value=edituser>");
        // The hidden user field sends this entry's key back with the submitted form.
        out. writeln ("<input name=user type=HIDDEN value=" + key + ">");
        out. writeln ("<center><table border=2>");
        out. writeln ("<tr><td align=right>ID</td>");
        out. writeln ("<td><input name=id type=TEXT size=10 " +
		      "align=left value=" + html. rquote (id) + "></td></tr>");
        out. writeln ("<tr><td align=right>Name</td>");
        out. writeln ("<td><input name=name type=TEXT size=40 " +
		      "align=left value=" + html. rquote (name) + "></td></tr>");
        out. writeln ("<tr><td align=right>Password</td>");
        // The current password is prefilled in a text field; update treats any differing value as
        // a password change.
        out. writeln ("<td><input name=pwd type=TEXT size=40 " +
		      "align=left value=" + html. rquote (password) + "></td></tr>");
        out. writeln ("<tr><td align=right>email</td>");
        out. writeln ("<td><input name=email type=TEXT size=40 " +
		      "align=left value=" + html. rquote (email) + "></td></tr>");
        out. writeln ("<tr><td align=right valign=top>Address</td>");
        out. writeln ("<td><textarea cols=40 rows=3 " +
		      "wrap=no align=left name=address>" + HttpServer. escapeHtml (address) +
		      "</textarea></td></tr>");
        out. writeln ("<tr><td align=right valign=top>Notes</td>");
        out. writeln ("<td><textarea cols=40 rows=3 " +
		      "wrap=virtual align=left name=note1>" + HttpServer. escapeHtml (note) +
		      "</textarea></td></tr>");
        out. writeln ("<tr><td align=right>First registered</td>");
	// Timestamps use console.userDateFormat and are display-only, with no form fields sent back.
	out. writeln ("<td align=center>"
		      + console. userDateFormat. format (new Date (created))
		      + "</td></tr>");
        out. writeln ("<tr><td align=right>Last Access</td>");
	out. writeln ("<td align=center>"
		      + console. userDateFormat. format (new Date (lastAccess))
		      + "</td></tr>");
        out. writeln ("<tr><td align=right>Password changed</td>");
	out. writeln ("<td align=center>"
		      + console. userDateFormat. format (new Date (pwdChanged))
		      + "</td></tr>");
        out. writeln ("<tr><td align=right>Show ACLs</td>");
        out. writeln ("<td><input name=gotoacls type=CHECKBOX></td></tr>");
        // The delete checkbox is omitted for the entry keyed admin, so this form cannot lead
        // update to confirmDelete for it.
        if (! key. equals ("admin")) {
	    out. writeln ("<tr><td align=right>Delete</td>");
	    out. writeln ("<td><input name=" + html. rquote ("del") + " type=" +
			  html. rquote ("CHECKBOX") + "></td></tr>");
	}
        out. writeln ("<tr><td></td></tr>");
        out. writeln ("</table></center>");
        out. writeln ("<center><table border=2><tr>");
        out. writeln ("<td><input name=button type=RESET value=Reset align=middle></td>");
        out. writeln ("<td><input name=button type=SUBMIT value=Ok align=middle></td>");
        out. writeln ("</tr></table></center>");
        out. writeln ("</form>");
	Admin. writeSidebarStart (out);
	Admin. writeHelpLink (helpLink, out);
	Admin. writePageEnd (out);
        }
      catch (Throwable e)
        {
          throw rethrow (e);
        }
    }

    /**
     * Displays a form showing this user's ACLs
     */
    void showAclForm (vqos out)
    {
      try
        {
        Admin. writePageStart (HttpServer. escapeHtml (name) + ": ACLs", out); 
        out. writeln ("<form method=post action=" + html. rquote ("/admin") + ">");
	out. writeln ("<input name=page type=HIDDEN value=users>");
	out. writeln ("<input name=action type=HIDDEN value=editacls>");
	out. writeln ("<input name=user type=HIDDEN value=" + html. rquote (key) + ">");
        out. writeln ("<center><table border=2>");
	// One checkbox per ACL in console.acls order, named by the ACL key and pre-checked when that
	// ACL's members hold this user's key; saveAcls reads the same names back.
	for (Acl a = (Acl) (console. acls. first ()); a != null; a = (Acl) (a.next ())) {
	    out. writeln ("<tr><td>" + HttpServer. escapeHtml (a.description) + "</td>");
	    out. write ("<td><input name=" + a.key + " type=CHECKBOX align=left");
	    if (a.members. get (key) != null)
		out. write (" checked>");
	    else
		out. write (">");
	    out. writeln ("</td></tr>");
	}
        out. writeln ("<tr></tr>");
        out. writeln ("<tr><td>Show user settings</td>");
        // Ticking showdetail makes saveAcls return to the user form instead of the list.
        out. writeln ("<td><input name=showdetail type=checkbox></td></tr>");
        out. writeln ("</table></center>");
        out. writeln ("<center><table border=2><tr>");
        out. writeln ("<td><input name=button type=RESET value=Reset align=middle>");
        out. writeln ("<td><input name=button type=SUBMIT value=Ok align=middle>");
        out. writeln ("</tr></table></center></form>");
	Admin. writeSidebarStart (out);
	Admin. writeHelpLink (aclsHelpLink, out);
	Admin. writePageEnd (out);
        }
      catch (Throwable e)
        {
          throw rethrow (e);
        }
    }

    void saveAcls (HttpServletRequest req, vqos out)
    {
	String aclVal = null;
	Acl a;

	// Browsers omit unticked checkboxes, so a missing parameter removes this user from that ACL
	// and a present one adds it if absent; configChanged is set only on a real change. Example:
	// member of A, form ticks only B, so A loses the user and B gains it.
	for (a = (Acl) (console. acls. first ()); a != null; a = (Acl) (a.next ())) {
	    aclVal = req. getParameter (a.key);

	    if (aclVal == null) {
		AclEntry entry = (AclEntry) (a.members. get (key));

		if (entry != null) {
		    a.members. remove (entry);
		    console. configChanged = true;
		}
	    }
	    else if ((AclEntry) (a.members. get (key)) == null) {
		a.members. add (new AclEntry (this));
		console. configChanged = true;
	    }
	}

	if (req. getParameter ("showdetail") != null)
	    showUserForm (out);
	else
	    console. users. writeList (out);
    }

    /**
     * Displays a form for confirming deletion of this entry.
     */
    void confirmDelete (boolean detail, vqos out)
    {
      try
        {
	// Both buttons share the name button with the confdeluser action, differing only in the value
	// Cancel or Delete.
	Admin. writePageStart ("Confirm delete user", out);
	out. writeln ("<p>Press the delete button below if you want to delete " + HttpServer. escapeHtml (name) +
		      " from your user list.");
	out. writeln ("<form method=post action=admin>");
	// Tell current page which action to perform.
	out. writeln ("<input name=action type=HIDDEN value=confdeluser>");
	out. writeln ("<input name=user type=HIDDEN value=" + key + ">");
	// When detail is true, an empty frdetail field is included; update always passes true.
	if (detail)
	    out. writeln ("<input name=frdetail type=HIDDEN value=>");
	out. writeln ("<center><table border=2><tr>");
	out. writeln ("<td><input name=button type=SUBMIT value=Cancel></td>");
	out. writeln ("<td><input name=button type=SUBMIT value=Delete></td>");
	out. writeln ("</table></center></form>");
	Admin. writeSidebarStart (out);
	Admin. writePageEnd (out);
        }
      catch (Throwable e)
        {
          throw rethrow (e);
        }
    }

    /**
     * Get this user's email
     */
    public String getEmail ()
    {
      return email;
    }

    /**
     * Set this user's email
     */
    public void setEmail (String address)
    {
      email = address;
    }

    /**
     * Add entry to config file checksum
     */
    static void vc (count sum)
    {
      // Feeds the same five strings that sc writes into sum, in a fixed order.
      sum. update (idInvalidMsg);
      sum. update (idDuplicateMsg);
      sum. update (noPwdMsg);
      sum. update (helpLink);
      sum. update (aclsHelpLink);
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings ("unchecked")
    private static <T extends Throwable> RuntimeException rethrow (Throwable thrown)
        throws T
    {
      // The cast to T is unchecked and erased, so the original throwable propagates unchanged. T
      // is inferred as RuntimeException at each call site, letting checked exceptions pass without
      // a throws clause. The return type lets callers write throw rethrow(e) so the compiler sees
      // the branch end.
      throw (T) thrown;
    }
}
