package vq.server;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;
import vq.utils.klentry;
import vq.utils.vqis;
import vq.utils.vqos;

/**
 * A class to represent one alias.
 */
public class Alias extends klentry implements javax.servlet.ServletConfig {
	
	// class attributes
	/**
	 * The title of the page to display when asking for confirmation
	 * before deleting the alias.
	 */
	private static String confirmTitle="Confirm delete alias";
	/**
	 * Text before the alias name on the confirm page.
	 */
	private static String deleteMsg1="<p>Press the delete button below if you want to delete the alias <i>";
	/**
	 * Text after the alias name on the confirm page.
	 */
	private static String deleteMsg2="</i>.";
	/**
	 * Normally this will be a link to the doc on aliases in the current server docs.
	 */
	private static String helpLink="/vq/server/docs/other/aliases.html#aliassettings";


	// class constants
	/**
	 * Alias action.
	 */
	public final static int RUNSERVLET=1;
	/**
	 * Alias action.
	 */
	public static final int REDIRECT=2;
	/**
	 * Alias action.
	 */
	public static final int SERVEFILE=3;
	/**
	 * Alias action.
	 */
	public static final int RUNCGI=4;


	// instance attributes
	/**
	 * The real name the alias maps to.
	 */
	String path="public/";
	/**
	 * The file served when the directory itself is requested.
	 */
	String defaultFile="index.html";
	
	/**
	 * Whether to serve the file, execute a redirect, run a servlet or run a CGI program.
	 */
	int type=SERVEFILE;
	
	/**
	 * Used when the type of the alias is {@link #SERVEFILE}.
	 */
	String filter="";
	
	/**
	 * The loaded filters; discarded whenever the filter changes.
	 */
	filterlist filterList=null;
	
	/**
	 * Can the user get a directory listing if the {@link #path} field ends in <tt>/</tt>? 
	 */
	boolean allowDirList=false;

	
	/**
	 * Instantiate the servlet associated with this alias on startup.
	 * This is only used if the {@link #type} field is {@link #RUNSERVLET}; 
	 */
	boolean preload=false;
	
	/**
	 * Once it has been created by the Servlet Engine, should this servlet ever be destroyed?
	 */
	boolean neverDestroy=false;

	/**
	 * The key of the acl that determines which users can read this alias.
	 */
	String aclRead="admin";

	/**
	 * The key of the acl that determines which users can write (publish) this alias.
	 * Only relevant if the {@link #type} is {@link #SERVEFILE}; 
	 */
	String aclWrite="admin";

	/**
	 * The ACL used to control what users can access the file.
	 */
	Acl readAcl;

	/**
	 * The ACL that controls which users can publish files using this access.
	 */
	Acl writeAcl;

	/**
	 * The server that owns this alias.
	 */	
	HttpServer server;

	/**
	 * Instance attribute
	 * The parameter table associated with this alias. 
	 */
	Parameters parameters = new Parameters();

	/**
	 * Change the action of this alias.
	 */
	public void setAction(int action) {
		type = action;
	}

	/**
	 * Returns the read access of this alias.
	 */
	public Acl getReadAcl() {
		return readAcl;
	}
	/**
	 * Change the read access to this alias.
	 * @param a The Acl object, instantiated elsewhere.
	 */
	public void setReadAcl(Acl a) {
		// The ACL is assigned only when console.ld.ad is later than the current time and the ACL
		// has a key; otherwise the call does nothing.
		if (console.license.ad>System.currentTimeMillis() && a.key!=null) {
			readAcl = a;
			aclRead=a.key;
		}
	}

	/**
	 *	Shows a page asking the user to confirm deleting this alias.
	 */
	@SneakyThrows
	void confirmDelete(boolean detail, String frdir, vqos out) {
		// The hidden fields carry the server, the alias key and the action, so the admin servlet
		// can find this alias when the form is posted back.
		Admin.writePageStart(confirmTitle, out);
		out.writeln(deleteMsg1 + key + deleteMsg2);
		out.writeln("<form method=POST action=admin>");
		out.writeln("<input name=server type=HIDDEN value=" + server.key + ">");
		out.writeln("<input name=service type=HIDDEN value="+vq.utils.html.rquote(key)+">");
		out.writeln("<input name=action type=HIDDEN value=confdelalias>");

		// frdetail is sent with an empty value; only its presence is passed on.
		if (detail)
			out.writeln("<input name=frdetail type=HIDDEN value=>");
		if (frdir!=null)
			out.writeln("<input name=frdir type=HIDDEN value="+vq.utils.html.rquote(frdir)+">");
		
		out.writeln("<center><table border=2><tr>");
		out.writeln("<td><input name=button type=SUBMIT value=Cancel></td>");
		out.writeln("<td><input name=button type=SUBMIT value=Delete></td>");
		out.writeln("</table></center></form>");
		Admin.writeSidebarStart(out);
		Admin.writePageEnd(out);
	}

