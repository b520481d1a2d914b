package com.module.news.list.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.misadex.AdModel;
import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.setting.AdSetting;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.MutableBoolean;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.news.AdNews;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.ExchangeInfo;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.HotWordCard;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.MySubscription;
import com.alnedex.datasdk.model.entity.news.RecommendShortVideoCard;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.home.adapter.CircleListAdapter;
import com.module.base.circle.home.adapter.ICircleListAdapterListener;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleCard;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.model.CirclePostCard;
import com.module.base.circle.post.ui.widget.PlayImageView;
import com.module.base.circle.repository.CircleDataRepository;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUtil;
import com.module.base.circle.widget.CircleImageGridView;
import com.module.base.common.DataReportUtil;
import com.module.base.common.ShareEventUtil;
import com.module.base.common.ShareUtil;
import com.module.base.config.ConfigFlag;
import com.module.base.config.ConfigLabelSwitch;
import com.module.base.config.ConfigMgr;
import com.module.base.controller.AccountCoreController;
import com.module.base.controller.LoginController;
import com.module.base.models.FeedBackDialogFragment;
import com.module.base.models.ShareDialog;
import com.module.base.router.CircleRouter;
import com.module.base.router.controller.NewsContract;
import com.module.base.skin.SkinHelper;
import com.module.base.weather.model.WeatherInfo;
import com.module.base.widget.FlowLayout;
import com.module.base.widget.HorizontalListView;
import com.module.base.widget.IYouTubeRelativeLayout;
import com.module.base.widget.NewsAdContainer;
import com.module.base.widget.OrderLinearLayout;
import com.module.base.widget.RatioImageView;
import com.module.base.widget.SequenceSuperposeImage;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.BaseRecyclerViewHolder;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.debug.Debug;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.interest.InterestKeywordsManager;
import com.module.news.interest.activity.InterestKeywordSelectActivity;
import com.module.news.interest.model.InterestKeyword;
import com.module.news.list.cache.news.NewsCacheMgr;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.lock.biz.LockGuideManager;
import com.module.news.search.SearchCache;
import com.module.news.search.hotword.ui.HotWordActivity;
import com.module.news.search.main.adapter.SearchSourceAdapter;
import com.module.news.search.main.ui.SearchActivity;
import com.module.news.subscription.channel.SubRecommendActivity;
import com.module.news.subscription.channel.SubscriptionMediaPageActivity;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.SubscriptionSource;
import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;
import com.open.widget.IRatioImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the circle card and circle post views, which set this
 * adapter as their listener. It implements CircleImageGridView.OnItemClickListener for taps inside
 * a post's media grid. News, ad, subscription and guide views use ChannelItemClickListener
 * instead.
 */
public class ChannelListAdapter extends BaseRecyclerAdapter implements View.OnClickListener, CircleImageGridView.OnItemClickListener {

    /**
     * View-type ids only need to be distinct, because they are compared only with each other.
     * resolveViewType also returns the bare values 16 and 18, which have no constant here.
     * onCreateViewHolder therefore builds a plain text holder for them, and onBindViewHolder sets
     * only the channel_item_data tag on it and binds nothing else.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_TEXT_IMAGE = 1;
    private static final int TYPE_TEXT_IMAGE_2 = 2;
    private static final int TYPE_FULL_IMAGE = 3;
    private static final int TYPE_THREE_IMAGE = 4;
    private static final int TYPE_MULTI_IMAGE = 5;
    private static final int TYPE_LARGER_IMAGE = 6;
    private static final int TYPE_GIF = 7;
    private static final int TYPE_VIDEO = 8;
    private static final int TYPE_INTEREST_KEYWORD = 9;
    private static final int TYPE_WEATHER = 10;
    private static final int TYPE_LOCK_GUIDE = 11;
    private static final int TYPE_AD = 12;
    private static final int TYPE_LARGER_IMAGE_FOR_YOU = 13;
    private static final int TYPE_GIF_FOR_YOU = 14;
    private static final int TYPE_VIDEO_FOR_YOU = 15;
    private static final int VIEW_TYPE_LAST_READ_LINE = 17;
    private static final int TYPE_EXCHANGE_INFO = 28;

    /**
     * The values are not in order: 16 and 18 are taken by literal returns in resolveViewType, and
     * 28 to 31 come after 20 to 27. A new type must pick a value that resolveViewType does not
     * already return.
     */
    private static final int TYPE_SHORT_VIDEO_LIST = 29;
    private static final int TYPE_VIDEO_FOR_EXPLORE = 20;
    private static final int TYPE_IMAGES_FOR_EXPLORE = 21;

    private static final int TYPE_SUBSCRIPTION_LIST = 22;
    private static final int TYPE_OFFLINE_READING_GUIDE = 19;
    private static final int TYPE_SOURC_SEARCH = 23;
    private static final int TYPE_MEDIA_MAIN_HEADER = 24;
    private static final int TYPE_HOT_WORD = 25;

    private static final int TYPE_SHORT_VIDEO_CARD = 30;

    private static final int TYPE_SHORT_VIDEO_FOR_YOU = 31;

    private static final int TYPE_CIRCLE_CARD = 26;
    private static final int TYPE_POST_SHOW_CIRCLE = 27;


    /**
     * Built from the constructor's context. Every holder layout is inflated with attachToRoot
     * false, because RecyclerView adds each item view itself.
     */
    private LayoutInflater inflater;
    private Context context;
    /**
     * This is the same list object the caller passed in, not a copy. The adapter reads it on every
     * bind and removes entries from it directly when a lock guide is closed, so the caller sees
     * that removal in its own list.
     */
    private ArrayList<BaseObj> items;
    /**
     * One instance serves every news row and control, so its 650 ms double-tap guard applies
     * across all items rather than per view.
     */
    private ChannelItemClickListener itemClickListener = new ChannelItemClickListener();

    /**
     * A flag object shared with the caller. It is set to true after a like toggle or a lock guide
     * removal, and whoever holds the same MutableBoolean can read it.
     */
    private MutableBoolean changedFlag;

    private String pageName;
    private boolean isSearchPage;

    /**
     * When false, every image slot gets its placeholder resource and no network load starts. The
     * value is also handed to ImageSetAdapter and to NewsAdContainer.loadAd.
     */
    private boolean loadImages = true;

    /**
     * Null when the short constructor is used. Taps on a gif player view then pass the debounce
     * and are ignored.
     */
    private IGifCardListener gifCardListener;

    /**
     * Filled from the constructor's reorderId argument. It is the source passed to the circle
     * report calls. When it equals the scenario code "0x011032", a tapped short video opens
     * together with the next item, if that item is also a short video.
     */
    private String reportSource;
    /**
     * Cached colors for unread and read titles. bindFeatureBarItem overwrites them for some media
     * types and calls initTitleColors at the end, so bindTitleText sees the overrides only while
     * that one feature bar is being bound.
     */
    private int titleColor;
    private int assistColor;

    /**
     * The two text colors are resolved color ints. The two backgrounds are drawable resource ids
     * passed to setBackgroundResource. All four follow the night mode flag as it was when
     * initSkinResources last ran.
     */
    private int subscribedTextColor;
    private int followTextColor;
    private int subscribedBg;
    private int followBg;

    /**
     * May be null. It supplies the ad slot position for demand tokens, the host for feedback
     * dialogs, the recycler view used for a lock-guide removal, and the refresh call behind the
     * last-read line.
     */
    private ChannelFragment fragment;

    /**
     * scrollState keeps the last state passed to onScrollStateChanged. canRegisterAd becomes false
     * when a drag starts and true when the list is idle, and registerAdInteraction does nothing
     * while it is false.
     */
    private int scrollState = 0;
    private boolean canRegisterAd = true;

    /**
     * Receives taps on the player view of gif rows (id news_player), together with the item that
     * row shows.
     */
    public interface IGifCardListener{
        void onGifCardClick(View v ,FlowNewsinfo newsinfo);
    }

    /**
     * Convenience form with no gif listener and an empty report source.
     */
    public ChannelListAdapter(Context context, ArrayList<BaseObj> items, MutableBoolean changedFlag, String pageName, boolean isSearchPage, ChannelFragment fragment){
        this(context,items,changedFlag,pageName,isSearchPage,fragment,null,"");
    }

    /**
     * Every field must be assigned before initSkinResources runs, because it resolves colors
     * through context.
     */
    public ChannelListAdapter(Context context, ArrayList<BaseObj> items, MutableBoolean changedFlag, String pageName, boolean isSearchPage, ChannelFragment fragment,IGifCardListener gifCardListener,String reorderId){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.changedFlag = changedFlag;
        this.fragment = fragment;
        this.pageName = pageName;
        this.isSearchPage = isSearchPage;
        this.gifCardListener = gifCardListener;
        this.reportSource = reorderId;

        initSkinResources();
    }

    /**
     * Reads SkinHelper.isNightMode at call time. The cached colors and backgrounds therefore keep
     * their old values until refreshAll calls this again.
     */
    private void initSkinResources() {
        initTitleColors();

        subscribedTextColor = ContextCompat.getColor(context,SkinHelper.isNightMode()?R.color.skin_subscription_following_text_color_night:R.color.skin_subscription_following_text_color);
        followTextColor = ContextCompat.getColor(context,SkinHelper.isNightMode()?R.color.skin_subscription_follow_text_color_selector_night:R.color.skin_subscription_follow_text_color_selector);
        subscribedBg = SkinHelper.isNightMode()?R.drawable.news_skin_subscription_following_bg_selector_night:R.drawable.news_skin_subscription_following_bg_selector;
        followBg = SkinHelper.isNightMode()?R.drawable.news_skin_subscription_follow_bg_selector_night:R.drawable.news_skin_subscription_follow_bg_selector;
    }

    /**
     * titleColor is used for titles of unread items. assistColor is used for items whose ifread is
     * 1.
     */
    private void initTitleColors(){
        titleColor = ContextCompat.getColor(context,SkinHelper.isNightMode() ? R.color.theme_title_text_night_color : R.color.theme_title_text_color_new);
        assistColor = ContextCompat.getColor(context,SkinHelper.isNightMode() ? R.color
                .theme_assist_text_night_color : R.color.theme_title_text_color_click);
    }

    /**
     * Each view type gets its own layout, but several types share a holder class: the two
     * text-image types, the large-image pair, the gif pair and the three video-for-you types. Bind
     * code therefore relies only on fields of the shared class. TYPE_TEXT and any value without a
     * case, including 16 and 18, get the plain text layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case TYPE_TEXT_IMAGE:
                return new ViewHolderTextImage(inflater.inflate(R.layout.news_list_item_text_image,parent,false));
            case TYPE_TEXT_IMAGE_2:
                return new ViewHolderTextImage(inflater.inflate(R.layout.news_list_item_text_image_2,parent,false));
            case TYPE_FULL_IMAGE:
                return new ViewHolderFullImage(inflater.inflate(R.layout.news_list_item_fullimage,parent,false));
            case TYPE_LARGER_IMAGE:
                return new ViewHolderLargerImage(inflater.inflate(R.layout.news_list_item_large_image,parent,false));
            case TYPE_INTEREST_KEYWORD:
                return new ViewHolderInterestKeyword(inflater.inflate(R.layout.interest_item, parent, false));
            case TYPE_THREE_IMAGE:
                return new ViewHolderThreeImage(inflater.inflate(R.layout.news_list_item_three_image,parent,false));
            case TYPE_GIF:
                return new ViewHolderGif(inflater.inflate(R.layout.news_list_item_gif,parent,false));
            case TYPE_VIDEO:
                return new ViewHolderVideo(inflater.inflate(R.layout.news_list_item_video,parent,false));
            case TYPE_WEATHER:
                return new ViewHolderWeather(inflater.inflate(R.layout.news_list_item_weather, parent, false));
            case TYPE_LOCK_GUIDE:
                return new ViewHolderLockGuide(inflater.inflate(R.layout.news_lock_list_guide, parent, false));
            case TYPE_MULTI_IMAGE:
                return new ViewHolderMultiImage(inflater.inflate(R.layout.news_list_item_multi_image,parent,false));
            case TYPE_AD:
                return new ViewHolderAdX(inflater.inflate(R.layout.news_list_item_adx, parent, false));
            case TYPE_LARGER_IMAGE_FOR_YOU:
                return new ViewHolderLargerImage(inflater.inflate(R.layout.news_list_item_large_image_foryou, parent, false));
            case TYPE_GIF_FOR_YOU:
                return new ViewHolderGif(inflater.inflate(R.layout.news_list_item_gif_foryou, parent, false));
            case TYPE_VIDEO_FOR_YOU:
            case TYPE_SHORT_VIDEO_FOR_YOU:
                return new ViewHolderVideo(inflater.inflate(R.layout.news_list_item_video_foryou, parent, false));
            // The last-read line has no dedicated holder class. Binding only tags it and sets the
            // click listener.
            case VIEW_TYPE_LAST_READ_LINE:
                return BaseRecyclerViewHolder.create(inflater,parent, R.layout.news_list_item_last_read_here);
            case TYPE_OFFLINE_READING_GUIDE:
                return new ViewHolderOfflineGuide(inflater.inflate(R.layout.news_offline_item, parent, false));
            case TYPE_IMAGES_FOR_EXPLORE:
                return new ViewHolderAtlas(inflater.inflate(R.layout.news_list_item_atlas,parent,false));
            case TYPE_VIDEO_FOR_EXPLORE:
                return new ViewHolderVideoExplore(inflater.inflate(R.layout.news_list_item_seach_video_3,parent,false));
            case TYPE_SUBSCRIPTION_LIST:
                return new ViewHolderSubscription(inflater.inflate(R.layout.news_list_item_subscription, parent,false));
            case TYPE_SOURC_SEARCH:
                return new SearchSourceAdapter.ViewHolderSearchSource(inflater.inflate(R.layout.news_list_item_seach_source,parent,false));
            case TYPE_MEDIA_MAIN_HEADER:
                return new ViewHolderMediaMainHeader(inflater.inflate(R.layout.news_subscription_media_page_header,parent,false));
            case TYPE_HOT_WORD:
                return new ViewHolderHotWord(inflater.inflate(R.layout.news_list_item_hot_word, parent, false));
            case TYPE_CIRCLE_CARD:
                // The holder class comes from CircleListAdapter, so this layout must contain the
                // views that holder looks up.
                return new CircleListAdapter.CircleBaseViewHolder(inflater.inflate(R.layout.news_circle_list_item_circle_card, parent, false));
            case TYPE_POST_SHOW_CIRCLE:
                return new PostViewShowCircleHolder(inflater.inflate(R.layout.channel_list_circle_post,parent,false));
            case TYPE_EXCHANGE_INFO:
                // bindExchangeInfo casts the item view itself to TextView, so the root of this
                // layout must be a TextView.
                return BaseRecyclerViewHolder.create(inflater, parent, R.layout.news_list_item_exchange_info);
            case TYPE_SHORT_VIDEO_LIST:
                return new ViewHolderShortVideo(inflater.inflate(R.layout.news_list_item_video_portrait,parent,false));
            case TYPE_SHORT_VIDEO_CARD:
                return new ViewHolderRecommendShortVideoCard(inflater.inflate(R.layout.news_list_item_short_video_card,parent,false));
            case TYPE_TEXT:
            default:
                return new ViewHolderText(inflater.inflate(R.layout.news_list_item_text,parent,false));
        }
    }

    /**
     * Sets channel_item_data on the item view before dispatching. findVisibleTextHolder,
     * reloadTextItemAt and onScrollStateChanged read that tag to learn which item a live holder
     * shows. A null item returns before the tag is set, so the recycled holder keeps whatever it
     * last showed. Each case checks both the holder class and the data class, so a mismatch leaves
     * the holder unchanged instead of throwing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseObj data = items.get(position);
        if(data == null){
            return;
        }

        holder.itemView.setTag(R.id.channel_item_data,data);

        // Recomputing the type from the item gives the value used when the holder was created, as
        // long as the item's type fields have not changed in between.
        switch (getItemViewType(position)){
            case TYPE_TEXT:
                if(holder instanceof ViewHolderText && data instanceof FlowNewsinfo){
                    bindTextItem((ViewHolderText) holder, (FlowNewsinfo) data);
                }
                break;
            case TYPE_TEXT_IMAGE:
            case TYPE_TEXT_IMAGE_2:
                if(holder instanceof ViewHolderTextImage && data instanceof FlowNewsinfo){
                    bindTextImageItem((ViewHolderTextImage) holder, (FlowNewsinfo) data);
                }
                break;
            case TYPE_FULL_IMAGE:
                if(holder instanceof ViewHolderFullImage && data instanceof FlowNewsinfo){
                    bindFullImageItem((ViewHolderFullImage) holder, (FlowNewsinfo) data);
                }
                break;
            case TYPE_THREE_IMAGE:
                if(holder instanceof ViewHolderThreeImage && data instanceof FlowNewsinfo){
                    bindThreeImageItem((ViewHolderThreeImage)holder, (FlowNewsinfo) data);
                }
                break;
            case TYPE_MULTI_IMAGE:
                if(holder instanceof ViewHolderMultiImage && data instanceof FlowNewsinfo){
                    bindMultiImageItem((ViewHolderMultiImage) holder, (FlowNewsinfo) data);
                }
                break;
            case TYPE_LARGER_IMAGE:
            case TYPE_LARGER_IMAGE_FOR_YOU:
                if(holder instanceof ViewHolderLargerImage && data instanceof FlowNewsinfo){
                    bindLargerImageItem((ViewHolderLargerImage) holder, (FlowNewsinfo) data);
                }
                break;
            case TYPE_GIF:
            case TYPE_GIF_FOR_YOU:
                if(holder instanceof ViewHolderGif && data instanceof FlowNewsinfo){
                    bindGifItem((ViewHolderGif) holder, (FlowNewsinfo) data);
                }
                break;
            case TYPE_VIDEO:
            case TYPE_VIDEO_FOR_YOU:
            case TYPE_SHORT_VIDEO_FOR_YOU:
                if(holder instanceof ViewHolderVideo && data instanceof FlowNewsinfo){
                    bindVideoItem((ViewHolderVideo) holder, (FlowNewsinfo) data);
                }
                break;
            case TYPE_INTEREST_KEYWORD:
                if(holder instanceof ViewHolderInterestKeyword){
                    bindInterestKeywords((ViewHolderInterestKeyword) holder);
                }
                break;
            case TYPE_WEATHER:
                if (holder instanceof ViewHolderWeather) {
                    bindWeatherItem((ViewHolderWeather) holder, data);
                }
                break;
            case TYPE_LOCK_GUIDE:
                if (holder instanceof ViewHolderLockGuide) {
                    bindLockGuide((ViewHolderLockGuide) holder, data);
                }
                break;
            case TYPE_AD:
                if (holder instanceof ViewHolderAdX && data instanceof AdNews) {
                    bindAdItem((ViewHolderAdX) holder,position,(AdNews) data);
                }
                break;
            case VIEW_TYPE_LAST_READ_LINE:
                if(holder instanceof BaseRecyclerViewHolder){
                    bindLastReadHere((BaseRecyclerViewHolder) holder, data);
                }
                break;
            case TYPE_OFFLINE_READING_GUIDE:
                if(holder instanceof ViewHolderOfflineGuide){
                    bindOfflineGuide((ViewHolderOfflineGuide) holder);
                }
                break;
            case TYPE_IMAGES_FOR_EXPLORE:
                if(holder instanceof ViewHolderAtlas && data instanceof FlowNewsinfo){
                    bindAtlasItem((ViewHolderAtlas) holder, (FlowNewsinfo) data);
                }
                break;
            case TYPE_VIDEO_FOR_EXPLORE:
                if(holder instanceof ViewHolderVideoExplore && data instanceof FlowNewsinfo){
                    bindVideoExploreItem((ViewHolderVideoExplore) holder,(FlowNewsinfo)data);
                }
                break;
            case TYPE_SUBSCRIPTION_LIST:
                if(holder instanceof ViewHolderSubscription && data instanceof MySubscription){
                    bindSubscriptionList((ViewHolderSubscription) holder,(MySubscription)data);
                }
                break;
            case TYPE_SOURC_SEARCH:
                if(holder instanceof SearchSourceAdapter.ViewHolderSearchSource && data instanceof Subscription){
                    bindSearchSource((SearchSourceAdapter.ViewHolderSearchSource) holder, (Subscription) data);
                }
                break;
            case TYPE_MEDIA_MAIN_HEADER:
                if(holder instanceof ViewHolderMediaMainHeader && data instanceof Subscription){
                    bindMediaHeader((ViewHolderMediaMainHeader) holder, (Subscription) data);
                }
                break;
            case TYPE_HOT_WORD:
                if(holder instanceof ViewHolderHotWord && data instanceof HotWordCard){
                    bindHotWordItem((ViewHolderHotWord) holder, (HotWordCard) data);
                }
                break;
            case TYPE_CIRCLE_CARD:
                if(holder instanceof CircleListAdapter.CircleBaseViewHolder && data instanceof CircleCard){
                    bindCircleCard((CircleListAdapter.CircleBaseViewHolder) holder,(CircleCard) data);
                }
                break;
            case TYPE_POST_SHOW_CIRCLE:
                if(holder instanceof PostViewShowCircleHolder&&data instanceof CirclePostCard){
                    bindPostCircleCard((PostViewShowCircleHolder) holder,(CirclePostCard) data);
                }
                break;
            // Only the data class is checked here; bindExchangeInfo casts the holder itself.
            case TYPE_EXCHANGE_INFO:
                if (data instanceof ExchangeInfo) {
                    bindExchangeInfo(holder, (ExchangeInfo) data);
                }
                break;
            case TYPE_SHORT_VIDEO_LIST:
                if(holder instanceof ViewHolderShortVideo&&data instanceof FlowNewsinfo){
                    bindShortVideoItem((ViewHolderShortVideo) holder, (FlowNewsinfo) data);
                }
                break;
            case TYPE_SHORT_VIDEO_CARD:
                if(holder instanceof ViewHolderRecommendShortVideoCard&&data instanceof RecommendShortVideoCard){
                    bindRecommendShortVideoCard((ViewHolderRecommendShortVideoCard) holder, (RecommendShortVideoCard) data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Assumes items is non-null, unlike getItemViewType.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null entry maps to TYPE_TEXT, and onBindViewHolder then returns early for it.
     */
    @Override
    public int getItemViewType(int position) {
        if(items != null && items.get(position) != null){
            return resolveViewType(items.get(position));
        }else {
            return TYPE_TEXT;
        }
    }

