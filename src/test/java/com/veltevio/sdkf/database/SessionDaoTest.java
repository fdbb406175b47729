/*
 * Robolectric tests for SessionDao on the real DatabaseHelper. One runs a full insert, find,
 * update and delete cycle and checks that every field survives the round trip; the other checks
 * that an upgrade leaves the table empty.
 */
package com.veltevio.sdkf.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veltevio.sdkf.model.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionDaoTest {

    private DatabaseHelper helper;
    private SessionDao dao;

    @Before
    public void setUp() {
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        dao = new SessionDao(helper);
    }

    private static Session session(String sessionId, String json, int type, long createdAt) {
        Session s = new Session();
        s.setSessionId(sessionId);
        s.setJson(json);
        s.setType(type);
        s.setCreatedAt(createdAt);
        return s;
    }

    /**
     * Compares field by field because Session does not override equals; despite the name it checks
     * equal values, not the same instance.
     */
    private static void assertSame(Session expected, Session actual) {
        assertEquals(expected.getId(), actual.getId());
        assertEquals(expected.getSessionId(), actual.getSessionId());
        assertEquals(expected.getJson(), actual.getJson());
        assertEquals(expected.getType(), actual.getType());
        assertEquals(expected.getCreatedAt(), actual.getCreatedAt());
    }

    @Test
    public void storesFindsUpdatesAndDeletesSessions() {
        Session a = dao.insert(session("s-1", "{\"a\":1}", 1, 1000L));
        Session b = dao.insert(session("s-2", "{\"b\":2}", 2, 2000L));
        // Checks that insert handed back positive row ids, rising in insertion order.
        assertTrue(a.getId() > 0);
        assertTrue(b.getId() > a.getId());

        List<Session> all = dao.findAll();
        assertEquals(2, all.size());
        // Relies on findAll returning rows in the order they were inserted.
        assertSame(a, all.get(0));
        assertSame(b, all.get(1));
        assertSame(b, dao.findById(b.getId()));

        a.setJson("{\"a\":3}");
        a.setType(7);
        // update and delete return the number of rows affected, so 1 means exactly the one row
        // with that id.
        assertEquals(1, dao.update(a));
        assertSame(a, dao.findById(a.getId()));

        assertEquals(1, dao.delete(b));
        assertNull(dao.findById(b.getId()));
        assertEquals(1, dao.findAll().size());
        // An id with no row gives null rather than an exception.
        assertNull(dao.findById(999L));
    }

    @Test
    public void upgradeLeavesNoStoredSession() {
        dao.insert(session("s-1", "{}", 1, 1000L));
        // Calls onUpgrade directly, from version 1 to 2, on the open database to act out a schema
        // change.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertTrue(dao.findAll().isEmpty());
    }
}