	/**
	 * Reads in the attributes of an alias, including its parameters.
	 */
	@SneakyThrows
	void read(vqis in) {
		String fieldname;
		fieldname = in.readname();
		while (fieldname != null) {
		
			if (fieldname.equals("path")) {
				path = in.readvalue();
				path=path.replace(File.separatorChar,'/');
				// Older configurations stored these class names in lower case; they are mapped to
				// the current class names.
				if (path.equals("vq.server.admin"))
					path = "vq.server.Admin";
				else if (path.equals("vq.server.userreg"))
					path = "vq.server.UserReg";
				else if (path.equals("vq.server.userlogin"))
					path = "vq.server.UserLogin";
				else if (path.equals("vq.server.userpwd"))
					path = "vq.server.UserPwd";
				else if (path.equals("vq.server.userlogout"))
					path = "vq.server.UserLogout";
				else if (path.equals("vq.server.fileupload"))
					path = "vq.server.FileUpload";
			} else if (fieldname.equals("deffile"))
				defaultFile = in.readvalue();
			else if (fieldname.equals("filter")) {
				filter = in.readvalue();
				// A filter saved as a servlet URI is replaced by the class name.
				if (filter.equals("/servlet/vq.server.shtmlparser"))
					filter = "vq.server.ShtmlParser";
				// filter has been changed to a servlet name or a class name
			} else if (fieldname.equals("type"))
				type = Integer.parseInt(in.readvalue());
			else if (fieldname.equals("allowdirlist"))
				allowDirList = in.readbool();
			else if (fieldname.equals("preload"))
				preload= in.readbool();
			else if (fieldname.equals("nd"))
				neverDestroy=in.readbool();
			else if (fieldname.equals("aclread"))
				aclRead = in.readvalue();
			else if (fieldname.equals("aclwrite"))
				aclWrite = in.readvalue();
			else if (fieldname.equals("parameters"))
				parameters.read(in); // unusual in that it reads in more than one line.
			else
				in.readvalue();
			fieldname = in.readname();
		}
		// The path is normalized and the key rebuilt only after every field is read, because
		// "type" may come after "path" in the stream and the jar/zip rule in normalizePath depends
		// on it.
		path = normalizePath(path);
		key = makeKey(key, path);
	}
	
	/**
	* Returns the servlet context for this servlet. 
	* This method simply returns the server that owns this alias.
	* @return		A reference to the HTTPServer object for this server.
	*/
	public javax.servlet.ServletContext getServletContext() {
		return server;
	}
	
	/**
	 * Get a list of the servlet init parameter names.
	 * @return An <tt>Enumeration</tt> of the names of the servlet
	 *			  initialisation parameters. */

	public java.util.Enumeration getInitParameterNames() {
		return parameters.enumKeys();
	}
	
