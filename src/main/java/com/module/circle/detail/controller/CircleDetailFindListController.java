/*
 * Builds the discovery feed: a popular-cards header at index 0, type 5 posts after it, and
 * configured circle and person cards placed among them. Each time the list changes, onListChanged
 * reads the top and bottom card configs and insertCards re-places cached card rows at computed
 * offsets, unless hideCardType set the matching hidden flag; setCircleCards and setPersonCards
 * clear those flags and refill the lists the card rows share. Post lists are written to a per-user
 * file cache and read back once through loadCache.
 */
package com.module.circle.detail.controller;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.config.ConfigCard;
import com.module.base.config.ConfigMgr;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.detail.adapter.CircleListPlusAdapter;
import com.module.circle.home.mapper.CirclePostMapper;
import com.module.circle.home.model.CirclePersonCard;
import com.module.circle.home.model.CirclePopularCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现Tab列表数据处理
 */
public class CircleDetailFindListController extends CircleDetailListController {

    // 热门的圈子列表头
    private CircleListItemModel findHeaderModel;
    /**
     * Data of every type 7 card row; setCircleCards refills it in place, so those rows see new
     * content without being rebuilt.
     */
    private List<CirCircleModel> circleModels = new ArrayList<>();
    // 公共配置卡片
    private ConfigCard.Card topCard;
    private ConfigCard.Card bottomCard;
    /**
     * Keyed by buildCardKey, so each order and card type keeps one model instance across
     * refreshes, which lets contains and remove find it again.
     */
    private HashMap<String, CircleListItemModel> cardItemCache = new HashMap<>();
    private String cacheKey;
    /**
     * Set by hideCardType and cleared by setCircleCards and setPersonCards; while true,
     * insertCards does not add that card type.
     */
    private boolean circleCardHidden = false;
    private boolean personCardHidden = false;
    private List<CirclePersonCard> personCards;
    /**
     * Makes the file cache read happen only on the first loadCache call.
     */
    private boolean cacheLoaded = false;

    /**
     * Java runs this initializer after the base constructor, which already called onInit, so this
     * list replaces the one onInit made; personCards and cacheKey have no initializer, so their
     * onInit values stay.
     */
    private List<CirclePopularCard> popularCards = new ArrayList<>();

    public CircleDetailFindListController(String pageName, IRecyclerView recyclerView, Fragment fragment, int displayMode) {
        super(pageName, recyclerView, fragment, displayMode);
        // The adapter already exists here because the base constructor built it.
        adapter.setReportPage(pageName);
    }

    @Override
    protected void onInit() {
        popularCards = new ArrayList<>();
        personCards = new ArrayList<>();
        // MD5 of the user id joined with "circleFind", for example "u1_circleFind", so each user
        // reads and writes a separate cache entry.
        cacheKey = MD5Util.getMD5(String.format("%s_%s", CircleUserUtil.getUserId(), "circleFind"));
    }

    public void refreshCard(String key) {
        if (this.adapter == null) {
            return;
        }

        int index = indexOf(key);

        // indexOf gives -1 when the adapter is gone or no item has the key; then nothing is
        // refreshed.
        if (index > -1) {
            adapter.refreshItem(recyclerView, index);
        }
    }

    public int indexOf(String key) {
        return this.adapter == null ? -1 : this.adapter.indexOfItemByKey(key);
    }

    @Override
    public boolean addHeaderItem() {
        if (findHeaderModel == null) {
            findHeaderModel = CircleListItemModel.createWithType(6);
            findHeaderModel.data = popularCards;
        }

        boolean added = false;
        // Returns true only when the header was just placed at index 0; setPopularCards uses this
        // to insert rather than refresh.
        if (!items.contains(findHeaderModel)) {
            items.add(0, findHeaderModel);
            added = true;
        }
        return added;
    }

    @Override
    protected void onListChanged() {
        super.onListChanged();
        // Both configs are read again on every change, so new card settings apply at the next list
        // update.
        topCard = ConfigMgr.getInstance(BaseMainApplication.getAppContext()).getCardType3();
        bottomCard = ConfigMgr.getInstance(BaseMainApplication.getAppContext()).getCardType4();
        if (topCard != null) {
            insertCards(topCard);
        }
        if (bottomCard != null) {
            insertCards(bottomCard);
        }
    }

