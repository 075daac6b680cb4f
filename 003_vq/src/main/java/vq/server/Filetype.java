/*
 * Holds one file-extension entry, mapping its extension (the inherited key) to a MIME type,
 * filter, interpreter and icon, along with static message strings that every entry shares. read
 * loads an entry from a name/value config stream, and save writes the same field names back, so
 * saved output can be read again. printEditForm renders the admin form, and updateFromRequest
 * applies a submission of it: it edits the fields, keeps console.filetypes keyed correctly, sets
 * console.configChanged on any real change, and can go on to printDeleteForm. rc and sc load and
 * store the shared messages, and vc feeds them to a digester. Checked exceptions are rethrown
 * unchecked through sneakyThrow.
 */
package vq.server;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import vq.utils.html;
import vq.utils.klentry;
import vq.utils.vqis;
import vq.utils.vqos;

public class Filetype extends klentry {
  /**
   * These message and help strings are static, so every entry shows the same text; rc can replace
   * them and sc writes them out.
   */
  private static String dupMsg = "That file extension already denotes a MIME type. Use the <b>BACK</b> button on your browser to try again.";
  private static String badMsg = "You can't use the file extension <i>newext</i> to denote a MIME type. This is a unique undocumented feature of <i>vq</i>Server. Use the <b>BACK</b> button on your browser to try again.";
  private static String confDelTitle = "Confirm delete file type";
  private static String confDelMsg1 = "<p>Press the delete button below if you want to delete the <i>";
  private static String confDelMsg2 = "</i> file type.";
  private static String helpLink = "/vq/server/docs/other/mime.html#settingsform";
  String mimeType; //MIME equivalent of file extension
  String filter      = "";
  /**
   * The compiled form of filter; it is dropped whenever filter changes so it never reflects old
   * filter text.
   */
  filterlist compiledFilter = null;
  String interpreter = "";
  /**
   * Default icon for a new entry; setIcon and updateFromRequest fall back to handler.defaultIcon
   * instead.
   */
  String icon        = "/vq/server/icons/new.gif"; //new page icon