    /**
     * A mapping from item fields to a view type with no side effects. The bind helpers
     * bindVideoItem, bindFeatureBarItem, bindTextFeatureBar and bindLikeCount also call it for the
     * item they are binding, so it must stay cheap and side-effect free. A null item or an unknown
     * item_type gives TYPE_TEXT.
     */
    private int resolveViewType(BaseObj item){
        if(item == null){
            return TYPE_TEXT;
        }

        switch (item.item_type) {
            case 101:
                // Any item with item_type 101 must be a FlowNewsinfo, or this cast throws. Every
                // branch of the inner switch returns, so control never falls into the 103 case.
                FlowNewsinfo newsinfo = (FlowNewsinfo) item;
                // The display value picks the layout family. For a few values, the scenario code
                // or the search-page flag then chooses between a plain variant and a "for you"
                // variant. For example, display 1024 with scenario "0x010130" gives
                // TYPE_LARGER_IMAGE, while the same display with "0x010100" gives
                // TYPE_LARGER_IMAGE_FOR_YOU.
                switch (newsinfo.display) {
                    case 1:
                        return TYPE_TEXT;
                    case 2:
                        return TYPE_TEXT_IMAGE;
                    case 4:
                        return TYPE_THREE_IMAGE;
                    case 8:
                        return TYPE_FULL_IMAGE;
                    case 16:
                        return TYPE_MULTI_IMAGE;
                    case 64:
                        return TYPE_THREE_IMAGE;
                    case 1024:
                        if("0x010125".equals(newsinfo.scenario) ||
                                "0x010130".equals(newsinfo.scenario) ||
                                "0x010180".equals(newsinfo.scenario)){
                            return TYPE_LARGER_IMAGE;
                        }
                        return TYPE_LARGER_IMAGE_FOR_YOU;
                    case 524288:
                        if ("0x010126".equals(newsinfo.scenario) || "0x010180".equals(newsinfo.scenario)) {
                            return TYPE_GIF;
                        }else {
                            return TYPE_GIF_FOR_YOU;
                        }
                    // On a search page, every display-4096 item uses the plain TYPE_VIDEO layout
                    // whatever its scenario.
                    case 4096:
                        if (isSearchPage || "0x01010b".equals(newsinfo.scenario) || "0x010180".equals(newsinfo.scenario)) {
                            return TYPE_VIDEO;
                        }
                        return TYPE_VIDEO_FOR_YOU;
                    case 1048576:
                        return TYPE_VIDEO_FOR_EXPLORE;
                    // Unlike the other scenario checks, this comparison ignores letter case.
                    case 2097152:
                        if("0x011032".equalsIgnoreCase(newsinfo.scenario)){
                            return TYPE_SHORT_VIDEO_LIST;
                        }
                        return TYPE_SHORT_VIDEO_FOR_YOU;
                    // Unknown display values fall back on content, and only the first image
                    // counts. One image with a non-empty img_url gives TYPE_TEXT_IMAGE. An empty
                    // or missing list, or a blank first img_url, gives TYPE_TEXT.
                    default:
                        if(newsinfo.list_images != null && newsinfo.list_images.size() > 0 && !TextUtils.isEmpty(newsinfo.list_images.get(0).img_url)){
                            return TYPE_TEXT_IMAGE;
                        }
                        return TYPE_TEXT;
                }
            case 103:
                return TYPE_AD;
            case 107:
                return TYPE_INTEREST_KEYWORD;
            // The bare values 16 and 18 have no case in onCreateViewHolder and get the text
            // layout. bindTextFeatureBar treats 16 as one of its zero-padding types.
            case 109:
                return 16;
            case 111:
                return TYPE_WEATHER;
            case 113:
                return VIEW_TYPE_LAST_READ_LINE;
            case 115:
                return TYPE_SOURC_SEARCH;
            case 117:
                return TYPE_SUBSCRIPTION_LIST;
            case 121:
                return 18;
            case 123:
                return TYPE_OFFLINE_READING_GUIDE;
            case 125:
                return TYPE_LOCK_GUIDE;
            case 127:
                return TYPE_MEDIA_MAIN_HEADER;
            case 129:
                return TYPE_CIRCLE_CARD;
            case 131:
                return TYPE_POST_SHOW_CIRCLE;
            case 133:
                return TYPE_HOT_WORD;
            case 135:
                return TYPE_EXCHANGE_INFO;
            case 137:
                return TYPE_SHORT_VIDEO_CARD;
        }

        return TYPE_TEXT;
    }


    /**
     * Plain text rows need only the shared feature bar, which also fills the title.
     */
    private void bindTextItem(ViewHolderText holder, FlowNewsinfo newsinfo){
        bindFeatureBarItem(holder, newsinfo);

        holder.itemView.setTag(R.id.channel_item_tag,newsinfo);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * The image loads before the feature bar binds. The item view gets the click tag, so a tap
     * anywhere outside the bar's own controls opens the item.
     */
    private void bindTextImageItem(ViewHolderTextImage holder, FlowNewsinfo newsinfo){
        loadTextImage(holder, newsinfo);

        bindFeatureBarItem(holder, newsinfo);

        holder.itemView.setTag(R.id.channel_item_tag,newsinfo);
        holder.itemView.setOnClickListener(itemClickListener);

        // In translator debug mode the row gets a fixed 180dp height instead of its layout height.
        if (Debug.translator) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(context, 180.0f);
        }
    }

    /**
     * Also used by bindVideoExploreItem, because ViewHolderVideoExplore extends
     * ViewHolderTextImage. Only the first image is used: its surl when non-empty, otherwise
     * img_url, sized with the shared sizeQuery. With no usable image, the url stays empty and is
     * still handed to the loader together with the item's placeholder.
     */
    private void loadTextImage(ViewHolderTextImage holder, FlowNewsinfo newsinfo) {
        if (!loadImages) {
            holder.image.setImageResource(GlideImageLoader.getNormalPlaceholder((int) newsinfo.id));
            return;
        }

        String url = "";
        boolean isForceLoad = false;
        if(newsinfo.list_images != null && newsinfo.list_images.size() > 0 && !TextUtils.isEmpty(newsinfo.list_images.get(0).img_url)){
            // surl is read with length(), so it must be non-null whenever img_url is set.
            url = newsinfo.list_images.get(0).surl.length() > 0?newsinfo.list_images.get(0).surl:newsinfo.list_images.get(0).img_url;
            isForceLoad = newsinfo.list_images.get(0).isForceLoad;

            url = ImageUtils.composeImgUrl(url, FlowNewsinfo.AttsInitHelper.sizeQuery);
        }
        int placeholder = GlideImageLoader.getNormalPlaceholder((int) newsinfo.id);
        GlideImageLoader.getInstance().loadImage(context,holder.image,url,placeholder,0,false,isForceLoad,true,null);
    }

    private void bindFullImageItem(ViewHolderFullImage holder, FlowNewsinfo newsinfo){
        loadFullImage(holder, newsinfo);

        bindFeatureBarItem(holder, newsinfo);

        holder.itemView.setTag(R.id.channel_item_tag,newsinfo);
        holder.itemView.setOnClickListener(itemClickListener);

    }

    /**
     * Requests an image no wider than the screen and keeps its aspect ratio. For example, a
     * 1200x800 image on a device 1080 pixels wide asks for 1080x720, since 1080*800/1200 = 720.
     * When either stored side is 1 or less, the device-wide default size is requested instead.
     */
    private void loadFullImage(ViewHolderFullImage holder, FlowNewsinfo newsinfo) {
        if (!loadImages) {
            holder.fullImage.setImageResource(GlideImageLoader.getBigPlaceholder((int) newsinfo.id));
            return;
        }

        String url = "";
        boolean isForceLoad = false;
        int width = 0;
        int height = 0;
        if (newsinfo.list_images != null && newsinfo.list_images.size() > 0) {
            url = TextUtils.isEmpty(newsinfo.list_images.get(0).surl) ? newsinfo.list_images.get(0).img_url : newsinfo.list_images.get(0).surl;
            isForceLoad = newsinfo.list_images.get(0).isForceLoad;
            width = newsinfo.list_images.get(0).width;
            height = newsinfo.list_images.get(0).height;
        }
        String sizedUrl;
        if (width > 1 && height > 1) {
            int targetWidth = Math.min(width, DeviceConfig.getDeviceWidth());
            sizedUrl = ImageUtils.composeImgUrl(url, targetWidth, (int) ((float) (targetWidth * height) / width));
        } else {
            FlowNewsinfo.AttsInitHelper.initDeviceSizes(context);
            sizedUrl = ImageUtils.composeImgUrl(url, FlowNewsinfo.AttsInitHelper.deviceWidth, FlowNewsinfo.AttsInitHelper.deviceWidthHeight);
        }

        // The view's aspect ratio uses the looser > 0 test, so a 1x1 image gets ratio 1.0 but
        // still requests the default size. With no size at all, the ratio stays 1.785.
        float ratio = 1.785f;
        if (width > 0 && height > 0) {
            ratio = width * 1.0f / height;
        }
        holder.fullImage.setRatio(ratio);

        int placeholder = GlideImageLoader.getBigPlaceholder((int) newsinfo.id);
        GlideImageLoader.getInstance().loadImage(context, holder.fullImage, sizedUrl, placeholder, 0, true, isForceLoad, true, null);
    }

