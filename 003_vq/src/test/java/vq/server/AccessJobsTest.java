/*
 * Tests the main server's access control end to end by sending real requests and checking status
 * lines, headers and bodies. Setup creates the ACL "j1 members", four users whose password is pw,
 * and makes only j1bob and j1pat members. It also puts /j1priv/ behind that ACL for reading.
 * Users, ACLs and passwords live in console and are shared by all tests, so a test that changes
 * them, such as passwordChange, affects later requests.
 */
package vq.server;

import static org.junit.Assert.*;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An alias behind an ACL, and the built-in login, logout, password and registration servlets of
 * the main server. ACL, users and alias are made through the control centre.
 */
public class AccessJobsTest {
    /**
     * Key of the "j1 members" ACL. It is looked up by its description after creation, because the
     * admin form does not return it.
     */
    static String acl;

    @BeforeClass
    public static void start() throws Exception {
	TestServer.start();
	RequestJobsTest.write("priv/index.html", "secret");
	// acl=newacl creates a fresh ACL rather than editing one.
	admin("acl=newacl&action=editdetails&desc=j1+members&loginfile=&open=on");
	acl = console.acls.getByName("j1 members").key;
	for (String id : new String[] { "j1bob", "j1pat", "j1out", "j1non" }) {
	    admin("user=newuser&action=edituser&id=" + id + "&name=x&pwd=pw&email=&address=&note1=");
	    // Only j1bob and j1pat join, so j1out and j1non stay valid users outside the ACL for the
	    // refusal checks.
	    if (id.equals("j1bob") || id.equals("j1pat"))
		admin("user=" + console.users.getByID(id).key + "&action=editacls&" + acl + "=on");
	}
	// The alias is created first, then edited so that reading it needs the ACL.
	RequestJobsTest.alias("/j1priv/", RequestJobsTest.DIR + "/priv/", "Serve+file", "&deffile=index.html");
	admin("server=main&service=/j1priv/&action=editalias&uri=/j1priv/&path=" + URLEncoder.encode(RequestJobsTest.DIR + "/priv/")
	    + "&type=Serve+file&deffile=index.html&aclread=" + acl);
    }

    static String admin(String form) throws Exception {
	return RequestJobsTest.admin(form);
    }

    static String code(String id, String pwd) {
	// Builds the cookie that authenticates a request: base64 of "id:pwd", then URL-encoded.
	return "accesscode=" + URLEncoder.encode(vq.utils.utils.b64Encode(id + ":" + pwd));
    }

    static String get(String path, String cookie) throws Exception {
	return TestServer.get(TestServer.mainPort, path, cookie);
    }

    static String post(String path, String cookie, String form) throws Exception {
	return TestServer.post(TestServer.mainPort, path, cookie, form);
    }

    @Test
    public void refusedWithoutLogin() throws Exception {
	String r = get("/j1priv/", null);
	// A refused request gets a redirect cookie holding the URL-encoded path, plus a login form
	// that posts to /userlogin with the ACL key.
	assertTrue(r, r.startsWith("HTTP/1.0 401") && r.contains("Set-Cookie: redirect=%2Fj1priv%2F; path=/"));
	assertTrue(r, r.contains("action=/userlogin") && r.contains("value=\"" + acl + "\""));
    }

    @Test
    public void loginSetsTheCookieAndReturnsToThePage() throws Exception {
	// The redirect cookie sent with the login decides the Location of the 302.
	String r = post("/userlogin", "redirect=%2Fj1priv%2F", "id=j1bob&pwd=pw&acl=" + acl);
	assertTrue(r, r.startsWith("HTTP/1.0 302") && r.contains("Location: /j1priv/\r\n"));
	assertTrue(r, r.contains("Set-Cookie: " + code("j1bob", "pw") + "; path=/; HttpOnly\r\n"));
	assertTrue(get("/j1priv/", code("j1bob", "pw")).endsWith("secret"));
	// A wrong password and a valid non-member are both denied.
	assertTrue(post("/userlogin", null, "id=j1bob&pwd=bad&acl=" + acl).contains("Access denied!"));
	assertTrue(post("/userlogin", null, "id=j1non&pwd=pw&acl=" + acl).contains("Access denied!"));
    }

    @Test
    public void logoutClearsTheCookie() throws Exception {
	assertTrue(get("/userlogout", code("j1bob", "pw")).contains("Set-Cookie: accesscode=; path=/"));
	String r = get("/userlogout?exitpage=/bye", code("j1bob", "pw"));
	assertTrue(r, r.startsWith("HTTP/1.0 302") && r.contains("Location: /bye\r\n"));
    }

