/*
 * Declares the queries on stored accounts: lookups by uid or by one or several login types, lists
 * ordered by login time, counts, deletes by id, uid or guest, and an update of the real-name flag
 * by uid.
 */
package com.dalvivex.sdk.platform.common.db.dao;

import com.dalvivex.sdk.platform.entity.Account;

import java.util.List;

/**
 * Stored accounts; rows come back decrypted, newest login first.
 */
public interface AccountDao {
    Account getFirstAccount();

    Account saveOrUpdate(Account account);

    Account getFirstAccountByUid(String uid);

    Account getFirstAccountByTypes(int... types);

    Account getFirstAccountByType(int type);

    List<Account> getAllByTypeOrderByLoginTime(int type);

    List<Account> getAllByTypesOrderByLoginTime(int... types);

    Account saveGuestAccount(Account account);

    void deleteById(int id);

    void deleteByUid(String uid);

    void deleteGuestAccount();

    long countByTypes(int... types);

    long count(int type);

    void updateRealNameStatusByUid(boolean isRealName, String uid);
}
