/*
 * Loads pages of recommended people into a recycler list and handles taps that open a profile or
 * start a chat. loadData sends a request for 20 cards from the current page offset and parses the
 * "data" array of the reply into cards. The reply reaches loadCallback, which waits for the
 * recycler's completeLoad before changing the card list. That list is the same instance the
 * adapter reads and removes from. The constructor must run first, because it creates that list and
 * the adapter; replies that arrive after the view reports itself detached are ignored.
 */
package com.module.circle.home.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.controller.LoginController;
import com.module.base.router.IMRouter;
import com.module.base.router.view.CircleView;
import com.module.base.widget.CircleImageView;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.XZCircleDataAgent;
import com.module.circle.account.AccountController;
import com.module.circle.home.model.CirclePersonCard;
import com.module.circle.home.ui.CircleRecommendPersonActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleRecommendPersonController implements RecyclerView.OnChildAttachStateChangeListener {

    private ICircleRecommendView view;
    private IRecyclerView recyclerView;
    private List<CirclePersonCard> cards;
    private RecommendPersonAdapter adapter;
    /**
     * Offset sent with the next request; a non-refresh load sets it back to 0, and each non-empty
     * reply replaces it with the offset field of its last card.
     */
    private int pageOffset = 0;
    private String themeColor = "0x0823ff";

    /**
     * Decides how the next reply is applied: true appends it to the list, false replaces the list.
     */
    private boolean refresh;

    /**
     * Shared by every request. Each request's callback in loadData sets the refresh flag to that
     * request's own value before passing the response on, and onSuccess keeps that value.
     */
    private OnDataLoadCallBack<List<CirclePersonCard>> loadCallback = new OnDataLoadCallBack<List<CirclePersonCard>>() {
        @Override
        public void onSuccess(final List<CirclePersonCard> list) {
            if (view == null || view.isDetached()) {
                return;
            }
            // Copied into a final local so the deferred Runnable applies this reply's mode, even
            // if another loadData call changes the field before completeLoad runs it.
            final boolean refresh = CircleRecommendPersonController.this.refresh;
            // The view's request count for this mode goes to completeLoad, and the list is only
            // changed inside the Runnable it runs afterwards.
            int requestCount = view.getRequestCount(refresh);
            recyclerView.completeLoad(requestCount, new Runnable() {
                @Override
                public void run() {
                    // For example, with 20 cards shown, a 20-card reply gives 40 cards when
                    // refresh is true, or gives 20 new cards when it is false.
                    if (refresh) {
                        cards.addAll(list);
                    } else {
                        cards.clear();
                        cards.addAll(list);
                    }
                    // An empty reply keeps the previous offset, so the next load-more asks for the
                    // same page again.
                    if (!ListUtils.isEmpty(list)) {
                        CirclePersonCard card = list.get(list.size() - 1);
                        pageOffset = card.offset;
                    }
                    // A full notify is used because the false branch can change every position.
                    adapter.notifyDataSetChanged();
                    view.onRefreshComplete();
                    view.onLoadMoreComplete();
                }
            });
        }

        @Override
        public void onFailure(int errorCode, JSONObject errorBody, String message) {
            if (view == null || view.isDetached()) {
                return;
            }
            // A failure leaves the cards and pageOffset unchanged and only ends the refresh and
            // load-more indicators.
            int requestCount = view.getRequestCount(refresh);
            recyclerView.completeLoad(requestCount, new Runnable() {
                @Override
                public void run() {
                    view.onRefreshComplete();
                    view.onLoadMoreComplete();
                }
            });
        }
    };


    /**
     * The recycler view is read from the host before setupAdapter, which installs the adapter on
     * it; the theme colour passed in overwrites the default.
     */
    public CircleRecommendPersonController(ICircleRecommendView view, String themeColor) {
        this.view = view;
        this.recyclerView = view.getRecyclerView();
        this.recyclerView.addOnChildAttachStateChangeListener(this);
        this.themeColor = themeColor;
        setupAdapter(view.getContext());
    }

    private void setupAdapter(Context context) {
        // The adapter gets this same list instance, so appends, clears and removals stay visible
        // to both; assigning a new list to the field later would cut the adapter off.
        cards = new ArrayList<>();
        adapter = new RecommendPersonAdapter(context, cards);
        recyclerView.setAdapter(adapter);
    }

    /**
     * refresh false starts again from offset 0 and replaces the list on success; true continues
     * from pageOffset and appends.
     */
    public void loadData(boolean refresh) {
        this.refresh = refresh;
        IRequestCallback.SimpleRequestCallback callback = new IRequestCallback.SimpleRequestCallback(new OnDataLoadCallBack<List<CirclePersonCard>>() {
            @Override
            public void onSuccess(List<CirclePersonCard> list) {
                // Writes back this request's own mode, because a later loadData call may have
                // overwritten the shared field while this request was pending.
                CircleRecommendPersonController.this.refresh = refresh;
                loadCallback.onSuccess(list);
            }

            @Override
            public void onFailure(int errorCode, JSONObject errorBody, String message) {
                CircleRecommendPersonController.this.refresh = refresh;
                loadCallback.onFailure(errorCode, errorBody, message);
            }
        }) {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return parseCards(jsonObject);
            }

            public List<CirclePersonCard> parseCards(JSONObject response) {
                if (response == null && response.optInt("code") != 200) {
                    return null;
                }
                // Cards are built from the "data" array of the reply by CirclePersonCard.parse.
                return CirclePersonCard.parse(response.optJSONArray("data"));
            }
        };
        // a fresh load starts again from the first page
        if (!refresh) {
            pageOffset = 0;
        }
        // Asks for 20 cards starting at pageOffset; for example, if the last card received had
        // offset 40, a load-more requests the 20 cards after 40.
        XZCircleDataAgent.loadRecommendPersons(20, pageOffset, callback);
    }

    /**
     * Both attach callbacks are empty, so registering this listener in the constructor has no
     * effect on the list.
     */
    @Override
    public void onChildViewAttachedToWindow(@NonNull View view) {
    }

    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {

    }

    /**
     * Removes the card whose chat button was last tapped, if that card is still in the list.
     */
    public void removeItem() {
        if (adapter != null) {
            adapter.removeSelected();
        }
    }

    /**
     * Returns the adapter's single User object, which each item tap overwrites with the tapped
     * card's avatar, id and name.
     */
    public CircleView.User getUser() {
        if (adapter != null) {
            return adapter.getUser();
        }
        return null;
    }

    public int getCount() {
        return cards.size();
    }

    /**
     * One click listener serves both the whole item and its accept button; the view id tells them
     * apart, and the card comes from a tag set on each view.
     */
    public static class RecommendPersonAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private Context context;
        private LayoutInflater inflater;
        private List<CirclePersonCard> cards;
        /**
         * A single instance is reused and overwritten on every tap, so callers see the most recent
         * tap.
         */
        private CircleView.User user = new CircleView.User();

        /**
         * -1 means nothing is selected.
         */
        private int selectedPosition = -1;
        private CirclePersonCard selectedCard;

        public RecommendPersonAdapter(Context context, List<CirclePersonCard> cards) {
            this.context = context;
            this.cards = cards;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecommendPersonHolder(inflater.inflate(R.layout.circle_recommend_person_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RecommendPersonHolder) holder, cards.get(position));
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        private void bindItem(RecommendPersonHolder holder, CirclePersonCard card) {
            holder.postsCount.setText(context.getString(R.string.circle_post_number, card.postCount));
            holder.fansCount.setText(context.getString(R.string.circle_person_number, card.fansCount));
            CircleUtil.loadAvatar(context, holder.avatar, card.avatar);

            // The item view gets a fixed id so onClick can tell it from the accept button; both
            // views are tagged with the card again on every bind because holders are reused for
            // other positions.
            holder.itemView.setId(R.id.circle_recommend_person_item);
            holder.itemView.setTag(R.id.circle_recommend_person_item_tag, card);
            holder.itemView.setOnClickListener(this);

            holder.acceptButton.setOnClickListener(this);
            holder.acceptButton.setTag(R.id.circle_recommend_person_item_tag, card);
            holder.name.setText(card.userName);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            CirclePersonCard tag = (CirclePersonCard) v.getTag(R.id.circle_recommend_person_item_tag);
            if (user != null) {
                user.setAvatar(tag.avatar);
                user.setUserId("" + tag.userId);
                user.setName(tag.userName);
            }
            // Tapping the item opens the account page; the accept button first requires login, and
            // without it the login screen opens and the selection stays unchanged.
            if (id == R.id.circle_recommend_person_item) {
                AccountController.start(context, "" + tag.userId, tag.userName, tag.avatar);
            } else if (id == R.id.circle_recommend_person_accept) {
                if (!CircleUserUtil.isLoggedIn()) {
                    LoginController.startLogin(context, 1);
                    return;
                }
                // The context is cast to Activity, so the adapter must be built with an Activity
                // context; the card is then remembered for removeSelected.
                IMRouter.startChat((Activity) context, "" + tag.userId, tag.userName, tag.avatar);
                // remembered so the item can be removed later via removeSelected()
                selectedPosition = cards.indexOf(tag);
                selectedCard = tag;
            }
        }

        public void removeSelected() {
            // The position is looked up again from the chosen card, which covers a list that was
            // reloaded or shortened after the click. The selection is reset after one removal, so a
            // second call does nothing.
            selectedPosition = cards.indexOf(selectedCard);
            // indexOf gives -1 when nothing is selected or the card is gone, so the range check
            // skips removal in both cases.
            if (selectedPosition >= 0 && selectedPosition < cards.size()) {
                cards.remove(selectedPosition);
                notifyDataSetChanged();
                selectedPosition = -1;
                selectedCard = null;
            }
        }

        public CircleView.User getUser() {
            return user;
        }


        /**
         * Looks up the child views once per inflated row so binding does not search the layout
         * again.
         */
        public static class RecommendPersonHolder extends RecyclerView.ViewHolder {

            private CircleImageView avatar;
            private TextView name;
            private TextView acceptButton;
            private TextView fansCount;
            private TextView postsCount;

            public RecommendPersonHolder(View itemView) {
                super(itemView);

                avatar = itemView.findViewById(R.id.circle_rec_person_avatar);
                name = itemView.findViewById(R.id.circle_rec_person_name);
                acceptButton = itemView.findViewById(R.id.circle_recommend_person_accept);
                fansCount = itemView.findViewById(R.id.circle_rec_person_fans);
                postsCount = itemView.findViewById(R.id.circle_rec_person_posts);
            }
        }
    }

    /**
     * What the controller needs from its host screen: the recycler, a request count per mode,
     * completion hooks, a detached check that stops late replies, and a context that the adapter
     * uses as an Activity.
     */
    public interface ICircleRecommendView {
        int getRequestCount(boolean refresh);

        IRecyclerView getRecyclerView();

        void onRefreshComplete();

        void onLoadMoreComplete();

        boolean isDetached();

        Context getContext();
    }

    /**
     * Opens the recommend-person screen from any context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, CircleRecommendPersonActivity.class);
        context.startActivity(intent);
    }
}
