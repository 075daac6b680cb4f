package vq.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import vq.utils.klentry;

/** Each instance of Cache entry stores a reference to a disk file or part
 *  of a Zip archive. The data may be cached in memory.
 *
 * @see vq.server.Cache
 */

public class CacheEntry extends klentry
{
 /** Name of archive file. */ 
 String zipPath;
 /** Name of this entry in archive. */
 String entryName;
 /** File extension. */
 String extension;
 /** When we last checked the underlying file. */
 long lastCheck;
 /** Modification time of the underlying file. */
 long lastModified;
 /** Length of this entry's data. */
 long size;
 /** True if the entry exists. */
 boolean exists;
 /** True for regular files, false for directories. */
 boolean regularFile;
 /** Set when the path names a directory but the key lacks a trailing '/'. */
 boolean unresolved;
 /** Cached data, or null if not loaded. */
 byte[] data;
 /** The local file, or the archive file for archive entries. */
 File file;
 
 /** Returns the parent directory path (ending with '/'), or null if there is none. */
 
 static String parentPath(String path)
 {
  // Examples: "a/b/c" gives "a/b/", and "a/b/" gives "a/". A single trailing-slash name such as
  // "a/", or a name with no '/', gives null.
  int lastSlash = path.lastIndexOf("/");
  
  if(!path.endsWith("/"))
  {
   if(lastSlash != -1)
    return path.substring(0, lastSlash + 1);
   return null;
  }
  
  if(path.indexOf("/") == lastSlash)
   return null;
  // The search for the previous '/' starts before the trailing one, so the last path segment and
  // its slash are both dropped.
  return path.substring(0, path.lastIndexOf("/", path.length() - 2) + 1);
 }
 
 public void kill()
 {
  super.kill();
  data = null;
 }
 
 public boolean isFile() { return regularFile; }
 
 /** @return true if the entry exists */

 public boolean exists() { return exists; }
 
 synchronized void loadData()
 {
  // Directories and entries that are already loaded are skipped, so repeated calls read the file
  // only once.
  if(!regularFile || data != null)
   return;
   
  // load data
 
  if(zipPath == null)
  {
   // ordinary file
    
   try
   {
    // The buffer size comes from the size recorded at the last refresh, so it is cast to int. If
    // the file has since grown, only that many bytes are read.
    data = new byte[(int) size];
    FileInputStream fis = new FileInputStream(file);
    fis.read(data);
    fis.close();
    
    // totalSize rises by the same size that refresh() subtracts when the file changes.
    console.cache.totalSize += size;
   }
   catch(Exception e)
   {
    // The buffer was made before the read, so it is dropped rather than kept as the file's data.
    data = null;
    console.logError("cacheentry.updatedata() from ordinary file: " + key + ": " + e);
    return;
   }
  }
  else
  {
   // file in archive
   
   try
   {
    ZipFile zipFile = new ZipFile(zipPath);
    ZipEntry zipEntry = zipFile.getEntry(entryName);
    if(zipEntry == null)
     return;
    
    data = new byte[(int) size];
    InputStream fis = zipFile.getInputStream(zipEntry);
        
    int totalBytes = 0;
    int bytesRead;
    
    for(;;)
    {
     // A single read from an archive stream can return fewer bytes than asked for, so this loops
     // until the full entry size has been read.
     bytesRead = fis.read(data,totalBytes,(int) size - totalBytes);
     totalBytes += bytesRead;
     if(totalBytes >= size)
      break;
    }

    fis.close();
    zipFile.close();
    
    console.cache.totalSize += size;
   }
   catch(Exception e)
   {
    data = null;
    console.logError("cacheentry.updatedata() from zip file: " + key + ": " + e);
    return;
   }
  }
 }
 
 /** Returns a stream over the entry's data. Entries larger than 'maxFileSize' kb are
  *  read from disk rather than loaded into memory.
 */
  
 public InputStream getInputStream() throws IOException
 {
  // maxFileSize is in kilobytes. With a value of 100, for example, any entry over 102400 bytes is
  // streamed from disk and never held in the cache. The caller must close the stream that is
  // returned; for an archive entry, that also closes the archive. Data that could not be loaded
  // gives an IOException.
  if(size > console.maxFileSize * 1024)
  {
   if(zipPath == null)
    return new FileInputStream(file);
   else
   {
     ZipFile zipFile = new ZipFile(zipPath);
     ZipEntry zipEntry = zipFile.getEntry(entryName);
     return new FilterInputStream(zipFile.getInputStream(zipEntry))
     {
      public void close() throws IOException
      {
       super.close();
       zipFile.close();
      }
     };
   }
  }
  else
  {
   loadData();
   if(data == null)
    throw new IOException("cacheentry: no data for " + key);
   return new ByteArrayInputStream(data);
  }
 }

