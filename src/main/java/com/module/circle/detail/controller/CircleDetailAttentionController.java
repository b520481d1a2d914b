/*
 * Keeps a followed-posts list whose first row can be a header built from popular cards. The header
 * model is made once with type 13, and its data is the popularCards list itself, so
 * updatePopularCards changes what the header shows by refilling that list in place; showHeader
 * then inserts the header row or refreshes it by tag. Posts use item type 5.
 */
package com.module.circle.detail.controller;

import androidx.fragment.app.Fragment;

import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.home.model.CirclePopularCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表
 */

public class CircleDetailAttentionController extends CircleDetailListController<CirPostModel> {

    private CircleListItemModel attentionModel;
    /**
     * Created in onInit, which the base constructor runs; the field has no initializer, so that
     * value is kept.
     */
    private List<CirclePopularCard> popularCards;


    public CircleDetailAttentionController(String pageName, IRecyclerView recyclerView, Fragment fragment, int displayMode) {
        super(pageName, recyclerView, fragment, displayMode);
    }

    @Override
    protected void onInit() {
        super.onInit();
        popularCards = new ArrayList<>();
    }

    // 添加关注头部
    @Override
    public boolean addHeaderItem() {
        if(attentionModel == null) {
            attentionModel = CircleListItemModel.createWithType(13);
            attentionModel.data = popularCards;
        }
        // True only when the header was just put at index 0; showHeader uses this to insert rather
        // than refresh the row.
        boolean added = false;
        if (!items.contains(attentionModel)) {
            items.add(0, attentionModel);
            added = true;
        }

        return added;
    }

    public boolean removeHeaderItem() {
        boolean removed = false;
        if (items != null && items.contains(attentionModel)) {
            // Only the backing list changes; no adapter call is made here.
            items.remove(attentionModel);
            removed = true;
        }

        return removed;
    }

    @Override
    public boolean setData(List<CirPostModel> list) {
        if (adapter == null) {
            return false;
        }
        // Unlike the base setData, rows get type 5 and CircleUtil.preparePosts is not called.
        setDataWithType(list, 5);
        return true;
    }

    @Override
    public void loadData(List<CirPostModel> list, boolean append) {
        // Position 1 puts non-appended posts after the header at index 0.
        addData(list, append, 5, 1);
    }

    public void updatePopularCards(List<CirclePopularCard> list, int unreadAttentionCount, int unreadNoviceCount){
        this.popularCards.clear();
        this.popularCards.addAll(list);

        // The card list is refilled even without an adapter; only the unread counts need one.
        if(adapter != null){
            adapter.setSceneCounts(unreadAttentionCount, unreadNoviceCount);
        }
    }


    public void showHeader(){
        if(adapter != null){
            if(addHeaderItem()){
                adapter.insertItemByTag(recyclerView, attentionModel.getTag());
            } else {
                adapter.refreshItemByTag(recyclerView, attentionModel.getTag());
            }
        }
    }

    public void refreshList(){
        if (adapter != null) {
            adapter.refreshItems(recyclerView);
        }
    }

    @Override
    public void clearAll() {
        // Cleared before the base clear so the header, which shares this list, is emptied too.
        this.popularCards.clear();
        super.clearAll();
    }

    public int getPopularCount() {
        return popularCards != null? popularCards.size() : 0;
    }
}
