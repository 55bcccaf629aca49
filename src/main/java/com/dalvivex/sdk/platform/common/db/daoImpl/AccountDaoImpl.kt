/*
 * Reads and writes Account rows that are stored encrypted, through the mDBUtils inherited from
 * BaseDao. Queries are built with Selector, and each entity found is decrypted before it is
 * returned. Writes encrypt a clone, so the caller's object stays in plain form and only receives
 * the row id. Lookups by uid encrypt the argument with AESUtils and compare it with the stored
 * column. When mDBUtils is null the methods return null, zero or the unchanged account, and most
 * failures are logged rather than thrown.
 */
package com.dalvivex.sdk.platform.common.db.daoImpl

import com.torvinor.support.base.utils.AESUtils
import com.landaRen.support.db.sqlite.Selector
import com.landaRen.support.db.sqlite.WhereBuilder
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.db.dao.AccountDao
import com.dalvivex.sdk.platform.common.db.dao.BaseDao
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.Account

/**
 * Dao方法实现类
 */
class AccountDaoImpl : BaseDao(), AccountDao {
    /**
     * Returns the row that comes first in login_time order. Returns null when there are no rows,
     * no database, or decryption throws.
     */
    override fun getFirstAccount(): Account? {
        try {
            var first: Account? = null
            if (mDBUtils != null) {
                first = mDBUtils?.findFirst(
                    Selector.from(Account::class.java).orderBy("login_time", true)
                )
            }
            return first?.decrypt()
        } catch (e: Exception) {
            LogUtils.d("getFirstAccount fail because decrypt fail", e)
            return null
        }
    }

    /**
     * Upserts keyed by login_account. The lookup uses the clone's loginAccount as it stands after
     * encrypt(), so it is compared in the same form as the stored column. A new row gets its id
     * from saveBindingId on the clone, and that id is copied back. For an existing row, its id is
     * copied to both objects and the row is overwritten. On failure the account comes back with
     * its id unchanged.
     */
    override fun saveOrUpdate(account: Account): Account {
        try {
            val clone = account.clone()
            clone.encrypt()
            val firstAccount: Account? = mDBUtils?.findFirst(
                Selector.from(Account::class.java).where("login_account", "=", clone.loginAccount)
            )
            if (firstAccount == null) {
                mDBUtils?.saveBindingId(clone)
                account.id = clone.id
            } else {
                account.id = firstAccount.id
                clone.id = firstAccount.id
                mDBUtils?.update(clone)
            }
        } catch (e: Exception) {
            LogUtils.d("saveOrUpdate fail because encrypt fail,and account is $account", e)
        }
        return account
    }

    override fun getFirstAccountByUid(uid: String): Account? {
        if (mDBUtils != null) {
            try {
                var firstAccount: Account? = null
                // The where clause compares against the stored uid column, so the argument is
                // encrypted first, with the activity as context.
                val encryptedUid = AESUtils.encrypt(SdkConfig.getInstance().activity, uid)
                LogUtils.d("getFirstAccountByUid encryptedUid $encryptedUid")
                firstAccount = mDBUtils?.findFirst(
                    Selector.from(Account::class.java).where("uid", "=", encryptedUid)
                        .orderBy("login_time", true)
                )
                return firstAccount?.decrypt()
            } catch (e: Exception) {
                LogUtils.d(
                    "getFirstAccountByUid fail because encrypt uid or decrypt account maybe fail,and uid is $uid",
                    e
                )
                return null
            }
        }
        return null
    }

    override fun getFirstAccountByTypes(vararg types: Int): Account? {
        try {
            val selector = Selector.from(Account::class.java)
            // Builds one where clause followed by or clauses. For example, types (1, 3) gives type
            // = 1 or type = 3. With no types, no filter is added and the first account of any type
            // is returned.
            for (i in types.indices) {
                if (i == 0) {
                    selector.where("type", "=", types[i])
                } else {
                    selector.or("type", "=", types[i])
                }
            }
            selector.orderBy("login_time", true)
            var firstAccountByTypes: Account? = null
            if (mDBUtils != null) {
                firstAccountByTypes = mDBUtils?.findFirst(selector)
            }
            return firstAccountByTypes?.decrypt()
        } catch (e: Exception) {
            LogUtils.d("getFirstAccountByTypes fail because decrypt maybe fail,and types is $types", e)
            return null
        }
    }

    override fun getFirstAccountByType(type: Int): Account? {
        try {
            var account: Account? = null
            if (mDBUtils != null) account = mDBUtils?.findFirst(
                Selector.from(Account::class.java).where("type", "=", type)
                    .orderBy("login_time", true)
            )
            return account?.decrypt()
        } catch (e: Exception) {
            LogUtils.d("getFirstAccountByType fail because decrypt fail,and type is $type", e)
            return null
        }
    }

