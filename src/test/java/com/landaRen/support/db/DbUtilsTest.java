/*
 * Exercises the annotation-driven SQLite mapper end to end: tables appear on the first save, rows
 * are queried through Selector and WhereBuilder conditions, and reopening a database at a higher
 * version calls the upgrade listener. Each test opens its own database name, so rows from one test
 * do not show up in another.
 */
package com.landaRen.support.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.Table;
import com.landaRen.support.db.annotation.Unique;
import com.landaRen.support.db.sqlite.Selector;
import com.landaRen.support.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

    /**
     * uid has no annotation and is still queried below under its field name, while login_time and
     * is_real_name are the column names the other two fields take.
     */
    @Table(name = "sampleAccount")
    public static class Sample {
        @Id
        @Unique
        int id;
        @Column(column = "login_time")
        long loginTime;
        @Column(column = "is_real_name")
        boolean realName;
        String uid;
        static final String IGNORED = "not a column";

        Sample() {
        }

        Sample(String uid, long loginTime) {
            this.uid = uid;
            this.loginTime = loginTime;
        }
    }

    public enum Kind { GUEST, EMAIL }

    /**
     * Has no annotations; checks that short, byte, char, enum and Date fields read back equal to
     * what was saved.
     */
    public static class Typed {
        int id;
        short level;
        byte flags;
        char grade;
        Kind kind;
        Date created;
    }

    // cipher text with the characters that break a hand-built SQL literal
    private static final String ENCRYPTED = "q'Z+/x\"=;--";

    @Test
    public void savesFindsUpdatesAndDeletesRows() {
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), "orm_test", 1, null);
        // Before any save the table does not exist, and findFirst on it returns null instead of
        // failing.
        assertFalse(db.tableIsExist(Sample.class));
        assertNull(db.findFirst(Selector.from(Sample.class)));

        Sample first = new Sample(ENCRYPTED, 100);
        db.saveBindingId(first);
        Sample second = new Sample("plain", 200);
        db.saveOrUpdate(second);
        // Both saves write the generated row id back into the object: 1 for the first row, 2 for
        // the second.
        assertEquals(1, first.id);
        assertEquals(2, second.id);

        // The lookup only finds the row if the quotes and comment marks in the value are passed as
        // data, not as SQL text.
        Sample found = db.findFirst(Selector.from(Sample.class).where("uid", "=", ENCRYPTED));
        assertEquals(ENCRYPTED, found.uid);
        assertEquals(100, found.loginTime);
        assertEquals(1, found.id);

        found.realName = true;
        db.update(found);
        second.loginTime = 50;
        db.saveOrUpdate(second);
        // Row 1 (realName true, 100) matches the first condition and row 2 ("plain", now 50)
        // matches the second; with orderBy's true the 100 row comes first, so the flag gives
        // descending order.
        List<Sample> all = db.findAll(Selector.from(Sample.class).where("is_real_name", "=", true).or("uid", "=", "plain").orderBy("login_time", true));
        assertEquals(2, all.size());
        assertTrue(all.get(0).realName);
        assertEquals(50, all.get(1).loginTime);
        assertEquals(1, db.count(Selector.from(Sample.class).where("is_real_name", "=", false)));

        // Both conditions hold only for row 1, so one row remains.
        db.delete(Sample.class, WhereBuilder.b("uid", "=", ENCRYPTED).and("login_time", "=", 100));
        assertEquals(1, db.count(Selector.from(Sample.class)));
        db.deleteById(Sample.class, 2);
        assertEquals(0, db.findAll(Sample.class).size());
    }

    @Test
    public void fieldsOfOtherTypesComeBackAsStored() {
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), "orm_types", 1, null);
        Typed typed = new Typed();
        typed.level = 7;
        typed.flags = 3;
        typed.grade = 'b';
        typed.kind = Kind.EMAIL;
        typed.created = new Date(1734523200123L);
        db.saveBindingId(typed);
        Typed found = db.findFirst(Selector.from(Typed.class).where("created", "=", typed.created));
        assertEquals(7, found.level);
        assertEquals(3, found.flags);
        assertEquals('b', found.grade);
        assertEquals(Kind.EMAIL, found.kind);
        assertEquals(typed.created, found.created);
    }

    @Test
    public void upgradeListenerSeesTheOldVersion() {
        int[] seen = new int[2];
        DbUtils.create(RuntimeEnvironment.getApplication(), "orm_upgrade", 1, null).saveBindingId(new Sample("a", 1));
        // The file was written at version 1; opening it at 3 calls the listener with (1, 3) while
        // the existing table and its row are still there.
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), "orm_upgrade", 3, (utils, oldVersion, newVersion) -> {
            seen[0] = oldVersion;
            seen[1] = newVersion;
            assertTrue(utils.tableIsExist(Sample.class));
        });
        assertEquals(1, seen[0]);
        assertEquals(3, seen[1]);
        assertEquals(1, db.findAll(Sample.class).size());
    }
}
