package vq.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import vq.utils.html;
import vq.utils.klentry;
import vq.utils.kllist;
import vq.utils.vqis;
import vq.utils.vqos;

/** Instances of this class cache the data read from the server's virtual directory.
*   It is derived from kllist ("keyed list") and delegates most of its
*   functions to this class, see kllist documentation for more.
*/

public class Cache extends kllist
{
 private static String maxCacheSizeMsg = "The value you entered for the maximum cache size could not be interpreted.";
 private static String maxFileSizeMsg = "The value you entered for the maximum file size could not be interpreted.";
 private static String cacheTimeoutMsg = "The value you entered for the cache timeout could not be interpreted.";
 private static String maxServletsMsg = "The value you entered for the maximum number of active servlets could not be interpreted.";
 private static String autosaveMsg = "The value you entered for the autosave interval could not be interpreted.";
 private static String httpTimeoutMsg = "The value you entered for the HTTP transaction timeout could not be interpreted.";
 private static String keepAliveMsg = "The value you entered for the keep-alive timeout could not be interpreted.";
 private static String backMsg = " Please use the <b>BACK</b> button on your browser and try again.";
 private static String negCacheSizeMsg = "You entered a negative value for the maximum cache size which doesn't make sense and is not allowed. Please use the <b>BACK</b> button on your browser and try again.";
 private static String negMaxFileSizeMsg = "You entered a negative value for the maximum file size which doesn't make sense and is not allowed. Please use the <b>BACK</b> button on your browser and try again.";
 private static String negMaxServletsMsg = "You entered a negative value for the maximum number of active servlets which doesn't make sense and is not allowed. Please use the <b>BACK</b> button on your browser and try again.";

 private static String helpLink = "/vq/server/docs/other/settings.html#systemsettings";
  
//
// Fields:
//

 /** Sum of the sizes of the data held in memory. Adjusted by CacheEntry when data is loaded or invalidated. */

 long totalSize;
 
//
// Methods:
//

 /** Retrieves data from the cache. If no entry exists, it is created and added to the cache.
 */
 
 public synchronized klentry get(String relPath)
 {
  CacheEntry c;
  // Lookup, insertion and the move to the front all run under this object's lock, so two threads
  // asking for the same missing path cannot both create an entry.
  if((c = (CacheEntry) super.get(relPath)) == null)
  {
   // create entry
   c = new CacheEntry(relPath);
   // The constructor reads no data, so add() leaves totalSize as it is; loadData() adds the size
   // once the data is read.
   add(c, null);
  }
  else
  {
   c.refreshIfStale();
   // A hit is moved up in the list, so entries that are used often stay near the front.
   moveUp(c);
  }

  return c;
 }
 
 /** Retrieves data from the cache. If no entry exists, it is created and added to the cache.
 */
 
 public synchronized klentry get(String zipPath, String entryName)
 {
  CacheEntry c;
  // The key for an archive entry joins the archive path and the entry name with '/'.
  // CacheEntry(zipPath, entryName) builds the same key, so later lookups find the entry it adds.
  if((c = (CacheEntry) super.get(zipPath + '/' + entryName)) == null)
  {
   // create entry
   c = new CacheEntry(zipPath, entryName);
   add(c, null);
  }
  else
  {
   c.refreshIfStale();
   moveUp(c);
  }

  return c;
 }
 
 /** Writes the system settings form.
  */
  
