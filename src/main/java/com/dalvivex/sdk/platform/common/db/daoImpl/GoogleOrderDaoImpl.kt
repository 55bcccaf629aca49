/*
 * Stores Google purchase orders through the DbUtils handle inherited from BaseDao, and keeps
 * column values encrypted at rest. Writes encrypt the result of order.clone() before saving, while
 * lookups encrypt the plaintext key with AESUtils, match it against the stored encrypted column,
 * and decrypt the rows they return. Every public method holds the monitor of the
 * GoogleOrderDaoImpl class object, so calls from any instance or thread run one at a time, and
 * nested calls such as replaceOrder into createOrder re-enter the same lock. When mDBUtils is
 * null, writes do nothing and reads return null, and outside getAllOrderByTime and
 * getAllOrderByProductType, exceptions are logged and swallowed.
 */
package com.dalvivex.sdk.platform.common.db.daoImpl

import com.torvinor.support.base.utils.AESUtils
import com.landaRen.support.db.DbUtils
import com.landaRen.support.db.sqlite.Selector
import com.landaRen.support.db.sqlite.WhereBuilder
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.db.dao.BaseDao
import com.dalvivex.sdk.platform.common.db.dao.GoogleOrderDao
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.GoogleOrder

class GoogleOrderDaoImpl : BaseDao(), GoogleOrderDao {
    /**
     * Each order is saved or updated inside its own try, so an order that fails to encrypt or save
     * is logged and skipped while the loop goes on with the rest.
     */
    override fun replaceAllOrder(orderList: List<GoogleOrder>) {
        synchronized(GoogleOrderDaoImpl::class.java) {
            // The field is read once into a local, so the null check and the calls after it work
            // on the same reference.
            val db: DbUtils? = mDBUtils
            if (db != null) {
                for (order in orderList) {
                    try {
                        // Encryption runs on the clone rather than on the caller's object, the
                        // same way updateOrder and createOrder do it.
                        db.saveOrUpdate(order.clone().encrypt())
                    } catch (e: Exception) {
                        LogUtils.d("replaceAllOrder ignore order with $order because encrypt  maybe fail", e)
                    }
                }
            }
        }
    }

    /**
     * A failure is only logged and nothing is returned, so the caller cannot tell whether the row
     * changed.
     */
    override fun updateOrder(order: GoogleOrder) {
        synchronized(GoogleOrderDaoImpl::class.java) {
            val db: DbUtils? = mDBUtils
            if (db != null) {
                try {
                    db.update(order.clone().encrypt())
                } catch (e: Exception) {
                    LogUtils.d("updateOrder fail  because encrypt  maybe fail, and order is $order", e)
                }
            }
        }
    }

    /**
     * An id of 0 marks an order that was never stored. For example, a new order with id 0 goes to
     * createOrder, which copies the generated id back, say 5, and a later replaceOrder with id 5
     * goes to updateOrder.
     */
    override fun replaceOrder(order: GoogleOrder) {
        synchronized(GoogleOrderDaoImpl::class.java) {
            if (0 == order.id) {
                createOrder(order)
            } else {
                updateOrder(order)
            }
        }
    }

    /**
     * Returns null in three cases: there is no database, no row matches, or encrypting the token,
     * the query or decrypting the row throws.
     */
    override fun getOrderByToken(token: String?): GoogleOrder? {
        synchronized(GoogleOrderDaoImpl::class.java) {
            val db: DbUtils? = mDBUtils
            if (db != null) {
                try {
                    // The stored purchase_token is compared by equality with this ciphertext, so a
                    // match depends on the same token encrypting to the same text it had when it
                    // was saved.
                    val encryptedToken = AESUtils.encrypt(SdkConfig.getInstance().activity, token)
                    LogUtils.d("getOrderByToken encryptedToken is $encryptedToken")
                    var result = db.findFirst(
                        Selector.from(GoogleOrder::class.java).where("purchase_token", "=", encryptedToken)
                    ) as GoogleOrder?
                    return result?.decrypt()
                } catch (e: Exception) {
                    LogUtils.d("getOrderByToken fail because encrypting token or decrypting GoogleOrder maybe fail,and token is $token", e)
                }
            }
            return null
        }
    }