    @Test
    public void passwordChange() throws Exception {
	assertTrue(post("/userpwd", code("j1pat", "pw"), "pwd1=a&pwd2=b").contains("not identical"));
	String r = post("/userpwd", code("j1pat", "pw"), "pwd1=new&pwd2=new");
	assertTrue(r, r.contains("Set-Cookie: " + code("j1pat", "new") + "; path=/; HttpOnly\r\n"));
	// After the change, the old access code no longer admits, and only the new one does.
	assertTrue(get("/j1priv/", code("j1pat", "pw")).startsWith("HTTP/1.0 401"));
	assertTrue(get("/j1priv/", code("j1pat", "new")).startsWith("HTTP/1.0 200"));
    }

    @Test
    public void selfRegistration() throws Exception {
	String r = post("/userreg", null, "id=j1new&name=N&pwd1=p&pwd2=p&acl=j1+members&entrypage=/j1priv/");
	assertTrue(r, r.startsWith("HTTP/1.0 302") && r.contains("Set-Cookie: " + code("j1new", "p") + "; path=/; HttpOnly\r\n"));
	assertTrue(get("/j1priv/", code("j1new", "p")).endsWith("secret"));
	// A second registration with an existing id is refused.
	assertTrue(post("/userreg", null, "id=j1new&pwd1=p&pwd2=p&acl=j1+members").contains("already in use"));
	// Self-registration into Administrators is refused, and no user is created.
	assertTrue(post("/userreg", null, "id=j1adm&pwd1=p&pwd2=p&acl=Administrators").contains("disallowed"));
	assertNull(console.users.getByID("j1adm"));
    }

    // The rules these jobs rest on

    @Test
    public void aclAdmitsMembersAndMembersOfMemberAcls() throws Exception {
	assertTrue(get("/j1priv/", code("j1non", "pw")).startsWith("HTTP/1.0 401"));	// valid user, not a member
	assertTrue(get("/j1priv/", code("j1out", "pw")).startsWith("HTTP/1.0 401"));
	assertTrue(get("/j1priv/", code("j1bob", "bad")).startsWith("HTTP/1.0 401"));
	admin("acl=newacl&action=editdetails&desc=j1+inner&loginfile=");
	Acl inner = console.acls.getByName("j1 inner");
	admin("user=" + console.users.getByID("j1out").key + "&action=editacls&" + inner.key + "=on");
	// Adds the ACL inner as a member of "j1 members", so j1out is admitted through the nested ACL.
	admin("acl=" + acl + "&action=editmembers&button=%3C%3CAdd&nonmembers=a" + inner.key);
	assertTrue(get("/j1priv/", code("j1out", "pw")).endsWith("secret"));
	admin("acl=newacl&action=editdetails&desc=j1+ring&loginfile=");
	Acl ring = console.acls.getByName("j1 ring");
	// inner and ring become members of each other. The non-member's request is still expected to
	// end with 401.
	admin("acl=" + ring.key + "&action=editmembers&button=%3C%3CAdd&nonmembers=a" + inner.key);
	admin("acl=" + inner.key + "&action=editmembers&button=%3C%3CAdd&nonmembers=a" + ring.key);
	assertTrue(get("/j1priv/", code("j1non", "pw")).startsWith("HTTP/1.0 401"));	// inner and ring hold each other
    }

    @Test
    public void loginOnAnyUserObjectChecksTheGivenUser() throws Exception {
	User other = console.users.getByID("j1out");
	// login is called on j1out's object but checks the id it is given, so j1bob succeeds and j1non
	// fails.
	assertTrue(other.login("j1bob", "pw", acl, null));
	assertFalse(other.login("j1non", "pw", acl, null));
    }

    @Test
    public void customLoginPageIsARedirect() throws Exception {
	// With a custom login file set, a refused request is redirected to that file instead of
	// getting the 401 form.
	admin("acl=newacl&action=editdetails&desc=j1+custom&usecustom=on&loginfile=mylogin.html");
	Acl custom = console.acls.getByName("j1 custom");
	RequestJobsTest.alias("/j1cust/", RequestJobsTest.DIR + "/priv/", "Serve+file", "");
	admin("server=main&service=/j1cust/&action=editalias&uri=/j1cust/&path=" + URLEncoder.encode(RequestJobsTest.DIR + "/priv/")
	    + "&type=Serve+file&aclread=" + custom.key);
	String r = get("/j1cust/", null);
	assertTrue(r, r.startsWith("HTTP/1.0 302") && r.contains("Location: /mylogin.html\r\n"));
    }
}