	/**
	 * Updates the form settings when the user has edited them
	 * from the administration server
	 */
	@SneakyThrows
	void handleForm(javax.servlet.http.HttpServletRequest s, vqos out) {
		String newkey = s.getParameter("uri");
		String newpath = s.getParameter("path").trim();
		String newdeffile = s.getParameter("deffile");
		String fr = s.getParameter("frdir");
		String tmpfilter = s.getParameter("filter");
		Alias tmp = (Alias) (server.aliases.get(makeKey(newkey, normalizePath(newpath.replace(File.separatorChar,'/')))));
		// The check against an alias already in use comes first and returns before any field is
		// touched, so a rejected form leaves this alias unchanged.
		if (tmp != null && tmp != this) {
			Admin.writeMessagePage("That alias is already in use. Use the " + "<b>BACK</b> button on your browser to try again.", out);
			return;
		}
		if (newkey.equals("/newalias")) {
			Admin.writeMessagePage(
				"You can't use <i>/newalias</i> as an alias. This is"
				 + " a unique undocumented feature of <i>vq</i>Server. Use the <b>"
				+ "BACK</b> button on your browser to try again.",
				out);
			return;
		}
		boolean redisplay = false;
		
		// The default file and the directory-listing flag only exist on the form for non-redirect
		// directory aliases, so they are updated only then. Otherwise an absent checkbox would be
		// read as "off".
		if (type!=REDIRECT && path.endsWith("/")) {
			if (newdeffile!=null && ! defaultFile.equals(newdeffile)) {
				defaultFile=newdeffile;
				console.configChanged=true;
			}
			if (s.getParameter("allowdir") != null) {
				if (! allowDirList) {
					allowDirList=true;
					console.configChanged=true;
				}
			} else if (allowDirList) {
				allowDirList = false;
				console.configChanged=true;
			}
		}
		// A different filter discards the loaded filters so they are loaded again from the new
		// setting.
		if (type==SERVEFILE && tmpfilter!=null && !tmpfilter.equals(filter)) {
			filter=tmpfilter;
			if (filterList!=null) {
				filterList.kill();
				filterList=null;
			}
			console.configChanged=true;
		}
		if (type == RUNSERVLET) {
			if (s.getParameter("preload") != null) {
				if (!preload) {
					preload = true;
					console.configChanged = true;
				}
			} else {
				if (preload) {
					preload = false;
					console.configChanged = true;
				}
			}
			if (s.getParameter("nd")!=null) {
				if (!neverDestroy) {
					neverDestroy=true;
					console.configChanged=true;
				}
			} else {
				if (neverDestroy) {
					neverDestroy=false;
					console.configChanged=true;
				}
			}
		}
		String newAclRead = s.getParameter("aclread");
		if (newAclRead != null && ! newAclRead.equals(aclRead)) {
			aclRead = newAclRead;
			if (newAclRead.equals("anyone")) {
				readAcl = null;
			} else if (newAclRead.equals("newacl")) {
				// "newacl" temporarily points at the admin ACL. The real ACL is created further
				// down, once the rest of the form has been applied.
				readAcl = (Acl) (console.acls.get("admin"));
			} else {
				readAcl = (Acl) (console.acls.get(newAclRead));
				// An ACL key that no longer exists falls back to "admin", and the form is shown
				// again so the user sees the change.
				if (readAcl == null) {
					readAcl = (Acl)(console.acls.get("admin"));
					aclRead = "admin";
					redisplay = true;
				}
			}
			console.configChanged = true;
		}
		String newAclWrite = s.getParameter("aclwrite");
		if (newAclWrite != null && !newAclWrite.equals(aclWrite)) {
			aclWrite = newAclWrite;
			if (newAclWrite.equals("anyone")) {
				writeAcl = null;
			} else if (newAclWrite.equals("newacl")) {
				writeAcl = (Acl) (console.acls.get("admin"));
			} else {
				writeAcl = (Acl) (console.acls.get(newAclWrite));
				if (writeAcl == null) {
					writeAcl = (Acl) (console.acls.get("admin"));
					aclWrite = "admin";
					redisplay = true;
				}
			}
			console.configChanged = true;
		}
		// The type is updated before the path is normalized below, because normalizePath looks at
		// the type when deciding whether a jar or zip file keeps its trailing slash.
		String tmptype=s.getParameter("type");
		if (tmptype.equals("Serve file")) {
			if (type!=SERVEFILE) { type=SERVEFILE; redisplay=true; console.configChanged=true; }
		} else if (tmptype.equals("Redirect")) {
			if (type!=REDIRECT) {type = REDIRECT; redisplay=true;console.configChanged=true;}
		} else if (tmptype.equals("Run Java servlet")) {
			if(type!=RUNSERVLET) {type = RUNSERVLET; redisplay=true;console.configChanged=true;}
		} else if (tmptype.equals("Run CGI program")) {
			if (type!=RUNCGI) {type=RUNCGI;redisplay=true;console.configChanged=true;}
		}
		String tmpkey = normalizePath(newpath.replace(File.separatorChar,'/'));
		String newk = makeKey(newkey, tmpkey);
		// The alias is re-registered under its new key. The "/newalias" placeholder is not removed
		// first.
		if (!key.equals(newk)) {
			if (!key.equals("/newalias"))
				server.aliases.remove(this);
			key = newk;
			server.aliases.add(this);
			console.configChanged = true;
		}
		if (!path.equals(tmpkey)) {
			// When the path changes between directory and non-directory, the form is redisplayed,
			// since the fields it shows depend on the trailing slash.
			if ((tmpkey.endsWith("/") && (!path.endsWith("/")))
				|| ((!tmpkey.endsWith("/")) && path.endsWith("/")))
				redisplay = true;
			path = tmpkey;
			console.configChanged = true;
		}
		// Loading and unloading apply only to a servlet whose path is not a directory, which
		// matches the rows shown by editForm.
		if (type==RUNSERVLET && ! path.endsWith("/")) {
			if (s.getParameter("load") != null && !console.servlets.isInitialised(key, path, server.port)) {
				try {
					console.servlets.getServlet(key, path, this);
				}
				catch (Exception e) {
					console.print("Error loading servlet "+key+": "+e);
				}
			} else if (s.getParameter("unload") != null && console.servlets.isInitialised(key, path, server.port)) {
				console.servlets.destroy(key, path, server.port);
			}
		}
		// Only one follow-up page is produced. A redisplay wins, then a new read ACL, then a new
		// write ACL. With both ACLs set to "newacl", only the read ACL is created on this submit.
		if (redisplay)
			editForm(false, fr, out);
		else if (aclRead.equals("newacl")) {
			if (type==SERVEFILE) {
				// A file alias also has a publish ACL, so its new ACL is the read ACL.
				readAcl = new Acl();
				readAcl.description="Read ACL for "+key;
			} else {
				readAcl = new Acl();
				readAcl.description="ACL for "+key;
			}
			console.acls.add(readAcl);
			aclRead = readAcl.key;
			readAcl.writeSettings(server.key, key, fr, out);
		} else if (aclWrite.equals("newacl")) {
			writeAcl = new Acl();
			writeAcl.description="Publish ACL for "+key;
			console.acls.add(writeAcl);
			aclWrite = writeAcl.key;
			writeAcl.writeSettings(server.key, key, fr, out);
		} else if (s.getParameter("showpars")!=null) {
			parameters.list(out, this);
		} else if (s.getParameter("del")!=null) {
			confirmDelete(true, fr, out);
		} else if (fr != null)
			server.showDirectory(fr, new File(fr), out);
		else
			server.showAliases(out);
	}