    /**
     * getDecryptedList turns an empty result into null, so callers see null both for no rows and
     * for no database.
     */
    override fun getAllByTypeOrderByLoginTime(type: Int): List<Account>? {
        val findAll: List<Account>? = mDBUtils?.findAll(
            Selector.from(Account::class.java).where("type", "=", type)
                .orderBy("login_time", true)
        )
        return getDecryptedList(findAll)
    }

    override fun getAllByTypesOrderByLoginTime(vararg types: Int): List<Account>? {
        val selector = Selector.from(Account::class.java)
        for (i in types.indices) {
            if (i == 0) {
                selector.where("type", "=", types[i])
            } else {
                selector.or("type", "=", types[i])
            }
        }
        selector.orderBy("login_time", true)
        val findAll: List<Account>? = mDBUtils?.findAll(selector)
        return getDecryptedList(findAll)
    }

    /**
     * Taking the id of an existing guest row before cloning makes saveOrUpdate overwrite that row
     * rather than add a new one.
     */
    override fun saveGuestAccount(account: Account): Account {
        try {
            val firstAccountByType: Account? = mDBUtils?.findFirst(
                Selector.from(Account::class.java).where("type", "=", Account.TYPE_GUEST)
            )
            if (firstAccountByType != null) {
                account.id = firstAccountByType.id
            }
            val clone = account.clone()
            mDBUtils?.saveOrUpdate(clone.encrypt())
            // Copies the clone's id after the save back to the caller's account.
            account.id = clone.id
        } catch (e: Exception) {
            LogUtils.d("saveGuestAccount fail because encrypt fail,and account is $account", e)
        }
        return account
    }

    override fun deleteById(id: Int) {
        mDBUtils?.deleteById(Account::class.java, id)
    }

    override fun deleteByUid(uid: String?) {
        // A null uid deletes nothing. Otherwise the uid is encrypted as in getFirstAccountByUid,
        // so the comparison is made against the stored form.
        if (uid == null) return
        val encryptedUid = AESUtils.encrypt(SdkConfig.getInstance().activity, uid)
        mDBUtils?.delete(Account::class.java, WhereBuilder.b("uid", "=", encryptedUid))
    }

    override fun deleteGuestAccount() {
        // Removes every guest row, not just the first.
        mDBUtils?.delete(Account::class.java, WhereBuilder.b("type", "=", Account.TYPE_GUEST))
    }

    override fun countByTypes(vararg types: Int): Long {
        var count = 0L
        if (mDBUtils != null) {
            val selector = Selector.from(Account::class.java)
            // Uses the same where/or chain as getFirstAccountByTypes, so an empty types array
            // counts all accounts. A null database gives 0.
            for (i in types.indices) {
                if (i == 0) {
                    selector.where("type", "=", types[i])
                } else {
                    selector.or("type", "=", types[i])
                }
            }
            count = mDBUtils?.count(selector) ?: 0L
        }
        return count
    }

    override fun count(type: Int): Long {
        var count = 0L
        if (mDBUtils != null) {
            count = mDBUtils?.count(
                Selector.from(Account::class.java).where("type", "=", type)
            ) ?: 0L
        }
        return count
    }

    /**
     * Writes is_real_name as 1 or 0 with raw SQL to every row whose stored uid equals the
     * encrypted argument, and leaves the other columns untouched.
     */
    override fun updateRealNameStatusByUid(isRealName: Boolean, uid: String) {
        mDBUtils?.let {
            try {
                val encryptedUid = AESUtils.encrypt(SdkConfig.getInstance().activity, uid)
                // the encrypted uid is a text value and has to be quoted
                val sql = "UPDATE mihoyoSdkAccount SET  is_real_name=" +
                        "${if (isRealName) 1 else 0}  where uid='${encryptedUid?.replace("'", "''")}'"
                it.execNonQuery(sql)
            } catch (e: Exception) {
                LogUtils.d(
                    "updateRealNameStatusByUid fail because encrypt maybe fail ," +
                            "and uid is $uid", e
                )
            }
        }
    }

    /**
     * Decrypts entries one by one and drops any that throw, so the result can be shorter than the
     * input: three rows with one failing yield two. Null or empty input returns null, not an empty
     * list.
     */
    private fun getDecryptedList(encryptedList: List<Account>?): List<Account>? {
        if (encryptedList != null && encryptedList.isNotEmpty()) {
            val decryptedList: MutableList<Account> = ArrayList()
            for (encryptedAccount in encryptedList) {
                try {
                    decryptedList.add(encryptedAccount.decrypt())
                } catch (e: Exception) {
                    LogUtils.d(
                        "getDecryptedList ignore " +
                                " encryptedAccount  that decrypt fail,and it is $encryptedAccount ",
                        e
                    )
                }
            }
            LogUtils.d("getDecryptedList decryptedList is $decryptedList")
            return decryptedList
        }
        return null
    }
}
