package com.module.circle.account.mapper;

import com.module.base.account.AccountInfo;
import com.module.base.user.model.Account;

/**
 * Turns the personal-centre answer (Account) into the header row of a user's page (AccountInfo).
 */
public class AccountMapper {

    /**
     * Null gives null.
     */
    public AccountInfo map(Account account) {
        if (account == null) {
            return null;
        }
        AccountInfo info = new AccountInfo();
        info.userId = String.valueOf(account.userId);
        info.userName = account.userName;
        info.avatar = account.icon;
        info.postCount = String.valueOf(account.postCount);
        info.fans = String.valueOf(account.friendCount);
        info.friendStatus = account.status;
        return info;
    }
}