	/**
	 * Get the value of neverDestroy.
	 * @return Value of neverDestroy.
	 */
	public boolean getNeverDestroy() {
		return neverDestroy;
	}

	/**
	 * Set the value of neverDestroy.
	 * @param v  Value to assign to neverDestroy.
	 */
	public void setNeverDestroy(boolean v) {
		this.neverDestroy = v;
	}

	/**
	 * Strips trailing slashes from a local path, then adds one back
	 * for a directory, or for a zip or jar file when running servlets.
	 */
	String normalizePath(String path) {
		
		// Anything containing "://" is returned untouched, so a redirect target keeps its exact
		// form.
		if (path.indexOf("://") != -1) {
			return path;
		}
		String newpath = path;
		while (newpath.endsWith("/")) {
			newpath = newpath.substring(0, newpath.length() - 1);
		}
		CacheEntry ce = (CacheEntry)console.cache.get(newpath);
		if (ce.exists
			&& (ce.regularFile == false
						|| (type==RUNSERVLET &&
								(newpath.toLowerCase().endsWith(".zip")
								|| newpath.toLowerCase().endsWith(".jar"))))) {
									newpath = newpath + '/';
		}
		return newpath;
	}

	/**
	 *	Return the real name on the server to which the alias refers.
	 */

	public String getPath() {
		return path;
	}

	/**
	 * Saves the alias configuration
	 */
	public void save(vqos out) throws IOException {
		out.writeln();
		out.openblock(key);
		out.writefield("path", path);
		out.writefield("deffile", defaultFile);
		out.writefield("type", String.valueOf(type));
		out.writefield("filter",filter);
		out.writebool("allowdirlist", allowDirList);
		out.writebool("preload",preload);
		out.writebool("nd",neverDestroy);
		out.writefield("aclread",aclRead);
		out.writefield("aclwrite",aclWrite);
		if (parameters!=null) {
			out.openblock("parameters");
			parameters.save(out);
			out.closeblock();
		}
		out.closeblock();
	}

