/*
 * Holds one license record as an lk subclass and moves it between three forms: the
 * colon-and-semicolon text that lk.toString writes, a named-field stream read through vqis, and a
 * "license" block written back through vqos. writeInfo renders the record as an admin HTML page.
 * The page reads console.registered, which decides whether licensee details and a new-key form
 * appear. The save field names match the names the vqis constructor looks for, so a saved block
 * can be read back.
 */
package vq.server;

import java.io.IOException;
import java.util.Date;

import vq.utils.vqis;
import vq.utils.vqos;
import vq.utils.vqss;

class ld extends lk
  {
    static String docPath="/vq/server/docs/other/reg.html";

    /**
     * Leaves every field at the default set in lk.
     */
    ld ()
    {
    }

    /**
     * Reads fields in the same order that lk.toString appends them, so the two must change
     * together; a non-numeric numeric field makes parseLong or parseInt throw
     * NumberFormatException out of the constructor.
     */
    ld (String str)
    {
      vqss ss;

      ss=new vqss(str);
      // Each readto(':') lines up with one of the three ':' group markers that lk.toString writes,
      // before the distributor, licensee and numeric groups.
      ss.readto(':');
      lf=ss.readvalue();
      lfa=ss.readvalue();
      ss.readto(':');
      lt=ss.readvalue();
      lta=ss.readvalue();
      ss.readto(':');
      cd=Long.parseLong(ss.readvalue());
      cc=Integer.parseInt(ss.readvalue());
      ad=Long.parseLong(ss.readvalue());
      ed=Long.parseLong(ss.readvalue());
      d1=Long.parseLong(ss.readvalue());
      d2=Long.parseLong(ss.readvalue());
      d3=Long.parseLong(ss.readvalue());
      d4=Long.parseLong(ss.readvalue());
      lc=Integer.parseInt(ss.readvalue());
    }

    /**
     * Reads name/value pairs in any order until readname returns null; a field whose name never
     * appears keeps its lk default.
     */
    ld (vqis is) throws IOException
    {
      String str;

      str=is.readname();
      while (str!=null) {
        // cc and lc go through Long.parseLong and a cast, so any long text is accepted and only
        // its low 32 bits are kept; the final else still reads the value of an unknown name so the
        // next readname starts on a name.
        if (str.equals("lf"))
          lf=is.readvalue();
        else if (str.equals("lfa"))
          lfa=is.readvalue();
        else if (str.equals("lt"))
          lt=is.readvalue();
        else if (str.equals("lta"))
          lta=is.readvalue();
        else if (str.equals("cd"))
          cd=Long.parseLong(is.readvalue());
        else if (str.equals("cc"))
          cc=(int)Long.parseLong(is.readvalue());
        else if (str.equals("ad"))
          ad=Long.parseLong(is.readvalue());
        else if (str.equals("ed"))
          ed=Long.parseLong(is.readvalue());
        else if (str.equals("d1"))
          d1=Long.parseLong(is.readvalue());
        else if (str.equals("d2"))
          d2=Long.parseLong(is.readvalue());
        else if (str.equals("d3"))
          d3=Long.parseLong(is.readvalue());
        else if (str.equals("d4"))
          d4=Long.parseLong(is.readvalue());
        else if (str.equals("lc"))
          lc=(int)Long.parseLong(is.readvalue());
        else
          is.readvalue();
        str=is.readname();
      }
    }

    /**
     * Writes a complete admin page: a product table inside a form that posts action=updatereg to
     * /admin, then the sidebar links.
     */
    void writeInfo (vqos os) throws IOException
    {
      Admin.writePageStart("Product information",os);
      os.writeln("<form method=post action=/admin>");
      os.writeln("<input name=action type=HIDDEN value=updatereg>");
      os.writeln("<center><table border=2>");
      os.writeln("<tr><td align=right valign=top>Application name</td>");
      os.write("<td>"+console.appName+"</td></tr>");
      os.writeln("<tr><td align=right valign=top>Version</td>");
      os.write("<td>"+console.version);
      // ad and ed share one encoding: Long.MAX_VALUE prints the plain feature, a positive value
      // prints an evaluation with that millisecond time as its expiry date, and zero or a negative
      // value prints nothing.
      if (ad==Long.MAX_VALUE)
        os.write("<br>API");
      else if (ad>0)
        os.write("<br>API evaluation (expires "+console.dateFormat.format(new Date(ad))+")");
      if (ed==Long.MAX_VALUE)
        os.write("<br>Embedable");
      else if (ed>0)
        os.write("<br>Embedable evaluation (expires "+console.dateFormat.format(new Date(ed))+")");
      // Freeware shows only when both are exactly zero; ad=0 with ed=5 shows an embedable
      // evaluation and no Freeware line.
      if (ad==0&&ed==0)
        os.write("<br>Freeware");
      os.writeln("</tr>");
      os.writeln("<tr><td align=right valign=top>Distributor</td>");
      os.write("<td>"+lf+"<br>"+lfa+"</td></tr>");
      // Only a registered console shows the licensee and the textarea named regkey with the Reset
      // and Update buttons; otherwise the form holds only the hidden action field.
      if (console.registered)
        {
          os.writeln("<tr><td align=right valign=top>Licensee</td>");
          os.writeln("<td>"+lt+"<br>"+lta+"</td></tr>");
          os.writeln("<tr><td></td><td></td></tr>");
          os.writeln("<tr><td align=right valign=top>New registration key</td>");
          os.writeln("<td><textarea name=regkey width=100% rows=5 wrap=off></textarea></td></tr>");
          os.writeln("<tr><td></td></tr>");
          os.writeln("</table></center>");
          os.writeln("<center><table border=2><tr>");
          os.writeln("<td><input name=button type=RESET value=Reset align=middle>");
          os.writeln("<td><input name=button type=SUBMIT value=Update align=middle>");
          os.writeln("</tr></table></center>");
        }
      else
        {
          os.writeln("</tr></table></center>");
        }
      os.writeln("</form>");
      os.writeln("<p></p>");
      Admin.writeSidebarStart(os);
      Admin.writeHelpLink(docPath,os);
      os.writeln("<br>");
      Admin.writeServersLink(os);
      Admin.writeUsersLink(os);
      Admin.writeAclsLink(os);
      Admin.writeFileTypesLink(os);
      Admin.writeSessionsLink(os);
      Admin.writeSystemSettingsLink(os);
      Admin.writeLibrariesLink(os);
      Admin.writeOtherLink(os);
      os.writeln("<br>");
      Admin.writeHomeLink(os);
      Admin.writePageEnd(os);
    }

    /**
     * Numbers are written as decimal strings under the same names the vqis constructor matches.
     */
    void save (vqos os) throws IOException
    {
      os.openblock("license");
      os.writefield("lf",lf);
      os.writefield("lfa",lfa);
      os.writefield("lt",lt);
      os.writefield("lta",lta);
      os.writefield("cd",String.valueOf(cd));
      os.writefield("cc",String.valueOf(cc));
      os.writefield("ad",String.valueOf(ad));
      os.writefield("ed",String.valueOf(ed));
      os.writefield("d1",String.valueOf(d1));
      os.writefield("d2",String.valueOf(d2));
      os.writefield("d3",String.valueOf(d3));
      os.writefield("d4",String.valueOf(d4));
      os.writefield("lc",String.valueOf(lc));
      os.closeblock();
    }
  }
