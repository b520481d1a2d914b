package com.alnedex.datasdk.repository;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;

/**
 * A user's page: the profile header and the user's posts page by page (implemented by the circle
 * module's AccountDataRepository).
 */
public interface AccountRepository {

    /**
     * The first page of the user's posts; it restarts the paging.
     */
    void refreshPosts(String userId, OnDataLoadCallBack callback);

    /**
     * The user's profile as the personal centre shows it.
     */
    void loadAccount(String userId, OnDataLoadCallBack callback);

    /**
     * The page after the last one loaded.
     */
    void loadMorePosts(String userId, OnDataLoadCallBack callback);
}
