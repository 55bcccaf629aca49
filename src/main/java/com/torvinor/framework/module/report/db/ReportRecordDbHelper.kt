package com.torvinor.framework.module.report.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * 埋点数据库: one table of encrypted events, read and written by [ReportEventDao], each call with
 * its own helper, so two threads may create it at once.
 */
class ReportRecordDbHelper(context: Context) : SQLiteOpenHelper(context, "report_module.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS report_module_record(_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