    /**
     * Same encrypt-then-match lookup as getOrderByToken, keyed on the google_order_no column.
     */
    override fun getOrderByGoogleOrderNo(googleOrderNo: String?): GoogleOrder? {
        synchronized(GoogleOrderDaoImpl::class.java) {
            val db: DbUtils? = mDBUtils
            if (db != null) {
                try {
                    val encryptedGoogleOrderNo = AESUtils.encrypt(SdkConfig.getInstance().activity, googleOrderNo)
                    LogUtils.d("getOrderByGoogleOrderNo encryptedGoogleOrderNo is $encryptedGoogleOrderNo")
                    var result = db.findFirst(
                        Selector.from(GoogleOrder::class.java).where(
                            "google_order_no",
                            "=",
                            encryptedGoogleOrderNo
                        )
                    ) as GoogleOrder?
                    return result?.decrypt()
                } catch (e: Exception) {
                    LogUtils.d("getOrderByGoogleOrderNo fail because encrypting googleOrderNo or decrypting GoogleOrder maybe fail,and googleOrderNo is $googleOrderNo", e)
                }
            }
            return null
        }
    }

    /**
     * Same encrypt-then-match lookup as getOrderByToken, keyed on the order_no column.
     */
    override fun getOrderByMDKOrder(mdkOrder: String?): GoogleOrder? {
        synchronized(GoogleOrderDaoImpl::class.java) {
            val db: DbUtils? = mDBUtils
            if (db != null) {
                try {
                    val encryptedOrderNo = AESUtils.encrypt(SdkConfig.getInstance().activity, mdkOrder)
                    LogUtils.d("getOrderByMDKOrder encryptedOrderNo is $encryptedOrderNo")
                    var result: GoogleOrder? = db.findFirst(
                        Selector.from(GoogleOrder::class.java).where(
                            "order_no",
                            "=",
                            encryptedOrderNo
                        )
                    ) as GoogleOrder?
                    return result?.decrypt()
                } catch (e: Exception) {
                    LogUtils.d("getOrderByMDKOrder fail because encrypting mdkOrder or decrypting GoogleOrder maybe fail,and mdkOrder is $mdkOrder", e)
                }
            }
            return null
        }
    }

    /**
     * saveBindingId gives the encrypted clone its id, and that id is copied back to the caller's
     * order.
     */
    override fun createOrder(order: GoogleOrder) {
        synchronized(GoogleOrderDaoImpl::class.java) {
            val db: DbUtils? = mDBUtils
            if (db != null) {
                try {
                    val encryptedOrder = order.clone().encrypt()
                    db.saveBindingId(encryptedOrder)
                    // Without this copy the caller's order would keep id 0, and a later
                    // replaceOrder would insert it again instead of updating it.
                    order.id = encryptedOrder.id
                } catch (e: Exception) {
                    LogUtils.d("createOrder fail because encrypting  maybe fail,and order is $order", e)
                }
            }
        }
    }

    /**
     * Returns null when there is no database or encryption throws, and also when the query finds
     * no rows, because getDecryptedList maps an empty list to null.
     */
    override fun getAllOrderByProductId(productId: String): List<GoogleOrder>? {
        synchronized(GoogleOrderDaoImpl::class.java) {
            val db: DbUtils? = mDBUtils
            if (db != null) {
                try {
                    val encryptedProductId = AESUtils.encrypt(SdkConfig.getInstance().activity, productId)
                    LogUtils.d("getAllOrderByProductId encryptedProductId $encryptedProductId")
                    val resultList = db.findAll(
                        Selector.from(GoogleOrder::class.java).where("product_id", "=", encryptedProductId)
                    )
                    return getDecryptedList(resultList)
                } catch (e: Exception) {
                    LogUtils.d("getAllOrderByProductId fail because encrypting fail,and productId is $productId", e)
                }
            }
            return null
        }
    }

    /**
     * There is no try here, so an exception from findAll reaches the caller, while decryption
     * failures are still skipped inside getDecryptedList.
     */
    override fun getAllOrderByTime(): List<GoogleOrder>? {
        synchronized(GoogleOrderDaoImpl::class.java) {
            val db: DbUtils = mDBUtils ?: return null
            val resultList = db.findAll(
                Selector.from(GoogleOrder::class.java).orderBy("os_purchase_time", true)
            )
            return getDecryptedList(resultList)
        }
    }

    /**
     * Unlike the product_id queries, productType is compared as passed, without AESUtils
     * encryption. As in getAllOrderByTime, query exceptions are not caught.
     */
    override fun getAllOrderByProductType(productType: String?): List<GoogleOrder>? {
        synchronized(GoogleOrderDaoImpl::class.java) {
            val db: DbUtils = mDBUtils ?: return null
            val resultList = db.findAll(
                Selector.from(GoogleOrder::class.java)
                    .where("product_type", "=", productType)
            )
            return getDecryptedList(resultList)
        }
    }