    public boolean appendPosts(List<CirPostModel> posts, boolean loadLatest) {
        // loadLatest starts from an empty list, so the header is added back just below.
        if (loadLatest) {
            items.clear();
        }
        if (!items.contains(findHeaderModel)) {
            addHeaderItem();
        }
        if (!ListUtils.isEmpty(posts)) {
            // Index 1 puts new posts right after the header and before older posts.
            items.addAll(1, buildPostItems(posts));
        }
        onListChanged();
        adapter.refreshItems(recyclerView);
        // The posts just passed in are written to the file cache; saveCache skips empty lists.
        saveCache((ArrayList<CirPostModel>) posts);
        return true;
    }

    private ArrayList<CircleListItemModel> buildPostItems(List<CirPostModel> posts) {
        if (posts == null) {
            return null;
        }
        ArrayList<CircleListItemModel> postItems = new ArrayList<>();
        for (CirPostModel post : posts) {
            CircleListItemModel item = CircleListItemModel.createWithKey(post.getPostId(), post);
            item.type = 5;
            // data is set from cachePost's return value rather than from the loop variable.
            item.data = CircleUtil.cachePost(post);

            // Posts already in items, as judged by contains, are left out, so a reload does not
            // duplicate rows.
            if (!items.contains(item)) {
                postItems.add(item);
            }
        }
        return postItems;
    }

    private void insertCards(ConfigCard.Card card) {
        LogFactory.createLog("@FeedApp").i("insert card :%s", card.toString());
        // One row per order from 0 to maxCount - 1; a maxCount of 0 inserts nothing.
        for (int order = 0; order < card.maxCount; order++) {
            String key = buildCardKey(order, card.type);
            CircleListItemModel cardItem = cardItemCache.get(key);
            // A type other than 3 or 4 leaves cardItem null; that null is cached and later stopped
            // by the null check below.
            if (cardItem == null) {
                switch (card.type) {
                    case 3:
                        cardItem = CircleListItemModel.createWithType(7);
                        cardItem.data = circleModels;
                        cardItem.key = key;
                        break;
                    case 4:
                        cardItem = CircleListItemModel.createWithType(12);
                        cardItem.data = personCards;
                        cardItem.key = key;
                        break;
                }
                cardItemCache.put(key, cardItem);
            }

            // Removing first lets the card move to its recomputed offset as posts around it
            // change.
            if (items.contains(cardItem)) {
                items.remove(cardItem);
            }

            if (!items.contains(cardItem)) {
                // 起始位置 + 间隔 * 序号，再加上已插入的卡片数
                int offset = card.firstPosition + card.interval * order + order;
                // An offset past the end of the list skips this card for now; the next
                // onListChanged tries again.
                if (offset <= items.size() && cardItem != null) {
                    boolean shouldAdd = true;
                    switch (card.type) {
                        case 3:
                            shouldAdd = !circleCardHidden;
                            break;
                        case 4:
                            cardItem.key = key;
                            shouldAdd = !personCardHidden;
                            break;
                        default:
                            break;
                    }
                    if (shouldAdd) {
                        items.add(offset, cardItem);
                    }
                }
            }
        }
    }

    private String buildCardKey(int order, int type) {
        return String.format("count_%d_cardType_%d", order, type);
    }

    public void setPopularCards(List<CirclePopularCard> popularCards) {
        this.popularCards.clear();
        this.popularCards.addAll(popularCards);
        // The header's data is this same list, so refilling it updates the header; the row is
        // inserted if it was just added, else refreshed by tag.
        if (addHeaderItem()) {
            adapter.insertItemByTag(recyclerView, findHeaderModel.getTag());
        } else {
            adapter.refreshItemByTag(recyclerView, findHeaderModel.getTag());
        }
    }

    public void removeHeader() {
        // Removed from both the list and the adapter, with the adapter row matched by the header's
        // tag.
        if (items.contains(findHeaderModel)) {
            if (findHeaderModel != null) {
                items.remove(findHeaderModel);
                adapter.removeItemByTag(recyclerView, findHeaderModel.getTag());
            }
        }
    }

