/*
 * Stores event strings as rows of the report_module_record table and reads or removes them in
 * batches. Every method builds its own ReportRecordDbHelper from the given Context, opens the
 * database, runs one statement and closes it again, so calls share no open connection.
 */
package com.torvinor.framework.module.report.db

import android.content.ContentValues
import android.content.Context

/**
 * Description: 埋点数据表
 */
object ReportEventDao {

    fun insert(context: Context, event: String) {
        val dbHelper = ReportRecordDbHelper(context)
        val db = dbHelper.writableDatabase
        val values = ContentValues()
        values.put("event", event)
        db.insert("report_module_record", null, values)
        db.close()
    }

    /**
     * Counts by loading every row and reading the cursor size; `use` closes both the cursor and
     * the database when the method returns.
     */
    fun count(context: Context): Int {
        val dbHelper = ReportRecordDbHelper(context)
        dbHelper.readableDatabase.use {
            it.query("report_module_record", null, null, null, null, null, null).use { cursor ->
                return cursor.count
            }
        }
    }

    fun deleteOldestEvents(context: Context, count: Int) {
        val dbHelper = ReportRecordDbHelper(context)
        val db = dbHelper.writableDatabase
        // The subquery picks at most count row ids in the order SQLite returns them; count 0
        // deletes nothing, and a negative LIMIT means no bound in SQLite, so every row goes.
        db.execSQL("DELETE from report_module_record where " +
                "_id IN (Select _id from report_module_record limit $count)")
        db.close()
    }

    fun queryCountEvents(context: Context, count: Int): ArrayList<String> {
        val dbHelper = ReportRecordDbHelper(context)
        dbHelper.readableDatabase.use {
            // The last argument is the LIMIT, so at most count rows come back; an empty table
            // yields a fresh empty list.
            it.query("report_module_record", null, null, null,
                null, null, null, count.toString()).use { cursor ->
                if (cursor.count == 0) {
                    return arrayListOf()
                }
                val eventColumn = cursor.getColumnIndex("event")
                val eventList: ArrayList<String> = arrayListOf()
                while (cursor.moveToNext()) {
                    eventList.add(cursor.getString(eventColumn))
                }
                return eventList
            }
        }
    }

}
