/*
 * Tests ordering and lookup in kllist and kvlist. keys walks a list forward and then backward and
 * fails if the two walks disagree, so every order check also checks the prev links.
 */
package vq.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class kllistTest {
    static String keys(kllist l) {
	StringBuffer sb = new StringBuffer();
	for (klentry e = l.first(); e != null; e = e.next())
	    sb.append(e.key);
	StringBuffer back = new StringBuffer();
	for (klentry e = l.last(); e != null; e = e.prev())
	    back.insert(0, e.key);
	assertEquals("links forward and back disagree", sb.toString(), back.toString());
	return sb.toString();
    }

    @Test
    public void insertRemoveAndMoveKeepOrder() {
	kllist l = new kllist();
	klentry a = new klentry("a"), b = new klentry("b"), c = new klentry("c");
	l.add(a);
	l.add(c);
	l.add(b, a);                      // after a
	l.add(new klentry("h"), null);    // null: at the head
	assertEquals("habc", keys(l));
	l.moveUp(c);
	// moveUp on the last entry c brings it to the head: habc becomes chab.
	assertEquals("chab", keys(l));
	l.moveTo(c, b);
	// moveTo(c, b) puts c right after b, so chab becomes habc again.
	assertEquals("habc", keys(l));
	b.key = "x";                      // renamed in the list, still removed by identity
	l.remove(b);
	assertEquals("hac", keys(l));
	// A removed entry is unlinked, so its next is null.
	assertNull(b.next());
	assertEquals(3, l.count());
	l.remove(l.first());
	l.remove(l.last());
	assertEquals("a", keys(l));
    }

    @Test
    public void lookupByKeyUsesCurrentKeyAndFirstDuplicate() {
	kvlist l = new kvlist();
	l.addData("Set-Cookie", "1");
	l.addData("Set-Cookie", "2");
	l.add(new klentry(null));
	assertEquals("1", l.getValue("Set-Cookie"));
	assertNotNull(l.get((String) null));
	l.setValue("Set-Cookie", "3");
	// setValue replaced the first Set-Cookie value in place, so the count stays at 3.
	assertEquals(3, l.count());
	l.first().key = "Location";
	// Lookups use each entry's current key: once the first entry is renamed, Set-Cookie finds the
	// second entry.
	assertEquals("2", l.getValue("Set-Cookie"));
	assertEquals("3", l.getValue("Location"));
	// get counts from 1, so get(2) is the second entry, and get(4) is null because it lies past
	// the three entries.
	assertSame(l.first().next(), l.get(2));
	assertNull(l.get(4));
    }

    @Test
    public void killedListStaysUsable() {
	kllist l = new kllist();
	l.addData("a");
	l.addData("b");
	l.kill();
	assertEquals(0, l.count());
	l.addData("c");
	assertEquals("c", keys(l));
    }
}