	/**
	 * Define the real path on the server.
	 * Not the alias name.
	 */
	public void setPath(String p) {
		// Setting the path can change the key's trailing slash as well.
		path = normalizePath(p);
		key = makeKey(key, path);
	}

	/**
	 * Returns the name of the servlet
	 * The name is really the alias to which the servlet is mapped.
	 */
	public String getName() {
		return key;
	}

	/**
	 * ServletConfig: the servlet's name is the alias.
	 */
	public String getServletName() {
		return getName();
	}

	/** Define the alias name.
	 */
	public void setName(String v) {
		// The key depends on the path's trailing slash, so it is rebuilt with makeKey. The alias
		// is then removed from and added back to the server's collection so it is found under the
		// new key.
		key = makeKey(v,path);
		if (server!=null) {
			server.aliases.remove(this);
			server.aliases.add(this);
		}
	}

	/**
	 * Returns a the value of a servlet init parameter.
	 */
	public String getInitParameter(String name) {
		return parameters.getValue(name);
	}	
	/**
	 * Answers if a user who requests a directory of this alias
	 * should be able to get a listing of the directory.
	 * Normally false.
	 * @return the value of this attribute
	 */
	public boolean getDirListAllowed() {
		return allowDirList;
	}
	
	/**
	 * Assign the value of this attribute
	 * @param v  The new value.
	 */
	public void setDirListAllowed(boolean v) {
			this.allowDirList = v;
	}
	
	/**
	 * Get the value of this attribute.
	 * Typically this is index.html
	 * @return The name of the default file that should be served up if the
	 * user requests the directory.
	 */
	public String getDefaultFile() {
		return defaultFile;
	}

	/**
	 * Set the value of this attribute.
	 * Typically this is index.html
	 * @param v  The new value.
	 */
	public void setDefaultFile(String v) {
		this.defaultFile = v;
	}
	
  /**
   * After any alias entry has been killed, none of its fields
   * should be referenced again.
   */
  public void kill() {
    super.kill();
    path=null;
    defaultFile=null;
    filter=null;
    if (filterList!=null)
      filterList.kill();
    aclRead=null;
    aclWrite=null;
    if (parameters!=null)
      parameters.kill();
    parameters=null;
    readAcl=null;
    writeAcl=null;
    }

  /**
   * Builds the alias key: it starts with '/', and ends with a single '/'
   * only when the real path is a directory.
   */
   String makeKey(String alias, String rpath) {
	 
	// Only File.pathSeparatorChar is turned into '/'; File.separatorChar is left as it is.
	alias=alias.replace(File.pathSeparatorChar,'/');  
	
	 
   // A directory keeps exactly one trailing slash, so "/docs" and "/docs/" name the same directory
   // alias.
   if (rpath.endsWith("/")) {
	while (alias.endsWith("//")) {
		alias=alias.substring(0,alias.length()-1);
	}	
	if (!(alias.endsWith("/"))) {
		alias=alias+"/";
	}
  } else {
  // Anything that is not a directory has every trailing slash removed.
  while (alias.endsWith("/")) {
	alias=alias.substring(0,alias.length()-1);
  }	
  }
   if (alias.startsWith("/")==false) {
	  alias="/"+alias;
  }
   
   return alias;
   }


/**
 * Construct an empty {@link Alias} instance.
 */
public Alias() {
    // A new alias starts under the placeholder key "/newalias", and both ACLs take whatever the
    // "admin" entry holds.
    super("/newalias");
    readAcl = (Acl) (console.acls.get("admin"));
    writeAcl = (Acl) (console.acls.get("admin"));
  }

