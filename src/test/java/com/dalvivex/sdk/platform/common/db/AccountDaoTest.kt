/*
 * Checks AccountDaoImpl on a fresh database per test. saveOrUpdate keeps one row per login
 * account, and firstAccount is the account with the latest loginTime. The type queries choose
 * among the stored rows by their type. saveGuestAccount keeps a single type 3 row, and saved
 * accounts come back with ids that deleteById accepts.
 */
package com.dalvivex.sdk.platform.common.db

import android.app.Activity
import com.dalvivex.sdk.platform.common.db.dao.BaseDao
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.Account
import com.landaRen.support.db.DbUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountDaoTest {
    private val dao = AccountDaoImpl()

    @Before
    fun openDatabase() {
        // The activity is only built, not set up; it serves as the Context the database is created
        // with.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        SdkConfig.getInstance().activity = activity
        // the DAO's database is opened once per process; each test gets a fresh one
        BaseDao.mDBUtils = DbUtils.create(activity, "account_dao_test", 9, null)
    }

    /**
     * The uid and token are derived from name, so a row can later be looked up as uid-ann, uid-bob
     * and so on.
     */
    private fun account(name: String, type: Int, loginTime: Long) = Account().also {
        it.loginAccount = name
        it.uid = "uid-$name"
        it.token = "token-$name"
        it.type = type
        it.loginTime = loginTime
    }

    @Test
    fun theFirstAccountIsTheLatestLoginAndTypesSelectAmongThem() {
        dao.saveOrUpdate(account("ann", 2, 100))
        dao.saveOrUpdate(account("bob", 4, 300))
        // the same login account again updates its row
        dao.saveOrUpdate(account("ann", 2, 500))

        assertEquals("ann", dao.firstAccount!!.loginAccount)
        // Three saves but two rows: the second ann save updated the first one.
        assertEquals(2L, dao.countByTypes())
        // Among types 4 and 6, only bob (type 4) matches.
        assertEquals("bob", dao.getFirstAccountByTypes(4, 6)!!.loginAccount)
        assertEquals(4, dao.getFirstAccountByUid("uid-bob")!!.type)
        assertNull(dao.getFirstAccountByType(3))
        // Ordered by loginTime, latest first: ann at 500 comes before bob at 300.
        assertEquals(listOf("ann", "bob"), dao.getAllByTypesOrderByLoginTime(2, 4)!!.map { it.loginAccount })
    }

    @Test
    fun aDeviceKeepsOneGuestAndDeletingItLeavesTheOthers() {
        dao.saveOrUpdate(account("ann", 2, 100))
        dao.saveGuestAccount(account("guest-1", 3, 200))
        dao.saveGuestAccount(account("guest-2", 3, 300))
        // Two guest saves leave one type 3 row, because guest-2 replaced guest-1.
        assertEquals(1L, dao.count(3))
        // guest-2's loginTime of 300 is later than ann's 100, so the guest is the first account.
        assertEquals("uid-guest-2", dao.firstAccount!!.uid)

        dao.deleteGuestAccount()
        assertEquals(0L, dao.count(3))
        assertEquals("ann", dao.firstAccount!!.loginAccount)
    }

    @Test
    fun newAccountsComeBackWithTheirRowIds() {
        val ann = dao.saveOrUpdate(account("ann", 2, 100))
        val guest = dao.saveGuestAccount(account("guest-1", 3, 200))
        // Both ids come from the save calls; an empty table afterwards shows that each id matched
        // its row.
        dao.deleteById(ann.id)
        dao.deleteById(guest.id)
        assertNull(dao.firstAccount)
    }
}
