package vq.server;

import java.io.InputStream;
import java.net.URL;

import vq.utils.koentry;
import vq.utils.kolist;

/**
 * Per-library class loader rooted at one directory or archive. With delegate set, it passes every
 * request to console.parentLoader and keeps no cache.
 */
class loader extends ClassLoader
  {
    /**
     * The root of this class loader partition
     */
    private String root="";
    
    /**
     * Whether to delegate resource and class
     * loading to console.parentLoader.
     */
    private boolean delegate=false;

    /**
     * Whether this library is a zip/jar file.
     */
    private boolean archive=false;

    /**
     * This is a cache of class definitions
     * to avoid having to reload (and re-parse)
     * the <i>class</i> file everytime it's
     * instantiated.
     */
    public kolist cache;

    public URL getResource (String resource)
    {
      if (delegate)
        {
          // Not participating
          return console.parentLoader.getResource(resource);
        }
      // Archive entries get no URL here and are not passed on to the parent.
      if (!archive)
        {
          // A directory
          if (((CacheEntry)console.cache.get(root+'/'+resource)).exists)
            {
              // Found it here
              try
                {
                  return new URL("file","localhost",root+'/'+resource);
                }
              catch (Exception e)
                {
                  console.logError("loader.getResource: "+e);
                  return null;
                }
            }
            else
          {
            // Not found in this directory
            return console.parentLoader.getResource(resource);
          }
        }
      else
        {
          // An archive
          return null;
        }
    }

    /**
     * @param delegate to delegate or not?
     */
    protected loader (String root,boolean delegate,boolean archive)
    {
      this.root=root;
      this.delegate=delegate;
      this.archive=archive;
      // The cache exists only when not delegating, and every method returns before touching it in
      // that case.
      if (!this.delegate) cache=new kolist();
    }

    /*
     * Looks the resource up through the Cache,
     * then in console.parentLoader.
     */
    public InputStream getResourceAsStream (String resource)
    {
      CacheEntry  entry;

      if (delegate)
        {
          // Not participating
          return console.parentLoader.getResourceAsStream(resource);
        }

      // Archives are looked up by root plus entry name, and directories by root joined with '/'.
      if (archive)
        entry=(CacheEntry)console.cache.get(root,resource);
      else
        entry=(CacheEntry)console.cache.get(root+'/'+resource);

      if (entry.exists)
        {
          try
            {
              return entry.getInputStream();
            }
          catch (Exception e)
            {
              console.logError("loader.getResourceAsStream() ("+root+"): "+e);
              return null;
            }
        }
        else
      {
        // Missing locally, so the parent loader answers.
        return console.parentLoader.getResourceAsStream(resource);
      }
    }

    /*
     * Classes not found here are cached with
     * a null entry and taken from
     * console.parentLoader from then on.
     */
    protected Class loadClass (String name,boolean resolve)
    throws ClassNotFoundException
    {
      Class c;
      koentry entry;
      CacheEntry ce=null;

      if (delegate)
        {
          // Not participating
          return console.parentLoader.loadClass(name,resolve);
        }

      // A null-object entry records an earlier local miss, so the parent is asked directly.
      entry=(koentry)cache.get(name);
      if (entry!=null)
        {
          c=(Class)entry.object;
          if (c==null)
            {
              c=console.parentLoader.loadClass(name,resolve);
              // The parent already handled resolve, so it is not repeated below.
              resolve=false;
            }
        }
      else
        {
          if (archive)
            ce=(CacheEntry)console.cache.get(root,name.replace('.','/')+".class");
          else
            ce=(CacheEntry)console.cache.get(root+'/'+name.replace('.','/')+".class");

          if (ce.exists) ce.getData();

          // Only loaded data is defined here. Otherwise the parent is tried.
          if (ce.data!=null)
            {
              try
                {
                  c=defineClass(ce.data,0,(int)ce.size);
                  cache.addData(name,c);
                }
              catch (ClassFormatError e)
                {
                  console.logError("Error defining class "+name+": "+e);
                  throw new ClassNotFoundException(e.toString());
                }
            }
            else
          {
            try
              {
                // Nope, not found thru libraries
                c=console.parentLoader.loadClass(name,resolve);
                resolve=false;
              }
            catch (Exception e)
              {
                // A parent failure is swallowed here and becomes the message-less
                // ClassNotFoundException below. The miss is still cached.
                c=null;
              }
            entry=new koentry(name,null);
            cache.add(entry);
          }
        }
      if (resolve&&c!=null) resolveClass(c);
      if (c==null) throw new ClassNotFoundException();
      return c;
    }
  }