  /**
   * Shows the form for editing this alias.
   */
  @SneakyThrows
  void editForm(boolean newform, String fr, vqos out) {
    // Rows are shown or hidden according to the current type and whether the path ends in '/'.
    // handleForm applies its updates under matching conditions.
    Admin.writePageStart(server.name + ": Alias " + key, out);
    out.writeln("<form method=post action=admin>");
    out.writeln("<input name=server type=HIDDEN value=" + server.key + ">");
    if (newform)
      out.writeln("<input name=service type=HIDDEN value=/newalias>");
    else
      out.writeln("<input name=service type=HIDDEN value="+vq.utils.html.rquote(key)+">");
    if (fr!=null)
      out.writeln("<input name=frdir type=hidden value=" 
              + vq.utils.html.rquote(fr) +">");
    out.writeln("<input name=action type=HIDDEN value=editalias>");
    out.writeln("<center><table border=2>");
    out.writeln("<tr><td align=right>Alias</td>");
    out.writeln("<td><input name=uri type=TEXT size=60 align=left value="+
		vq.utils.html.rquote(key)+"></td></tr>");
    out.writeln("<tr><td align=right>Real name</td>");
    out.writeln("<td><input name=path type=TEXT size=60 align=left value="+
      vq.utils.html.rquote(path)+"></td></tr>");
	if (type!=RUNSERVLET && type!=REDIRECT && path.endsWith("/")) {
    out.writeln("<tr><td align=right>Default File</td>");
    out.writeln("<td><input name=deffile type=TEXT size=60 align=left value="+
      vq.utils.html.rquote(defaultFile)+"></td></tr>");
    	}
    out.writeln("<tr><td align=right>Action</td>");
    out.write("<td><select name=type size=1>");
    if (type==SERVEFILE)
      out.writeln("<option selected>Serve file");
    else
      out.writeln("<option>Serve file");
	if (type==REDIRECT)	  
      out.writeln("<option selected>Redirect");
    else
      out.writeln("<option>Redirect");
	if (type==RUNSERVLET)	  
      out.writeln("<option selected>Run Java servlet");
    else
      out.writeln("<option>Run Java servlet");
	if (type==RUNCGI)
      out.writeln("<option selected>Run CGI script");
    else
      out.writeln("<option>Run CGI program");
    out.writeln("</select></td></tr>");
    
	if (type==SERVEFILE) {
	    out.writeln("<tr><td align=right>Filter</td>");
	    out.writeln("<td><input name=filter type=TEXT size=60 align=left value="+
	      vq.utils.html.rquote(filter)+"></td></tr>");
    	}

    if (type!=RUNSERVLET && type!=REDIRECT && path.endsWith("/")) {
      out.writeln("<tr><td align=right>Allow directory listings</td>");
      out.write("<td><input name=allowdir type=CHECKBOX align=left");
      if (allowDirList) out.write(" checked");
      out.writeln("></td></tr>");
    }
	if (type==RUNSERVLET && !path.endsWith("/") && ! path.endsWith(".")) {
		out.writeln("<tr><td align=right>Initialise on startup</td>");
		out.write("<td><input name=preload type="+vq.utils.html.rquote("CHECKBOX")+" align=left");
		if (preload) out.write(" checked");
		out.writeln("></td></tr>");
	    if (console.servlets.isInitialised(key,path,server.port)) { 
			out.writeln("<tr><td align=right>Destroy now</td>");
			out.writeln("<td><input name=unload type=" + vq.utils.html.rquote("CHECKBOX") + " align=left></td></tr>");
		} else { 
			out.writeln("<tr><td align=right>Initialise now</td>");
			out.writeln("<td><input name=load type=" + vq.utils.html.rquote("CHECKBOX") + " align=left></td></tr>");
		}
		out.writeln("<tr><td align=right>Never destroy</td>");
		out.write("<td><input name=nd type="+vq.utils.html.rquote("CHECKBOX")+" align=left");
		if (neverDestroy) out.write(" checked");
		out.writeln("></td></tr>");
	    
	}
	if (type != SERVEFILE)
	    out.writeln("<tr><td align=right>Access control list</td>");
	else
			out.writeln("<tr><td align=right>Read access</td>");    		    	

    out.writeln("<td align=left><select name=aclread size=1>");
    if (readAcl == null)
      out.writeln("<option selected value=anyone>Anyone");
    else
      out.writeln("<option value=anyone>Anyone");
    // The select lists every ACL known to the console and marks the one whose key equals aclRead.
    for (Acl a = (Acl) (console.acls.first());
              a != null; a = (Acl) (a.next())) {
      if (a.key.equals(aclRead))
	out.writeln("<option selected value=" + a.key + ">" + HttpServer.escapeHtml(a.description));
      else
	out.writeln("<option value=" + a.key + ">" + HttpServer.escapeHtml(a.description));
    }
    if (aclRead.equals("newacl"))
      out.writeln("<option selected value=newacl>New ACL");
    else
      out.writeln("<option value=newacl>New ACL");
    out.writeln("</select></td></tr>");
    
    if (type==SERVEFILE) {
    out.writeln("<tr><td align=right>Publish access</td>");
    out.writeln("<td align=left><select name=aclwrite size=1>");
    if (writeAcl == null)
      out.writeln("<option selected value=anyone>Anyone");
    else
      out.writeln("<option value=anyone>Anyone");
    for (Acl a = (Acl) (console.acls.first());
              a != null; a = (Acl) (a.next())) {
      if (a.key.equals(aclWrite))
	out.writeln("<option selected value=" + a.key + ">" + HttpServer.escapeHtml(a.description));
      else
	out.writeln("<option value=" + a.key + ">" + HttpServer.escapeHtml(a.description));
		}
    if (aclWrite.equals("newacl"))
      out.writeln("<option selected value=newacl>New ACL");
    else
      out.writeln("<option value=newacl>New ACL");
    out.writeln("</select></td></tr>");
			}

    out.writeln("<tr><td align=right>Show parameters</td>");
    out.write("<td><input name=showpars type=checkbox align=left></td></tr>");
    out.writeln("<tr><td align=right>Delete</td>");
    out.write("<td><input name=del type=checkbox align=left></td></tr>");
    out.writeln("<tr><td></td></tr>");
    out.writeln("</table></center>");
    out.writeln("<center><table border=2><tr>");
    out.writeln("<td><input name=button type=RESET value=Reset align=middle>");
    out.writeln("<td><input name=button type=SUBMIT value=Ok align=middle>");
    out.writeln("</tr></table></center>");
    out.writeln("</form>");
    Admin.writeSidebarStart(out);
    Admin.writeHelpLink(helpLink, out);
    Admin.writePageEnd(out);
  }
  @SneakyThrows
  static void readConfig(vqis in) {
    String v = in.readname();
    while (v != null) {
      if (v.equals("confdeltitle"))
        confirmTitle = in.readvalue();
      else if (v.equals("confdelmsg1"))
        deleteMsg1 = in.readvalue();
      else if (v.equals("confdelmsg2"))
        deleteMsg2 = in.readvalue();
      else if (v.equals("helplink"))
	    	helpLink = in.readvalue();
      else
        in.readvalue();
      v = in.readname();
    }
  }
  /**
   * Returns the filter applied to served files, e.g. vq.server.ShtmlParser.
   */
  public String getFilter() {
    return filter;
  }
  /**
   * Sets the filter applied to served files; any loaded filters are discarded.
   */
  public void setFilter(String s) {
    filter=s;
      if (filterList!=null) {
        filterList.kill();
        filterList=null;
      }
    }
  @SneakyThrows
  static void writeConfig(vqos out) {
    out.openblock("alias");
    out.writefield("confdeltitle", confirmTitle);
    out.writefield("confdelmsg1", deleteMsg1);
    out.writefield("confdelmsg2", deleteMsg2);
    out.writefield("helplink", helpLink);
    out.closeblock();
  }

  /**
   * Get writeAcl. Returns null if this alias has no restriction on writing.
   */
  public Acl getWriteAcl() {
    return writeAcl;
  }

  /**
   *  Put writeAcl
   */
  public void setWriteAcl(Acl a) {
      // An ACL without a key is ignored, so aclWrite always holds the key of the assigned ACL.
      if (a.key!=null) {
        writeAcl=a;
        aclWrite=a.key;
      }
  }

  /**
   *  Get parameters
   */
  public Parameters getInitParameters() {
    return parameters;
  }

  /**
   *  Get preload status
   */
  public boolean getPreload() {
    return preload;
  }

  /**
   *  Put preload status
   */
  public void setPreload(boolean p) {
    preload=p;
  }
	/**
	 * Update the counter with the static attributes of the class.
	 */
	  static void updateCount(count counter) {
		counter.update(confirmTitle);
		   counter.update(deleteMsg1);
		   counter.update(deleteMsg2);
		   counter.update(helpLink);
		  }	
  /** Get action 
   
   */
  public int getAction() {
	return type;
	}
}