 void writeSettingsForm(vqos out) throws IOException
 {
  Admin.writePageStart("System settings",out);
  out.writeln("<form method=post action=admin>");
  out.writeln("<input name=action type=HIDDEN value=editsettings>");
  out.writeln("<center><table border=2>");
  out.writeln("<tr><td align=right>Computer name</td>");
  // Text values go through html.rquote() so that a domain or address containing spaces or quotes
  // keeps the attribute intact. The numeric fields below are written without quoting.
  out.writeln("<td><input name=domain type=TEXT size=25 align=left value="+html.rquote(console.domain)+"></td></tr>");
  out.writeln("<tr><td align=right>IP address</td>");
  out.writeln("<td><input name=ipaddr type=TEXT size=25 align=left value="+html.rquote(console.ipAddr)+"></td></tr>");
  out.writeln("<tr><td align=right>Check name and IP address at startup</td>");
  out.write("<td><input name=chkip type=CHECKBOX");
  // An unchecked checkbox sends no parameter at all, so applySettings() treats a missing "chkip"
  // as false.
  if(console.chkip)
   out.writeln(" checked></td></tr>");
  else out.writeln("></td></tr>");
  out.writeln("<tr><td align=right>Check name and IP address now</td>");
  out.writeln("<td><input name=chkipnow type=CHECKBOX></td></tr>");  
  out.writeln("<tr><td align=right>Maximum size of cache (kb)</td>");
  out.writeln("<td><input name=maxcachesize type=TEXT size=10 align=left value="+String.valueOf(console.maxCacheSize)+"></td></tr>");
  out.writeln("<tr><td align=right>Maximum size of files in cache (kb)</td>");
  out.writeln("<td><input name=maxfilesize type=TEXT size=10 align=left value="+String.valueOf(console.maxFileSize)+"></td></tr>"); 
  out.writeln("<tr><td align=right>Cache timeout (seconds)</td>");
  out.writeln("<td><input name=ccint type=TEXT size=10 align=left value="+String.valueOf(console.cacheTimeout)+"></td></tr>");
  out.writeln("<tr><td align=right>Maximum number of active servlets</td>");
  out.writeln("<td><input name=maxservlets type=TEXT size=10 align=left value="+String.valueOf(console.maxServlets)+"></td></tr>");
  out.writeln("<tr><td align=right>HTTP transaction timeout (seconds)</td>");
  out.writeln("<td><input name=disconnecttime type=TEXT size=10 align=left value="+String.valueOf(console.httpTimeout)+"></td></tr>");
  out.writeln("<tr><td align=right>Keep-alive timeout (seconds)</td>");
  out.writeln("<td><input name=keeptime type=TEXT size=10 align=left value="+String.valueOf(console.keepAliveTimeout)+"></td></tr>");
  out.writeln("<tr><td align=right>Autosave interval (seconds)</td>");
  out.writeln("<td><input name=savetime type=TEXT size=10 align=left value="+String.valueOf(console.autosaveTime)+"></td></tr>");
  out.writeln("<tr><td align=right>Write log files in background</td>");
  out.write("<td><input name=logasynch type=CHECKBOX");
  if(console.logAsynch)
   out.writeln(" checked></td></tr>");
  else out.writeln("></td></tr>");  
  out.writeln("<tr><td></td></tr>");
  out.writeln("</table></center>");
  out.writeln("<center><table border=2><tr>");
  out.writeln("<td><input name=button type=RESET value=Reset align=middle>");
  out.writeln("<td><input name=button type=SUBMIT value=Ok align=middle>");
  out.writeln("</tr></table></center>");
  out.writeln("</form>");
  out.writeln("<p></p>");
  
  Admin.writeSidebarStart(out);
  Admin.writeHelpLink(helpLink,out);
  Admin.writePageEnd(out);
 }

 /**
  * Every entry added here must be a CacheEntry, or the cast throws ClassCastException after the
  * entry has already been added to the list.
  */
 public void add(klentry x, klentry insertAt)
 {
  super.add(x, insertAt);
  if(((CacheEntry) x).data != null)
   totalSize += ((CacheEntry) x).size;
 }
 
 /** We use this method to avoid having to hard-code every string contained in the program.
 *   For this particular class, all of the error messages that may be written out to the client.
 */

 static void loadSettings(vqis in) throws IOException
 {
  String name;
  // The loop reads name and value pairs until readname() returns null. Every name consumes exactly
  // one value, including unknown names, so the stream stays in step.
  while((name = in.readname()) != null)
  {
   // expected name-value sequence here
   if(name.equals("maxcachesizemsg"))
    maxCacheSizeMsg = in.readvalue();
   else if(name.equals("maxfilesizemsg"))
    maxFileSizeMsg = in.readvalue();
   else if(name.equals("cachetimeoutmsg"))
    cacheTimeoutMsg = in.readvalue();
   else if(name.equals("maxservletsmsg"))
    maxServletsMsg = in.readvalue();
   else if(name.equals("autosavemsg"))
    autosaveMsg = in.readvalue();
   else if(name.equals("httptimeoutmsg"))
    httpTimeoutMsg = in.readvalue();
   else if(name.equals("keepalivemsg"))
    keepAliveMsg = in.readvalue();
   else if(name.equals("backmsg"))
    backMsg = in.readvalue();   
   else if(name.equals("negcachesizemsg"))
    negCacheSizeMsg = in.readvalue();
   else if(name.equals("negmaxfilesizemsg"))
    negMaxFileSizeMsg = in.readvalue();
   else if(name.equals("negmaxservletsmsg"))
    negMaxServletsMsg = in.readvalue();       
   else if(name.equals("helplink"))
    helpLink = in.readvalue();
   else // if it isn't any of the above, just ignore the message
    in.readvalue();
  }
 }
 
