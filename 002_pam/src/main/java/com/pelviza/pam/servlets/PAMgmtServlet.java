/*
 * Servlet that creates one management implementation object in init and hands it out through
 * getPAMgmt; if construction throws, the field stays null and only a console message records the
 * failure.
 */
package com.pelviza.pam.servlets;

import com.pelviza.pam.common.PAMgmt;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/*
 * Servlet which provides the interface required for management.
 */

public class PAMgmtServlet extends HttpServlet
{

public void init(ServletConfig config)
  throws ServletException
{
    super.init (config);

    try {
      _mgmt = new PAMgmtImpl ();
    } catch (Exception e) {
      System.out.println ("PAMgmtServlet EX=" + e);
    }

}

protected PAMgmt _mgmt;

public PAMgmt getPAMgmt ()
{
  return _mgmt;
}

}	/* PAMgmtServlet */
