/*
 * Lets a logged-in user change their password with a POST carrying pwd1 and pwd2. doPost validates
 * the pair in a fixed order: both present, then equal, then non-empty. Each failure either
 * redirects to errorpage or renders an error page with its own message. On success it writes the
 * new password and change time into the session's user, flags the configuration as changed, and
 * reissues the accesscode cookie with the new credentials before redirecting to okpage or
 * rendering the ok page. The nine static page strings are stored in a "pwdservlet" block by
 * saveConfig, read back by readConfig, and fed to addToChecksum.
 */
package vq.server;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;
import vq.utils.utils;
import vq.utils.vqis;
import vq.utils.vqos;

/**
* Acl based HTTP access manager: password change servlet 
*/
class UserPwd extends HttpServlet {

    private static String pageTitleText = console.serverName+" Password utility";
    private static String pageTitleHtml = console.serverTitle+" Password utility";
    private static String dontUnderstandMsg = "Your browser sent a message which the "+
    										   console.serverTitle+" Password utility did not understand.";

    /**
     * These texts are HTML fragments placed into the page body as they are, so markup such as <b>
     * is rendered by the browser.
     */
    private static String errorTitle		= "Error";
    private static String invalidPwdMsg		= "The password you entered was invalid. "+
    										  "Use the <b>Back</b> button on your "+
    										  "browser and try again.";
    private static String notIdenticalMsg	= "The passwords you entered were not identical. "+
    										  "Use the <b>Back</b> button on your "+
    										  "browser and try again.";
    private static String notEnteredMsg		= "You must enter a password! "+
    										  "Use the <b>Back</b> button on your "+
    										  "browser and try again.";
    private static String okTitle			= "Ok";
    private static String okMsg				= "Your password was successfully changed.";

    protected void doPost(HttpServletRequest request,HttpServletResponse response)
    throws ServletException,IOException {
        PrintWriter	pw;
        String      pwd1, pwd2, pg;
        req         r;
        handler		h;
        User		u;
        r = (req)request;
        // Only the user of this handler's session is touched, and only after all checks pass.
        h = r.handler;
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Content-Type", "text/html");
        pwd1 = request.getParameter("pwd1");
        pwd2 = request.getParameter("pwd2");
        // When errorpage is given it replaces every built-in error page, so the browser is not
        // told which check failed.
        pg = request.getParameter("errorpage");
        // A missing field is kept apart from an empty one: a missing field gives invalidPwdMsg,
        // while two empty fields pass the equality test and reach notEnteredMsg.
        if (pwd1 == null || pwd2 == null) {
            if (pg != null) response.sendRedirect(pg);
            else {
                pw = response.getWriter();
                writePage(errorTitle,invalidPwdMsg,pw);
            }
            return;
        }
        // A change of password will be approved if and only if the passwords
        // entered are identical and not empty
        if (!pwd1.equals(pwd2)) {
            if (pg != null) response.sendRedirect(pg);
            else {
                pw = response.getWriter();
                writePage(errorTitle,notIdenticalMsg,pw);
            }
            return;
        }
        // Runs after the equality test, so only pwd1 needs checking; pwd1="" with pwd2="x" gets
        // notIdenticalMsg, while both empty gets notEnteredMsg.
        if (pwd1.equals("")) {
            if (pg != null) response.sendRedirect(pg);
            else {
                pw = response.getWriter();
                writePage(errorTitle,notEnteredMsg,pw);
            }
            return;
        }
        u = h.session.user;
        u.password = pwd1;
        // Stores the change time as milliseconds since the epoch.
        u.pwdChanged = System.currentTimeMillis();
        // Flags the global configuration as modified so the new password is not held only in
        // memory unnoticed.
        console.configChanged = true;
        // The new cookie value is id:password, Base64 encoded and then passed through qsEncode;
        // for id "ann" and password "pw" the Base64 step gives "YW5uOnB3". Reissuing it keeps the
        // browser's stored credentials in step with the changed password.
        response.setHeader("Set-Cookie","accesscode="+
            utils.qsEncode(utils.b64Encode(u.id+":"+pwd1))+"; path=/; HttpOnly");
        // okpage is only read once the change has been made, and it takes the place of the ok
        // page.
        pg = request.getParameter("okpage");
        if (pg != null) {
            response.sendRedirect(pg);
            return;
        }
        pw = response.getWriter();
        writePage(okTitle,okMsg,pw);
    }


    /**
     * Accepts nine names, one per static string; any other name has its value read and dropped so
     * reading stays aligned on name/value pairs.
     */
    @SneakyThrows
    static void readConfig(vqis is) {
        for(;;) {
            String cmd = is.readname();
            if (cmd == null) break;
            if (cmd.equals("pagetitletext")) pageTitleText = is.readvalue();
            else if (cmd.equals("pagetitlehtml")) pageTitleHtml = is.readvalue();
            else if (cmd.equals("dontunderstandmsg")) dontUnderstandMsg = is.readvalue();
            else if (cmd.equals("errortitle")) errorTitle = is.readvalue();
            else if (cmd.equals("invalidpwdmsg")) invalidPwdMsg = is.readvalue();
            else if (cmd.equals("notidenticalmsg")) notIdenticalMsg = is.readvalue();
            else if (cmd.equals("notenteredmsg")) notEnteredMsg = is.readvalue();
            else if (cmd.equals("oktitle")) okTitle = is.readvalue();
            else if (cmd.equals("okmsg")) okMsg = is.readvalue();
            else is.readvalue();
        }
    }

    /**
     * Each field name written here is one readConfig accepts, so a saved block loads back into the
     * same nine statics.
     */
    @SneakyThrows
    static void saveConfig(vqos os) {
        os.openblock("pwdservlet");
        os.writefield("pagetitletext",pageTitleText);
        os.writefield("pagetitlehtml",pageTitleHtml);
        os.writefield("dontunderstandmsg",dontUnderstandMsg);
        os.writefield("errortitle",errorTitle);
        os.writefield("invalidpwdmsg",invalidPwdMsg);
        os.writefield("notidenticalmsg",notIdenticalMsg);
        os.writefield("notenteredmsg",notEnteredMsg);
        os.writefield("oktitle",okTitle);
        os.writefield("okmsg",okMsg);
        os.closeblock();
    }
    
    /**
     * Same layout as the other user servlets, using this class's own titles; an empty msg falls
     * back to dontUnderstandMsg.
     */
    static void writePage(String title,String msg,PrintWriter pw) {
        pw.println("<html><head><title>"+pageTitleText+"</title></head>");
        pw.println("<body "+Admin.bodyModifiers+">");
        pw.println("<h1><center>"+pageTitleHtml+"</center></h1>");
        pw.println("<h3><center>"+title+"</center></h3>");
        pw.println("<hr>");
        if (msg.equals("")) msg = dontUnderstandMsg;
        pw.println("<p>"+msg+"</p>");
        pw.println("<hr>");
        pw.println(Admin.pageGenByMsg);
        pw.println("</body></html>");
        pw.flush();
    }

    public String getServletInfo() {
        return "userpwd version "+console.version+": vqServer Password change servlet";
    }

    /**
     * Updates cnt with each of the nine configurable strings, the same set saveConfig writes.
     */
    static void addToChecksum(count cnt) {
        cnt.update(pageTitleText);
        cnt.update(pageTitleHtml);
        cnt.update(dontUnderstandMsg);
        cnt.update(errorTitle);
        cnt.update(invalidPwdMsg);
        cnt.update(notIdenticalMsg);
        cnt.update(notEnteredMsg);
        cnt.update(okTitle);
        cnt.update(okMsg);
    }

}