 /**
  * These field names must match the names tested in loadSettings(), or a saved message will not be
  * read back in.
  */
 static void saveSettings(vqos out) throws IOException
 {
  out.openblock("systemsettings");
  out.writefield("maxcachesizemsg",maxCacheSizeMsg);
  out.writefield("maxfilesizemsg",maxFileSizeMsg);
  out.writefield("cachetimeoutmsg",cacheTimeoutMsg);
  out.writefield("maxservletsmsg",maxServletsMsg);
  out.writefield("autosavemsg",autosaveMsg);
  out.writefield("httptimeoutmsg",httpTimeoutMsg);
  out.writefield("keepalivemsg",keepAliveMsg);
  out.writefield("backmsg",backMsg);
  out.writefield("negcachesizemsg",negCacheSizeMsg);
  out.writefield("negmaxfilesizemsg",negMaxFileSizeMsg);
  out.writefield("negmaxservletsmsg",negMaxServletsMsg);  
  out.writefield("helplink",helpLink);
  out.closeblock();
 }
 
 /** Applies the settings that are on the system settings form.
  */
  
 void applySettings(HttpServletRequest in, vqos out) throws IOException
 {
  // The "action" parameter was already used to send the request here, and its value is not needed.
  in.getParameter("action");
  
  String domain = in.getParameter("domain");
  String ipAddr = in.getParameter("ipaddr");
  String maxCacheSizeStr = in.getParameter("maxcachesize");
  String maxFileSizeStr = in.getParameter("maxfilesize");
  String cacheTimeoutStr = in.getParameter("ccint");  
  String maxServletsStr = in.getParameter("maxservlets");  
  String httpTimeoutStr = in.getParameter("disconnecttime");
  String keepAliveTimeStr = in.getParameter("keeptime");
  String autosaveTimeStr = in.getParameter("savetime");
  
  // When several fields fail to parse, the last failing field's message is the one shown, because
  // each catch overwrites errMsg.
  boolean error = false;
  String errMsg = "";
   
  // try to parse into ints, write error message if that fails
   
  int maxCacheSize = 0;
  
  try
  {
   // A missing parameter is null, and parseInt() throws for it just as for non-numeric text, so
   // both cases end up in the same error path.
   maxCacheSize = Integer.parseInt(maxCacheSizeStr);
  }
  catch(Exception e)
  {
   error = true;
   errMsg = maxCacheSizeMsg;
  }
  
  int maxFileSize = 0;

  try
  {
   maxFileSize = Integer.parseInt(maxFileSizeStr);
  }
  catch(Exception e)
  {
   error = true;
   errMsg = maxFileSizeMsg;
  }
  
  int cacheTimeout = 0;
   
  try
  {
   cacheTimeout = Integer.parseInt(cacheTimeoutStr);
  }
  catch(Exception e)
  {
   error = true;
   errMsg = cacheTimeoutMsg;
  }
  
  int maxServlets = 0;
  
  try
  {
   maxServlets = Integer.parseInt(maxServletsStr);
  }
  catch(Exception e)
  {
   error = true;
   errMsg = maxServletsMsg;
  }
  
  int autosaveTime = 0;
  
  try
  {
   autosaveTime = Integer.parseInt(autosaveTimeStr);
  }
  catch(Exception e)
  {
   error = true;
   errMsg = autosaveMsg;
  }

  int httpTimeout = 0;
  
  try
  {
   httpTimeout = Integer.parseInt(httpTimeoutStr);
  }
  catch(Exception e)
  {
   error = true;
   errMsg = httpTimeoutMsg;
  }

  int keepAliveTime = 0;
  
  try
  {
   keepAliveTime = Integer.parseInt(keepAliveTimeStr);
  }
  catch(Exception e)
  {
   error = true;
   errMsg = keepAliveMsg;
  }

  // Nothing is changed until every number parses and passes the sign checks, so a rejected form
  // leaves all settings as they were.
  if(error)
  {
   // the user entered non-numeric characters where digits were expected
   
   errMsg += backMsg;
   Admin.writeMessagePage(errMsg,out);
   return;
  }
  
  // Only the sizes and the servlet count are checked for negative values. A negative cache timeout
  // or keep-alive time is accepted, because the code uses it to mean "disabled".
  if(maxCacheSize < 0)
  {
   Admin.writeMessagePage(negCacheSizeMsg,out);
   return;
  }
    
  if(maxFileSize < 0)
  {
   Admin.writeMessagePage(negMaxFileSizeMsg,out);
   return;
  }

  if(maxServlets < 0)
  {
   Admin.writeMessagePage(negMaxServletsMsg,out);
   return;
  }
  
  // only set fields if they are different
  
  if(!domain.equals(console.domain))
  {
   console.domain = domain;
   // settingsChanged is set only when a value really differs, so resubmitting the form unchanged
   // does not mark the settings as dirty.
   console.settingsChanged = true;
   
   if(console.serverFrame != null)
    console.serverFrame.urlLabel.setText("http://" + domain);
  } 
   
  if(!ipAddr.equals(console.ipAddr))
  {
   console.ipAddr = ipAddr;
   console.settingsChanged = true;
  }
  
  String chkip = in.getParameter("chkip");
  if(chkip != null && console.chkip == false)
  {
   console.chkip = true;
   console.settingsChanged = true;
  }
  else if(chkip == null && console.chkip == true)
  {
   console.chkip = false;
   console.settingsChanged = true;
  }

  if(maxCacheSize != console.maxCacheSize)
  {
   // user changed the maximum cache size
   console.maxCacheSize = maxCacheSize;
   console.settingsChanged = true;
  }
 
  if(maxFileSize != console.maxFileSize)
  {
   // user changed the maximum file size
   console.maxFileSize = maxFileSize;
   console.settingsChanged = true;
  }
  
  if(cacheTimeout != console.cacheTimeout)
  {
   console.cacheTimeout = cacheTimeout;
   console.settingsChanged = true;
  }

  if(maxServlets != console.maxServlets)
  {
   console.maxServlets = maxServlets;
   console.settingsChanged = true;
  }

  if(autosaveTime != console.autosaveTime)
  {
   console.autosaveTime = autosaveTime;
   console.settingsChanged = true;
  }
 
  if(httpTimeout != console.httpTimeout)
  {
   console.httpTimeout = httpTimeout;
   console.settingsChanged = true;
  }

  if(keepAliveTime != console.keepAliveTimeout)
  {
   console.keepAliveTimeout = keepAliveTime;
   console.settingsChanged = true;
   
   // A negative keep-alive time turns keep-alive off. Idle connections on every HttpServer that
   // currently keeps connections alive are closed at once, instead of waiting for them to time
   // out.
   if(keepAliveTime < 0)
   {
    // keep-alive is disabled now: close all idle connections
    
    HttpServer server = (HttpServer) console.servers.first();
    while(server != null)
    {
     if(server.running)
      server.closeKeepAliveHandlers();
      
     server = (HttpServer) server.next();
    }
   }
  }
 
  // handle the case of the check box 'log in background' if it was changed.
  // if it is going from unchecked to checked, then it is very easy: just flip the flag
  
  String logAsynch = in.getParameter("logasynch");
  if(logAsynch != null && console.logAsynch == false)
  {
   console.logAsynch = true;
   console.settingsChanged = true;
  }
  else if(logAsynch == null && console.logAsynch == true)
  {
   // if it is going from checked to unchecked, write out any queued log messages first
   
   console.flushLogs();
   
   console.logAsynch = false;
   console.settingsChanged = true;
  }

  // see if user requested a check
   
  boolean checkNow = in.getParameter("chkipnow") != null;

  if(checkNow)
  {
   // chkip() may change the stored name or address, so the form is written again afterwards to
   // show the new values.
   console.chkip();
   
   // redisplay the settings form to show changes
    
   writeSettingsForm(out);
  }
  else
  {
   // Without a check request, the form is drawn through the shared console.cache instance
   // rather than through this one.
   console.cache.writeSettingsForm(out);
  }
 }
 
 /** Removes all the cached data. */
 
 public synchronized void flush()
 {
  CacheEntry c;
  
  // Each remove() subtracts the size of the data the entry holds. Removing entries one by one,
  // rather than clearing the list, keeps totalSize consistent. The lock keeps a request's get()
  // from adding or moving entries meanwhile.
  while((c = (CacheEntry) first()) != null)
   remove(c);
 }
 
 /**
  * This covers the same strings as saveSettings(), except cacheTimeoutMsg, which is not passed to
  * update().
  */
 static void updateCount(count x)
 {
  x.update(maxCacheSizeMsg);
  x.update(maxFileSizeMsg);
  x.update(maxServletsMsg);
  x.update(autosaveMsg);
  x.update(httpTimeoutMsg);
  x.update(keepAliveMsg);
  x.update(backMsg);
  x.update(negCacheSizeMsg);
  x.update(negMaxFileSizeMsg);
  x.update(negMaxServletsMsg);
  
  x.update(helpLink);
 }
  
 /**
  * This mirrors add(): the entry's current size is subtracted from totalSize if it holds data.
  */
 public void remove(klentry v)
 {
  super.remove(v);
  if(((CacheEntry) v).data != null)
   totalSize -= ((CacheEntry) v).size;
 }
}
