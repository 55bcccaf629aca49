/*
 * Checks the report module's persistence: events are stored in a local table, sent to the server
 * by a worker and then removed. The table is also trimmed when too many rows build up.
 */
package com.torvinor.framework.module.report

import android.os.SystemClock
import com.torvinor.framework.GameHarness
import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.framework.module.report.db.ReportRecordDbHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReportJobTest : GameHarness() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun reportedEventIsUploadedAndLeavesTheTable() {
        invoke("report_set_info", """{"applicationId":7,"applicationName":"game","uid":"42"}""")
        invoke("report_report_event", """{"event_id":3,"event_name":"level_up","c_body":"{}","level":"2"}""")
        // The event sits in the table before it is sent.
        assertTrue(waitUntil { ReportEventDao.count(app) == 1 })
        SystemClock.sleep(10_000) // the worker sends 10 s after the event
        assertTrue(waitUntil { ReportEventDao.count(app) == 0 })
        // Other reports may reach the server too, so the last one carrying applicationId is taken.
        val sent = server.reports().map { it.asJsonObject }
            .last { it.has("applicationId") }
        assertEquals(7, sent["applicationId"].asInt)
        val content = sent["uploadContent"].asJsonObject
        assertEquals("level_up", content["logInfo"].asJsonObject["actionName"].asString)
        assertEquals("42", content["userInfo"].asJsonObject["uid"].asString)
    }

    @Test
    fun eventsOverTheLimitDropTheOldestShare() {
        ReportRecordDbHelper(app).writableDatabase.use {
            // Inserts 501 rows, old0 to old500, since the recursion runs i from 0 while i < 500.
            it.execSQL("WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 500) " +
                "INSERT INTO report_module_record(event) SELECT 'old' || i FROM n")
        }
        PersistenceWorker.persistenceRecord("new")
        // 10 % of 501 go before the new one is added
        assertEquals(452, ReportEventDao.count(app))
        // Integer 10 % of 501 is 50, so old0 to old49 go; 451 rows are left, plus "new" gives 452,
        // and the oldest left is old50.
        assertEquals("old50", ReportEventDao.queryCountEvents(app, 1)[0])
    }
}
