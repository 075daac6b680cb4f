package vq.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;

import vq.utils.klentry;
import vq.utils.kllist;
import vq.utils.vqos;

/**
 * One named log file per port, written directly or through a pending queue when console.logAsynch
 * is set.
 */
class log
  {
    /**
     * Name of this log.
     */
    String name;

    /**
     * Associated port.
     */
    int port;

    /**
     * Path for this log.
     */
    String path=null;

    /**
     * On/off switch for this log.
     */
    boolean on=true;

    /**
     * vqos output stream for this log.
     */
    vqos os=null;

    /**
     * Used for buffering output to this log.
     */
    kllist pending=new kllist();

    /**
     * Set path for this log.
     * This method will gracefully close all actual output
     * streams before setting the new path and reopens them.
     */
    void setPath (String npath)
    {
      boolean open;

      // Only a log that was open is reopened after the change.
      open=os==null?false:true;
      if (open) close();
      path=npath;
      if (open) open();
    }

    /**
     * Closes this log.
     * This is normally called by {setPort} and {setPath} before
     * changing the port number or the path.
     */
    void close ()
    {
      if (os!=null)
        {
          // Queued lines are written before the stream closes, so they reach the current file and
          // not the next one.
          if (console.logAsynch) flush();
          try
            {
              os.close();
            }
          catch (Exception e)
            {
              console.logError("Error closing "+name+" log for port "+port+": "+e);
            }
          os=null;
        }
    }

    /**
     * Opens this log.
     * This is a convenience method used by {setPort}
     * and {setPath}.
     */
    void open ()
    {
      // When the log is off, os stays null and every write is dropped.
      if (on)
        {
          try
            {
              os=new vqos(path,true);
            }
          catch (Exception e)
            {
              os=null;
              console.logError("Error opening "+name+" log for port "+port+": "+e);
            }
        }
    }

    /**
     * Close this log, copy to backup and create new one.
     */
    void reset (String back)
    {
      boolean open;
      File    a,b;

      open=os==null?false:true;
      // The stream is closed before renaming so the file is not held open. The backup goes in the
      // same directory as the log.
      if (open) close();
      a=new File(path);
      b=new File(console.withoutExtension(path)+back);
      try
        {
          a.renameTo(b);
        }
      catch (Exception e)
        {
          console.logError("Error renaming "+name+" log for port "+port+": "+e);
        }
      if (open) open();
    }

    /**
     * Constructor.
     */
    log (String name,int port)
    {
      this.name=name;
      this.port=port;

      // Set default path
      path=defaultPath();
    }

    /**
     * Set port number.
     * This method will gracefully close all actual output
     * streams before setting the new port and the default
     * path for it, and reopens them.
     */
    void setPort (int nport)
    {
      boolean open;

      open=os==null?false:true;
      if (open) close();
      port=nport;
      // Changing the port also replaces any custom path with the default for the new port.
      path=defaultPath();
      if (open) open();
    }

    /**
     * Set enabled.
     * Use this method to disable or enable this log.
     * Returns whether the state changed.
     */
    boolean setEnabled (boolean enabled,boolean open)
    {
      if (enabled)
        {
          // Set on
          if (on)
            {
              // Already on
              return false;
            }
          else
            {
              // We are turning enabled on
              on=true;
              // The open flag decides whether the stream follows the new state now or only at the
              // next open or close.
              if (open) open();
              return true;
            }
        }
      else
        {
          // Set off
          if (!on)
            {
              // Already off
              return false;
            }
          else
            {
              // We are turning enabled off
              on=false;
              if (open) close();
              return true;
            }
        }
    }

    /**
     * Compute default log path.
     */
    String defaultPath ()
    {
      return baseName()+".log";
    }

    /**
     * Direct output of all pending lines to actual file.
     */
    void flush ()
    {
      klentry   entry;

      if (os!=null)
        {
          try
            {
              while ((entry=pending.first())!=null)
                {
                  // Each entry leaves the queue before it is written. A write error stops the loop
                  // and leaves the later lines queued.
                  pending.remove(entry);
                  os.writeln(entry.key);
                  entry.kill();
                }
            }
          catch (Exception e)
            {
              console.logError("Error writing to "+name+" log for port "+port+": "+e);
            }
        }
    }

    /**
     * Writes a line to this log, or queues it when buffered.
     *
     * @param line the line to write
     */
    void writeLine (String line)
    {
      // With no open stream, lines are dropped rather than queued.
      if (os!=null)
        {
          if (console.logAsynch)
            pending.addData(line);
          else
            {
              try
                {
                  os.writeln(line);
                  // Unbuffered lines are flushed one at a time, and write errors are ignored.
                  os.flush();
                }
              catch (Exception e)
                {
                  // Do nothing
                }
            }
        }
    }

    /**
     * Writes a line followed by the stack trace of err.
     *
     * @param line the line to write
     * @param err
     */
    void writeLine (String line,Throwable err)
    {
      ByteArrayOutputStream out;
      PrintWriter           ps;

      if (os!=null)
        {
          out=new ByteArrayOutputStream();
          ps=new PrintWriter(out);
          err.printStackTrace(ps);
          // Closing the writer flushes the trace into out before out is read.
          ps.close();
          if (console.logAsynch)
            {
              pending.addData(line+"\n"+out.toString());
            }
          else
            {
              try
                {
                  os.writeln(line+"\n"+out.toString());
                  os.flush();
                }
              catch (Exception e)
                {
                  // Do nothing
                }
            }
        }
    }

    /**
     * Get base name for this log.
     * This method is used to produce default names in {defaultPath}.
     */
    String baseName ()
    {
      // For name "access" and port 8080 this gives "vq/server/logs/access8080", and defaultPath
      // adds ".log".
      return "vq/server/logs/"+name+String.valueOf(port);
    }
  }
