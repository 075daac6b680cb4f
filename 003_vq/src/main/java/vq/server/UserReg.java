/*
 * Creates a new user account from a registration form POST and adds it to a named access list that
 * allows self-registration. doPost reads the form fields and runs a fixed chain of checks. On the
 * first failure it renders an error page, and it never redirects on errors. On success it adds the
 * User to console.users, adds an AclEntry for that user to the access list, flags the
 * configuration as changed, and sets the accesscode cookie so later requests are authorized. It
 * then redirects to entrypage or shows the ok page. The page strings are shared statics stored in
 * a "regservlet" block and fed to the checksum.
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
* Acl based HTTP access manager: user registration servlet 
*/
class UserReg extends HttpServlet {

    /**
     * All texts below can be replaced through readConfig; message texts are HTML fragments written
     * into the page body as they are.
     */
    private static String pageTitleText 	= console.serverName+" User registration";
    private static String pageTitleHtml 	= console.serverTitle+" User registration";
    private static String dontUnderstandMsg = "Your browser sent a message which the "+
    										  console.serverTitle+" User registration servlet did not understand.";
    private static String errorTitle		= "Error";
    private static String invalidIdMsg		= "The ID you entered was invalid. "+
    										  "Use the <b>Back</b> button on your "+
    										  "browser and try again.";
    private static String duplicateIdMsg	= "The ID you entered is already in use. "+
    										  "Use the <b>Back</b> button on your "+
    										  "browser and try again. Try making a small "+
    										  "change in the ID.";
    private static String invalidPwdMsg		= "The password you entered was invalid. "+
    										  "Use the <b>Back</b> button on your "+
    										  "browser and try again.";
    private static String noPwdMsg			= "You must enter a password. "+
    										  "Use the <b>Back</b> button on your "+
    										  "browser and try again.";
    /**
     * Shown both when the acl parameter is missing and when console.acls knows no list by that
     * name, since both leave acl null.
     */
    private static String noAclMsg			= "There may be something wrong "+
    										  "with the remote registration form "+
    										  "you are using. Contact the webmaster "+
    										  "by email!";
    private static String aclClosedMsg		= "Your registration request was disallowed. "+
    										  "Contact the webmaster by email!";
    private static String pwdNotIdenticalMsg	= "The passwords you entered were not identical. "+
    										  "Use the <b>Back</b> button on your "+
    										  "browser and try again.";
    private static String okTitle			= "Thank you!";
    private static String okMsg				= "Your registration was successful.";

    protected void doPost(HttpServletRequest request,HttpServletResponse response)
    throws ServletException,IOException {

        PrintWriter	pw;
        String      id, nm, em, ad, no, pwd1, pwd2, el, acln;
        Acl			acl;
        User		u;
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Content-Type", "text/html");
        id = request.getParameter("id");
        nm = request.getParameter("name");
        // An empty name is stored as null, while a missing email, address or notes becomes an
        // empty string.
        if (nm != null && nm.equals("")) nm = null;
        em = request.getParameter("email");
        if (em == null) em = "";
        ad = request.getParameter("address");
        if (ad == null) ad = "";
        no = request.getParameter("notes");
        if (no == null) no = "";
        pwd1 = request.getParameter("pwd1");
        pwd2 = request.getParameter("pwd2");
        // vqServer expects that the request has one parameter acl, which 
        // tells the name of the acl under which registration must be
        // performed.
        acln = request.getParameter("acl");
        // vqServer expects that the request has one parameter entrypage,
        // which tells whether the registration form contained an initial
        // URL that the user wanted to access. If so, the user can now be
        // redirected back to that entry page.
        el = request.getParameter("entrypage");
        acl = null;
        // The lookup happens early but is only tested after the password checks, so errors come in
        // this order: id, duplicate id, missing password, empty password, acl, self registration,
        // mismatch.
        if (acln != null) acl = console.acls.getByName(acln);
        // Only a missing id is rejected here; an empty id string passes this test.
        if (id == null) {
            pw = response.getWriter();
            writePage(errorTitle,invalidIdMsg,pw);
            return;
        }
        // Make sure the user ID is not already in use
        if (console.users.getByID(id) != null) {
            pw = response.getWriter();
            writePage(errorTitle,duplicateIdMsg,pw);
            return;
        }
        // Registration will be approved if and only if the passwords
        // entered are identical and not empty, and if the ACL allows open
        // registration
        if (pwd1 == null || pwd2 == null) {
            pw = response.getWriter();
            writePage(errorTitle,invalidPwdMsg,pw);
            return;
        }
        // Only pwd1 is tested for emptiness; pwd1="a" with pwd2="" passes here and fails later at
        // the equality test.
        if (pwd1.equals("")) {
            pw = response.getWriter();
            writePage(errorTitle,noPwdMsg,pw);
            return;
        }
        if (acl == null) {
            pw = response.getWriter();
            writePage(errorTitle,noAclMsg,pw);
            return;
        }
        // The list's selfReg flag decides whether this servlet may add members to it.
        if (!acl.selfReg) {
            pw = response.getWriter();
            writePage(errorTitle,aclClosedMsg,pw);
            return;
        }
        // Mismatch is checked last; a fresh id with pwd1="x", pwd2="y" and an unknown acl name
        // gets noAclMsg, not pwdNotIdenticalMsg.
        if (!pwd1.equals(pwd2)) {
            pw = response.getWriter();
            writePage(errorTitle,pwdNotIdenticalMsg,pw);
            return;
        }
        // Add the new user
        u = new User();
        // By this point id is present and unused, the password is non-empty and confirmed; name
        // may be null, but email, address and note never are.
        u.id = id;
        u.name = nm;
        u.password = pwd1;
        u.email = em;
        u.address = ad;
        u.note = no;
        console.users.add(u);

        // Also add an ACL entry for the user under the selected acl
        acl.members.add(new AclEntry(u));

        // Mark the configuration modified
        console.configChanged = true;

        // Also set a cookie in the client, so that his
        // subsequent requests are authorized.
        response.setHeader("Set-Cookie","accesscode="+
            utils.qsEncode(utils.b64Encode(id+":"+pwd1))+"; path=/; HttpOnly");
        // Redirect back to entry page
        if (el != null) response.sendRedirect(el);
        else {
            // Without entrypage, the ok page is shown in place of a redirect.
            pw = response.getWriter();
            writePage(okTitle,okMsg,pw);
        }
    }

