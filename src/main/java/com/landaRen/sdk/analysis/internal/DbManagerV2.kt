/*
 * Stores analysis events in one SQLite table, keyed by msgId, until they are uploaded. save
 * inserts a row, query reads back the oldest rows up to a limit, and delete removes rows by msgId.
 * init must run before any other call, because each later call dereferences helper with !! and
 * throws NullPointerException if it is unset. All callers share one instance through getInstance.
 */
package com.landaRen.sdk.analysis.internal

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * A saved event. uploadContent is the JSON of [UploadContent].
 */
class DbEntityV2 {
    /**
     * This is the primary key, so a second save with the same msgId does not add a row.
     */
    var msgId: String = ""
    var eventTime: String = ""
    var uploadContent: String = ""
}

/**
 * The events waiting for upload. Used on the analysis work thread only.
 */
class DbManagerV2 private constructor() {
    private var helper: SQLiteOpenHelper? = null

    fun init(context: Context) {
        // The database file is opened only on the first readableDatabase or writableDatabase
        // access, and onCreate runs only when the file is new. Schema version 1 has no upgrade
        // steps.
        helper = object : SQLiteOpenHelper(context, "analysis_v2.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE event(msgId TEXT PRIMARY KEY, eventTime TEXT, uploadContent TEXT)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            }
        }
    }

    fun save(entity: DbEntityV2) {
        // SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected, for
        // example on a duplicate msgId, and that result is not checked here.
        helper!!.writableDatabase.insert("event", null, ContentValues().apply {
            put("msgId", entity.msgId)
            put("eventTime", entity.eventTime)
            put("uploadContent", entity.uploadContent)
        })
    }

    /**
     * The oldest [count] events.
     */
    fun query(count: Int): List<DbEntityV2> {
        // A null column list selects every column in table order, which is why indexes 0, 1 and 2
        // below are msgId, eventTime and uploadContent. eventTime is TEXT, so rows sort as
        // strings, and count becomes the LIMIT.
        helper!!.readableDatabase.query("event", null, null, null, null, null, "eventTime", count.toString()).use {
            val list = ArrayList<DbEntityV2>()
            while (it.moveToNext()) {
                list.add(DbEntityV2().apply {
                    msgId = it.getString(0)
                    eventTime = it.getString(1)
                    uploadContent = it.getString(2)
                })
            }
            return list
        }
    }

    fun delete(entities: List<DbEntityV2>) {
        // Issues one DELETE per entity, each on its own with no shared transaction; rows that are
        // already gone are skipped without error.
        entities.forEach { helper!!.writableDatabase.delete("event", "msgId = ?", arrayOf(it.msgId)) }
    }

    companion object {
        private val instance = DbManagerV2()
        fun getInstance() = instance
    }
}
