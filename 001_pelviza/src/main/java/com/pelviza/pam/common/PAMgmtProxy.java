/*
 * Manages a remote server over HTTP by posting empty serialized argument arrays through
 * ServletWriter to servlet paths resolved against a stored codebase URL. getServerStatus treats a
 * refused connection as offline, and serverShutdown posts to the shutdown servlet. Both methods
 * store the target URL and the returned stream in instance fields, so calls on one instance share
 * that state. The diagnostic main shuts down a local server and polls its status until it reports
 * offline.
 */
package com.pelviza.pam.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.URL;

/**
 * PAMgmtProxy.java - Implements PAMgmt for access across www-space; it sends a
 * request using serialized objects towards the management servlets.
 */
public class PAMgmtProxy
        implements PAMgmt
{
    // The web address of the host being managed.
    URL codebase;
    /**
     * Last servlet URL resolved; each call overwrites it.
     */
    URL servlet;
    /**
     * Reply stream of the most recent post.
     */
    ObjectInputStream in;


    public PAMgmtProxy(URL codebase)
    {
        this.codebase = codebase;
    }


    public boolean getServerStatus()
            throws Exception
    {
        boolean available = true;
        servlet = new URL(codebase, Defines.SERVLET_BASELINK_STATUS);
        try
        {   // Simply send a post.
            Serializable arg[] =
            {};
            in = ServletWriter.postObjects(servlet,arg);
        } catch (ConnectException ce)
        {
            // That's ok, the host could be offline...
            available = false;
        } catch (IOException codingProblem)
        {
            // Nothing good ever gets this far.
        } finally
        {
            if (in != null)
                in.close();
        }
        // True unless the connection was refused; any other IOException is swallowed and still
        // reports true.
        return available;
    }


    public void serverShutdown()
            throws Exception
    {
        // Resolves against the codebase root in the same way as the status link.
        servlet = new URL(codebase, "/PAMgmtShutdownServlet");
        Serializable arg[] =
        {};
        in = ServletWriter.postObjects(servlet,arg);
        // Only the reply stream is closed and its content is not read; any failure of the post
        // propagates to the caller.
        in.close();
    }// serverShutdown


    // diagnostic main
    public static void main(String[] args)
    {
        PAMgmtProxy pamgmt = null;
        try
        {
            URL host = new URL("http", "localhost", 8080, "/");
            pamgmt = new PAMgmtProxy(host);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (pamgmt != null)
        {
            try
            {
                System.out.println("PAMgmtProxy.main testing for server...");
                boolean on = pamgmt.getServerStatus();
                System.out.println("PAMgmtProxy.main server running=" + on);
                if (on)
                {
                    System.out.println("PAMgmtProxy.main starting shutdown...");
                    pamgmt.serverShutdown();
                    // Polls every 100 ms until a refused connection makes getServerStatus return
                    // false.
                    while (on)
                    {
                        Thread.currentThread().sleep(100);
                        on = pamgmt.getServerStatus();
                        System.out.println(
                                "PAMgmtProxy.main still shutting down...");
                    }
                }
                System.out.println("PAMgmtProxy.main server is dead!");
            } catch (Exception ex)
            {
                System.out.println("PAMgmtProxy.main EX=" + ex);
            }
        }
    }// main


}