    /**
     * Deletes rows whose encrypted product_id matches and whose google_order_no equals the literal
     * in the second condition, which is compared without encryption.
     */
    override fun deleteOriginOrdersByProductId(productId: String?) {
        synchronized(GoogleOrderDaoImpl::class.java) {
            val db: DbUtils? = mDBUtils
            if (db != null) {
                try {
                    db.delete(
                        GoogleOrder::class.java,
                        WhereBuilder.b(
                            "product_id",
                            "=",
                            AESUtils.encrypt(SdkConfig.getInstance().activity, productId))
                            .and("google_order_no", "=", "")
                    )
                } catch (e: Exception) {
                    LogUtils.d("deleteOriginOrdersByProductId fail because encrypting fail,and productId is $productId", e)
                }
            }
        }
    }

    /**
     * The expr clause is appended as raw SQL text, and acknowledged, verify_state and
     * reissue_state are compared with the string "true", so this relies on those columns holding
     * that text.
     */
    override fun deleteSuccessfulOrderByProductId(productId: String?) {
        synchronized(GoogleOrderDaoImpl::class.java) {
            val db: DbUtils? = mDBUtils
            if (db != null) {
                try {
                    // Only acknowledged orders that were verified or reissued
                    db.delete(
                        GoogleOrder::class.java, WhereBuilder.b(
                            "product_id",
                            "=",
                            AESUtils.encrypt(SdkConfig.getInstance().activity, productId))
                            .and("acknowledged", "=", "true")
                            .expr(" and (verify_state=\"true\" or reissue_state=\"true\")")
                    )
                } catch (e: Exception) {
                    LogUtils.d("deleteSuccessfulOrderByProductId fail because encrypting fail,and productId is $productId", e)
                }
            }
        }
    }

    /**
     * Removes every row for the product, whatever its acknowledgement, verification or
     * google_order_no state.
     */
    override fun deleteOrderByProductId(productId: String?) {
        synchronized(GoogleOrderDaoImpl::class.java) {
            val db: DbUtils? = mDBUtils
            if (db != null) {
                try {
                    db.delete(
                        GoogleOrder::class.java, WhereBuilder.b(
                            "product_id",
                            "=",
                            AESUtils.encrypt(SdkConfig.getInstance().activity, productId))
                    )
                } catch (e: Exception) {
                    LogUtils.d("deleteOrderByProductId fail because encrypting fail,and productId is $productId", e)
                }
            }
        }
    }

    /**
     * The google order number is encrypted before the match, the same way getOrderByGoogleOrderNo
     * looks it up.
     */
    override fun deleteOrderByGoodleOrderId(googleOrderId: String?) {
        synchronized(GoogleOrderDaoImpl::class.java) {
            val db: DbUtils? = mDBUtils
            if (db != null) {
                try {
                    db.delete(
                        GoogleOrder::class.java,
                        WhereBuilder.b(
                            "google_order_no",
                            "=",
                            AESUtils.encrypt(
                                SdkConfig.getInstance().activity,
                                googleOrderId
                            ))
                    )
                } catch (e: Exception) {
                    LogUtils.d("deleteOrderByGoodleOrderId fail because encrypting fail,and googleOrderId is $googleOrderId", e)
                }
            }
        }
    }

    // Returns null for a null or empty list; orders that fail to decrypt are skipped
    private fun getDecryptedList(encryptedList: List<GoogleOrder?>?): List<GoogleOrder>? {
        // Both a missing result and no rows give null, but a non-empty list where every entry
        // fails to decrypt gives an empty list, not null.
        if (encryptedList == null || encryptedList.isEmpty()) {
            return null
        }
        val decryptedList: MutableList<GoogleOrder> = java.util.ArrayList()
        for (encryptedGoogleOrder in encryptedList) {
            try {
                // A null entry makes !! throw, and the catch below handles it like a decryption
                // failure, so the entry is dropped. For example, with three rows where one fails,
                // two orders are returned.
                decryptedList.add(encryptedGoogleOrder!!.decrypt())
            } catch (e: java.lang.Exception) {
                LogUtils.d("getDecryptedList ignore  encryptedGoogleOrder  that decrypt fail,and it is $encryptedGoogleOrder ", e)
            }
        }
        LogUtils.d("getDecryptedList decryptedList is $decryptedList")
        return decryptedList
    }
}
