/*
 * Handles a posted login form: it checks id and pwd against console.users, optionally requires
 * membership in a named ACL, and sets the accesscode cookie. It then redirects to a target taken
 * from the redirect cookie or shows a success page. Failures show an access-denied page or
 * redirect to the fail parameter. Page strings are static: rc loads them, sc writes them, vc feeds
 * them to a checksum, and writePage renders each reply with them.
 */
package vq.server;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import vq.utils.utils;
import vq.utils.vqis;
import vq.utils.vqos;

class UserLogin extends HttpServlet
{
  /**
   * Built from console when the class is initialised; rc may overwrite them later.
   */
  private static String pageTitleText = console. serverName + " User login";
  private static String pageTitleHtml = console. serverTitle + " User login";
  private static String accessDeniedTitle = "Access denied!";
  private static String accessDeniedMsg = console. serverTitle
    + " did not recognise the ID you entered or your password was incorrect"
    + " or you do not have permission to access the file or service you requested."
    + " Use the <b>BACK</b> button on your browser to try again.";
  private static String dontUnderstandMsg =
     "Your browser sent a message which the " + console. serverTitle + " user login servlet did not understand.";

  protected void doPost (HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
  {
    // The reply to a credential post is marked no-cache and sent as HTML.
    resp. setHeader ("Pragma", "No-cache");
    resp. setHeader ("Content-Type", "text/html");

    String id = req. getParameter ("id");
    String pwd = req. getParameter ("pwd");
    String a = req. getParameter ("acl");
    String fail = req. getParameter ("fail");

    // A missing id or pwd gives an Error page; its empty message makes writePage print
    // dontUnderstandMsg.
    if (id == null || pwd == null)
        writePage ("Error", "", resp. getWriter ());
    else {
	User user = console. users. getByID (id);
	Acl acl = null;
	   
	if (a != null)
	    acl = (Acl) (console. acls. get (a));

	// If an ACL was specified but it does not exist, reject it.
	if (a != null && acl == null) {
	    writePage ("Error", "", resp. getWriter ());
	    return;
	}
	   
	// Same acceptance rule as User.login: a known ID, an exactly matching password, and membership
	// in the ACL when one was named.
	if (user != null)
	    if (user. getPwd (). equals (pwd)) {
		boolean allowed = true;

		if (acl != null)
		    allowed = acl.checkMember (user. key, false, true, a);

		if (allowed) {
		    // Return accesscode to browser
		    resp. setHeader ("Set-Cookie", "accesscode="
				     + utils. qsEncode (utils. b64Encode (id + ':' + pwd))
				     + "; path=/; HttpOnly");

		    // getCookieAttr takes the redirect value from the Cookie header and qsDecode reverses
		    // its encoding; the success page is written only when the result is null.
		    String dest =
			utils. qsDecode (// Redirect target is taken from a cookie
				         utils. getCookieAttr (req. getHeader ("Cookie"),
							       "redirect"));
		    
		    if (dest == null)
			writePage ("Ok", "Your login was successful."
				   + " Use the <b>BACK</b> button on your browser to find"
				   + " the page containg the link you wanted.",
				   resp. getWriter ());
		    else
			resp. sendRedirect (dest);

		    // Returning here skips the failure handling below.
		    return;
		}
	    }

	// An unknown ID, a wrong password or an ACL refusal all reach here; a non-empty fail parameter
	// is redirected to, otherwise the access-denied page is written.
	if (fail == null || fail.equals (""))
	    writePage (accessDeniedTitle, accessDeniedMsg, resp. getWriter ());
	else
	    resp. sendRedirect (fail);
    }
  }

  static void rc (vqis in)
  {
    try
      {
      // Each name is followed by one value, read even for unknown names so the stream stays
      // aligned.
      String name = in. readname ();

      while (name != null)
        {
          if (name. equals ("pagetitletext"))
              pageTitleText = in. readvalue ();
	  else
          if (name. equals ("pagetitlehtml"))
              pageTitleHtml = in. readvalue ();
          else
          if (name. equals ("accessdeniedtitle"))
              accessDeniedTitle = in. readvalue ();
          else
          if (name. equals ("accessdeniedmsg"))
              accessDeniedMsg = in. readvalue ();
          else
          if (name. equals ("dontunderstandmsg"))
              dontUnderstandMsg = in. readvalue ();
          else
              in. readvalue ();

          name = in. readname ();
        }
      }
    catch (Throwable e)
      {
        throw rethrow (e);
      }
  }

  static void sc (vqos out)
  {
    try
      {
      // The block is named loginservlet and uses the same keys rc reads.
      out. openblock ("loginservlet");
      out. writefield ("pagetitletext", pageTitleText);
      out. writefield ("pagetitlehtml", pageTitleHtml);
      out. writefield ("accessdeniedtitle", accessDeniedTitle);
      out. writefield ("accessdeniedmsg", accessDeniedMsg);
      out. writefield ("dontunderstandmsg", dontUnderstandMsg);
      out. closeblock ();
      }
    catch (Throwable e)
      {
        throw rethrow (e);
      }
  }

  static void writePage (String title, String msg, PrintWriter respwr)
  {
    respwr. println ("<html><head><title>" + pageTitleText + "</title></head>");
    respwr. println ("<body " + Admin. bodyModifiers + ">");
    respwr. println ("<h1><center>" + pageTitleHtml + "</center></h1>");
    respwr. println ("<h3><center>" + title + "</center></h3>");
    respwr. println ("<hr>");
    // An empty msg is replaced by dontUnderstandMsg, so callers pass an empty string to get that
    // text.
    if (msg. equals ("")) msg = dontUnderstandMsg;
      respwr. println ("<p>" + msg + "</p>");
    respwr. println ("<hr>");
    respwr. println (Admin. pageGenByMsg);
    respwr. println ("</body></html>");
    respwr. flush ();
  }

  public String getServletInfo ()
  {
    return "userlogin version " + console. version + ": vqServer User login servlet";
  }

  /**
   * Add entry to config file checksum
   */
  static void vc (count sum)
  {
      // Feeds the five strings that sc writes into sum, in a fixed order.
      sum. update (pageTitleText);
      sum. update (pageTitleHtml);
      sum. update (accessDeniedTitle);
      sum. update (accessDeniedMsg);
      sum. update (dontUnderstandMsg);
  }

  /**
   * Rethrows any throwable without declaring it.
   */
  @SuppressWarnings ("unchecked")
  private static <T extends Throwable> RuntimeException rethrow (Throwable thrown)
      throws T
  {
    // Unchecked cast to an inferred RuntimeException lets any throwable, checked or not, propagate
    // unchanged without a throws clause.
    throw (T) thrown;
  }
}
