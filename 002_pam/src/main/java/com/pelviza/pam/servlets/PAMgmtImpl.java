package com.pelviza.pam.servlets;

import com.pelviza.pam.common.PAMgmt;

import vq.server.stop;

/*
 * Implementation of the PAMgmt management interface.
 */

public class PAMgmtImpl implements PAMgmt
{

/**
 * Return the status of the server to caller.
 *
 * @return true if server is up and running fine.
 */
public boolean getServerStatus ()
  throws Exception
{
  // Returns true whenever this object answers; nothing is checked.
  return true;
}

/**
 * Command server to terminate execution.
 */
public void serverShutdown ()
  throws Exception
{
  stop.main (new String[0]);
}

}	/* PAMgmtImpl */
