/*
 * Class loader that searches the libraries in console.libraries in list order through
 * console.cache, then falls back to the system loader. Archive libraries are looked up by key plus
 * entry name, directory libraries by a joined "key/name" path. getResource skips archives entirely
 * and returns a file URL for a directory hit. loadClass keeps its own per-name cache: a defined
 * Class for library hits, a null object for names that must come from the system.
 */
package vq.server;

import java.io.InputStream;
import java.net.URL;

import vq.utils.koentry;
import vq.utils.kolist;

class libloader extends ClassLoader
  {
    /*
     * This is a cache of class definitions
     * to avoid having to reload (and re-parse)
     * the <i>class</i> file everytime it's
     * instantiated.
     */
    public kolist cache=new kolist();

    public URL getResource (String resource)
    {
      String       filename=null;
      int          found;
      CacheEntry   entry=null;
      Library      lib;

      found=0;
      lib=(Library)console.libraries.first();
      // Stops at the first library holding the resource, so an earlier library in
      // console.libraries hides the same path in later ones.
      while (found==0&&lib!=null)
        {
          // Archives are skipped here
          if (!lib.archive)
            {
              filename=lib.key+'/'+resource;
              entry=(CacheEntry)console.cache.get(filename);
            }
          // For an archive, entry still holds the previous directory library's lookup, which
          // already failed this test, so archives never match here.
          if (entry!=null&&entry.exists)
            {
              found=1;
              continue;
            }
          lib=(Library)lib.next();
        }
      if (found!=0)
        {
          try
            {
              // For example, key "lib" and resource "a/b.txt" give a file URL on host localhost
              // with path lib/a/b.txt.
              return new URL("file","localhost",filename);
            }
          catch (Exception e)
            {
              console.logError("loader.getResource: "+e);
              return null;
            }
        }
      else
        {
          // Reached when no directory library holds the resource, including when console.libraries
          // is empty.
          return ClassLoader.getSystemResource(resource);
        }
    }

    protected libloader ()
    {
    }

    /*
     * Looks the resource up in each library
     * through the Cache, then in the system.
     */
    public InputStream getResourceAsStream (String resource)
    {
      int         found;
      CacheEntry  entry=null;
      Library     lib;

      found=0;
      lib=(Library)console.libraries.first();
      while (found==0&&lib!=null)
        {
          // Archives use the two-argument cache lookup (library key, entry name); directories use
          // one joined path.
          if (lib.archive)
            entry=(CacheEntry)console.cache.get(lib.key,resource);
          else
            entry=(CacheEntry)console.cache.get(lib.key+'/'+resource);
          if (entry.exists)
            {
              found=1;
              // continue skips lib.next(), so lib still names the matching library when the error
              // message below uses lib.key.
              continue;
            }
          lib=(Library)lib.next();
        }
      if (found!=0)
        {
          try
            {
              return entry.getInputStream();
            }
          catch (Exception e)
            {
              console.logError("loader.getResourceAsStream() ("+lib.key+"): "+e);
              return null;
            }
        }
      else
        {
          // Also reached when console.libraries is empty.
          return ClassLoader.getSystemResourceAsStream(resource);
        }
    }

    /*
     * Classes not found in the libraries are
     * cached with a null entry and taken from
     * the system from then on.
     */
    protected Class loadClass (String name,boolean resolve)
    throws ClassNotFoundException
    {
      Class c;
      int   i;
      koentry entry;
      CacheEntry ce=null;
      Library     lib;

      // A cached non-null Class is returned without searching again; a cached null means the
      // libraries were already searched without success.
      entry=(koentry)cache.get(name);
      if (entry!=null)
        {
          c=(Class)entry.object;
          if (c==null)
            {
              // System - Libs have been searched
              c=findSystemClass(name);
            }
        }
      else
        {
          i=0;
          lib=(Library)console.libraries.first();
          // Class names map to paths by dots to slashes plus ".class", e.g. a.B becomes a/B.class
          // under the library key.
          while (i==0&&lib!=null)
            {
              if (lib.archive)
                ce=(CacheEntry)console.cache.get(lib.key,name.replace('.','/')+".class");
              else
                ce=(CacheEntry)console.cache.get(lib.key+'/'+name.replace('.','/')+".class");
              if (ce.exists)
                {
                  // Found
                  ce.getData();
                  // lib still advances after the hit, but i=1 ends the loop with ce left on the
                  // found entry.
                  i=1;
                }
              lib=(Library)lib.next();
            }
          // A found entry whose data stays null after getData is treated as not found and goes to
          // the system loader.
          if (i!=0&&ce.data!=null)
            {
              try
                {
                  c=defineClass(ce.data,0,(int)ce.size);
                  cache.addData(name,c);
                }
              catch (ClassFormatError e)
                {
                  console.logError("Error defining class "+name+": "+e);
                  // A malformed class is logged and surfaced as ClassNotFoundException; nothing is
                  // cached, so the next call tries the libraries again.
                  throw new ClassNotFoundException(e.toString());
                }
            }
          else
            {
              // System?
              try
                {
                  c=findSystemClass(name);
                }
              catch (Exception e)
                {
                  c=null;
                }
              // The null entry is cached even when the system lookup failed, so later calls skip
              // the libraries and ask the system loader directly.
              entry=new koentry(name,null);
              cache.add(entry);
            }
        }
      if (resolve&&c!=null) resolveClass(c);
      // A null result covers both a system lookup failure on this call and any other path that
      // left c unset.
      if (c==null) throw new ClassNotFoundException();
      return c;
    }

  }