  /**
   * When isNew is set, the stream holds a single value, taken as the MIME type. Otherwise
   * name/value pairs are read until readname returns null.
   */
  void read(vqis in, boolean isNew) {
    try {
      if (isNew) {
        mimeType = in.readvalue();
      } else {
        String name = in.readname();
        while (name != null) {
          if (name.equals("mime")) {
            mimeType = in.readvalue();
          } else if (name.equals("filter")) {
            filter = in.readvalue();
            // Only this exact path is rewritten to the capitalised class name; any other filter
            // value is kept as read.
            if (filter.equals("/servlet/vq.server.shtmlparser")) {
              filter = "/servlet/vq.server.ShtmlParser";
            }
          } else if (name.equals("inter")) {
            interpreter = in.readvalue();
            //   We rewrite all intpath\separators to intpath/separators on read.
            interpreter = interpreter.replace(File.separatorChar, '/');
          } else if (name.equals("icon")) {
            icon = in.readvalue();
          } else {
            // The value of an unknown name is still consumed, so the next readname starts at the
            // following pair.
            in.readvalue();
          }
          name = in.readname();
        }
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }
  void printEditForm(vqos out) {
    try {
      Admin.writePageStart(html.rimage(icon, 20, 20, 0) + "File type " + key, out);
      out.writeln("<form method=post action=/admin>");
      out.writeln("<input name=action type=HIDDEN value=editmimetype>");
      // The hidden mime field carries the current extension while the ext field below can be
      // edited, so a submission carries both the old and the new key.
      out.writeln("<input name=mime type=HIDDEN value=" + html.rquote(key) + ">");
      out.writeln("<center><table border=2>");
      out.writeln("<tr><td align=right>File extension</td>");
      out.writeln("<td><input name=ext type=TEXT size=30 align=left value=" + html.rquote(key) + "></td></tr>");
      out.writeln("<tr><td align=right>MIME type</td>");
      out.writeln("<td><input name=mtype type=TEXT size=30 align=left value=" + html.rquote(mimeType) + "></td></tr>");
      out.writeln("<tr><td align=right>Filter</td>");
      out.writeln("<td><input name=filter type=TEXT size=30 align=left value=" + html.rquote(filter) + "></td></tr>");
      out.writeln("<tr><td align=right>Interpreter</td>");
      out.writeln("<td><input name=interpreter type=TEXT size=30 align=left value=" + html.rquote(interpreter) + "></td></tr>");
      out.writeln("<tr><td align=right>Icon</td>");
      out.writeln("<td><input name=icon type=TEXT size=30 align=left value=" + html.rquote(icon) + "></td></tr>");
      out.writeln("<tr><td align=right>Delete</td>");
      // The checkbox submits an empty value, and updateFromRequest tests only whether del is
      // present.
      out.writeln("<td align=left><input name=del type=checkbox value=></td></tr>");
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
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }
  /**
   * Uses the same six names that sc writes, so sc output can be fed back here; other names are
   * skipped with their values.
   */
  static void rc(vqis in) {
    try {
      String name = in.readname();
      while (name != null) {
        if (name.equals("dupmsg")) {
          dupMsg = in.readvalue();
        } else if (name.equals("badmsg")) {
          badMsg = in.readvalue();
        } else if (name.equals("confdeltitle")) {
          confDelTitle = in.readvalue();
        } else if (name.equals("confdelmsg1")) {
          confDelMsg1 = in.readvalue();
        } else if (name.equals("confdelmsg2")) {
          confDelMsg2 = in.readvalue();
        } else if (name.equals("helplink")) {
          helpLink = in.readvalue();
        } else { //Skip rest of filerecord
          in.readvalue();
        }
        name = in.readname();
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }
  public String getMimeType() {
    return mimeType;
  }
  public void setMimeType(String mt) {
    mimeType = mt;
  }
  public String getFilter() {
    return filter;
  }
  public void setFilter(String f) {
    // The filter changes only while console.license.ad is later than the current time in
    // milliseconds; otherwise the call has no effect.
    if (console.license.ad > System.currentTimeMillis()) {
      filter = f;
      if (compiledFilter != null) {
        compiledFilter.kill();
        compiledFilter = null;
      }
    }
  }
  public String getIcon() {
    return icon;
  }
  public void setIcon(String i) {
    // A null or empty icon means the shared default icon.
    if (i == null || i.equals("")) {
      i = handler.defaultIcon;
    }
    icon = i;
  }
  static void sc(vqos out) {
    try {
      out.openblock("filetype");
      out.writefield("dupmsg", dupMsg);
      out.writefield("badmsg", badMsg);
      out.writefield("confdeltitle", confDelTitle);
      out.writefield("confdelmsg1", confDelMsg1);
      out.writefield("confdelmsg2", confDelMsg2);
      out.writefield("helplink", helpLink);
      out.closeblock();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }
  void updateFromRequest(HttpServletRequest request, vqos out) {
    String oldkey = key;
    String newkey = request.getParameter("ext");
    String newmimeType = request.getParameter("mtype");
    String newfilter = request.getParameter("filter");
    String newinterpreter = request.getParameter("interpreter");
    String newicon = request.getParameter("icon");
    // A different entry found under the new extension makes it a duplicate; finding this same
    // entry is fine, because the extension was left unchanged.
    Filetype testvar = (Filetype)console.filetypes.get(newkey);
    // A missing field shows a message page with empty text and leaves the entry untouched.
    if (newkey == null || newmimeType == null || newfilter == null || newinterpreter == null) {
      //What happened to the form??
      Admin.writeMessagePage("", out);
      return;
    }
    if (testvar != null && testvar != this) { //If key already in use...
      Admin.writeMessagePage(dupMsg, out);
      return;
    }
    // "newext" is the key a not-yet-listed entry carries, so it cannot be chosen as a real
    // extension.
    if (newkey.equals("newext")) { //Reserved for new entries
      Admin.writeMessagePage(badMsg, out);
      return;
    }
    if (!key.equals(newkey)) {
      key = newkey; //klentry - changes everything
      // Only an entry already in the list is re-inserted. For example, renaming "htm" to "html"
      // removes and re-adds it, but a new entry going from "newext" to "pdf" is added once at the
      // end, after all its fields are set.
      if (!oldkey.equals("newext")) { //Re-insert under the new key
        console.filetypes.remove(this);
        console.filetypes.add(this);
      }
      console.configChanged = true; //We need to save config
    }
    if (!mimeType.equals(newmimeType)) {
      mimeType = newmimeType;
      console.configChanged = true;
    }
    if (!filter.equals(newfilter)) {
      filter = newfilter;
      if (compiledFilter != null) {
        compiledFilter.kill();
        compiledFilter = null;
      }
      console.configChanged = true;
    }
    // Backslash separators become '/' (as read does), so on a '/' platform the text is compared
    // unchanged.
    String tmpinterpreter = newinterpreter.replace(File.separatorChar, '/');
    if (!interpreter.equals(tmpinterpreter)) {
      interpreter = tmpinterpreter;
      console.configChanged = true;
    }
    // An empty icon becomes handler.defaultIcon before the comparison, so clearing the field only
    // counts as a change if the current icon differs from the default.
    if (newicon.equals("")) {
      newicon = handler.defaultIcon;
    }
    if (!icon.equals(newicon)) {
      icon = newicon;
      console.configChanged = true;
    }
    if (oldkey.equals("newext")) {
      //We must add ourselves to the list
      console.filetypes.add(this);
      console.configChanged = true;
    }
    // Deleting is a second step: the checkbox leads to a confirmation page instead of the updated
    // list.
    if (request.getParameter("del") != null) {
      printDeleteForm(true, out);
    } else {
      console.filetypes.writeList(out); //Print updated listing
    }
  }
  /**
   * Writes a blank line, then a block named by the extension whose field names match those read()
   * accepts when isNew is false.
   */
  public void save(vqos out) throws IOException {
    out.writeln();
    out.openblock(key);
    out.writefield("mime", mimeType);
    out.writefield("filter", filter);
    out.writefield("inter", interpreter);
    out.writefield("icon", icon);
    out.closeblock();
  }
  public String getInterpreter() {
    return interpreter;
  }
  public void setInterpreter(String i) {
    interpreter = i;
  }
  void printDeleteForm(boolean frdetail, vqos out) {
    try {
      Admin.writePageStart(confDelTitle, out);
      // The extension is placed between the two configurable message parts.
      out.writeln(confDelMsg1 + key + confDelMsg2);
      out.writeln("<form method=post action=admin>");
      out.writeln("<input name=action type=HIDDEN value=confdelmimetype>");
      out.writeln("<input name=mime type=HIDDEN value=" + key + ">");
      if (frdetail) {
        // frdetail is sent only when asked for; updateFromRequest always asks for it.
        out.writeln("<input name=frdetail type=HIDDEN value=>");
      }
      out.writeln("<center><table border=2><tr>");
      // Both buttons share the name button, so the submitted value, Cancel or Delete, tells them
      // apart.
      out.writeln("<td><input name=button type=SUBMIT value=Cancel></td>");
      out.writeln("<td><input name=button type=SUBMIT value=Delete></td>");
      out.writeln("</table></center></form>");
      Admin.writeSidebarStart(out);
      Admin.writePageEnd(out);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }
  /**
   * Feeds the six shared strings to the digester in the same order sc writes them.
   */
  static void vc(count digester) {
    digester.update(dupMsg);
    digester.update(badMsg);
    digester.update(confDelTitle);
    digester.update(confDelMsg1);
    digester.update(confDelMsg2);
    digester.update(helpLink);
  }
  /**
   * The extension is stored as the inherited key.
   */
  public String getExt() {
    return key;
  }
  public void setExt(String k) {
    key = k;
  }
  //Rethrows any throwable without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
