/*
 * Opens the database handle that the DAO classes share, and migrates the Account and GoogleOrder
 * tables when the stored schema version is older than the current one. The companion's init block
 * creates one DbUtils from the activity held by SdkConfig and registers UpgradeListener, which the
 * library calls with the old and new versions. The listener first adds any missing columns, then
 * rewrites existing rows in encrypted form, so the encrypted rows are saved into tables that
 * already carry every mapped column. Each migration step logs its own failures and does not abort
 * the upgrade.
 */
package com.dalvivex.sdk.platform.common.db.dao

import android.text.TextUtils
import com.landaRen.support.db.DbUtils
import com.landaRen.support.db.annotation.Column
import com.landaRen.support.db.table.Table
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.db.rule.SecurityRule
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Keys
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.entity.GoogleOrder
import java.lang.reflect.Modifier

open class BaseDao {
    companion object {
        /**
         * Stays null when no activity was set in SdkConfig at the moment the companion was first
         * loaded. The subclass methods then return null or zero, or do nothing.
         */
        var mDBUtils: DbUtils? = null

        init {
            if (SdkConfig.getInstance().activity != null) {
                mDBUtils = DbUtils.create(
                    SdkConfig.getInstance().activity,
                    Keys.DB_NAME,
                    Keys.DB_VERSION,
                    UpgradeListener
                )
            }
        }

        //数据库更新时调用
        private object UpgradeListener : DbUtils.DbUpgradeListener {
            override fun onUpgrade(utils: DbUtils, oldVersion: Int, newVersion: Int) {
                LogUtils.d("database upgrade from $oldVersion to $newVersion")
                // The thresholds are checked independently. An upgrade from a version below both
                // runs the column step and then the encryption step. An upgrade from a version at
                // or above both runs neither.
                if (oldVersion < Keys.DB_VERSION_ACCOUNT_ADD_DEVICE_GRANT_TICKET) {
                    updateTables(utils)
                }
                if (oldVersion < Keys.DB_VERSION_ENCRYPT) {
                    encryptTables(utils)
                }
            }
        }

        private fun encryptTables(utils: DbUtils) {
            encryptTable(utils, Account::class.java)
            encryptTable(utils, GoogleOrder::class.java)
        }

        /**
         * Loads every row of clazz, encrypts each SecurityRule entity in place and writes it back.
         * A row whose encryption or save throws is deleted, so it does not stay in the table
         * unconverted. A missing table or an empty result does nothing.
         */
        private fun encryptTable(utils: DbUtils, clazz: Class<*>) {
            if (utils.tableIsExist(clazz)) {
                val list: List<*>? = utils.findAll(clazz)
                if (list != null && list.isNotEmpty()) {
                    for (o in list) {
                        if (o is SecurityRule<*>) {
                            try {
                                o.encrypt()
                                utils.saveOrUpdate(o)
                            } catch (e: Exception) {
                                LogUtils.d("encryptTable failed: clazz $clazz", e)
                                utils.delete(o)
                            }
                        }
                    }
                }
            }
        }

        private fun updateTables(utils: DbUtils) {
            updateTable(utils, Account::class.java)
            updateTable(utils, GoogleOrder::class.java)
        }

        /**
         * Adds columns for fields of [clazz] that are missing in the existing table.
         */
        private fun updateTable(utils: DbUtils, clazz: Class<*>) {
            try {
                if (utils.tableIsExist(clazz)) {
                    val table = Table.get(utils, clazz)
                    val tableName = table.tableName
                    //获取旧表的字段信息
                    val oldValues = "select * from $tableName"
                    val oldColumn: MutableList<String> = ArrayList()
                    val oldCursor = utils.execQuery(oldValues)
                    // Column names come from the cursor metadata, so they are available even when
                    // the table holds no rows.
                    for (i in 0 until oldCursor.columnCount) {
                        LogUtils.i("find in table push_info column " + oldCursor.getColumnName(i))
                        oldColumn.add(oldCursor.getColumnName(i))
                    }
                    oldCursor.close()
                    for (field in clazz.declaredFields) {
                        field.isAccessible = true
                        val m = field.modifiers
                        // Static and final fields are not treated as persisted columns and are
                        // never added.
                        if (!Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                            var column = field.name
                            // The first Column annotation decides the column name. Its name
                            // replaces the field name unless that name is empty, and any later
                            // annotations are not examined.
                            for (annotation in field.declaredAnnotations) {
                                if (annotation is Column) {
                                    if (!TextUtils.isEmpty(annotation.column)) {
                                        column = annotation.column
                                    }
                                    break
                                }
                            }
                            if (!TextUtils.isEmpty(column)) {
                                //当前字段的数据库名在老表中不存在的话
                                if (!oldColumn.contains(column)) {
                                    val type = field.type
                                    var sqlType = ""
                                    // Only primitive boolean, int, long, float and double, plus
                                    // String, are mapped. Boxed types and any other class leave
                                    // sqlType empty, and no column is added. For example, a
                                    // missing primitive boolean column is_real_name yields "alter
                                    // table <table> add is_real_name INTEGER".
                                    if (type == Boolean::class.javaPrimitiveType || type == Int::class.javaPrimitiveType || type == Long::class.javaPrimitiveType) {
                                        sqlType = "INTEGER"
                                    } else if (type == Float::class.javaPrimitiveType || type == Double::class.javaPrimitiveType) {
                                        sqlType = "REAL"
                                    } else if (type == String::class.java) {
                                        sqlType = "TEXT"
                                    }
                                    if (!TextUtils.isEmpty(sqlType)) {
                                        val addSql =
                                            "alter table $tableName add $column $sqlType "
                                        utils.execNonQuery(addSql)
                                        LogUtils.i("exec sql:$addSql")
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (throwable: Exception) {
                // An exception skips the remaining fields of this class but not the other class,
                // because updateTables calls updateTable separately for each.
                LogUtils.d("updateTable failed with $clazz", throwable)
            }
        }
    }
}
