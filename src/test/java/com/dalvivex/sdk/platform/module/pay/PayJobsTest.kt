/*
 * Runs the game's pay jobs through the account SDK: login_pay, login_enter_game,
 * login_set_products, login_get_product_list and login_get_price_tier. The billing library's
 * purchase list and price map are set per test. Each test starts from a fresh database in env 2,
 * with the SDK's init answered. The pay tests log frank in first, then host the pay screen the SDK
 * starts from the game activity and read the job's JSON answer.
 */
package com.dalvivex.sdk.platform.module.pay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.SdkScreens
import com.dalvivex.sdk.platform.common.db.dao.BaseDao
import com.dalvivex.sdk.platform.common.db.daoImpl.GoogleOrderDaoImpl
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.GoogleOrder
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.landaRen.support.db.DbUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayJobsTest : SdkScreens() {
    /**
     * The game activity's shadow; each read of its nextStartedActivity takes one intent off the
     * queue.
     */
    private val started get() = shadowOf(game.get())

    @Before
    fun freshStoreAndDatabase() {
        // The purchase list and the prices are shared by all tests, so each test starts with both
        // empty.
        BillingClient.purchases.clear()
        BillingClient.prices.clear()
        // the account SDK's database is opened once per process; each test gets a fresh one
        BaseDao.mDBUtils = DbUtils.create(game.get(), "pay_test", 9, null)
        // Env 2 is set and login_init awaited before any job runs, so each test starts from an
        // initialised SDK.
        invoke("all_set_env", "2")
        await("login_init")
    }

    /**
     * Logs frank in: login_login opens the login screen, which the register page's path fills in
     * (loginByAccount); at the first login the agreement is agreed to.
     */
    private fun login() {
        invoke("login_login", "")
        // The login screen's intent is only taken off the queue, never built; loginByAccount logs
        // frank in directly.
        assertTrue(waitUntil { started.nextStartedActivity != null })
        LoginManager.getInstance().loginByAccount("frank", "x")
        assertEquals(0, loginResult().getInt("ret"))
    }

    /**
     * Pays for product, hosting the pay screen the SDK starts; the login_pay result.
     */
    private fun pay(product: String): JSONObject {
        // Places an order for product with fixed amount, currency, order id, notify URL and price
        // tier.
        invoke("login_pay", """{"amount":99,"product_id":"$product","product_name":"Gems","product_desc":"60 gems","order_id":"g-1","currency":"USD","notify_url":"http://127.0.0.1:18765/notify","price_tier":"1","expend":"e"}""")
        var intent: android.content.Intent? = null
        // The intent is captured inside the condition, because nextStartedActivity removes it and
        // a second read would give null.
        assertTrue(waitUntil { started.nextStartedActivity?.also { intent = it } != null })
        // The pay screen is set up so that it runs, and it stays alive until login_pay has
        // answered; only then is it destroyed.
        val screen = Robolectric.buildActivity(SdkActivity::class.java, intent).setup()
        val result = JSONObject(await("login_pay")!!)
        screen.pause().stop().destroy()
        return result
    }

    @Test
    fun payWithoutAPurchaseEndsAsCancel() {
        login()
        val result = pay("gem_60")
        // With no purchase in the store's list, login_pay answers with ret -108.
        assertEquals(-108, result.getInt("ret"))
    }

    @Test
    fun paidPurchaseIsVerifiedConsumedAndReportedWithTheOrderNumber() {
        login()
        // A purchase the store returns for gem_60, with order id GPA.1 and token tok-1.
        BillingClient.purchases.add(Purchase("""{"orderId":"GPA.1","productId":"gem_60","purchaseToken":"tok-1"}""", "sig"))
        val result = pay("gem_60")
        assertEquals(0, result.getInt("ret"))
        // The message ends in digits, the order number.
        assertTrue(result.getString("msg").matches(Regex("mdk pay success:\\d+")))
        // Consuming the purchase removes it from the store's list, and no stored order remains for
        // product type "1".
        assertTrue(BillingClient.purchases.isEmpty())
        assertNull(GoogleOrderDaoImpl().getAllOrderByProductType("1"))
    }

    @Test
    fun purchaseOverThePayLimitIsCancelledWithThePayLimitPage() {
        login()
        // frank's limit is 10000 (1/100 units): 100.00 and more is refused when the order is made
        BillingClient.prices["gem_big"] = 120_000_000
        val result = pay("gem_big")
        assertEquals(-108, result.getInt("ret"))
        // After the refusal, the next started activity must carry type 8; the default of 0 makes a
        // missing extra fail.
        assertEquals(8, started.nextStartedActivity.getIntExtra("type", 0))
    }

    @Test
    fun guestIsRefusedWithoutThePayScreen() {
        invoke("all_set_language", "en")
        // Until the English strings are loaded, getString gives back the key itself, so the test
        // waits for a real text.
        assertTrue(waitUntil { OSTools.getString("guest_pay_error") != "guest_pay_error" })
        login()
        // as a guest login leaves it
        SdkConfig.getInstance().currentAccount.type = 3
        // A guest is refused before any pay screen, so an order with only amount and product_id is
        // enough.
        invoke("login_pay", """{"amount":99,"product_id":"gem_60"}""")
        val result = JSONObject(await("login_pay")!!)
        assertEquals(-107, result.getInt("ret"))
        assertTrue(result.getString("msg").startsWith("mdk pay failed:Guests cannot pay"))
        assertNull(started.nextStartedActivity)
    }

    @Test
    fun enterGameFinishesAnUnfinishedPurchase() {
        login()
        BillingClient.purchases.add(Purchase("""{"orderId":"GPA.2","productId":"gem_300","purchaseToken":"tok-2"}""", "sig"))
        // Entering the game with a role must finish the purchase left in the store's list.
        invoke("login_enter_game", """{"server_id":"s1","role_id":"r1","role_name":"Ann","role_level":"3"}""")
        // reissued through firstPayment, then consumed
        assertTrue(waitUntil { BillingClient.purchases.isEmpty() })
    }

    @Test
    fun anOrderWrittenAgainKeepsItsRow() {
        val dao = GoogleOrderDaoImpl()
        val order = GoogleOrder().also { it.productId = "gem_60"; it.productType = GoogleOrder.ProductType.In_APP_Consumable }
        // Writing the same order twice keeps one row, which holds the latest token, tok-1.
        dao.replaceOrder(order)
        order.purchaseToken = "tok-1"
        dao.replaceOrder(order)
        assertEquals(listOf("tok-1"), dao.getAllOrderByProductType(GoogleOrder.ProductType.In_APP_Consumable)!!.map { it.purchaseToken })
    }

    @Test
    fun setProductsAnswersTheStoresDetails() {
        invoke("login_set_products", """{"data":["gem_60","gem_300"]}""")
        val result = JSONObject(await("login_set_products")!!)
        assertEquals(0, result.getInt("ret"))
        // With no prices set, gem_300 comes back as "gem_300 USD $0.00 $": identifier, currency
        // code, raw price and symbol.
        val second = result.getJSONArray("data").getJSONObject(1)
        assertEquals("gem_300 USD $0.00 $", second.getString("productIdentifier") + " " + second.getString("currencyCode") + " " +
                second.getString("rawPrice") + " " + second.getString("currencySymbol"))
    }

    @Test
    fun productListKeepsTheRequestedOrderAndTiers() {
        invoke("login_get_product_list", """{"currency":"USD","data":[{"product_id":"gem_300","price_tier":"2"},{"product_id":"gem_60","price_tier":"1"},{"product_id":"gem_9"}]}""")
        val result = JSONObject(await("login_get_product_list")!!)
        assertEquals(0, result.getInt("ret"))
        val list = result.getJSONArray("data")
        // gem_9, which has no price_tier, is left out; the others keep the requested order,
        // gem_300 before gem_60.
        assertEquals("gem_300:2 gem_60:1", (0 until list.length()).joinToString(" ") {
            list.getJSONObject(it).let { p -> p.getString("productIdentifier") + ":" + p.getString("priceTier") }
        })
    }

    @Test
    fun priceTierListsTheServersTiersForTheCurrency() {
        invoke("login_get_price_tier", "JPY")
        val result = JSONObject(await("login_get_price_tier")!!)
        assertEquals(0, result.getInt("ret"))
        assertEquals("JPY", result.getJSONObject("data").getString("suggest_currency"))
        // The server lists two tiers for JPY, and JPY is also suggested as the currency.
        assertEquals(2, result.getJSONObject("data").getJSONArray("tiers").length())
    }
}
