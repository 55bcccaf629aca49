package com.torvinor.support.base.utils

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Encryption of locally stored values. The same text always gives the same cipher text, so a
 * stored column can be looked up by encrypting the value.
 */
object AESUtils {
    private const val SEED = "combo-local-store"

    fun encrypt(content: String): String = encrypt(content, SEED)

    fun decrypt(content: String): String = decrypt(content, SEED)

    /**
     * With a key of this app's own.
     */
    fun encrypt(context: Context, content: String?): String? = content?.let { encrypt(it, SEED + context.packageName) }

    fun decrypt(context: Context, content: String): String = decrypt(content, SEED + context.packageName)

    private fun encrypt(content: String, seed: String): String {
        val bytes = cipher(Cipher.ENCRYPT_MODE, seed).doFinal(content.toByteArray())
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    private fun decrypt(content: String, seed: String): String {
        return String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(Base64.decode(content, Base64.NO_WRAP)))
    }

    private fun cipher(mode: Int, seed: String): Cipher {
        val key = MessageDigest.getInstance("SHA-256").digest(seed.toByteArray()).copyOf(16)
        return Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(mode, SecretKeySpec(key, "AES")) }
    }
}