    public void setCircleCards(List<CirCircleModel> circleModels) {
        this.circleModels.clear();
        this.circleModels.addAll(circleModels);
        // Re-renders type 7 rows, which share circleModels; clearing the flag lets the next
        // insertCards place circle cards again.
        adapter.refreshType(7);
        circleCardHidden = false;
    }

    public void setPersonCards(List<CirclePersonCard> personCards) {
        this.personCards.clear();
        this.personCards.addAll(personCards);
        // Same as for circle cards, with type 12 rows sharing personCards.
        adapter.refreshType(12);
        personCardHidden = false;
    }

    @Override
    public void loadData(List list, boolean append) {
        // Rows become type 5, and non-appended ones go to index 1 after the header.
        addData(list, append, 5, 1);
    }

    public void checkEmpty() {
        if (getItemCount() == 0) {
            recyclerView.showEmptyView();
        }
    }

    public void loadCache(ObjectSaveUtils.IFileCache iFileCache) {
        if (!cacheLoaded) {
            // The flag is set as soon as the read starts, not when it finishes.
            ObjectSaveUtils.asyncReadFromFileCache(BaseMainApplication.getAppContext(), cacheKey, iFileCache);
            cacheLoaded = true;
        } else if (iFileCache != null) {
            // Later calls answer at once with status 2 and no data.
            iFileCache.onCacheResponse(2, null);
        }
    }

    public void saveCache(ArrayList<CirPostModel> posts) {
        if (ListUtils.isEmpty(posts)) {
            return;
        }
        // The write result is ignored by this callback.
        ObjectSaveUtils.asyncWriteToFileCache(BaseMainApplication.getAppContext(), cacheKey, posts, new ObjectSaveUtils.IFileCache() {
            @Override
            public void onCacheResponse(int status, Object data) {
            }
        });
    }

    public void hideCardType(int cardType) {
        ArrayList<CircleListItemModel> cards = (ArrayList<CircleListItemModel>) items;
        ArrayList<CircleListItemModel> models = new ArrayList<>();
        switch (cardType) {
            case 4:
                // Rows are removed only when the person list is empty; the hidden flag is set
                // either way, so insertCards stops adding person cards until setPersonCards runs.
                if (ListUtils.isEmpty(personCards)) {
                    for (CircleListItemModel model : cards) {
                        if (model.type == 12) {
                            models.add(model);
                        }
                    }
                    if (models.size() > 0) {
                        items.removeAll(models);
                        if (adapter instanceof CircleListPlusAdapter) {
                            adapter.evictAdapter(12);
                        }
                        adapter.refreshItems(recyclerView);
                    }
                }
                personCardHidden = true;
                break;
            case 3:
                // Same rule for circle cards: rows go only when circleModels is empty, and
                // circleCardHidden is set either way.
                if (ListUtils.isEmpty(circleModels)) {
                    for (CircleListItemModel model : cards) {
                        if (model.type == 7) {
                            models.add(model);
                        }
                    }
                    if (models.size() > 0) {
                        items.removeAll(models);
                        if (adapter instanceof CircleListPlusAdapter) {
                            adapter.evictAdapter(7);
                        }
                        adapter.refreshItems(recyclerView);
                    }
                }
                circleCardHidden = true;
                break;
        }
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        Object viewTag = view.getTag(R.id.circle_item_tag);
        if (viewTag instanceof CircleListItemModel) {
            CircleListItemModel model = (CircleListItemModel) viewTag;
            switch (model.type) {
                case 5:
                    CircleReportAgent.reportShow(CirclePostMapper.copyPost((CirPostModel) model.data), pageName);
                    break;
                case 12:
                    if (model.data instanceof ArrayList && ((ArrayList) model.data).size() > 0) {
                        XZReportAgent.reportImpression(pageName, "rw1", "eyJjb250ZW50X3R5cGUiOiIweDAwMTAwMDAwIiwiaXRlbV9pZCI6InJ3MSJ9", 0L, null, null, null);
                    }
                    break;
            }
        }
    }
}
