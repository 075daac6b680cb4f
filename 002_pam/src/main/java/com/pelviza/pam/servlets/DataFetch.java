package com.pelviza.pam.servlets;

/**
 * The Class DataFetch.  Abstract class 
 * that caches and refreshes a block of data obtained from the hostPAM device.
 */
public abstract class DataFetch implements Runnable
{
	
	/** The _cache valid. */
	private boolean _cacheValid;

	/** The _thread. */
	private Thread _thread;

	/**
	 * Retrieves the data; runs on the refresh thread.
	 */
	public abstract void run();

	/**
	 * Force a refresh of the cached data.
	 */
	public synchronized void refreshData()
	{
		// Only an idle object can be refreshed. If a thread is already running, this call does
		// nothing, and getData waits for that thread instead.
		if (getRefreshThread() == null)
		{
			expireCache();
			startRefreshThread();
		}
	}

	/**
	 * Fetch Data (waits if refresh in progress).  Retrieves data from
	 * hostPAM (if cache isn't already valid).
	 */
	protected void getData()
	{
		// The monitor is held only while checking and starting the thread, never during join.
		// Holding it across join would deadlock with the synchronized accessors the refresh thread
		// uses.
		Thread l_thread = null;
		synchronized (this)
		{
			
			///////////////////////////////////////////////
			// if we have cache, then skip mgmt channel stuff
			///////////////////////////////////////////////
			if(isCacheValid())
			{
				return;
			}
			
			///////////////////////////////////////////////
			// reuse outstanding refresh thread (if present)
			///////////////////////////////////////////////
			l_thread = getRefreshThread();
			if (l_thread == null)
			{
				// A second caller that arrives during a refresh reuses the same thread, so only
				// one request is in flight at a time.
				l_thread = startRefreshThread();
			}
		}
		
		//////////////////////////////////
		// wait for refresh to complete
		//////////////////////////////////
		try
		{
			// Every waiting caller clears the thread and marks the cache valid after join. This
			// runs even if run failed, so an empty result stays cached until refreshData is
			// called.
			l_thread.join();
			synchronized (this)
			{
				///////////////////////////////////
				// mark the thread as complete and
				// the the cache valid
				///////////////////////////////////
				setRefreshThread(null);
				validateCache();
			}
		}
		catch (InterruptedException ex)
		{
			// When interrupted, the cache stays invalid and the thread reference is not cleared,
			// so the next getData joins that same thread again.
			System.out.println("!! DataFetch("+getClass().getName()+") received an InterruptedException during getData !!");
			
		}
	}

	/**
	 * Gets the refresh thread.
	 *
	 * @return the refresh thread
	 */
	protected synchronized Thread getRefreshThread()
	{
		return _thread;
	}

	/**
	 * Sets the refresh thread.
	 *
	 * @param thread the new refresh thread
	 */
	protected synchronized void setRefreshThread(Thread thread)
	{
		_thread = thread;
	}

	/**
	 * Start refresh thread.
	 *
	 * @return the started thread
	 */
	public Thread startRefreshThread()
	{
		Thread l_thread = new Thread(this);
		// The thread is recorded before start, so getRefreshThread shows it as busy before run
		// begins.
		setRefreshThread(l_thread);
		l_thread.start();
		return l_thread;
	}

	/**
	 * Checks if is cache valid.
	 *
	 * @return true, if is cache valid
	 */
	protected boolean isCacheValid()
	{
		return _cacheValid;
	}
	
	/**
	 * Expire cache.
	 */
	protected void expireCache()
	{
		_cacheValid = false;
	}

	/**
	 * Validate cache.
	 */
	protected void validateCache()
	{
		_cacheValid = true;
	}

}
