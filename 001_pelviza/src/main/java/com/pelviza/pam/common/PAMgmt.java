package com.pelviza.pam.common;

/**
 * PAMgmt.java - An interface for communicating management commands to the
 * PAServer object; specifically, status checking and server shutdown.
 */
public interface PAMgmt
{

    /**
     * Determine if the server is online by checking for a response from the
     * PAMain servlet.
     * @throws Exception if an error occurs.
     */
    public boolean getServerStatus()
            throws Exception;


    /**
     * Shutdown the PAServer.
     * @throws Exception if an error occurs.
     */
    public void serverShutdown()
            throws Exception;


}