    /**
     * Same order as the other image rows: picture, then feature bar, then the row's click tag.
     */
    private void bindAtlasItem(ViewHolderAtlas holder, FlowNewsinfo newsinfo) {

        loadAtlasImages(holder, newsinfo);

        bindFeatureBarItem(holder, newsinfo);

        holder.itemView.setTag(R.id.channel_item_tag, newsinfo);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * When the image's own width is known, this always asks for an image half as tall as it is
     * wide. A 1000-wide image requests 1000x500, and an 801-wide one requests 801x401, because
     * 0.5*801+0.5 = 401 after truncation. The stored height only matters for the > 1 test. When
     * the size is unknown, the device default width and height are used.
     */
    private void loadAtlasImages(@NonNull ViewHolderAtlas holder, FlowNewsinfo newsinfo) {
        if (!loadImages) {
            holder.atlasImage.setImageResource(GlideImageLoader.getBigPlaceholder((int) newsinfo.id));
            return;
        }

        String url = "";
        boolean isForceLoad = false;
        int height = 0, width = 0;
        if (newsinfo.list_images != null && newsinfo.list_images.size() > 0) {
            url = TextUtils.isEmpty(newsinfo.list_images.get(0).surl) ? newsinfo.list_images.get(0).img_url : newsinfo.list_images.get(0).surl;
            isForceLoad = newsinfo.list_images.get(0).isForceLoad;
            width = newsinfo.list_images.get(0).width;
            height = newsinfo.list_images.get(0).height;
        }
        if (width > 1 && height > 1) {
            height = (int) (0.5f * width + 0.5f);
        } else {
            FlowNewsinfo.AttsInitHelper.initDeviceSizes(context);
            width = FlowNewsinfo.AttsInitHelper.deviceWidth;
            height = FlowNewsinfo.AttsInitHelper.deviceWidthHeight;
        }
        url = ImageUtils.composeImgUrl(url, width, height);

        int placeholder = GlideImageLoader.getBigPlaceholder((int) newsinfo.id);
        GlideImageLoader.getInstance().loadImage(context, holder.atlasImage, url, placeholder, 0, false, isForceLoad, true, null);
    }

    /**
     * A null image list is replaced by an empty one on the model itself. loadThreeImages and later
     * binds can then call size() without a null check.
     */
    private void bindThreeImageItem(ViewHolderThreeImage holder, FlowNewsinfo newsinfo){
        if(newsinfo.list_images == null){
            newsinfo.list_images = new ArrayList<>(0);
        }

        loadThreeImages(holder, newsinfo, true);

        bindFeatureBarItem(holder, newsinfo);

        // The image row has its own tag and listener. Its id matches none of the special ids in
        // ChannelItemClickListener, so a tap there opens the item just like a tap on the row.
        holder.imagesLayout.setTag(R.id.channel_item_tag,newsinfo);
        holder.imagesLayout.setOnClickListener(itemClickListener);

        holder.itemView.setTag(R.id.channel_item_tag,newsinfo);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Row visibility follows the image count. With no images the whole row is GONE. Missing second
     * or third images become INVISIBLE, so the remaining images keep their slot widths. For
     * example, two images show image1 and image2 and leave image3 blank but still sized. At most
     * three images load, and the direction flag only changes load order and how the URL is picked.
     */
    private void loadThreeImages(ViewHolderThreeImage holder, FlowNewsinfo newsinfo, boolean isLeftToRight) {
        int imgCount = newsinfo.list_images.size();
        holder.imagesLayout.setVisibility(imgCount > 0 ? View.VISIBLE : View.GONE);
        holder.image1.setVisibility(imgCount > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.image2.setVisibility(imgCount > 1 ? View.VISIBLE : View.INVISIBLE);
        holder.image3.setVisibility(imgCount > 2 ? View.VISIBLE : View.INVISIBLE);

        // Placeholders are looked up with the item id plus the slot index, as in the load loops
        // below.
        if (!loadImages) {
            holder.image1.setImageResource(GlideImageLoader.getNormalPlaceholder((int) newsinfo.id));
            holder.image2.setImageResource(GlideImageLoader.getNormalPlaceholder((int) newsinfo.id + 1));
            holder.image3.setImageResource(GlideImageLoader.getNormalPlaceholder((int) newsinfo.id + 2));
            return;
        }

        int count = Math.min(3, imgCount);
        if (isLeftToRight) {
            for (int i = 0; i <= count - 1; i++) {
                String url = TextUtils.isEmpty(newsinfo.list_images.get(i).surl) ? newsinfo.list_images.get(i).img_url : newsinfo.list_images.get(i).surl;
                url = ImageUtils.composeLargeImgUrl(url, FlowNewsinfo.AttsInitHelper.gridWidth, FlowNewsinfo.AttsInitHelper.gridHeight);
                ImageView imageView = null;
                if (i == 0) {
                    imageView = holder.image1;
                } else if (i == 1) {
                    imageView = holder.image2;
                } else if (i == 2) {
                    imageView = holder.image3;
                }
                int placeholder = GlideImageLoader.getNormalPlaceholder((int) newsinfo.id + i);
                GlideImageLoader.getInstance().loadImage(context, imageView, url, placeholder, 0, false, newsinfo.list_images.get(i).isForceLoad, true, null);
            }
        } else {
            // This loop reads surl with length(), so surl must be non-null here. The left-to-right
            // loop accepts a null surl through TextUtils.isEmpty.
            for (int i = count - 1; i >= 0; i--) {
                String url = newsinfo.list_images.get(i).surl.length() > 0 ? newsinfo.list_images.get(i).surl : newsinfo.list_images.get(i).img_url;
                url = ImageUtils.composeLargeImgUrl(url, FlowNewsinfo.AttsInitHelper.gridWidth, FlowNewsinfo.AttsInitHelper.gridHeight);
                ImageView imageView = null;
                if (i == 0) {
                    imageView = holder.image1;
                } else if (i == 1) {
                    imageView = holder.image2;
                } else if (i == 2) {
                    imageView = holder.image3;
                }
                int placeholder = GlideImageLoader.getNormalPlaceholder((int) newsinfo.id + i);
                GlideImageLoader.getInstance().loadImage(context, imageView, url, placeholder, 0, false, newsinfo.list_images.get(i).isForceLoad, true, null);
            }
        }
    }

    /**
     * Used for short video rows, which take their picture from getCoverImageUrl rather than from
     * list_images.
     */
    private void loadCoverImage(ViewHolderFullImage holder, FlowNewsinfo newsinfo){
        int placeHolder = GlideImageLoader.getBigPlaceholder((int) newsinfo.id);
        if (!loadImages) {
            holder.fullImage.setImageResource(placeHolder);
            return;
        }

        GlideImageLoader.getInstance().loadImage(context,holder.fullImage,newsinfo.getCoverImageUrl(),placeHolder,0,true,true,true,false,null,null);
    }

    /**
     * The HorizontalListView adapter is created once per holder and then reused. Later binds swap
     * in the new image list, update the image-loading flag and notify it. The grid sizes passed at
     * creation stay fixed for the holder's life.
     */
    private void bindMultiImageItem(final ViewHolderMultiImage holder, final FlowNewsinfo newsinfo){
        if(newsinfo.list_images == null){
            newsinfo.list_images =  new ArrayList<>(0);
        }

        int imgCount = newsinfo.list_images.size();
        // The mask is shown only when the item has more than three images.
        holder.container.setVisibility(imgCount > 0?View.VISIBLE:View.GONE);
        holder.mask.setVisibility(imgCount > 3?View.VISIBLE:View.GONE);

        // The container's height comes from the shared spaced grid height, overriding whatever the
        // layout set.
        ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
        layoutParams.height = FlowNewsinfo.AttsInitHelper.spacedGridHeight;
        holder.container.setLayoutParams(layoutParams);

        holder.imageList.setTag(newsinfo);
        holder.imageList.setDividerWidth(DensityUtils.dp2px(context,3.0f));
        if(holder.adapter == null){
            holder.adapter = new ImageSetAdapter(context,newsinfo.list_images, FlowNewsinfo.AttsInitHelper.spacedGridWidth, FlowNewsinfo.AttsInitHelper.spacedGridHeight, loadImages);
            holder.imageList.setAdapter(holder.adapter);
        }else {
            holder.adapter.isLoadingImage = loadImages;
            if(newsinfo.list_images != holder.adapter.list_images){
                holder.adapter.list_images = newsinfo.list_images;
            }
            holder.adapter.notifyDataSetChanged();
        }

        // Set on every bind, so the handler captures the item currently shown and not the one the
        // holder was first bound to. Exceptions from opening the viewer are printed and swallowed,
        // so a failed open also skips the action report after it.
        holder.imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    NewsDetailController.openPhotosViewer(context, newsinfo, position, false, false);
                    AnalysisProxy.reportNewsAction(newsinfo, "2", null, null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        bindFeatureBarItem(holder, newsinfo);

        holder.itemView.setTag(R.id.channel_item_tag,newsinfo);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Both the picture and the whole row carry the item. The picture's id, news_image_large, sends
     * taps to onLargeImageClick with the item's list position. The row sends taps to the normal
     * open path.
     */
    private void bindLargerImageItem(ViewHolderLargerImage holder, FlowNewsinfo newsinfo){

        loadLargerImage(holder, newsinfo);

        bindFeatureBarItem(holder, newsinfo);

        holder.largeImage.setTag(R.id.channel_item_tag,newsinfo);
        holder.largeImage.setOnClickListener(itemClickListener);

        holder.itemView.setTag(R.id.channel_item_tag,newsinfo);
        holder.itemView.setOnClickListener(itemClickListener);

    }

    /**
     * The ratio is applied before the loadImages check, so placeholders already have the final
     * shape. Layouts that contain viewFullPost cap tall images at a square. A 600x1200 image gives
     * ratio 0.5, so the view is set to 1.0 and the label is shown. A 1200x600 image keeps ratio
     * 2.0 and the label stays hidden. Layouts without that view always use the real ratio.
     */
    private void loadLargerImage(ViewHolderLargerImage holder, FlowNewsinfo newsinfo) {
        float ratio = 1.0f;
        boolean isForceLoad = false;
        String url = "";
        int width = 0;
        int height = 0;
        if (newsinfo.list_images != null && newsinfo.list_images.size() > 0) {
            Imgs img = newsinfo.list_images.get(0);
            isForceLoad = img.isForceLoad;
            // surl is read with length() here too, so it must be non-null.
            url = img.surl.length() > 0 ? img.surl : img.img_url;
            width = img.width;
            height = img.height;
        }
        if (width > 0 && height > 0) {
            ratio = width * 1.0f / height;
        }
        if (holder.viewFullPost != null) {
            boolean isLongImage = ratio < 1.0f;
            holder.largeImage.setRatio(isLongImage ? 1.0f : ratio);
            holder.viewFullPost.setVisibility(isLongImage ? View.VISIBLE : View.GONE);
        } else {
            holder.largeImage.setRatio(ratio);
        }
        int placeholder = GlideImageLoader.getBigPlaceholder((int) newsinfo.id);
        if (!loadImages) {
            holder.largeImage.setImageResource(placeholder);
            return;
        }
        GlideImageLoader.loadOriginImageSpecial2(context, holder.largeImage, url, placeholder, 0, isForceLoad, ImageView.ScaleType.FIT_XY, null, true, -1, -1);
    }

    /**
     * The layout height is zeroed, so height comes from the ratio capped by fullHeight, applied to
     * both the player and the first-frame view. With no images the url stays empty and the ratio
     * keeps its default of 1.785.
     */
    private void bindGifItem(final ViewHolderGif holder, final FlowNewsinfo newsinfo){

        // Runs before AttsInitHelper.fullWidth and fullHeight are read below.
        FlowNewsinfo.AttsInitHelper.initPaddedSizes(context);

        bindFeatureBarItem(holder, newsinfo);

        float ratio = 1.785f;
        String url = "";
        if(newsinfo.list_images != null && newsinfo.list_images.size() > 0){

            Imgs img = newsinfo.list_images.get(0);
            int w = img.width;
            int h = img.height;
            if(w > 0 && h > 0){
                ratio = w* 1.0f /h;
            }
            url = newsinfo.getCoverImageUrl();
        }

        holder.player.getLayoutParams().width = FlowNewsinfo.AttsInitHelper.fullWidth;
        holder.player.getLayoutParams().height = 0;
        holder.player.setMaxHeight(FlowNewsinfo.AttsInitHelper.fullHeight);
        holder.player.setRation(ratio);

        holder.firstFrame.setMaxHeight(FlowNewsinfo.AttsInitHelper.fullHeight);
        holder.firstFrame.setRatio(ratio);

        // The first frame uses the plain color placeholder, not one keyed by item id as in
        // bindVideoItem.
        int placeholder = GlideImageLoader.getPlaceholderColorBg();
        GlideImageLoader.getInstance().loadImage(context,holder.firstFrame,url,placeholder,0,false,true,true,true,null);

        // The player's id, news_player, routes its taps to gifCardListener. The rest of the row
        // opens the item.
        holder.player.setTag(R.id.channel_item_tag,newsinfo);
        holder.player.setOnClickListener(itemClickListener);

        holder.itemView.setTag(R.id.channel_item_tag,newsinfo);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Only TYPE_SHORT_VIDEO_FOR_YOU takes its ratio from the first image's size. For example, a
     * 720x1280 short video gives 0.5625. The other video types always use 1.785, whatever the
     * image size.
     */
    private void bindVideoItem(final ViewHolderVideo holder, final FlowNewsinfo newsinfo){
        int type = resolveViewType(newsinfo);

        String url = newsinfo.getCoverImageUrl();
        float ratio = 1.785f;
        if (type == TYPE_SHORT_VIDEO_FOR_YOU&&newsinfo.list_images!=null&&newsinfo.list_images.size()>0){
            Imgs img = newsinfo.list_images.get(0);
            int w = img.width;
            int h = img.height;
            if(w > 0 && h > 0){
                ratio = w* 1.0f /h;
            }
        }
        // Some video layouts have no news_player view, so player may be null here.
        if(holder.player != null){
            holder.player.getLayoutParams().width = FlowNewsinfo.AttsInitHelper.fullWidth;
            holder.player.getLayoutParams().height = 0;
            holder.player.setMaxHeight(FlowNewsinfo.AttsInitHelper.fullHeight);
            holder.player.setRation(ratio);
        }

        holder.firstFrame.setMaxHeight(FlowNewsinfo.AttsInitHelper.fullHeight);
        holder.firstFrame.setRatio(ratio);

        int placeholder = GlideImageLoader.getPlaceholderColorBg((int)newsinfo.id);
        // The vertical placeholder flag is passed for both "for you" video types and for neither
        // plain type.
        boolean isVerticalPlaceholder = type == TYPE_VIDEO_FOR_YOU || type == TYPE_SHORT_VIDEO_FOR_YOU;
        GlideImageLoader.getInstance().loadImage(context,holder.firstFrame,url,placeholder,0,false,false,true,isVerticalPlaceholder,null);

        // A missing list_video and a null duration both become an empty string. The label is then
        // INVISIBLE, so it keeps its space in the layout.
        String duration = "";
        if(newsinfo.list_video != null){
            duration = newsinfo.list_video.duration;
        }
        if(duration == null){
            duration = "";
        }
        holder.durationText.setText(duration);
        holder.durationText.setVisibility(duration.length() > 0?View.VISIBLE:View.INVISIBLE);

        bindFeatureBarItem(holder, newsinfo);

        // videoInfo and the row share the same tag, and videoInfo's id has no special case, so a
        // tap on either opens the item.
        holder.videoInfo.setTag(R.id.channel_item_tag,newsinfo);
        holder.videoInfo.setOnClickListener(itemClickListener);

        holder.itemView.setTag(R.id.channel_item_tag,newsinfo);
        holder.itemView.setOnClickListener(itemClickListener);
    }


    /**
     * Tags are cleared first because a recycled holder may still show an older keyword set. The
     * keywords are read from InterestKeywordsManager on every bind, not from the feed item.
     */
    private void bindInterestKeywords(ViewHolderInterestKeyword holder) {
        if (holder == null) {
            return;
        }

        holder.flowLayout.clearTags();
        List<InterestKeyword> interestKeywords = InterestKeywordsManager.getInstance().getSelectedKeywords(context);
        int size = interestKeywords.size();
        String[] tags = new String[size];
        for (int i = 0; i < size; i++) {
            tags[i] = interestKeywords.get(i).word;
        }
        holder.flowLayout.setTags(tags);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the adapter's context to be an Activity. The result of the keyword
                // screen comes back through that activity's onActivityResult with request code
                // 0x100.
                Activity activity = (Activity) context;
                activity.startActivityForResult(new Intent(activity, InterestKeywordSelectActivity.class), 0x100);
                AnalysisProxy.onEvent(context, "index_interest");
            }
        });
    }

    private void bindOfflineGuide(ViewHolderOfflineGuide holder) {
        if (holder == null) {
            return;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsDetailController.openHomeOffline(context);

                // Stores true under "offline_guide_not_need_show" in shared preferences after the
                // offline page has been opened.
                SharedPreferenceStorage.putBoolean(BaseMainApplication.getInstance(), "offline_guide_not_need_show", true);
                AnalysisProxy.onEvent(context,"offline_reading_card_click");
            }
        });
    }

    /**
     * When the item is not a WeatherInfo, texts and icons from the holder's previous binding stay
     * in place. The tag and click listener are set either way.
     */
    private void bindWeatherItem(ViewHolderWeather holder, BaseObj data) {
        if (data instanceof WeatherInfo) {
            WeatherInfo info = (WeatherInfo) data;
            holder.city.setText(info.city);
            holder.weatherText.setText(info.text);
            holder.temperature.setText(info.temp);
            holder.high.setText(info.high);
            holder.low.setText(info.low);

            int placeholderResId = GlideImageLoader.getNormalPlaceholder(0);
            GlideImageLoader.getInstance().loadImage(context, holder.icon, info.icon, placeholderResId, 0, false, true, true, null);
            // The powered-by image goes through Glide directly as a bitmap target with no
            // placeholder, so the view stays empty until the bitmap arrives.
            Glide.with(context).asBitmap().load(info.poweredby).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    holder.poweredBy.setImageBitmap(resource);
                }
            });
        }
        holder.itemView.setTag(R.id.channel_item_tag, data);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * All three views carry the same item. tryNow routes to onTryNowClick and close routes to
     * onCloseLockGuide. The row itself goes through onItemClick2, which also opens the lock screen
     * for items that BaseObj.isType125 accepts.
     */
    private void bindLockGuide(ViewHolderLockGuide holder, BaseObj data) {
        holder.tryNow.setTag(R.id.channel_item_tag,data);
        holder.tryNow.setOnClickListener(itemClickListener);

        holder.close.setTag(R.id.channel_item_tag,data);
        holder.close.setOnClickListener(itemClickListener);

        holder.itemView.setTag(R.id.channel_item_tag,data);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Runs one ad slot through its request steps on every bind. A demand token is created once per
     * AdNews and kept across rebinds. A demand is reported only while the item has no ad key and
     * nothing is pending for that token. An ad returned by the cache is shown and its UUID stored
     * in adKey. A preload is requested whenever the slot has ads enabled. Without an ad, the row
     * collapses to zero height.
     */
    private void bindAdItem(ViewHolderAdX holder, int position, AdNews adNews) {
        LogFactory.createLog().i("onBindAdStyleX -----------adHolder " + adNews.adHolder);
        AdModel adModel = null;
        // Slots without ads enabled skip all of this and reach the collapse below.
        if (AdSetting.getInstance().hasAds(adNews.adHolder)) {
            // The token is built from slot, scenario and the fragment's adSpacePosition, and the
            // bind time is recorded next to it. Both are set only on the first bind of this
            // AdNews.
            if (TextUtils.isEmpty(adNews.adDemandToken)) {
                // Without a fragment, the position part of the token is -1.
                int storedPosition = fragment != null ? fragment.adSpacePosition : -1;
                adNews.adDemandToken = AdStatistics.buildRequestId(adNews.adHolder, adNews.scenario, storedPosition);
                adNews.adBindTime = System.currentTimeMillis();
            }
            boolean pendingDemand = AdStatistics.containsPending(adNews.adHolder, adNews.adDemandToken);
            // Reporting is skipped when a key already exists, meaning an ad was shown for this
            // item before, or when a demand is already pending for this token. Repeated binds of
            // the same row therefore do not report new demands.
            if (TextUtils.isEmpty(adNews.adKey) && !pendingDemand) {
                AdStatistics.reportOriginalDemandWithRequest(adNews.adHolder, adNews.scenario, adNews.adDemandToken);
                pendingDemand = true;
            }

            // The stored key is empty on the first bind, so the lookup then depends on slot and
            // scenario.
            adModel = AlnedexAdCache.getInstance().getAd(adNews.adKey, adNews.adHolder, adNews.scenario, false);
            if (adModel != null) {
                // A fill is reported only while this token has a pending demand.
                if (pendingDemand) {
                    AdStatistics.reportFillSuccessWithRequest(adModel, adNews.adHolder, adNews.scenario, adNews.getAdIndex(), adNews.adDemandToken);
                }
                // Storing the UUID makes later binds of this row ask the cache for the same ad.
                adNews.adKey = adModel.adUUID;
                holder.itemView.setVisibility(View.VISIBLE);
                NewsAdContainer adContainer = (NewsAdContainer) holder.itemView.findViewById(R.id.channel_list_item_adX_container);
                // The last flag is true on search pages and for the "0x01010b" scenario.
                adContainer.loadAd(adModel, items, position, adNews, loadImages, isSearchPage || "0x01010b".equals(adNews.scenario));
                // Ads whose adSource equals the literal checked here get the skin's list item
                // selector as background, chosen by night mode.
                if ("Google".equals(adModel.adSource)){
                    if (SkinHelper.isNightMode()){
                        holder.itemView.setBackgroundResource(R.drawable.skin_xz_fragment_item_selector_night);
                    }else{
                        holder.itemView.setBackgroundResource(R.drawable.skin_xz_fragment_item_selector);
                    }
                }
                // Reverses the zero-height collapse applied below, because this holder may have
                // been used for an empty slot before.
                if (holder.itemView.getLayoutParams().height == 0) {
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.itemView.requestLayout();
                }
                // Registration is skipped while the list is being dragged. onScrollStateChanged
                // retries for visible ad rows once scrolling stops.
                registerAdInteraction(holder, adNews, adModel);
                LogFactory.createLog().i("onBindAdStyleX success");

                // shownAds keeps each bound AdModel once, checked with contains(), and nothing
                // shown here removes entries from it.
                if (!shownAds.contains(adModel)) {
                    shownAds.add(adModel);
                }
            }
            // The preload receives the token only while a demand is still pending for it,
            // otherwise an empty string.
            String pendingDemandToken = AdStatistics.containsPending(adNews.adHolder, adNews.adDemandToken) ? adNews.adDemandToken : "";
            AlnedexAdCache.getInstance().preloadAd(BaseMainApplication.getInstance(), "MAINHOME_LIST", adNews.adHolder, adNews.scenario, pendingDemandToken);
        }

        // Also reached when the slot has no ads enabled. Clearing adKey makes the next bind treat
        // the item as never filled, so it may report a fresh demand.
        if (adModel == null) {
            adNews.adKey = "";

            // to keep invisible
            holder.itemView.setVisibility(View.GONE);
            // GONE plus height zero keeps the empty slot from taking space. The success path
            // restores WRAP_CONTENT when it sees this zero height.
            holder.itemView.getLayoutParams().height = 0;
            holder.itemView.requestLayout();
            LogFactory.createLog().i("onBindAdStyleX failure");
        }
    }

    /**
     * canRegisterAd is false while the user drags, so a bind during a drag leaves the ad
     * unregistered until the next idle pass rescans the visible rows.
     */
    private void registerAdInteraction(ViewHolderAdX holder, AdNews adNews, AdModel adModel) {
        LogFactory.createLog().i("bindAdRegisterViewForInteraction() - isAdCanRegister = " + canRegisterAd);
        if (canRegisterAd && adModel != null) {
            NewsAdContainer adContainer = (NewsAdContainer) holder.itemView.findViewById(R.id.channel_list_item_adX_container);
            adContainer.bindAdRegisterViewForInteraction(adModel, adNews);
        }
    }

    /**
     * Taps reach onItemClick2, which asks the fragment to refresh with "read" for items that
     * BaseObj.isType113 accepts.
     */
    private void bindLastReadHere(BaseRecyclerViewHolder holder, BaseObj data){
        holder.itemView.setTag(R.id.channel_item_tag,data);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Reuses loadTextImage through ViewHolderTextImage and shows the duration with the same null
     * handling as bindVideoItem.
     */
    private void bindVideoExploreItem(ViewHolderVideoExplore holder, FlowNewsinfo newsinfo){
        loadTextImage(holder, newsinfo);

        bindFeatureBarItem(holder, newsinfo);

        String duration = "";
        if(newsinfo.list_video != null){
            duration = newsinfo.list_video.duration;
        }
        if(duration == null){
            duration = "";
        }
        holder.durationText.setText(duration);
        holder.durationText.setVisibility(duration.length() > 0?View.VISIBLE:View.INVISIBLE);

        holder.itemView.setTag(R.id.channel_item_tag,newsinfo);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * The picture comes from the cover image url. The play count shows impression_count formatted
     * by StringUtils.getNum, and is blank for zero or less.
     */
    private void bindShortVideoItem(ViewHolderShortVideo holder, FlowNewsinfo newsinfo){
        loadCoverImage(holder,newsinfo);

        bindFeatureBarItem(holder, newsinfo);
        if (newsinfo.impression_count <= 0) {
            holder.playCount.setText("");
        } else {
            String num = StringUtils.getNum(newsinfo.impression_count);
            holder.playCount.setText(num);
        }

        //关闭短视频item的点赞
        if (holder.praiseText != null){
            // This runs after bindFeatureBarItem, which has just put the shared click listener on
            // praiseText. Swapping the two calls would make the like control active again on these
            // rows.
            holder.praiseText.setOnClickListener(null);
            holder.praiseText.setEnabled(false);
        }

        holder.itemView.setTag(R.id.channel_item_tag,newsinfo);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * The horizontal list adapter is created once per holder, then pointed at the current
     * subscription list and notified on later binds.
     */
    private void bindSubscriptionList(ViewHolderSubscription holder, final MySubscription mySubscription){
        if(holder.adapter == null){
            holder.adapter = new ListSubscriptionAdapter(context,mySubscription.subscriptionArrayList);
            holder.subscriptionList.setAdapter(holder.adapter);
        }else {
            if(holder.adapter.data != mySubscription.subscriptionArrayList){
                holder.adapter.data=mySubscription.subscriptionArrayList;
            }
            holder.adapter.notifyDataSetChanged();
        }
        // Recreated on each bind so the handler captures the current MySubscription.
        holder.subscriptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps at or past the end of the subscription list are ignored.
                if(position >= mySubscription.subscriptionArrayList.size()){
                    return;
                }
                // An entry whose source equals the localized lock_read_more string opens the
                // recommendations page instead of a media page.
                if(BaseMainApplication.getInstance().getString(R.string.lock_read_more).equals(mySubscription.subscriptionArrayList.get(position).getSource())){
                    SubRecommendActivity.start(context);
                    return;
                }
                SubscriptionMediaPageActivity.start(context,mySubscription.subscriptionArrayList.get(position).getSource());
            }
        });
    }

    /**
     * The follow button, id subs_operate, routes to onSubscribeClick. The row routes through
     * onItemClick2, which opens the media page for items that BaseObj.isType115 accepts.
     */
    private void bindSearchSource(SearchSourceAdapter.ViewHolderSearchSource holder, Subscription sub) {
        if (sub == null) {
            return;
        }

        holder.sourceText.setText(sub.getSource());
        holder.descriptionText.setText(sub.getDescription());
        // Text, text color and background all switch together on isSubscribed, using the values
        // cached by initSkinResources.
        holder.operateView.setText(context.getText(sub.isSubscribed()?R.string.subscription_following:R.string.subscription_follow));
        holder.operateView.setTextColor(sub.isSubscribed()?subscribedTextColor:followTextColor);
        holder.operateView.setBackgroundResource(sub.isSubscribed()?subscribedBg:followBg);
        holder.operateView.setTag(R.id.channel_item_tag, sub);
        holder.operateView.setOnClickListener(itemClickListener);

        holder.itemView.setTag(R.id.channel_item_tag, sub);
        holder.itemView.setOnClickListener(itemClickListener);

        int placeholder = GlideImageLoader.getNormalPlaceholder(0);
        GlideImageLoader.getInstance().loadImage(context,holder.logoView,sub.getLogo(),placeholder,0,false,false,true,null);
    }

    /**
     * The header shows one of follow and following, depending on the model. Both buttons share one
     * listener that reads the subscription state at tap time, so either button toggles from
     * whatever state the model holds.
     */
    private void bindMediaHeader(final ViewHolderMediaMainHeader holder, final Subscription subscription) {
        if (subscription == null) {
            return;
        }
        // The listener sizes the header to the drawable's intrinsic aspect ratio; for example,
        // 1500x500 gives ratio 3.0. A drawable with a zero side leaves the ratio unchanged.
        // Returning false lets Glide still deliver the drawable to its target.
        GlideImageLoader.loadOriginImage(context, holder.background, subscription.getBackground(), R.drawable.common_img_big, R.drawable.common_img_big,
                true, new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource != null && resource.getIntrinsicHeight() > 0 && resource.getIntrinsicWidth() > 0) {
                            holder.background.setRatio(resource.getIntrinsicWidth() / (float) resource.getIntrinsicHeight());
                            holder.background.setImageDrawable(resource);
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }, false);
        GlideImageLoader.getInstance().loadImage(context, holder.logo, subscription.getLogo(), GlideImageLoader.getNormalPlaceholder(0), null);

        holder.followerCount.setText(context.getString(R.string.subscription_follower_count, subscription.getFollowerCount()));
        holder.sourceText.setText(subscription.getSource());
        holder.description.setText(subscription.getDescription());
        if (subscription.isSubscribed()) {
            holder.follow.setVisibility(View.GONE);
            holder.following.setVisibility(View.VISIBLE);
        } else {
            holder.follow.setVisibility(View.VISIBLE);
            holder.following.setVisibility(View.GONE);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons stay disabled until the request answers, so this header cannot
                // start overlapping requests.
                holder.follow.setEnabled(false);
                holder.following.setEnabled(false);

                // Captured before the request, so the callback flips from the state that was sent
                // rather than from whatever the model holds later.
                final boolean isSubscribedBeforeRequest = subscription.isSubscribed();
                int action = isSubscribedBeforeRequest ? 2 : 1;
                AnalysisProxy.onEvent(context, isSubscribedBeforeRequest ? "subscription_media_page_unsubscribe" : "subscription_media_page_subscribe");
                SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance())
                        .handleSubscription(subscription.getSource(), action, new SubscriptionSource.HandleSubscriptionCallback() {
                            @Override
                            public void onSuccess() {
                                boolean isSubscribed = !isSubscribedBeforeRequest;

                                subscription.setSubscribed(isSubscribed);
                                // The follower count moves by one in the new direction and is
                                // clamped at zero. For example, unfollowing with a count of 0
                                // gives -1, which is stored as 0.
                                int count = subscription.getFollowerCount() + (isSubscribed ? 1 : -1);
                                count = count < 0 ? 0 : count;
                                subscription.setFollowerCount(count);

                                // Observers of "SUBSCRIPTION_CHANGED" get the source name and the
                                // whole updated Subscription. This callback does not switch which
                                // of follow and following is visible; that is set only when the
                                // header is bound.
                                Bundle bundle = new Bundle();
                                bundle.putString("SUBSCRIPTION_SOURCE", subscription.getSource());
                                bundle.putParcelable("SUBSCRIPTION_STATUS_DETAIL", subscription);
                                EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);

                                holder.follow.setEnabled(true);
                                holder.following.setEnabled(true);
                            }

                            @Override
                            public void onFailure() {
                                holder.follow.setEnabled(true);
                                holder.following.setEnabled(true);
                            }
                        });
            }
        };
        holder.follow.setOnClickListener(listener);
        holder.following.setOnClickListener(listener);
    }

    /**
     * Words are read from SearchCache by the card's index only on the first bind, then kept on the
     * card together with the hot word id and cpack used for reporting. The two video scenarios use
     * the video word list.
     */
    private void bindHotWordItem(ViewHolderHotWord holder, HotWordCard data) {
        if (data.arrayList == null) {
            if("0x01100b".equals(data.scenario)||"0x011032".equals(data.scenario)){
                data.arrayList = SearchCache.getInstance().getVideoHotWords(data.index);
            }else {
                data.arrayList = SearchCache.getInstance().getHotWords(data.index);
            }
            data.hotWordId = SearchCache.getInstance().getHotWordId();
            data.cpack = SearchCache.getInstance().getCpack();
        }
        // With no words the card collapses to zero height and every word view loses its listener,
        // so a hidden card cannot start a search.
        if (data.arrayList == null || data.arrayList.size() == 0) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.getLayoutParams().height = 0;
            holder.itemView.requestLayout();

            for (int i = 0; i < holder.hotWords.length; i++) {
                if (holder.hotWords[i] != null) {
                    holder.hotWords[i].setOnClickListener(null);
                }
            }
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        // After an earlier collapse, the params are replaced with fresh MATCH_PARENT x
        // WRAP_CONTENT ones.
        if (holder.itemView.getLayoutParams().height == 0) {
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.itemView.requestLayout();
        }
        holder.deleteIcon.setTag(R.id.channel_item_tag, data);
        holder.deleteIcon.setOnClickListener(itemClickListener);

        // The first limit slots show words, the slot right after them shows the localized "more"
        // text, and any remaining slots are hidden. For example, with six slots and limit 3, slots
        // 0 to 2 show words, slot 3 shows "more", and slots 4 and 5 are GONE. When limit is 6,
        // there is no "more" slot.
        final int limit = Math.min(SearchCache.displayCount, data.arrayList.size());
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each visible slot's tag is its slot index. An index below limit searches for
                // that word, and the "more" slot opens the hot word page. Both pass 3 for the two
                // video scenarios and 2 otherwise. The context must be an Activity for the search
                // start.
                int tag = (Integer) v.getTag();
                if (tag < limit) {
                    SearchActivity.startSearchWithWord((Activity) context, 4, "0x01100b".equals(data.scenario)||"0x011032".equals(data.scenario) ? 3 :2,
                            data.arrayList.get(tag));
                }else {
                    HotWordActivity.start(context, "0x01100b".equals(data.scenario)||"0x011032".equals(data.scenario) ? 3 :2);
                }
                // The same click report is sent for word taps and for "more" taps.
                XZReportAgent.reportHotWord(data.scenario, data.hotWordId, data.cpack, "2", null, null, null);
            }
        };

        for (int i = 0; i < holder.hotWords.length; i++) {
            if (holder.hotWords[i] != null) {
                if (i < limit) {
                    holder.hotWords[i].setVisibility(View.VISIBLE);
                    holder.hotWords[i].setTag(i);
                    holder.hotWords[i].setTextColor(ContextCompat.getColor(context, R.color.skin_search_source_title_text_color));
                    holder.hotWords[i].setText(data.arrayList.get(i));
                    holder.hotWords[i].setOnClickListener(onClickListener);
                } else if (i == limit) {
                    holder.hotWords[i].setVisibility(View.VISIBLE);
                    holder.hotWords[i].setTag(i);
                    holder.hotWords[i].setTextColor(ContextCompat.getColor(context, R.color.skin_hot_word_more_color));
                    holder.hotWords[i].setText(context.getString(R.string.search_hot_more));
                    holder.hotWords[i].setOnClickListener(onClickListener);
                } else {
                    holder.hotWords[i].setVisibility(View.GONE);
                    holder.hotWords[i].setTag(null);
                    holder.hotWords[i].setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Short videos are fetched from NewsCacheMgr for the card's scenario on the first bind and
     * kept on the card. An empty or null result collapses the card, the same way as the hot word
     * card.
     */
    private void bindRecommendShortVideoCard(ViewHolderRecommendShortVideoCard holder, RecommendShortVideoCard data) {
        if (data.arrayList == null) {
            data.arrayList = NewsCacheMgr.getInstance().queryNewsList(-1L,
                    data.scenario, NewsCacheMgr.getLanguage(),
                    true, 1, true);
        }
        if (data.arrayList == null || data.arrayList.size() == 0) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.getLayoutParams().height = 0;
            holder.itemView.requestLayout();
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        if (holder.itemView.getLayoutParams().height == 0) {
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.itemView.requestLayout();
        }
        ViewGroup.LayoutParams layoutParams = holder.videoList.getLayoutParams();
        layoutParams.height = FlowNewsinfo.AttsInitHelper.deviceWidthHeight;
        int spaceWidth = DensityUtils.dp2px(context, 8.0f);
        // Items are 0.6 times as wide as the shared deviceWidthHeight and that tall, with an 8dp
        // gap between them. For example, a deviceWidthHeight of 600 gives 360x600 items.
        int itemWidth = (int) (FlowNewsinfo.AttsInitHelper.deviceWidthHeight * 0.6F);
        int itemHeight = FlowNewsinfo.AttsInitHelper.deviceWidthHeight;
        holder.videoList.setDividerWidth(spaceWidth);
        if (holder.adapter == null) {
            holder.adapter = new RecommendShortVideoAdapter(context, data.arrayList, itemWidth, itemHeight);
            holder.videoList.setAdapter(holder.adapter);
        } else {
            if (data.arrayList != holder.adapter.arrayList) {
                holder.adapter.arrayList = data.arrayList;
            }
            holder.adapter.notifyDataSetChanged();
        }
        // 滑动到上次浏览位置
        int smoothPix = 0;
        // lastReadIndex is saved when the user leaves through "more", and the offset counts whole
        // items plus gaps. For example, 360-pixel items, a 24-pixel gap and lastReadIndex 3 scroll
        // to (360+24)*3 = 1152. An index of 0 scrolls back to the start.
        if (data.lastReadIndex > 0) {
            smoothPix = (itemWidth + spaceWidth) * data.lastReadIndex;
        }
        holder.videoList.scrollTo(smoothPix);

        holder.videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A position at or past the end of the card's list is the trailing "more"
                    // cell. It saves the first visible position and opens the short video list, as
                    // moreText does.
                    if (position >= data.arrayList.size()) {
                        data.lastReadIndex = holder.videoList.getFirstVisiblePosition();
                        LoginController.openShortVideoList(context, "0x011032");
                        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "home_shortvideo_more");
                        return;
                    }
                    // Each cell view must carry its FlowNewsinfo under channel_item_tag for this
                    // lookup to work.
                    FlowNewsinfo newsinfo = (FlowNewsinfo) view.getTag(R.id.channel_item_tag);
                    if(newsinfo.display == 2097152) {
                        ArrayList<FlowNewsinfo> list = new ArrayList<>();
                        // Collects at most two items, the tapped one and the next one, keeping
                        // only items with display 2097152. For example, tapping position 4 of 10
                        // checks positions 4 and 5.
                        for (int i = position; i < data.arrayList.size() && i < position + 2; i++) {
                            FlowNewsinfo temp = data.arrayList.get(i);
                            if (temp.display == 2097152) {
                                list.add(temp);
                            }
                        }
                        NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), list, pageName, position);
                        AnalysisProxy.reportNewsAction(newsinfo, "2", null, null);

                    }else {
                        // Video items open only when they have list_video and either a non-empty
                        // video_id or link_type 32768. Otherwise the tap does nothing.
                        if (newsinfo.display == 4096){
                            if(newsinfo.list_video == null){
                                return;
                            }
                            if (TextUtils.isEmpty(newsinfo.list_video.video_id)&&newsinfo.link_type != 32768){
                                return;
                            }
                            NewsDetailController.launchNewsDetail(context, newsinfo, 0, "", 0,true, 1);
                        }else {
                            NewsDetailController.startNewsDetailFromPosition(context, newsinfo, 0, "", true, 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.lastReadIndex = holder.videoList.getFirstVisiblePosition();
                LoginController.openShortVideoList(context, "0x011032");
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "home_shortvideo_more");
            }
        });
    }

    /**
     * The circle is looked up lazily by the card's index in CircleDataRepository. It is then
     * replaced with CircleUtil's cached instance for the same circle id, or cached itself if none
     * exists, so the card shares one model per circle. Without a circle the card collapses to a
     * 1-pixel height, and the visible path checks for exactly 1 to restore WRAP_CONTENT.
     */
    private void bindCircleCard(CircleListAdapter.CircleBaseViewHolder holder, CircleCard data) {
        if (data.circleModel == null) {
            List<CirCircleModel> circleList = CircleDataRepository.getInstance().getCircles();
            // The index must be below the repository size. Otherwise circleModel stays null and
            // the card collapses.
            if (circleList != null && circleList.size() != 0 && circleList.size() > data.index) {
                data.circleModel = circleList.get(data.index);
                CirCircleModel model = CircleUtil.getCachedCircle(data.circleModel.getCircleId());
                if (model == null) {
                    data.circleModel = CircleUtil.cacheCircle(data.circleModel);
                } else {
                    data.circleModel = model;
                }
            }
        }
        if (data.circleModel == null) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.getLayoutParams().height = 1;
            holder.itemView.requestLayout();
            return;
        }
        CircleListItemModel item = toCircleListItem(data.circleModel);
        CirCircleModel circleModel = data.circleModel;
        holder.itemView.setVisibility(View.VISIBLE);
        if (1 == holder.itemView.getLayoutParams().height) {
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.itemView.requestLayout();
        }
        // Card taps route through this adapter's onClick. An id without its own case there goes to
        // circleListListener.onItemClick.
        holder.itemView.setTag(R.id.circle_item_tag, item);
        holder.itemView.setOnClickListener(this);
        // header 用户信息
        bindCircleHeader(holder, circleModel, item);
        //title,info,pic
        bindCircleCardContent(holder, circleModel, item);
        //分享、评论、点赞
        bindCircleDetail(holder.featureBar, circleModel.getShareCount(), circleModel.getCommentCount(), circleModel.getLikeCount(), circleModel.isLike(), item);


    }


    /**
     * Wraps the circle in a CircleListItemModel keyed by circle id, with type 1 when the circle
     * has no posts and type 2 otherwise. A null circle returns null.
     */
    private CircleListItemModel toCircleListItem(CirCircleModel circleModel) {
        if (circleModel == null) {
            return null;
        }
        CircleListItemModel circleListItemModel = CircleListItemModel.createWithKey(circleModel.getCircleId(), circleModel);

        if (ListUtils.isEmpty(circleModel.getPosts())) {
            circleListItemModel.type = 1;
        } else {
            circleListItemModel.type = 2;
        }

        return circleListItemModel;
    }

    /**
     * Uses the same lazy lookup and 1-pixel collapse as bindCircleCard, but reads the repository's
     * post list. The found post passes through CircleUtil.updatePostModel and updatePostCircle
     * once, when it is first resolved.
     */
    private void bindPostCircleCard(PostViewShowCircleHolder holder,CirclePostCard data){
        if (data.cirPostCircleModel == null ) {
            List<CirPostModel> postlist = CircleDataRepository.getInstance().getPosts();
            if (postlist != null && postlist.size() != 0 && postlist.size() > data.index) {
                data.cirPostCircleModel = postlist.get(data.index);
                CircleUtil.updatePostModel(data.cirPostCircleModel);
                CircleUtil.updatePostCircle(data.cirPostCircleModel);
            }
        }
        if (data.cirPostCircleModel == null) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.getLayoutParams().height = 1;
            holder.itemView.requestLayout();
            return;
        }
        // The post part and the circle-info part of the card receive the same list item model.
        CircleListItemModel item = toPostListItem(data.cirPostCircleModel);

        holder.itemView.setVisibility(View.VISIBLE);
        if (1 == holder.itemView.getLayoutParams().height) {
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.itemView.requestLayout();
        }
        holder.itemView.setTag(R.id.circle_item_tag, item);
        holder.itemView.setOnClickListener(this);
        bindPostViewHolder(holder.postHolder,data.cirPostCircleModel,item);
        bindPostCircleInfo(holder.circleInfoHolder,data.cirPostCircleModel,item);
    }

    /**
     * Post items are keyed by post id and always get type 5.
     */
    private CircleListItemModel toPostListItem(CirPostModel circleModel) {
        if (circleModel == null) {
            return null;
        }
        CircleListItemModel circleListItemModel = CircleListItemModel.createWithKey(circleModel.getPostId(), circleModel);

        circleListItemModel.type = 5;

        return circleListItemModel;
    }


    /**
     * Fine and top badges need both the post flag and showFineTop. The delete icon appears only
     * for listMode 1 or 2, and the more icon only for mode 1, so with the field defaults both stay
     * hidden. Hidden icons lose their tag and listener, so a recycled view cannot act on an older
     * item.
     */
    protected void bindPostViewHolder(CircleListAdapter.PostViewHolder holder, CirPostModel postModel, CircleListItemModel item) {
        if (postModel == null) {
            return;
        }
        bindUserInfo(holder.userInfo, postModel.getUserName(), postModel.getIcon(), postModel.getPostTime(), item);
        if (null != holder.fineIcon) {
            holder.fineIcon.setVisibility(postModel.isFine() && showFineTop ? View.VISIBLE : View.GONE);
        }

        if (null != holder.topIcon) {
            holder.topIcon.setVisibility(postModel.isTop() && showFineTop ? View.VISIBLE : View.GONE);
        }

        if (null != holder.deleteIcon) {
            boolean showDeleteIcon = listMode == 1 || listMode == 2;
            if (showDeleteIcon) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setTag(com.module.base.R.id.circle_item_tag, item);
                holder.deleteIcon.setOnClickListener(this);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.deleteIcon.setTag(com.module.base.R.id.circle_item_tag, null);
                holder.deleteIcon.setOnClickListener(null);
            }
        }
        if (null != holder.moreIcon) {
            if (this.mode == 1) {
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.moreIcon.setTag(com.module.base.R.id.circle_item_tag, item);
                holder.moreIcon.setOnClickListener(this);
            } else {
                holder.moreIcon.setVisibility(View.GONE);
                holder.moreIcon.setTag(com.module.base.R.id.circle_item_tag, null);
                holder.moreIcon.setOnClickListener(null);
            }
        }
        if (null != holder.textContent) {
            holder.textContent.setText(postModel.getText());
            holder.textContent.setVisibility(TextUtils.isEmpty(postModel.getText()) ? View.GONE : View.VISIBLE);
        }
        boolean hasImage = false;
        if (null != holder.mediaContent) {
            holder.mediaContent.setTag(com.module.base.R.id.circle_item_tag, item);
            holder.mediaContent.setItemClickListener(this);
            // The player ratio and the grid's fixed ratio are reset first, so a holder last used
            // for a video post does not keep that sizing.
            holder.newsPlayer.resetDefaultRatio();
            holder.mediaContent.setFixedWidthRatioHeight(-1.0f);
            // Video posts show one cell at a fixed 1.77778 ratio, whatever the thumbnail's size.
            // Only video posts make the news player visible below.
            if (postModel.getVideo() != null && postModel.getVideo().getThumbnail() != null) {
                //视频封面
                postModel.getVideo().getThumbnail().getWidth();
                postModel.getVideo().getThumbnail().getHeight();
                holder.mediaContent.setItemCount(1);
                final float ratio = 1.77778f;
                holder.mediaContent.setFixedWidthRatioHeight(ratio);
                holder.newsPlayer.setRation(ratio);
                PlayImageView iv = holder.mediaContent.getImageView(0);
                iv.setVideo(true);
                iv.setColorFilter(null);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                String url = postModel.getVideo().getThumbnail().getUrl();
                // The color filter is applied only after the thumbnail has loaded, so the
                // placeholder stays unfiltered.
                GlideImageLoader.loadOriginImageSpecial2(context, iv, url, GlideImageLoader.getPlaceholderColorBg(0), 0,
                        true, ImageView.ScaleType.CENTER_CROP, new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (resource != null) {
                                    iv.setColorFilter(0x4C000000, PorterDuff.Mode.SRC_OVER);
                                }
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }
                        });
                hasImage = true;
            } else {
                //显示图片
                if (postModel.getImages() != null) {
                    // A single image is limited to 0.7 of the parent width at the fixed ratio and
                    // loaded with the shared large size. With several images, the grid lays them
                    // out and each loads at original size with the normal placeholder.
                    int count = postModel.getImages().size();
                    holder.mediaContent.setItemCount(count);
                    holder.mediaContent.resetItems();
                    if (count == 1) {
                        postModel.getImages().get(0).getWidth();
                        postModel.getImages().get(0).getHeight();
                        holder.mediaContent.setMax_width_of_parent_ration(0.7f);

                        final float ratio = 1.77778f;
                        holder.mediaContent.setFixedWidthRatioHeight(ratio);
                    }
                    for (int i = 0; i < count; i++) {
                        PlayImageView iv = holder.mediaContent.getImageView(i);
                        if (iv != null) {
                            iv.setColorFilter(null);
                            iv.setVideo(false);
                            if (count == 1) {
                                String url = postModel.getImages().get(i).getUrl();
                                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                                GlideImageLoader.loadOriginImageSpecial2(context, iv, url, GlideImageLoader.getBigPlaceholder(url), 0,
                                        true, ImageView.ScaleType.CENTER_CROP, null, true, FlowNewsinfo.AttsInitHelper.largeWidth, FlowNewsinfo.AttsInitHelper.largeHeight);
                            } else {
                                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                                GlideImageLoader.loadOriginImageSpecial2(context, iv, postModel.getImages().get(i).getUrl(),
                                        GlideImageLoader.getNormalPlaceholder(0), 0,
                                        true, ImageView.ScaleType.CENTER_CROP, null);
                            }
                        }
                    }
                } else {
                    // A post with neither a video nor an image list shows an empty grid.
                    holder.mediaContent.setItemCount(0);
                }
            }
        }
        // hasImage is set only in the video branch, so image posts hide the player.
        holder.newsPlayer.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        bindCircleDetail(holder.featureBar, postModel.getShareCount(), postModel.getCommentCount(), postModel.getLikeCount(), postModel.isLike(), item);
    }

    /**
     * The info block shows only when isCircleInfoExist is true for the post. Tapping it reaches
     * the post_container_circle_info case in onClick, which opens the circle. The counts use the
     * format strings circle_post_number and circle_person_number.
     */
    private void bindPostCircleInfo(PostCircleInfoHolder postCircleInfoHolder, CirPostModel postModel, CircleListItemModel item) {
        postCircleInfoHolder.container.setVisibility(postModel.isCircleInfoExist()?View.VISIBLE:View.GONE);
        postCircleInfoHolder.container.setTag(R.id.circle_item_tag,item);
        postCircleInfoHolder.container.setOnClickListener(this);

        if (postModel.getCover()!=null){
            CircleUtil.loadImage(context,postCircleInfoHolder.avatar,postModel.getCover().url);
        }

        if (postCircleInfoHolder.iconGroup !=null){
            postCircleInfoHolder.iconGroup.setUrlList(postModel.getIconList());
        }

        postCircleInfoHolder.nameText.setText(postModel.getTitle());

        postCircleInfoHolder.postCount.setText(context.getString(R.string.circle_post_number, postModel.getPostCount()));

        postCircleInfoHolder.personCount.setText(context.getString(R.string.circle_person_number, postModel.getFansCount()));// 参与人数

    }

    /**
     * Grid taps act only on posts. A post with video plays it, otherwise the image preview opens
     * at the tapped index. Both paths report the click, and the context must be an Activity.
     */
    @Override
    public void onItemClick(CircleImageGridView parent, int itemindex) {
        CircleListItemModel item = (CircleListItemModel) parent.getTag(com.module.base.R.id.circle_item_tag);
        if (item != null && item.data instanceof CirPostModel) {
            CirPostModel post = (CirPostModel) item.data;
            if (post.hasVideo()) {
                //帖子点击统计
                CircleReportAgent.reportPostClick(reportSource,item);
                CircleItemClickHandler.playItemVideo((Activity) context, item);
            } else {
                CircleReportAgent.reportPostClick(reportSource,item);
                CircleItemClickHandler.openImagePreview((Activity) context, post.getCircleId(), post.getPostId(), post.getImages(), itemindex);
            }
        }
    }

    /**
     * Share and like counts are shown and route their taps through onClick, with the like
     * control's selected state following likeSelected. The comment count is only displayed, with
     * no listener set here.
     */
    private void bindCircleDetail(CircleListAdapter.FeatureBarHolder featureBar, int shareCount, int commentCount, int likeCount, boolean likeSelected, CircleListItemModel item) {

        if (featureBar.shareText != null) {
            featureBar.shareText.setText(String.valueOf(shareCount));
            featureBar.shareText.setTag(R.id.circle_item_tag, item);
            featureBar.shareText.setOnClickListener(this);
        }
        if (featureBar.commentText != null) {
            featureBar.commentText.setText(String.valueOf(commentCount));
        }
        if (featureBar.praiseText != null) {
            featureBar.praiseText.setText(String.valueOf(likeCount));
            featureBar.praiseText.setSelected(likeSelected);
            featureBar.praiseText.setTag(R.id.circle_item_tag, item);
            featureBar.praiseText.setOnClickListener(this);
        }
    }

    /**
     * Cover type 1 takes the image url, and type 2 takes the video thumbnail with a color filter.
     * Any other type, or no cover at all (treated as -1), loads a null url with the big
     * placeholder. Type 2 uses the color-background placeholder instead.
     */
    private void bindCircleCardContent(CircleListAdapter.CircleBaseViewHolder holder, CirCircleModel circleModel, CircleListItemModel item) {
        //topic
        if (holder.title != null) {
            holder.title.setText(circleModel.getTitle());
        }
        //info
        if (holder.desc != null) {
            String info = circleModel.getDescription();
            boolean hideInfo = TextUtils.isEmpty(info);
            holder.desc.setText(hideInfo ? null : info);
            holder.desc.setVisibility(hideInfo ? View.GONE : View.VISIBLE);
        }
        //pic
        if (holder.image != null) {
            int type = circleModel.getCover() == null ? -1 : circleModel.getCoverType();
            String url = null;
            switch (type) {
                case 1:
                    holder.image.setColorFilter(null);
                    url = circleModel.getCover().image==null?null:circleModel.getCover().image.getUrl();
                    break;
                case 2:
                    holder.image.setColorFilter(0x4C000000, PorterDuff.Mode.SRC_OVER);
                    if (circleModel.getCover().video != null && circleModel.getCover().video.getThumbnail() != null) {
                        url = circleModel.getCover().video.getThumbnail().getUrl();
                    }
                    break;
            }
            GlideImageLoader.getInstance().loadImage(context, holder.image, url,
                    type == 2 ? GlideImageLoader.getPlaceholderColorBg(0) : GlideImageLoader.getBigPlaceholder(0), 0,
                    true, true, true, null);
        }

        // The play icon carries the item and this listener only when the cover type is 2, so
        // tapping it reaches circleListListener.onVideoClick.
        if (holder.playIcon != null) {
            boolean showVideoIcon = circleModel.getCoverType() == 2;
            holder.playIcon.setVisibility(showVideoIcon ? View.VISIBLE : View.GONE);
            holder.playIcon.setTag(R.id.circle_item_tag, showVideoIcon ? item : null);
            holder.playIcon.setOnClickListener(showVideoIcon ? this : null);
        }
    }


    /**
     * Only the first two tags are shown, and each is hidden when missing or empty. A circle with
     * role id 1 hides the join button. Otherwise the button's selected state mirrors isAttention,
     * and taps go to circleListListener.onCircleAttentionClick.
     */
    private void bindCircleHeader(CircleListAdapter.CircleBaseViewHolder holder, CirCircleModel circleModel, CircleListItemModel item) {
        bindUserInfo(holder.userInfo, circleModel.getUserName(), circleModel.getIcon(), circleModel.getUpdateTime(), item);
        if (holder.tag1 != null) {
            boolean showView = circleModel.getTags() != null && circleModel.getTags().size() > 0 && !TextUtils.isEmpty((CharSequence) circleModel.getTags().get(0));
            holder.tag1.setText(showView ? (CharSequence) circleModel.getTags().get(0) : null);
            holder.tag1.setVisibility(showView ? View.VISIBLE : View.GONE);
        }
        if (holder.tag2 != null) {
            boolean showView = circleModel.getTags() != null && circleModel.getTags().size() > 1 && !TextUtils.isEmpty((CharSequence) circleModel.getTags().get(1));
            holder.tag2.setText(showView ? (CharSequence) circleModel.getTags().get(1) : null);
            holder.tag2.setVisibility(showView ? View.VISIBLE : View.GONE);
        }
        if (holder.joinButton != null) {
            if (circleModel.getRoleId() == 1) {
                holder.joinButton.setVisibility(View.GONE);
                holder.joinButton.setTag(R.id.circle_item_tag, null);
                holder.joinButton.setOnClickListener(null);
            } else {
                holder.joinButton.setSelected(circleModel.isAttention());
                holder.joinButton.setTag(R.id.circle_item_tag, item);
                holder.joinButton.setOnClickListener(this);
                holder.joinButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The avatar reloads only when the icon value is a different object from the one stored on the
     * view, since != compares references here. Rebinding with the same String object skips the
     * load. Name and avatar both route to onClick, which opens the user page. A time of 0 hides
     * the time label.
     */
    private void bindUserInfo(CircleListAdapter.UserInfoHolder userInfoHolder, String userName, String icon, int time, CircleListItemModel item) {
        if (userInfoHolder.name != null) {
            userInfoHolder.name.setText(userName);
            userInfoHolder.name.setTag(R.id.circle_item_tag, item);
            userInfoHolder.name.setOnClickListener(this);
        }
        if (userInfoHolder.icon != null) {
            if (userInfoHolder.icon.getTag(R.id.circle_item_icon) != icon) {
                userInfoHolder.icon.setTag(R.id.circle_item_icon, icon);
                CircleUtil.loadAvatar(context, userInfoHolder.icon, icon, userName);
            }
            userInfoHolder.icon.setTag(R.id.circle_item_tag, item);
            userInfoHolder.icon.setOnClickListener(this);
        }

        if (userInfoHolder.time != null) {
            userInfoHolder.time.setVisibility(time == 0 ? View.GONE : View.VISIBLE);
            userInfoHolder.time.setText(CircleUtil.formatTime(context, time));
        }
    }

    /**
     * The holder must be a BaseRecyclerViewHolder whose item view is a TextView. Taps go through
     * onItemClick2, which does nothing for items that BaseObj.isType135 accepts.
     */
    private void bindExchangeInfo(RecyclerView.ViewHolder holder, ExchangeInfo data) {
        TextView textView = (TextView) ((BaseRecyclerViewHolder) holder).itemView;
        textView.setText(data.message);
        holder.itemView.setTag(R.id.channel_item_tag, data);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Re-reads the skin colors, then rebinds every row so that visible holders pick up the new
     * colors.
     */
    public void refreshAll(){
        initSkinResources();
        this.notifyItemRangeChanged(0, items.size());
    }


    /**
     * Shared click handler for news rows and their controls. It drops a tap within 650 ms of the
     * last accepted one, finds the tapped item's position in items, and dispatches on the tapped
     * view's id. For example, with taps at 1000, 1400 and 1700 ms, the first and third are
     * accepted, because an ignored tap does not move lastClickTime.
     */
    private class ChannelItemClickListener implements View.OnClickListener{

        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long nowClickTime = System.currentTimeMillis();
            // Math.abs also rejects a tap when the clock has moved back by less than 650 ms.
            if(Math.abs(nowClickTime - lastClickTime) < 650){
                return;
            }
            lastClickTime = nowClickTime;

            Object tag = v.getTag(R.id.channel_item_tag);
            BaseObj data = null;
            if(tag instanceof BaseObj){
                data = (BaseObj) tag;
            }

            // Views without a tag stop here, after the debounce time has already been updated.
            if(tag == null){
                return;
            }

            // find the position of the clicked item
            int tagIndex = -1;
            // Items are matched by identity. A tag that is an equal but different object, or an
            // item already removed from the list, is not found and the tap is dropped.
            for (int i = 0; i < items.size(); i++) {
                if(items.get(i) == tag){
                    tagIndex = i;
                    break;
                }
            }

            if(tagIndex < 0 || tagIndex >= items.size()){
                return;
            }

            // Each branch casts the data to the class its id belongs to. Ids without a case, such
            // as the row itself or the three-image row, open the item through onItemClick2.
            int id = v.getId();
            if (id == R.id.news_praise) {
                onLikeClick((FlowNewsinfo) data,v);
            } else if (id == R.id.news_share) {
                onShareClick((FlowNewsinfo) data);
            } else if (id == R.id.news_delete) {
                // The delete icon opens the feedback dialog, using the news-item form when the
                // data is a FlowNewsinfo.
                if (data instanceof FlowNewsinfo) {
                    onFeedbackClick((FlowNewsinfo) data, v);
                }else {
                    onObjFeedbackClick(data, v);
                }
            } else if (id == R.id.news_image_large) {
                onLargeImageClick((FlowNewsinfo) data,tagIndex);
            } else if (id == R.id.news_lockguide_trynow) {
                onTryNowClick();
            } else if (id == R.id.news_lockguide_delete) {
                onCloseLockGuide((FlowNewsinfo) data,tagIndex);
            } else if (id == R.id.subs_operate) {
                onSubscribeClick((Subscription) data, v);
            } else if (id == R.id.news_source_subscript) {
                onSourceSubscribeClick((FlowNewsinfo) data);
            } else if (id == R.id.news_source || id == R.id.news_source_logo) {
                onSourceClick((FlowNewsinfo) data, tagIndex);
            } else if (id == R.id.news_player) {
                if (gifCardListener != null) {
                    gifCardListener.onGifCardClick(v,(FlowNewsinfo)data);
                }
            } else {
                onItemClick2(data,tagIndex);
            }
        }

        /**
         * Toggles the like locally first, then reports it without waiting, with optID 1 for like
         * and 2 for unlike. For example, an unliked item with like_count 9 becomes liked with 10,
         * and the label is redrawn at once. The server call has no callback, so the local state
         * stays as set.
         */
        void onLikeClick(FlowNewsinfo newsinfo, View view) {
            int optID;
            if (newsinfo.is_liked == 0) {
                optID = 1;
                newsinfo.is_liked = 1;
                newsinfo.like_count++;

                JSONObject jsonObject = DataReportUtil.createContentJson(newsinfo.content_id);
                // Like analytics events are chosen by display and scenario. Combinations without a
                // case send no like event.
                if (newsinfo.display == 1024) {
                    if ("0x010130".equals(newsinfo.scenario)) {
                        AnalysisProxy.onEvent(context,"index_bellas_like",jsonObject);
                    } else if ("0x010125".equals(newsinfo.scenario)) {
                        AnalysisProxy.onEvent(context,"index_memes_like",jsonObject);
                    }else if ("0x010100".equalsIgnoreCase(newsinfo.scenario)){
                        AnalysisProxy.onEvent(context,"foryou_memes_like",jsonObject);
                    }
                } else if (newsinfo.display == 524288)  {
                    if ("0x010100".equalsIgnoreCase(newsinfo.scenario)){
                        AnalysisProxy.onEvent(context,"foryou_gif_like",jsonObject);
                    }else {
                        AnalysisProxy.onEvent(context, "index_gif_like", jsonObject);
                    }
                }else if (newsinfo.display == 4096) {
                   try{
                       jsonObject.put("scenario",newsinfo.scenario);
                   }catch (Exception e){
                       e.printStackTrace();
                   }
                    AnalysisProxy.onEvent(context, "index_video_like", jsonObject);
                    LogFactory.createLog("vd").i("2 index_video_like");
                }

            } else {
                optID = 2;
                newsinfo.is_liked = 0;
                newsinfo.like_count--;
            }
            // view is the tapped praise TextView itself, so this cast matches the id that led
            // here.
            bindLikeCount(newsinfo, (TextView) view);

            // The model changed, so the shared flag is raised.
            changedFlag.value = true;

            //report like
            XZDataAgent.praise(newsinfo.content_id, optID, (IRequestCallback) null);
        }

        /**
         * The event name depends on display and scenario. Display 1024 with any scenario other
         * than the three listed leaves from null. The same name goes to the analytics event, to
         * ShareUtil and to the share report.
         */
        void onShareClick(final FlowNewsinfo newsinfo) {
            if (newsinfo == null) {
                return;
            }

            String from = null;

            switch (newsinfo.display) {
                case 1024:
                    if ("0x010125".equalsIgnoreCase(newsinfo.scenario)) {
                        from = "index_memes_share";
                    } else if ("0x010130".equalsIgnoreCase(newsinfo.scenario)) {
                        from = "index_beauty_share";
                    }else if ("0x010100".equalsIgnoreCase(newsinfo.scenario)){
                        from = "foryou_memes_share";
                    }
                    break;
                case 524288:
                    if ("0x010100".equalsIgnoreCase(newsinfo.scenario)){
                        from = "foryou_gif_share";
                    }else {
                        from = "index_gif_share";
                    }
                    break;
                case 4096:
                    from = "index_video_share";
                    break;
                default:
                    from = "index_news_share";
            }

            JSONObject params = new JSONObject();
            try {
                params.put("from", from);
                params.put("content_id", newsinfo.content_id);
                params.put("content_type", StringUtils.intToHexString(newsinfo.content_type, 8));
                params.put("scenario", newsinfo.scenario);
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"article_share", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String source = from;

            ShareDialog.Builder builder = new ShareDialog.Builder(context, new ShareDialog.OnWhichOneChoose() {
                @Override
                public void onChoose(Dialog dialog, int which) {
                    try{
                        dialog.dismiss();

                        // Only choice 0 on the "0x010125" scenario is shared as a meme.
                        boolean isMeme = which == 0 && "0x010125".equals(newsinfo.scenario);
                        ShareUtil.shareNews((Activity)context, which, newsinfo, newsinfo.share_url, isMeme, source);
                        ShareEventUtil.reportShareEventWithScenario(context, which, source, newsinfo.content_id, newsinfo.content_type,newsinfo.scenario);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            builder.create().show();

        }

        /**
         * Both feedback forms receive the fragment, which may be null, and the tapped view.
         */
        void onFeedbackClick(FlowNewsinfo newsinfo, View view) {
            FeedBackDialogFragment.show(fragment, view, newsinfo, isSearchPage);
        }

        void onObjFeedbackClick(BaseObj obj, View view) {
            FeedBackDialogFragment.show(fragment, view, obj);
        }

        void onTryNowClick(){
            LockGuideManager.openLockScreen((Activity) context);
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"lockscreen_guide_show_open");
        }

        /**
         * Removes the entry at the index found by the identity search before any notify call, as
         * RecyclerView expects the data to change first. With a recycler view from the fragment,
         * BaseRecyclerAdapter.removeItem handles the update; otherwise the whole list is redrawn.
         */
        void onCloseLockGuide(FlowNewsinfo newsinfo, int index){
            items.remove(index);
            changedFlag.value = true;

            IRecyclerView recyclerView = null;
            if(fragment != null){
                recyclerView = fragment.getRecyclerView();
            }

            if(recyclerView != null){
                removeItem(recyclerView, index);
            }else {
                notifyDataSetChanged();
            }

            AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"lockscreen_guide_show_close");
        }

        /**
         * For the two listed scenarios, the viewer opens the scenario's gallery at the item's feed
         * position. For other scenarios, it opens with this item and its feed position.
         */
        void onLargeImageClick(FlowNewsinfo newsinfo, int index){
            if("0x010130".equals(newsinfo.scenario) || "0x010125".equals(newsinfo.scenario)) {
                NewsDetailController.openPhotosViewerByScenario(context, index, false, newsinfo.scenario);
            }else {
                NewsDetailController.openPhotosViewer(context, newsinfo, index, false, false);
            }
            AnalysisProxy.reportNewsAction(newsinfo, "2", null, null);
        }

        void onReadMoreClick(){
            if (fragment != null) {
                fragment.refresh("read");
            }
        }

        /**
         * Without network, the tap is dropped with no message. The button stays disabled until the
         * request answers, either way.
         */
        void onSubscribeClick(final Subscription subscription, final View view){
            if (!NetworkUtil.isNetworkAvailable(context)) {
                return;
            }

            view.setEnabled(false);
            AnalysisProxy.onEvent(context, subscription.isSubscribed() ? "subscription_search_unsubscribe" : "subscription_search_subscribe");
            int action = subscription.isSubscribed() ? 2 : 1;

            SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance())
                    .handleSubscription(subscription.getSource(), action, new SubscriptionSource.HandleSubscriptionCallback() {
                        @Override
                        public void onSuccess() {
                            view.setEnabled(true);
                            // The new state is the negation of the model's state when the answer
                            // arrives. The follower count moves by one, clamped at zero. Observers
                            // get only the source and the boolean.
                            boolean isSubcribe = !subscription.isSubscribed();
                            subscription.setSubscribed(isSubcribe);
                            int count = subscription.getFollowerCount() + (isSubcribe ? 1 : -1);
                            subscription.setFollowerCount(count < 0 ? 0 : count);
                            Bundle bundle = new Bundle();
                            bundle.putString("SUBSCRIPTION_SOURCE", subscription.getSource());
                            bundle.putBoolean("SUBSCRIPTION_STATUS_SIMPLE", isSubcribe);
                            EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);
                        }

                        @Override
                        public void onFailure() {
                            view.setEnabled(true);
                        }
                    });
        }

        /**
         * Sends follow or unfollow depending on subscriptionStatus and broadcasts the negated
         * state on success. subscriptionStatus itself is not changed here, but
         * bindOfflineFeatureBar re-reads it from the repository on the next bind. Items without
         * subscriptionStatus are ignored.
         */
        void onSourceSubscribeClick(final FlowNewsinfo newsinfo){
            if (newsinfo.subscriptionStatus != null){
                int action = newsinfo.subscriptionStatus.isSubscribed() ? 2 : 1;

                SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance())
                        .handleSubscription(newsinfo.source, action, new SubscriptionSource.HandleSubscriptionCallback() {
                            @Override
                            public void onSuccess() {
                                boolean isSubcribe = !newsinfo.subscriptionStatus.isSubscribed();
                                Bundle bundle = new Bundle();
                                bundle.putString("SUBSCRIPTION_SOURCE", newsinfo.t_source);
                                bundle.putBoolean("SUBSCRIPTION_STATUS_SIMPLE", isSubcribe);
                                EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
            }
        }

        /**
         * Opens the media page for items with subscription info. On the page named
         * "SubscriptionMediaPageFragment", or for items without that info, the tap opens the item
         * instead.
         */
        void onSourceClick(FlowNewsinfo newsinfo, int index) {
            if(newsinfo.subscriptionStatus != null && !"SubscriptionMediaPageFragment".equals(pageName)) {
                SubscriptionMediaPageActivity.start(context, newsinfo.source);
            }else {
                onItemClick2(newsinfo,index);
            }
        }



        /**
         * Opens the tapped item by kind. For news items (BaseObj.isType101), short videos open the
         * short video player, other videos open the detail page when playable, and everything else
         * opens the detail page at its feed position. For other kinds, BaseObj.isType135 items do
         * nothing, while the 113, 115 and 125 checks refresh the list, open a media page or open
         * the lock screen.
         */
        void onItemClick2(BaseObj obj, int tagIndex){

            if(BaseObj.isType101(obj)){
                FlowNewsinfo newsinfo = (FlowNewsinfo) obj;

                if(newsinfo.display == 2097152) {
                    // On the short video list (reportSource "0x011032"), the player gets the
                    // tapped video plus the next item if that is also a short video. For example,
                    // a tap at index 7 with a short video at index 8 hands over both. Elsewhere
                    // the player gets the tapped video alone.
                    if ("0x011032".equalsIgnoreCase(reportSource)){
                        ArrayList<FlowNewsinfo> list = new ArrayList<>();
                        for (int i = tagIndex; i < items.size() && i < tagIndex + 2; i++) {
                            if(BaseObj.isType101(items.get(i))){
                                FlowNewsinfo temp = (FlowNewsinfo) items.get(i);
                                if (temp.display == 2097152) {
                                    list.add(temp);
                                }
                            }
                        }
                        NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), list, pageName, tagIndex);
                    }else {
                        ArrayList<FlowNewsinfo> list = new ArrayList<>(1);
                        list.add(newsinfo);
                        NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), list, pageName, tagIndex);
                    }
                    AnalysisProxy.reportNewsAction(newsinfo, "2", null, null);
                }else {
                    if(newsinfo.display == 4096){
                        if (newsinfo.list_video == null) {
                            return;
                        }
                        // Same playability rule as the recommendation card: list_video must exist
                        // and have a video_id, unless link_type is 32768.
                        if (TextUtils.isEmpty(newsinfo.list_video.video_id) && newsinfo.link_type != 32768) {
                            return;
                        }
                        NewsDetailController.launchNewsDetail(context, newsinfo, tagIndex, pageName, 0,true, 1);
                    }else {
                        NewsDetailController.startNewsDetailFromPosition(context, newsinfo, tagIndex,pageName, isSearchPage, 1);
                    }

                }

            }else if (!BaseObj.isType135(obj)) {
                if (BaseObj.isType113(obj)){
                    onReadMoreClick();
                }else if(BaseObj.isType115(obj)) {
                    Subscription subscription = (Subscription) obj;
                    SubscriptionMediaPageActivity.start(context, subscription.getSource());
                }else if (BaseObj.isType125(obj)) {
                    onTryNowClick();
                }
            }

        }

    }

    /**
     * Multi-image rows only need their inner image list redrawn. Any other holder, or none found,
     * goes through BaseRecyclerAdapter.refreshItem.
     */
    public void refreshImageItem(IRecyclerView recyclerView,int index){
        RecyclerView.ViewHolder holder = findVisibleTextHolder(recyclerView,index);
        if (holder instanceof ViewHolderMultiImage){
            HorizontalListView hl = ((ViewHolderMultiImage)holder).imageList;
            ImageSetAdapter adapter = (ImageSetAdapter) hl.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            refreshItem(recyclerView, index);
        }
    }

    /**
     * Finds the attached holder that shows items.get(index); index must be a valid item index.
     * Adapter positions can be shifted by the header count, so probing starts at index plus
     * headers, clamped into 0..itemCount-1, and widens by one on each side per round. For example,
     * with 10 items, index 4 and one header, it probes 5 and 6, then 4 and 7, then 3 and 8. Only
     * ViewHolderText holders whose channel_item_data tag is that exact object match.
     */
    private RecyclerView.ViewHolder findVisibleTextHolder(IRecyclerView recyclerView,int index){
        //search outward on both sides for the holder bound to the item
        int left,right;
        int itemCount = items.size();

        left = Math.min(index + recyclerView.getHeaderViewsCount(), itemCount - 1);
        left = Math.max(left, 0);

        right = left + 1;

        while (true){
            // The loop ends once left is below 0 and right has reached itemCount, so each position
            // is probed at most once.
            if(left < 0 && right >= itemCount){
                break;
            }

            Log.v("ChannelListAdapter","left " + left + " right " + right);

            if(left >= 0 && left < itemCount){
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(left);
                if(holder instanceof ViewHolderText){
                    if(holder.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo &&
                            (FlowNewsinfo) holder.itemView.getTag(R.id.channel_item_data) == items.get(index)){
                        Log.v("ChannelListAdapter","left " + -1);
                        return holder;
                    }
                }
            }

            if(right >= 0 && right < itemCount){
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(right);
                if(holder instanceof ViewHolderText){
                    if(holder.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo &&
                            (FlowNewsinfo) holder.itemView.getTag(R.id.channel_item_data) == items.get(index)){
                        Log.v("ChannelListAdapter","right " + -1);
                        return holder;
                    }
                }
            }

            // Each side stops at its edge while the other keeps moving.
            if(left >= 0){
                --left;
            }

            if(right < itemCount){
                ++right;
            }
        }

        return null;

    }

    /**
     * Uses the same outward search as findVisibleTextHolder. On a match it rebinds only that
     * holder's feature bar, refreshing title, likes and comments without a full rebind. It returns
     * true only when the match is at a position above 0, so a match at position 0 also returns
     * false.
     */
    public boolean reloadTextItemAt(IRecyclerView recyclerView, int index){
        boolean isChanged = false;
        int left,right;
        int itemCount = items.size();

        left = Math.min(index + recyclerView.getHeaderViewsCount(), itemCount - 1);
        left = Math.max(left, 0);

        right = left + 1;

        int findIndex = -1;
        while (true){
            if(left < 0 && right >= itemCount){
                break;
            }

            Log.v("ChannelListAdapter","left " + left + " right " + right);

            if(left >= 0 && left < itemCount){
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(left);
                if(holder instanceof ViewHolderText){
                    if(holder.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo){
                        ViewHolderText holderText = (ViewHolderText) holder;

                        Object dataObject = holder.itemView.getTag(R.id.channel_item_data);
                        if (dataObject == items.get(index) && dataObject instanceof FlowNewsinfo) {
                            bindFeatureBarItem(holderText, (FlowNewsinfo) dataObject);
                            findIndex = left;
                            break;
                        }
                    }
                }
            }

            if(right >= 0 && right < itemCount){
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(right);
                if(holder instanceof ViewHolderText){

                    if(holder.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo){
                        ViewHolderText holderText = (ViewHolderText) holder;

                        Object dataObject = holder.itemView.getTag(R.id.channel_item_data);
                        if (dataObject == items.get(index) && dataObject instanceof FlowNewsinfo) {
                            bindFeatureBarItem(holderText, (FlowNewsinfo) dataObject);
                            findIndex = right;
                            break;
                        }
                    }
                }
            }

            if(left >= 0){
                --left;
            }

            if(right < itemCount){
                ++right;
            }
        }
        Log.v("ChannelListAdapter","findIndex " + findIndex);
        isChanged = findIndex > 0;
        return isChanged;
    }


    /**
     * Call this from the list's scroll listener. On idle, it allows ad registration again and
     * walks the attached children, starting from the first when isFlingBottom is set and from the
     * last otherwise. It re-registers each visible ad row with the ad its stored key now resolves
     * to. Dragging blocks registration, while settling leaves the flag unchanged. For example, the
     * sequence drag, settle, idle gives false, false, then true with a scan.
     */
    public void onScrollStateChanged(RecyclerView recyclerView, int newState, boolean isFlingBottom) {
        if(newState == RecyclerView.SCROLL_STATE_IDLE){
            canRegisterAd = true;
            //when scrolling stop,try register for ad item
            int childCount = recyclerView.getChildCount();
            int index = isFlingBottom ? 0 : childCount - 1;
            while (isFlingBottom ? index < childCount : index >= 0) {
                View child = recyclerView.getChildAt(index);
                RecyclerView.ViewHolder holder = null;
                if (child != null) {
                    holder = recyclerView.getChildViewHolder(child);
                }

                FlowNewsinfo news = null;
                AdNews ad = null;
                if(holder != null){
                    Object tagObj = holder.itemView.getTag(R.id.channel_item_data);
                    if(tagObj instanceof FlowNewsinfo){
                        news = (FlowNewsinfo) tagObj;
                    }else if(tagObj instanceof AdNews){
                        ad = (AdNews) tagObj;
                    }
                }

                index = isFlingBottom ? index + 1 : index - 1;

                // Only children whose data tag is an AdNews and whose holder is a ViewHolderAdX
                // are re-registered.
                if (holder != null && (news != null || ad != null) && ad != null) {
                    if (holder instanceof ViewHolderAdX) {
                        ViewHolderAdX adHolder = (ViewHolderAdX) holder;
                        // Looks up the ad by the key stored at bind time. registerAdInteraction
                        // ignores a null result.
                        AdModel adModel = AlnedexAdCache.getInstance().getAd(ad.adKey, ad.adHolder, ad.scenario, false);
                        LogFactory.createLog().i("ViewHolderAdX AlnedexAdCache.getInstance().getAd " + (adModel != null));
                        registerAdInteraction(adHolder, ad, adModel);
                    }
                }
            }
        }
        scrollState = newState;
        if(scrollState == RecyclerView.SCROLL_STATE_DRAGGING){
            canRegisterAd = false;
        }
    }

    /*
    * CircleListAdapter post点击事件监听
    * */

    @Override
    public void onClick(View view) {
        // Handles taps on circle cards and circle posts, reading the item from circle_item_tag.
        // Every case except short-video more, user name or icon, and circle info calls
        // circleListListener. setCircleListAdapterListener must therefore be called before these
        // views can be tapped.
        CircleListItemModel item = (CircleListItemModel) view.getTag(R.id.circle_item_tag);
        int id = view.getId();
        if (id == R.id.news_short_video_more) {
            LoginController.openShortVideoList(context, "0x011032");
        }else if (id == R.id.circle_list_share_tv) {
            circleListListener.onShareClick(view,item);
        } else if (id == R.id.circle_list_praise_tv) {
            circleListListener.onLikeClick(view,item);
        } else if (id == R.id.post_delete) {
            circleListListener.onDeleteClick(view,item);
        } else if (id == R.id.circle_list_join_tv) {
            circleListListener.onCircleAttentionClick(view,item);
        } else if (id == R.id.circle_list_play_icon_iv) {
            circleListListener.onVideoClick(view,item);
        } else if (id == R.id.post_list_more_iv) {
            circleListListener.onMoreClick(view,item);
        } else if (id == R.id.circle_list_user_name_tv || id == R.id.circle_list_user_icon_iv) {
            AccountCoreController.openUserPage(item, context);
        } else if (id == R.id.post_container_circle_info) {
            // The circle-info block is bound only for posts, so item.data is a CirPostModel here.
            // A CirCircleModel is filled from the post's circle fields only to feed the click
            // report.
            CirPostModel postModel = (CirPostModel) item.data;
            CircleRouter.openCircleDetail(view.getContext(),postModel.getCircleId());
            //circle topic 页面 点击上报
            CirCircleModel circleModel = new CirCircleModel();
            circleModel.setCircleId(postModel.getCircleId());
            circleModel.setTitle(postModel.getTitle());
            circleModel.setUpdateTime(postModel.getUpdateTime());
            circleModel.setPostCount(postModel.getPostCount());
            circleModel.setFansCount(postModel.getFansCount());
            circleModel.setCoverType(postModel.getCoverType());
            CircleReportAgent.reportCircleClick(circleModel,reportSource);
        } else {
            circleListListener.onItemClick(view,item);
        }
    }


    /**
     * Read by bindPostViewHolder. showFineTop gates the fine and top badges, listMode 1 or 2 shows
     * the delete icon, and mode 1 shows the more icon. The fields are protected, so subclasses and
     * the package can reach them.
     */
    protected boolean showFineTop = true;
    protected int listMode = 0;
    protected int mode;


    /**
     * Looks up the circle info views inside the same item view that the post holder uses.
     */
    static class PostCircleInfoHolder extends RecyclerView.ViewHolder{
        ImageView avatar;//头像
        TextView nameText;//名字
        TextView postCount;//个人发帖数
        TextView personCount;//参与人数
        SequenceSuperposeImage iconGroup;//叠图图片
        ConstraintLayout container;//父视图

        public PostCircleInfoHolder(@NonNull View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.circle_info_avatar_iv);
            nameText = itemView.findViewById(R.id.circle_info_posts_name_tv);
            postCount = itemView.findViewById(R.id.circle_info_posts_num_tv);
            personCount = itemView.findViewById(R.id.circle_info_person_num_tv);
            container = itemView.findViewById(R.id.post_container_circle_info);
            iconGroup = itemView.findViewById(R.id.circle_info_icon_group_ll);
        }
    }


    /**
     * Combines two view lookups over one item view. Neither inner holder is handed to
     * RecyclerView; each only holds view references.
     */
    static class PostViewShowCircleHolder extends RecyclerView.ViewHolder{
        CircleListAdapter.PostViewHolder postHolder;
        PostCircleInfoHolder circleInfoHolder;

        PostViewShowCircleHolder(View view) {
            super(view);
            postHolder = new CircleListAdapter.PostViewHolder(view);
            circleInfoHolder = new PostCircleInfoHolder(view);
        }
    }


    /**
     * Must be called before any circle view is tapped, because onClick uses the listener without a
     * null check.
     */
    public void setCircleListAdapterListener(ICircleListAdapterListener circleListAdapterListener ){
        this.circleListListener=circleListAdapterListener;
    }

    private ICircleListAdapterListener circleListListener;

    /**
     * Grows by one entry per distinct ad bound; no code shown here removes entries.
     */
    private ArrayList<AdModel> shownAds = new ArrayList<>();

    /**
     * Base class for every news holder. titleText and all feature bar fields are null when the
     * layout lacks those ids, which is why the bind methods check each one.
     */
    public static class ViewHolderText extends ViewHolderFeatureBar {
        public TextView titleText;

        public ViewHolderText(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.news_title);
        }
    }

    public static class ViewHolderTextImage extends ViewHolderText {
        public ImageView image;

        public ViewHolderTextImage(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.news_oneimg);
        }
    }

    public static class ViewHolderFullImage extends ViewHolderText {
        public IRatioImageView fullImage;
        public ViewHolderFullImage(View itemView) {
            super(itemView);

            fullImage = (IRatioImageView) itemView.findViewById(R.id.news_fullimg);
        }
    }

    /**
     * Extends the full-image holder so that loadCoverImage can fill its fullImage.
     */
    public static class ViewHolderShortVideo extends ViewHolderFullImage {
        public TextView playCount;

        public ViewHolderShortVideo(View itemView) {
            super(itemView);

            playCount = (TextView) itemView.findViewById(R.id.news_play_count);
        }
    }

    public static class ViewHolderThreeImage extends ViewHolderText {
        public LinearLayout imagesLayout;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ViewHolderThreeImage(View itemView) {
            super(itemView);

            imagesLayout = (LinearLayout) itemView.findViewById(R.id.news_imgs);
            image1 = (ImageView) itemView.findViewById(R.id.news_img1);
            image2 = (ImageView) itemView.findViewById(R.id.news_img2);
            image3 = (ImageView) itemView.findViewById(R.id.news_img3);
        }
    }

    /**
     * viewFullPost is null in layouts without that id, which makes loadLargerImage use the real
     * ratio instead of capping tall images at a square.
     */
    private static class ViewHolderLargerImage extends ViewHolderText{
        RatioImageView largeImage;
        TextView viewFullPost;
        ViewHolderLargerImage(View itemView) {
            super(itemView);

            largeImage = (RatioImageView) itemView.findViewById(R.id.news_image_large);
            viewFullPost = (TextView) itemView.findViewById(R.id.news_image_view_full_post);
        }
    }

    /**
     * Uses the same news_fullimg id as the full-image layout.
     */
    public static class ViewHolderAtlas extends ViewHolderText {
        ImageView atlasImage;

        public ViewHolderAtlas(View itemView) {
            super(itemView);
            atlasImage = (ImageView) itemView.findViewById(R.id.news_fullimg);
        }
    }

    /**
     * adapter starts null and is created by the first bindMultiImageItem call on this holder.
     */
    private static class ViewHolderMultiImage extends ViewHolderText {

        FrameLayout container;
        HorizontalListView imageList;
        ImageSetAdapter adapter;
        ImageView mask;
        ViewHolderMultiImage(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.imgset_scrollview_container);
            imageList = (HorizontalListView) itemView.findViewById(R.id.imgset_scrollview);
            mask = (ImageView) itemView.findViewById(R.id.imgset_mask);
        }
    }

    /**
     * Gif and video holders both look up news_player, but only bindGifItem tags it and sets a
     * click listener on it.
     */
    private static class ViewHolderGif extends ViewHolderText{
        IRatioImageView firstFrame;
        IYouTubeRelativeLayout player;

        ViewHolderGif(View itemView) {
            super(itemView);
            firstFrame = (IRatioImageView) itemView.findViewById(R.id.news_list_video_info_first_frame);
            player = (IYouTubeRelativeLayout) itemView.findViewById(R.id.news_player);
        }
    }

    public static class ViewHolderVideoExplore extends ViewHolderTextImage{

        public TextView durationText;

        public ViewHolderVideoExplore(View itemView) {
            super(itemView);
            durationText = (TextView) itemView.findViewById(R.id.news_list_video_info_duration);
        }
    }

    /**
     * player is null in video layouts without a news_player view, and bindVideoItem checks for
     * that.
     */
    private static class ViewHolderVideo extends ViewHolderText {
        IRatioImageView firstFrame;
        IYouTubeRelativeLayout player;
        TextView durationText;
        ImageView playerIcon;
        RelativeLayout videoInfo;
        //bind view
        ViewHolderVideo(View itemView) {
            super(itemView);
            firstFrame = (IRatioImageView) itemView.findViewById(R.id.news_list_video_info_first_frame);
            durationText = (TextView) itemView.findViewById(R.id.news_list_video_info_duration);
            playerIcon = (ImageView) itemView.findViewById(R.id.news_list_video_player_icon);
            videoInfo = (RelativeLayout) itemView.findViewById(R.id.news_list_video_info);
            player = (IYouTubeRelativeLayout) itemView.findViewById(R.id.news_player);
        }
    }

    private static class ViewHolderOfflineGuide extends RecyclerView.ViewHolder{
        ViewHolderOfflineGuide(View itemView) {
            super(itemView);
        }
    }

    private static class ViewHolderInterestKeyword extends RecyclerView.ViewHolder {
        FlowLayout flowLayout;

        ViewHolderInterestKeyword(View itemView) {
            super(itemView);
            this.flowLayout = (FlowLayout) itemView.findViewById(R.id.interestsFlowLayout);
        }
    }

    /**
     * bindAdItem looks up the same container again by id and casts it to NewsAdContainer.
     */
    public static class ViewHolderAdX extends RecyclerView.ViewHolder {
        RelativeLayout adContainer;

        public ViewHolderAdX(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.channel_list_item_adX_container);
        }
    }

    private static class ViewHolderWeather extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView city;
        TextView weatherText;
        TextView temperature;
        TextView high;
        TextView low;
        ImageView poweredBy;

        ViewHolderWeather(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.news_weather_icon);
            city = (TextView) itemView.findViewById(R.id.news_weather_city);
            weatherText = (TextView) itemView.findViewById(R.id.news_weather_text);
            temperature = (TextView) itemView.findViewById(R.id.news_weather_temperature);
            high = (TextView) itemView.findViewById(R.id.news_weather_temperature_high);
            low = (TextView) itemView.findViewById(R.id.news_weather_temperature_low);
            poweredBy = (ImageView) itemView.findViewById(R.id.news_weather_poweredby);
        }

    }

    private static class ViewHolderLockGuide extends RecyclerView.ViewHolder {
        TextView tryNow;
        ImageView close;
        ViewHolderLockGuide(View itemView) {
            super(itemView);
            tryNow = (TextView) itemView.findViewById(R.id.news_lockguide_trynow);
            close = (ImageView) itemView.findViewById(R.id.news_lockguide_delete);
        }
    }

    /**
     * Shares the imgset_scrollview id with the multi-image row. adapter starts null and is created
     * on the first bind.
     */
    public static class ViewHolderRecommendShortVideoCard extends ViewHolderFullImage {

        TextView moreText;
        HorizontalListView videoList;
        RecommendShortVideoAdapter adapter;

        ViewHolderRecommendShortVideoCard(View itemView) {
            super(itemView);
            moreText = (TextView) itemView.findViewById(R.id.news_short_video_more);
            videoList = (HorizontalListView) itemView.findViewById(R.id.imgset_scrollview);
        }
    }

    private static class ViewHolderSubscription extends ViewHolderText {
        HorizontalListView subscriptionList;
        ListSubscriptionAdapter adapter;

        ViewHolderSubscription(View itemView) {
            super(itemView);
            this.subscriptionList = (HorizontalListView) itemView.findViewById(R.id.subscription);
        }
    }

    /**
     * Six fixed word slots. bindHotWordItem fills at most SearchCache.displayCount of them with
     * words plus one "more" slot, and skips any slot the layout lacks.
     */
    public static class ViewHolderHotWord extends RecyclerView.ViewHolder {
        private ImageView deleteIcon;
        private TextView[] hotWords = new TextView[6];

        ViewHolderHotWord(View itemView) {
            super(itemView);
            deleteIcon = (ImageView) itemView.findViewById(R.id.news_delete);
            hotWords[0] = (TextView) itemView.findViewById(R.id.hot_word_1);
            hotWords[1] = (TextView) itemView.findViewById(R.id.hot_word_2);
            hotWords[2] = (TextView) itemView.findViewById(R.id.hot_word_3);
            hotWords[3] = (TextView) itemView.findViewById(R.id.hot_word_4);
            hotWords[4] = (TextView) itemView.findViewById(R.id.hot_word_5);
            hotWords[5] = (TextView) itemView.findViewById(R.id.hot_word_6);
        }
    }

    public static class ViewHolderMediaMainHeader extends RecyclerView.ViewHolder {
        private RatioImageView background;
        private ImageView logo;
        private TextView sourceText;
        private TextView followerCount;
        private TextView follow;
        private TextView following;
        private TextView description;

        ViewHolderMediaMainHeader(View itemView) {
            super(itemView);
            background = (RatioImageView) itemView.findViewById(R.id.subscriptionBgIV);
            logo = (ImageView) itemView.findViewById(R.id.subscriptionLogoIV);
            sourceText = (TextView) itemView.findViewById(R.id.subscriptionSourceTV);
            followerCount = (TextView) itemView.findViewById(R.id.subscriptionFollowerCountTV);
            follow = (TextView) itemView.findViewById(R.id.subscriptionFollowTV);
            following = (TextView) itemView.findViewById(R.id.subscriptionFollowingTV);
            description = (TextView) itemView.findViewById(R.id.subscriptionDescTV);
        }
    }

    /**
     * Looks up the bottom bar controls. Each one may be null when a layout omits it.
     */
    public static class ViewHolderFeatureBar extends RecyclerView.ViewHolder {
        //feature bar holder
        public View featureBar;
        public TextView tagText;
        public OrderLinearLayout sourceContainer;
        public ImageView sourceLogo;
        public TextView sourceText;
        public ImageView subscriptIcon;
        public TextView praiseText;
        public TextView commentText;
        public TextView shareText;
        public ImageView deleteIcon;

        ViewHolderFeatureBar(View itemView) {
            super(itemView);

            featureBar = itemView.findViewById(R.id.news_feature_bar);
            tagText = (TextView) itemView.findViewById(R.id.news_tag);
            sourceContainer = (OrderLinearLayout) itemView.findViewById(R.id.news_source_container);
            sourceLogo = (ImageView) itemView.findViewById(R.id.news_source_logo);
            sourceText = (TextView) itemView.findViewById(R.id.news_source);
            subscriptIcon = (ImageView) itemView.findViewById(R.id.news_source_subscript);
            praiseText = (TextView) itemView.findViewById(R.id.news_praise);
            commentText = (TextView) itemView.findViewById(R.id.news_comment);
            shareText = (TextView) itemView.findViewById(R.id.news_share);
            deleteIcon = (ImageView) itemView.findViewById(R.id.news_delete);
        }
    }

    /**
     * Chooses between two feature bar styles by view type. Large-image, gif and video rows, plain
     * and "for you", plus short-video-for-you rows use bindOfflineFeatureBar; full-image rows
     * switch to light title colors and, like all other types, use bindTextFeatureBar. Title colors
     * are overridden only for this call and restored by initTitleColors at the end, so the next
     * row does not inherit them. For example, a TYPE_VIDEO row gets a #FFFFFF title, or #D9D9D9
     * once read.
     */
    private void bindFeatureBarItem(ViewHolderText holder, FlowNewsinfo newsinfo) {
        int type = resolveViewType(newsinfo);
        if (type == TYPE_LARGER_IMAGE || type == TYPE_GIF || type == TYPE_VIDEO || type == TYPE_LARGER_IMAGE_FOR_YOU || type == TYPE_GIF_FOR_YOU || type == TYPE_VIDEO_FOR_YOU || type == TYPE_SHORT_VIDEO_FOR_YOU) {
            if(type == TYPE_VIDEO_FOR_YOU || type == TYPE_VIDEO || type == TYPE_SHORT_VIDEO_FOR_YOU) {
                assistColor = Color.parseColor("#D9D9D9");
                titleColor = Color.parseColor("#FFFFFF");
            }else if(type == TYPE_SHORT_VIDEO_LIST){
                assistColor = titleColor = 0xFFFFFFFF;
            }
            bindOfflineFeatureBar(holder, newsinfo);
        }else if (type == TYPE_FULL_IMAGE) {
            assistColor = Color.parseColor("#D9D9D9");
            titleColor = Color.parseColor("#FFFFFF");

            bindTextFeatureBar(holder, newsinfo);
        }else {
            if (type == TYPE_SHORT_VIDEO_LIST) {
                titleColor = 0xFFFFFFFF;
                assistColor = 0xFFFFFFFF;
            }
            bindTextFeatureBar(holder, newsinfo);
        }
        initTitleColors();
    }

    private void bindTextFeatureBar(ViewHolderText holder, FlowNewsinfo newsinfo) {
        // Runs before label_switch is read below.
        ConfigLabelSwitch.applyLabelSwitch(BaseMainApplication.getInstance(), newsinfo, isSearchPage);

        // label_switch is a bit mask: 1 title, 2 source, 4 comment, 8 like, 16 share, 32 delete.
        // For example, 43 (32+8+2+1) shows title, source, like and delete, and hides comment and
        // share.
        int flagTitle = 1;
        int flagSource = 2;
        int flagComment = 4;
        int flagLike = 8;
        int flagShare = 16;
        int flagDelete = 32;

        boolean isTitleDisplay = (newsinfo.label_switch & flagTitle) == flagTitle
                && !TextUtils.isEmpty(newsinfo.title);
        boolean isSourceDisplay = (newsinfo.label_switch & flagSource) == flagSource;
        // The title also needs non-empty text, and comments also need a count above zero.
        boolean isCommentDisplay = (newsinfo.label_switch & flagComment) == flagComment
                && newsinfo.comment_count > 0;

        boolean isLikeDisplay = (newsinfo.label_switch & flagLike) == flagLike;

        boolean isShareDisplay = (newsinfo.label_switch & flagShare) == flagShare;

        boolean isDeleteDisplay = (newsinfo.label_switch & flagDelete) == flagDelete;

        if (newsinfo.isOffline) {// offline模式下不显示评论、点赞、分享、反馈
            isCommentDisplay = false;
            isLikeDisplay = false;
            isShareDisplay = false;
            isDeleteDisplay = false;
        }

        // Items of scenario "0x01012f" hide the same four controls as offline items.
        if ("0x01012f".equalsIgnoreCase(newsinfo.scenario)) {
            isCommentDisplay = false;
            isLikeDisplay = false;
            isShareDisplay = false;
            isDeleteDisplay = false;
        }

        if (holder.titleText != null) {
            holder.titleText.setVisibility(isTitleDisplay ? View.VISIBLE : View.GONE);

            if (isTitleDisplay) {
                bindTitleText(holder.titleText, newsinfo);
            }
        }
        // The tag's visibility takes part in the bar decision below. A layout without a tag view
        // counts as GONE.
        int tagVisibility = holder.tagText != null ? bindTagView(holder.tagText, newsinfo) : View.GONE;

        //tag、交互、来源都被隐藏 则将不展示FeatureBar
        int featureBarVisibility = (tagVisibility != View.VISIBLE && (!isSourceDisplay && !isCommentDisplay && !isLikeDisplay && !isShareDisplay&&!isDeleteDisplay)) ? View.GONE : View.VISIBLE;
        if (holder.featureBar != null) {
            holder.featureBar.setVisibility(featureBarVisibility);
        }

        // Rows whose bar is hidden get bottom padding from channel_list_item_margin_top_bottom.
        // The listed types, including the bare value 16, always get zero. Padding is set on every
        // bind, which clears whatever a recycled view had.
        int itemType = resolveViewType(newsinfo);
        int bottomSpacePadding;
        switch (itemType) {
            case TYPE_LARGER_IMAGE_FOR_YOU:
            case TYPE_GIF_FOR_YOU:
            case TYPE_VIDEO_FOR_YOU:
            case TYPE_TEXT_IMAGE:
            case TYPE_TEXT_IMAGE_2:
            case 16:
                bottomSpacePadding = 0;
                break;
            default:
                if (featureBarVisibility == View.GONE) {
                    bottomSpacePadding = (int) BaseMainApplication.getInstance().getResources().getDimension(R.dimen.channel_list_item_margin_top_bottom);
                } else {
                    bottomSpacePadding = 0;
                }
                break;
        }
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), bottomSpacePadding);

        // When the bar is hidden, the controls below are left untouched.
        if (featureBarVisibility == View.GONE) {
            return;
        }

        if (holder.sourceText != null) {
            holder.sourceText.setVisibility(isSourceDisplay ? View.VISIBLE : View.GONE);

            if (isSourceDisplay) {
                holder.sourceText.setText(newsinfo.source);
            }
        }

        if (holder.commentText != null) {
            holder.commentText.setVisibility(isCommentDisplay ? View.VISIBLE : View.GONE);

            if (isCommentDisplay) {
                String count = newsinfo.comment_count <= 0 ? "" : StringUtils.getNum(newsinfo.comment_count);
                holder.commentText.setText(count);
            }

            // Tags and listeners are set even on hidden controls, so they always point at the
            // current item.
            holder.commentText.setTag(R.id.channel_item_tag,newsinfo);
            holder.commentText.setOnClickListener(itemClickListener);
        }

        if (holder.praiseText != null) {
            holder.praiseText.setVisibility(isLikeDisplay ? View.VISIBLE : View.GONE);

            if (isLikeDisplay) {
                bindLikeCount(newsinfo, holder.praiseText);
            }

            holder.praiseText.setTag(R.id.channel_item_tag,newsinfo);
            holder.praiseText.setOnClickListener(itemClickListener);
        }

        if (holder.shareText != null) {
            holder.shareText.setVisibility(isShareDisplay ? View.VISIBLE : View.GONE);

            holder.shareText.setTag(R.id.channel_item_tag,newsinfo);
            holder.shareText.setOnClickListener(itemClickListener);
        }

        if (holder.deleteIcon != null) {
            holder.deleteIcon.setVisibility(isDeleteDisplay ? View.VISIBLE : View.GONE);

            if (isDeleteDisplay) {
                bindSourceVisibility(newsinfo,holder.deleteIcon);
            }

            holder.deleteIcon.setTag(R.id.channel_item_tag,newsinfo);
            holder.deleteIcon.setOnClickListener(itemClickListener);
        }

    }

    /**
     * Media-style bar: only the title follows label_switch. Comment, like and share show unless
     * the item is offline, the source always shows, and the delete icon is always hidden. Items
     * with subscription info outside the "0x010180" scenario also show the source logo and a
     * subscribe icon.
     */
    private void bindOfflineFeatureBar(ViewHolderText holder, FlowNewsinfo newsinfo) {
        ConfigLabelSwitch.applyLabelSwitch(BaseMainApplication.getInstance(), newsinfo, isSearchPage);

        boolean isTitleDisplay = (newsinfo.label_switch & 1) == 1
                && !TextUtils.isEmpty(newsinfo.title);
        boolean isCommentDisplay = !newsinfo.isOffline;
        boolean isLikeDisplay = !newsinfo.isOffline;
        boolean isShareDisplay = !newsinfo.isOffline;

        if (holder.titleText != null) {
            holder.titleText.setVisibility(isTitleDisplay ? View.VISIBLE : View.GONE);

            if (isTitleDisplay) {
                bindTitleText(holder.titleText, newsinfo);
            }
        }
        if (holder.tagText != null) {
            bindTagView(holder.tagText, newsinfo);
        }
        // The tag view is styled here, but unlike bindTextFeatureBar its visibility does not
        // affect the bar.
        if (holder.featureBar != null) {
            holder.featureBar.setVisibility(View.VISIBLE);
        }

        if (holder.sourceText != null) {
            holder.sourceText.setVisibility(View.VISIBLE);
            holder.sourceText.setText(newsinfo.source);
        }

        if (newsinfo.subscriptionStatus != null && !"0x010180".equals(newsinfo.scenario)) {
            if (holder.sourceLogo != null) {
                holder.sourceLogo.setVisibility(View.VISIBLE);
                int placeholder = GlideImageLoader.getNormalPlaceholder(0);
                GlideImageLoader.getInstance().loadImage(context, holder.sourceLogo, newsinfo.subscriptionStatus.getLogoUrl(), placeholder, 0, false, false, true, null);
                holder.sourceLogo.setTag(R.id.channel_item_tag, newsinfo);
                holder.sourceLogo.setOnClickListener(itemClickListener);
            }
            if (holder.subscriptIcon != null) {
                holder.subscriptIcon.setVisibility(View.VISIBLE);
                SubscriptionRepository repository = SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance());
                // Refreshes the item's subscribed flag from the repository by t_source on every
                // bind, so a change made elsewhere shows after the next rebind.
                newsinfo.subscriptionStatus.setIsSubscribed(repository.isSubscribed(newsinfo.t_source));
                // The subscribe icon is one of four drawables, chosen by subscribed state and
                // night mode.
                int subscriptionResource = newsinfo.subscriptionStatus.isSubscribed() ? SkinHelper.isNightMode()?R.drawable.skin_subscription_icon_yes_night:R.drawable.skin_subscription_icon_yes :SkinHelper.isNightMode()?R.drawable.skin_subscription_icon_no_night:R.drawable.skin_subscription_icon_no;
                holder.subscriptIcon.setImageResource(subscriptionResource);
                holder.subscriptIcon.setTag(R.id.channel_item_tag, newsinfo);
                holder.subscriptIcon.setOnClickListener(itemClickListener);
            }
        } else {
            if (holder.sourceLogo != null) {
                holder.sourceLogo.setVisibility(View.GONE);
            }
            if (holder.subscriptIcon != null) {
                holder.subscriptIcon.setVisibility(View.GONE);
            }
        }

        // Source taps go to onSourceClick, which opens the media page when the item has
        // subscription info.
        if (holder.sourceText != null) {
            holder.sourceText.setTag(R.id.channel_item_tag,newsinfo);
            holder.sourceText.setOnClickListener(itemClickListener);
        }
        if (holder.commentText != null) {
            holder.commentText.setVisibility(isCommentDisplay ? View.VISIBLE : View.GONE);

            if (isCommentDisplay) {
                String count = newsinfo.comment_count <= 0 ? "" : StringUtils.getNum(newsinfo.comment_count);
                holder.commentText.setText(count);
            }

            holder.commentText.setTag(R.id.channel_item_tag,newsinfo);
            holder.commentText.setOnClickListener(itemClickListener);
        }

        if (holder.praiseText != null) {
            holder.praiseText.setVisibility(isLikeDisplay ? View.VISIBLE : View.GONE);

            if (isLikeDisplay) {
                bindLikeCount(newsinfo, holder.praiseText);
            }

            holder.praiseText.setTag(R.id.channel_item_tag,newsinfo);
            holder.praiseText.setOnClickListener(itemClickListener);
        }

        if (holder.shareText != null) {
            holder.shareText.setVisibility(isShareDisplay ? View.VISIBLE : View.GONE);

            holder.shareText.setTag(R.id.channel_item_tag,newsinfo);
            holder.shareText.setOnClickListener(itemClickListener);
        }

        if (holder.deleteIcon != null) {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.deleteIcon.setTag(R.id.channel_item_tag,newsinfo);
            holder.deleteIcon.setOnClickListener(itemClickListener);
        }
    }


    /**
     * Returns the visibility it set, which bindTextFeatureBar uses in its bar decision. Offline
     * items show an "Offline" badge and clear flag, so no flag-specific styling follows. Otherwise
     * a remote flag config entry for the flag takes priority. Without one, flags 1 to 12 have
     * built-in text or icon badges, and any other flag gets neither.
     */
    private int bindTagView(TextView label, FlowNewsinfo newsinfo) {
        int flag = newsinfo.flag;
        String tagText = "";
        int visibility = View.VISIBLE;
        Drawable bg = null;
        int color = Color.WHITE;

        boolean isOfflineTag = newsinfo.isOffline;
        if (isOfflineTag) {
            tagText = "Offline";
            bg = ContextCompat.getDrawable(context, R.drawable.news_tag_bg_offline);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(context, 10.0f));
            ViewGroup.LayoutParams layoutParams = label.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(context, 16.0f);
            label.setAllCaps(true);
            label.setLayoutParams(layoutParams);
            label.setTypeface(null, Typeface.BOLD);
            bg.setAlpha(SkinHelper.isNightMode() ? 80 : 255);
            flag = 0;
        } else {

            ConfigFlag flagConfig = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getFlag();
            ConfigFlag.FlagItem flagInfo = null;
            if (flagConfig != null && flagConfig.items != null) {
                // The config entry is looked up with the item's flag value.
                flagInfo = flagConfig.items.get(flag);
            }

            if (flagInfo != null) {
                if ("text".equals(flagInfo.type)) {
                    tagText = flagInfo.text;
                    color = flagInfo.textColor;
                    bg = ConfigFlag.getTemplateDrawable(context, flag, R.drawable.news_tag_template);
                } else {
                    bg = ConfigFlag.getImageDrawable(context, flag, R.drawable.news_tag_bg_hot);
                }
            } else {
                if (flag == 1) {
                    tagText = BaseMainApplication.getInstance().getString(R.string.news_flag_top);
                    color = Color.parseColor("#FF2500");
                    bg = createTagDrawable(flag, "#00000000", "#FF2500");
                } else if (flag == 2) {
                    bg = createTagDrawableFromRes(flag, R.drawable.news_tag_bg_hot);
                } else if (flag == 3) {
                    tagText = BaseMainApplication.getInstance().getString(R.string.news_flag_ad);
                    color = Color.parseColor("#1668D5");
                    bg = createTagDrawable(flag, "#00000000", "#1668D5");
                } else if (flag == 4) {
                    bg = createTagDrawableFromRes(flag, R.drawable.news_tag_bg_video);
                } else if (flag == 5) {
                    tagText = BaseMainApplication.getInstance().getString(R.string.news_flag_offbeat);
                    color = Color.parseColor("#FFFFFF");
                    bg = createTagDrawable(flag, "#1668D5", "#00000000");
                } else if (flag == 6) {
                    tagText = BaseMainApplication.getInstance().getString(R.string.news_flag_attitude);
                    color = Color.parseColor("#FF2500");
                    bg = createTagDrawable(flag, "#00000000", "#FF2500");
                } else if (flag == 7) {
                    bg = createTagDrawableFromRes(flag, R.drawable.news_tag_bg_humor);
                } else if (flag == 8) {
                    bg = createTagDrawableFromRes(flag, R.drawable.news_tag_bg_angry);
                } else if (flag == 9) {
                    bg = createTagDrawableFromRes(flag, R.drawable.news_tag_bg_like);
                } else if (flag == 10) {
                    bg = createTagDrawableFromRes(flag, R.drawable.news_tag_bg_sad);
                } else if (flag == 11) {
                    bg = createTagDrawableFromRes(flag, R.drawable.news_tag_bg_collect);
                } else if (flag == 12) {
                    tagText = BaseMainApplication.getInstance().getString(R.string.news_flag_topic);
                    color = Color.parseColor("#FF2500");
                    bg = createTagDrawable(flag, "#00000000", "#FF2500");
                }
            }
        }

        if (tagText == null) {
            tagText = "";
        }
        // With text, the drawable becomes the label's background, and for flags 1, 3, 6 and 12 its
        // fill is made transparent, which requires a GradientDrawable background. Without text,
        // the drawable is shown as a left icon with padding removed. For example, flag 2 without a
        // config entry has no text, so its drawable shows as an icon.
        if (!TextUtils.isEmpty(tagText)) {
            label.setBackgroundDrawable(bg);
            if (flag == 1 || flag == 3 || flag == 6 || flag == 12) {
                ((GradientDrawable) label.getBackground()).setColor(Color.TRANSPARENT);
            }
            label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            label.setPadding(0, 0, 0, 0);
            label.setBackgroundDrawable(null);
            label.setCompoundDrawablesWithIntrinsicBounds(bg, null, null, null);
        }

        label.setText(tagText);
        label.setTextColor(color);
        // The label is hidden only when there is neither text nor drawable, for example flag 0
        // with no config entry.
        visibility = (bg == null && tagText.length() <= 0) ? View.GONE : View.VISIBLE;
        label.setVisibility(visibility);

        return visibility;
    }

    /**
     * Cached per flag through ConfigFlag, and a cache hit is returned as is. On a miss, the
     * template drawable is loaded; if it is a GradientDrawable it gets fill bc and a 0.5dp stroke
     * sc, and it is stored for that flag. bc and sc must be strings that Color.parseColor accepts.
     */
    private Drawable createTagDrawable(int flag, String bc, String sc) {
        Drawable drawable = ConfigFlag.getTemplateDrawable(context, flag, R.drawable.news_tag_template);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, R.drawable.news_tag_template);
            if (drawable instanceof GradientDrawable) {
                int backgroundColor = Color.parseColor(bc);
                int borderColor = Color.parseColor(sc);
                GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                gradientDrawable.setColor(backgroundColor);
                gradientDrawable.setStroke(DensityUtils.dp2px(context, 0.5f), borderColor);
            }
            ConfigFlag.putDrawable(flag, drawable);
        }
        return drawable;
    }

    /**
     * Uses the same per-flag cache as createTagDrawable. On a miss it loads resId and stores it
     * under the flag.
     */
    private Drawable createTagDrawableFromRes(int flag, int resId) {
        Drawable drawable = ConfigFlag.getImageDrawable(context, flag, R.drawable.news_tag_bg_hot);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, resId);
            ConfigFlag.putDrawable(flag, drawable);
        }
        return drawable;
    }

    /**
     * Normally sets the plain title, colored by read state, and then resets the cached colors.
     * With any of the three debug flags set, the title is built as HTML: the content id in red,
     * the Base64-decoded cpack in blue, and then the title or its translation.
     */
    private void bindTitleText(TextView titleText, FlowNewsinfo newsInfo) {
        if (Debug.newId || Debug.cpack || Debug.translator) {
            //build a stringBuilder for tag
            StringBuilder builder = new StringBuilder(128);
            if (Debug.newId) {
                builder.append("<font color='red'>").append(newsInfo.content_id).append("</font> ");
            }

            if (Debug.cpack) {
                builder.append("<font color='blue'>").append(new String(Base64.decode(newsInfo.cpack, Base64.NO_WRAP))).append("</font> ");
            }

            if (Debug.translator) {
                titleText.setTag(R.id.id_translate_debug, newsInfo);
                titleText.setMaxLines(Integer.MAX_VALUE);
                if (!TextUtils.isEmpty(newsInfo.translationTitle)) {
                    titleText.setText(Html.fromHtml(builder.append(newsInfo.translationTitle).toString()));
                } else {
                    titleText.setText(Html.fromHtml(builder.toString() + newsInfo.title));
                    // The translation arrives in a callback and is posted to the UI thread. It is
                    // applied only if the view is still tagged with the same item, so a recycled
                    // view never shows another row's translation. The result is also stored on the
                    // item, so later binds use it directly.
                    Debug.getInstance().translate(newsInfo.title, new Debug.ITranslateResponse() {
                        @Override
                        public void onTranslated(String key, final String translatedText) {
                            if (context instanceof Activity && !TextUtils.isEmpty(translatedText)) {
                                Activity activity = (Activity) context;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (titleText.getTag(R.id.id_translate_debug) != newsInfo) {
                                            return;
                                        }
                                        newsInfo.translationTitle = translatedText;
                                        builder.append(translatedText);
                                        ViewGroup.LayoutParams layoutParams = titleText.getLayoutParams();
                                        if (layoutParams instanceof LinearLayout.LayoutParams) {
                                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            params.weight = 0;
                                        }
                                        titleText.setText(Html.fromHtml(builder.toString()));
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                titleText.setText(Html.fromHtml(builder.append(newsInfo.title).toString()));
            }
        } else {
            titleText.setText(newsInfo.title);
            titleText.setTextColor(newsInfo.ifread == 1 ? assistColor : titleColor);
            // Restores the skin colors, undoing any override that bindFeatureBarItem made for this
            // row.
            initTitleColors();
        }
    }

    /**
     * bind like count number
     * @param newsInfo
     * @param label
     */
    private void bindLikeCount(FlowNewsinfo newsInfo, TextView label) {
        if(newsInfo == null || label == null){
            return;
        }
        // Large-image, gif and plain video rows use the big like icons, and every other type uses
        // the small ones; each has a night variant. Short video list rows use the same praise icon
        // whether liked or not. A count of zero or less shows no number.
        int type = resolveViewType(newsInfo);
        boolean isSpecialType = (type == TYPE_LARGER_IMAGE)||(type == TYPE_GIF)||(type == TYPE_VIDEO);
        int dRes = newsInfo.is_liked == 0?(isSpecialType?(SkinHelper.isNightMode()?R.drawable.skin_channel_list_icon_zan_big_n_night:R.drawable.skin_channel_list_icon_zan_big_n):(SkinHelper.isNightMode()?R.drawable.skin_channel_list_icon_zan_n_night:R.drawable.skin_channel_list_icon_zan_n)):(isSpecialType?(SkinHelper.isNightMode()?R.drawable.skin_channel_list_icon_zan_big_p_night:R.drawable.skin_channel_list_icon_zan_big_p):(SkinHelper.isNightMode()?R.drawable.skin_channel_list_icon_zan_p_night:R.drawable.skin_channel_list_icon_zan_p));

        if (type == TYPE_SHORT_VIDEO_LIST) {
            dRes = newsInfo.is_liked == 0 ? R.drawable.channel_list_item_icon_praise : R.drawable.channel_list_item_icon_praise;
        }
        label.setCompoundDrawablesWithIntrinsicBounds(dRes, 0, 0, 0);
        if (newsInfo.like_count <= 0) {
            label.setText("");
        } else {
            String num = StringUtils.getNum(newsInfo.like_count);
            label.setText(num);
        }
    }

    /**
     * hides the view for items of scenario 0x010180
     * @param newsInfo
     * @param label
     */
    private void bindSourceVisibility(FlowNewsinfo newsInfo, View label){
        // Called only for the delete icon, and only when delete display is enabled in
        // bindTextFeatureBar.
        if(newsInfo == null || label == null){
            return;
        }
        label.setVisibility("0x010180".equals(newsInfo.scenario)?View.GONE:View.VISIBLE);
    }
}
