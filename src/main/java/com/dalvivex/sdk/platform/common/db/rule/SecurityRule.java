package com.dalvivex.sdk.platform.common.db.rule;

/**
 * A stored row whose marked fields are encrypted before saving and decrypted after reading.
 */
public interface SecurityRule<T> {
    T encrypt() throws Exception;

    T decrypt() throws Exception;
}