    /**
     * Accepts thirteen names, one per static string; any other name has its value read and dropped
     * so reading stays aligned on name/value pairs.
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
            else if (cmd.equals("invalididmsg")) invalidIdMsg = is.readvalue();
            else if (cmd.equals("duplicateidmsg")) duplicateIdMsg = is.readvalue();
            else if (cmd.equals("invalidpwdmsg")) invalidPwdMsg = is.readvalue();
            else if (cmd.equals("nopwdmsg")) noPwdMsg = is.readvalue();
            else if (cmd.equals("noaclmsg")) noAclMsg = is.readvalue();
            else if (cmd.equals("aclclosedmsg")) aclClosedMsg = is.readvalue();
            else if (cmd.equals("pwdnotidenticalmsg")) pwdNotIdenticalMsg = is.readvalue();
            else if (cmd.equals("oktitle")) okTitle = is.readvalue();
            else if (cmd.equals("okmsg")) okMsg = is.readvalue();
            else is.readvalue();
        }
    }

    /**
     * Every field name written here is one readConfig accepts, so a saved block loads back into
     * the same statics.
     */
    @SneakyThrows
    static void saveConfig(vqos os) {
        os.openblock("regservlet");
        os.writefield("pagetitletext",pageTitleText);
        os.writefield("pagetitlehtml",pageTitleHtml);
        os.writefield("dontunderstandmsg",dontUnderstandMsg);
        os.writefield("errortitle",errorTitle);
        os.writefield("invalididmsg",invalidIdMsg);
        os.writefield("duplicateidmsg",duplicateIdMsg);
        os.writefield("invalidpwdmsg",invalidPwdMsg);
        os.writefield("duplicateidmsg",duplicateIdMsg);
        os.writefield("invalidpwdmsg",invalidPwdMsg);
        os.writefield("nopwdmsg",noPwdMsg);
        os.writefield("noaclmsg",noAclMsg);
        os.writefield("aclclosedmsg",aclClosedMsg);
        os.writefield("pwdnotidenticalmsg",pwdNotIdenticalMsg);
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

    // Returns a human readable message describing the servlet.
    public String getServletInfo() {
        return "userreg version "+console.version+": vqServer User registration servlet";
    }

    /**
     * Updates cnt once with each of the thirteen configurable strings.
     */
    static void addToChecksum(count cnt) {
        cnt.update(pageTitleText);
        cnt.update(pageTitleHtml);
        cnt.update(dontUnderstandMsg);
        cnt.update(errorTitle);
        cnt.update(invalidIdMsg);
        cnt.update(duplicateIdMsg);
        cnt.update(invalidPwdMsg);
        cnt.update(noPwdMsg);
        cnt.update(noAclMsg);
        cnt.update(aclClosedMsg);
        cnt.update(pwdNotIdenticalMsg);
        cnt.update(okTitle);
        cnt.update(okMsg);
    }

}
