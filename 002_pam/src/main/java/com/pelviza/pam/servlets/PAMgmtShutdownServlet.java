package com.pelviza.pam.servlets;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Servlet which shuts the server down when PAMgmtProxy.serverShutdown posts to it.
 */

public class PAMgmtShutdownServlet extends PAMgmtServlet
{

public void doPost (HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException
{
    // answer first: the proxy reads an object stream back
    res.setContentType ("application/x-java-serialized-object");
    // The empty object stream is written and closed before shutting down, so the proxy gets its
    // reply before the server goes away.
    ObjectOutputStream out = new ObjectOutputStream (res.getOutputStream ());
    out.flush ();
    out.close ();

    try {
      // The reply has already been sent, so a failure here is only printed and never reaches the
      // caller.
      getPAMgmt ().serverShutdown ();
    } catch (Exception e) {
      System.out.println ("PAMgmtShutdownServlet EX=" + e);
    }
}

}	/* PAMgmtShutdownServlet */