 // constructors
 
 CacheEntry()
 {
 }

 /** Construct for a local file path. */
 
 CacheEntry(String path)
 {
  super(path);
  file = new File(path.replace('/',File.separatorChar));

  // For a local file, entryName holds the absolute path, and zipPath stays null to mark the entry
  // as a local file.
  entryName = file.getAbsolutePath();

  zipPath = null;
  extension = extension(path);
  refreshIfStale();
 }
 
 CacheEntry(String zipPath, String entryName)
 {
  super(zipPath + '/' + entryName);
  
  this.zipPath = zipPath;  
  this.file = new File(zipPath.replace('/',File.separatorChar));
  
  this.entryName = entryName;
  this.extension = extension(entryName);
  
  refreshIfStale();
 }
 
 synchronized void refreshIfStale()
 {
  long t = System.currentTimeMillis();
  
  // The first call always refreshes. After that, a negative cacheTimeout means the entry is never
  // checked again. With a timeout of 30, for example, the file is checked again more than 30000 ms
  // after the last check.
  if(lastCheck == 0 || console.cacheTimeout >= 0 && t > lastCheck + console.cacheTimeout*1000)
   refresh(t);
 }

 /** Use this to get data from the cache. */

 public byte[] getData()
 {
  loadData();
  return data;
 }
 
 public long lastModified() { return lastModified; }
 
 /** Creates the parent directories of this entry's file.
 */
  
 void makeParentDirs()
 {
  makeParentDirs(file);
 }

 synchronized void refresh(long now)
 {
  // lastCheck is updated even when the check fails, so a failing file is retried only after the
  // next timeout.
  lastCheck = now;
  
  try
  {
   if(!file.exists())
   {
    exists = false;
    lastModified = 0;
    
    if(data != null)
     console.cache.totalSize -= size;
    size = 0;
    data = null;
    regularFile = false;
    return;
   }
   
   exists = true;
  
   long lastMod = file.lastModified();
  
   // The modification time of the file, or of the whole archive for archive entries, is compared.
   // Any change to the archive therefore reloads every entry taken from it.
   if(lastModified != lastMod)
   {
    // the underlying file has changed.
  
    lastModified = lastMod;
    // Dropping the cached data takes its size out of totalSize before the new size is read.
    if(data != null)
     console.cache.totalSize -= size;
    data = null;
   
    if(zipPath == null)
    {
     regularFile = file.isFile();  

     if(!regularFile)
     {
      size = 0;

      // directories must end with '/'

      if(!key.endsWith("/"))
       unresolved = true;
     }
     else size = file.length();
    }
    else
    {
     // zip path
     
     ZipFile zipFile = new ZipFile(zipPath);
     ZipEntry zipEntry = zipFile.getEntry(entryName);
   
     if(zipEntry == null)
     {
      exists = false;
      size = 0;
     }
     else if(!zipEntry.isDirectory())
     {
      regularFile = true;
      size = zipEntry.getSize();
     }
     else
     {
      regularFile = false;
      size = 0;
     }
    
     zipFile.close();
    }
   }
  }
  catch(Exception e)
  {
   console.logError("cacheentry.doupdate(): " + key + ": " + e);
  }
 }
 
 static void makeParentDirs(File f)
 {
  // make sure all the parents exist
  
  File par = f.getParentFile();
  if(par != null && !par.exists())
   makeParentDirs(par);
    
  if(par != null)
   par.mkdir();
 }
 
 public long length() { return size; }
 
 static String extension(String path)
 {
  int lastSlash = path.lastIndexOf('/');
  
  // A '.' that appears only in a directory name does not count. "a.b/c" gives "", and "x/y.html"
  // gives "html".
  int lastPoint = path.lastIndexOf('.');
  if(lastPoint == -1)
   return "";
  if(lastPoint < lastSlash)
   return "";
  return path.substring(lastPoint+1);
 }
}
