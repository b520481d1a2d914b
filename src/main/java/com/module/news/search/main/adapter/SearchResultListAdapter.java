/*
 * Adapts a list of FlowNewsinfo search results to a RecyclerView, mapping each item to one of five
 * view types from its content_type and display fields. Holder classes and layouts come from
 * ChannelListAdapter. Binding loads thumbnails, shows the label bar selected by the item's
 * label_switch bits, and highlights the search keywords in the title. One shared click listener
 * handles every clickable view. It finds the item attached under channel_item_tag and routes the
 * click by view id to like, share, the negative-feedback dialog or opening the article.
 */
package com.module.news.search.main.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.Emoji;
import com.module.base.common.DataReportUtil;
import com.module.base.common.ShareEventUtil;
import com.module.base.common.ShareUtil;
import com.module.base.config.ConfigFeedBack;
import com.module.base.config.ConfigFlag;
import com.module.base.config.ConfigLabelSwitch;
import com.module.base.config.ConfigMgr;
import com.module.base.models.FeedBackDialogFragment;
import com.module.base.models.ShareDialog;
import com.module.base.router.controller.NewsContract;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.debug.Debug;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.list.adapter.ChannelListAdapter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果列表
 */
public final class SearchResultListAdapter extends BaseRecyclerAdapter {

    private LayoutInflater mInflater;

    /**
     * The caller's list, kept by reference and indexed directly by adapter position. Null entries
     * are allowed: they are skipped on bind and fall back to type 1 in getItemViewType.
     */
    private ArrayList<FlowNewsinfo> mList;
    /**
     * A single instance serves every row and button, so its double-click guard time is shared
     * across the whole list, not kept per view.
     */
    private ChannelItemClickListener mClickListener = new ChannelItemClickListener();
    private Context mContext;
    /**
     * Used only to get the support FragmentManager that hosts the feedback dialog.
     */
    private FragmentActivity mActivity;
    /**
     * When false, image views get only the placeholder derived from the item id and no URL is
     * requested.
     */
    private boolean mIsLoadImage = true;
    /**
     * Search keywords after trimEmoji. They are matched as literal, case-insensitive text when
     * highlighting titles.
     */
    private String mKeywords;
    /**
     * Colors are resolved once in the constructor from the night-mode flag at that moment. A later
     * skin change does not update them. This one is used for unread titles.
     */
    private int mTitleColor;
    /**
     * Used for titles whose ifread is 1, marking them as already read.
     */
    private int mContentColor;
    private String mFromTag;
    /**
     * Cached #RRGGBB highlight color. wrapHighlight fills it on first use and reuses it
     * afterwards.
     */
    private String mColor;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public SearchResultListAdapter(Context context, ArrayList<FlowNewsinfo> list, String fromTag, String keywords, FragmentActivity activity) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mList = list;
        this.mFromTag = fromTag;
        // Goes through setKeywords so the initial keywords get the same emoji trimming as later
        // updates.
        setKeywords(keywords);
        this.mActivity = activity;

        mTitleColor = ContextCompat.getColor(context, SkinHelper.isNightMode() ? R.color.theme_title_text_night_color : R.color.theme_title_text_color);
        mContentColor = ContextCompat.getColor(context, SkinHelper.isNightMode() ? R.color.theme_assist_text_night_color : R.color.theme_assist_text_color);
    }

    /**
     * View types 3 and 4 inflate the same video layout and holder class. Any unknown type falls
     * back to the text-with-image layout, matching the default of resolveViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0:
                // 纯文本情况
                viewHolder = new ChannelListAdapter.ViewHolderText(mInflater.inflate(R.layout.news_list_item_text, parent, false));
                break;
            case 1:
                // 左文右图
                viewHolder = new ChannelListAdapter.ViewHolderTextImage(mInflater.inflate(R.layout.news_list_item_text_image, parent, false));
                break;
            case 2:
                viewHolder = new ChannelListAdapter.ViewHolderThreeImage(mInflater.inflate(R.layout.news_list_item_three_image, parent, false));
                break;
            case 3:
                viewHolder = new ChannelListAdapter.ViewHolderVideoExplore(mInflater.inflate(R.layout.news_list_item_seach_video_3, parent, false));
                break;
            case 4:
                viewHolder = new ChannelListAdapter.ViewHolderVideoExplore(mInflater.inflate(R.layout.news_list_item_seach_video_3, parent, false));
                break;
            default:
                viewHolder = new ChannelListAdapter.ViewHolderTextImage(mInflater.inflate(R.layout.news_list_item_text_image, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // position must be within mList. A null item returns before any tag or data is set, so the
        // recycled holder is not rebound.
        final FlowNewsinfo mFlowNewsinfo = mList.get(position);

        if (mFlowNewsinfo == null) {
            return;
        }

        // Recomputed from the same item as in onCreateViewHolder. The instanceof checks below skip
        // binding if the holder class no longer matches, for example when the item's display
        // changed after the holder was created.
        final int itemType = getItemViewType(position);

        // refreshVisibleTextItem reads this tag to match on-screen holders back to list items by
        // identity.
        viewHolder.itemView.setTag(R.id.channel_item_data, mFlowNewsinfo);

        switch (itemType) {
            case 0:
                if (viewHolder instanceof ChannelListAdapter.ViewHolderText) {
                    bindTextHolder((ChannelListAdapter.ViewHolderText) viewHolder, mFlowNewsinfo);
                }
                break;
            case 1:
                if (viewHolder instanceof ChannelListAdapter.ViewHolderTextImage) {
                    bindTextImageHolder((ChannelListAdapter.ViewHolderTextImage) viewHolder, mFlowNewsinfo);
                }
                break;
            case 2:
                if (viewHolder instanceof ChannelListAdapter.ViewHolderThreeImage) {
                    bindThreeImageHolder((ChannelListAdapter.ViewHolderThreeImage) viewHolder, mFlowNewsinfo);
                }
                break;
            case 3:
                if (viewHolder instanceof ChannelListAdapter.ViewHolderVideoExplore) {
                    bindVideoHolder((ChannelListAdapter.ViewHolderVideoExplore) viewHolder, mFlowNewsinfo);
                }
                break;
            case 4:
                if (viewHolder instanceof ChannelListAdapter.ViewHolderVideoExplore) {
                    bindVideoHolder((ChannelListAdapter.ViewHolderVideoExplore) viewHolder, mFlowNewsinfo);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Assumes mList is non-null, although getItemViewType also checks for a null list.
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mList != null && mList.get(position) != null) {
            return resolveViewType(mList.get(position));
        } else {
            return 1;
        }
    }

    /**
     * content_type 2 is checked first and wins over display. An item with content_type 2 and
     * display 1 maps to 3, not 0. Otherwise display maps 1→0, 2→1, 4→2, 4096→3 and 2097152→4, and
     * anything else maps to 1. bindLabels also calls this to decide bottom padding.
     */
    private int resolveViewType(final FlowNewsinfo flowNewsinfo) {

        if (flowNewsinfo == null) {
            return 1;
        }

        if (flowNewsinfo.content_type == 2) { // 视频类型
            return 3;
        }

        switch (flowNewsinfo.display) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 4096:
                return 3;
            case 2097152:
                return 4;
            default:
                return 1;
        }
    }


    // ======================以下是绑定数据================================

    private void bindTextHolder(final ChannelListAdapter.ViewHolderText holder, final FlowNewsinfo flowNewsinfo) {
        // Sets the item tag and the shared listener on the whole row, so a tap anywhere outside
        // the label buttons opens the item.
        bindCommonText(holder, flowNewsinfo);

        holder.itemView.setTag(R.id.channel_item_tag, flowNewsinfo);
        holder.itemView.setOnClickListener(mClickListener);
    }


    private void bindTextImageHolder(final ChannelListAdapter.ViewHolderTextImage holder, final FlowNewsinfo newsinfo) {
        // Receives the thumbnail from loadImage. The text and label binding is the same as for
        // plain-text rows.
        loadImage(holder, newsinfo);
        bindCommonText(holder, newsinfo);

        holder.itemView.setTag(R.id.channel_item_tag, newsinfo);
        holder.itemView.setOnClickListener(mClickListener);
    }

    /**
     * Video holders pass through here too, because bindVideoHolder calls it with a
     * ViewHolderVideoExplore. The placeholder depends on the item id, so the same item always gets
     * the same placeholder.
     */
    private void loadImage(final ChannelListAdapter.ViewHolderTextImage holder, final FlowNewsinfo newsinfo) {
        if (!mIsLoadImage) {
            holder.image.setImageResource(GlideImageLoader.getNormalPlaceholder((int) newsinfo.id));
            return;
        }
        String url = "";
        boolean digOpen = false;
        // A URL is built only when the first image has a non-empty img_url. surl is preferred when
        // it is non-empty. With surl "" and img_url "a.jpg", the URL is "a.jpg" plus the sizeQuery
        // from composeImgUrl. Both fields are dereferenced, so they must be non-null. If no URL is
        // built, the loader receives "" together with the placeholder.
        if (newsinfo.list_images != null && newsinfo.list_images.size() > 0 && newsinfo.list_images.get(0).img_url.length() > 0) {

            url = newsinfo.list_images.get(0).surl.length() > 0 ? newsinfo.list_images.get(0).surl : newsinfo.list_images.get(0).img_url;
            // The per-image isForceLoad flag is forwarded to the loader as the digOpen argument.
            digOpen = newsinfo.list_images.get(0).isForceLoad;
            url = ImageUtils.composeImgUrl(url, FlowNewsinfo.AttsInitHelper.sizeQuery);
        }
        int pregetPic = GlideImageLoader.getNormalPlaceholder((int) newsinfo.id);
        GlideImageLoader.getInstance().loadImage(mContext, holder.image, url, pregetPic, 0, false, digOpen, true, null);
    }

    private void bindThreeImageHolder(final ChannelListAdapter.ViewHolderThreeImage holder, final FlowNewsinfo newsinfo) {
        // Replaces a null list with an empty one so loadThreeImages can call size() without a
        // check.
        if (newsinfo.list_images == null) {
            newsinfo.list_images = new ArrayList<>(0);
        }

        loadThreeImages(holder, newsinfo, true);
        bindCommonText(holder, newsinfo);

        // The image strip gets its own tag and listener, so taps on the images also open the item.
        holder.imagesLayout.setTag(R.id.channel_item_tag, newsinfo);
        holder.imagesLayout.setOnClickListener(mClickListener);

        holder.itemView.setTag(R.id.channel_item_tag, newsinfo);
        holder.itemView.setOnClickListener(mClickListener);
    }

    /**
     * Shows up to three images. With 5 images, end becomes min(3,5)-1 = 2 and indices 0..2 load.
     * With 0 images, end is -1, no loop runs and the strip is GONE. placePre only changes the
     * order of the loads, first to last or last to first. The only caller passes true.
     */
    private void loadThreeImages(final ChannelListAdapter.ViewHolderThreeImage holder, final FlowNewsinfo newsinfo, boolean placePre) {
        int imageCount = 0;
        String url = "";
        int imageResId = 0;
        imageCount = newsinfo.list_images.size();
        // The whole strip is GONE when there are no images. Unused slots are INVISIBLE rather than
        // GONE, so the slots that are shown keep their positions.
        holder.imagesLayout.setVisibility(imageCount > 0 ? View.VISIBLE : View.GONE);
        holder.image1.setVisibility(imageCount > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.image2.setVisibility(imageCount > 1 ? View.VISIBLE : View.INVISIBLE);
        holder.image3.setVisibility(imageCount > 2 ? View.VISIBLE : View.INVISIBLE);
        if (!mIsLoadImage) {
            // The offsets id, id+1 and id+2 give each of the three slots a different placeholder.
            holder.image1.setImageResource(GlideImageLoader.getNormalPlaceholder((int) newsinfo.id));
            holder.image2.setImageResource(GlideImageLoader.getNormalPlaceholder((int) newsinfo.id + 1));
            holder.image3.setImageResource(GlideImageLoader.getNormalPlaceholder((int) newsinfo.id + 2));
            return;
        }
        int end = Math.min(3, imageCount);

        end = end - 1;
        if (placePre) {
            for (int i = 0; i <= end; i++) {
                url = newsinfo.list_images.get(i).surl.length() > 0 ? newsinfo.list_images.get(i).surl : newsinfo.list_images.get(i).img_url;
                ImageView imageView = null;
                switch (i) {
                    case 0:
                        imageView = holder.image1;
                        break;
                    case 1:
                        imageView = holder.image2;
                        break;
                    case 2:
                        imageView = holder.image3;
                        break;
                }

                // Grid images are sized with the shared gridWidth and gridHeight, unlike the
                // single thumbnail, which uses sizeQuery.
                url = ImageUtils.composeLargeImgUrl(url, FlowNewsinfo.AttsInitHelper.gridWidth, FlowNewsinfo.AttsInitHelper.gridHeight);
                imageResId = GlideImageLoader.getNormalPlaceholder((int) newsinfo.id + i);

                GlideImageLoader.getInstance().loadImage(mContext, imageView, url, imageResId, 0, false, newsinfo.list_images.get(i).isForceLoad, true, null);
            }
        } else {
            for (int i = end; i >= 0; i--) {
                url = newsinfo.list_images.get(i).surl.length() > 0 ? newsinfo.list_images.get(i).surl : newsinfo.list_images.get(i).img_url;
                ImageView imageView = null;
                switch (i) {
                    case 0:
                        imageView = holder.image1;
                        break;
                    case 1:
                        imageView = holder.image2;
                        break;
                    case 2:
                        imageView = holder.image3;
                        break;
                }

                url = ImageUtils.composeLargeImgUrl(url, FlowNewsinfo.AttsInitHelper.gridWidth, FlowNewsinfo.AttsInitHelper.gridHeight);
                imageResId = GlideImageLoader.getNormalPlaceholder((int) newsinfo.id + i);

                GlideImageLoader.getInstance().loadImage(mContext, imageView, url, imageResId, 0, false, newsinfo.list_images.get(i).isForceLoad, true, null);
            }
        }
    }

    private void bindVideoHolder(final ChannelListAdapter.ViewHolderVideoExplore holder, final FlowNewsinfo newsinfo) {
        loadImage(holder, newsinfo);
        bindCommonText(holder, newsinfo);

        // duration ends up empty if list_video is missing or its duration is null. Either way the
        // text is cleared and made INVISIBLE, which keeps its layout space.
        String duration = "";
        if (newsinfo.list_video != null) {
            duration = newsinfo.list_video.duration;
        }
        if (duration == null) {
            duration = "";
        }

        holder.durationText.setText(duration);

        holder.durationText.setVisibility(duration.length() > 0 ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setTag(R.id.channel_item_tag, newsinfo);
        holder.itemView.setOnClickListener(mClickListener);
    }


    /**
     * 绑定基本标签：标题、分类标签、置顶热门等标签、评论、赞、分享、不喜欢
     */
    private void bindCommonText(final ChannelListAdapter.ViewHolderText holder, final FlowNewsinfo newsinfo) {
        // Currently only delegates to bindLabels. Every row type reaches the label bar through
        // here.
        bindLabels(holder, newsinfo);
    }
    // -----------------------------------标签数据绑定------------------------------

    /**
     * 绑定标签：标题、分类标签、置顶热门等、评论、赞、分享、不喜欢
     */
    private void bindLabels(final ChannelListAdapter.ViewHolderText holder, final FlowNewsinfo newsinfo) {
        // Runs before label_switch is read, so any adjustment it makes is seen by the bit tests
        // below.
        ConfigLabelSwitch.applyLabelSwitch(BaseMainApplication.getInstance(), newsinfo, false);

        boolean labelTitle = false;
        boolean labelSource = false;
        boolean labelComment = false;
        boolean labelPraise = false;
        boolean labelShare = false;
        boolean labelDislike = false;

        // label_switch bits: 1 title, 2 source, 4 comment, 8 praise, 0x10 share, 0x20 dislike. For
        // example, 0x0D (1+4+8) enables the title, the comment count (only when comment_count > 0)
        // and praise. The title also needs non-empty text, which is what lets highlightTitle use
        // it without a null check.
        labelTitle = ((newsinfo.label_switch & 1) == 1 && !TextUtils.isEmpty(newsinfo.title));
        labelSource = ((newsinfo.label_switch & 2) == 2);
        labelComment = ((newsinfo.label_switch & 4) == 4 && newsinfo.comment_count > 0);
        labelPraise = ((newsinfo.label_switch & 8) == 8);
        labelShare = ((newsinfo.label_switch & 0x10) == 0x10);
        labelDislike = ((newsinfo.label_switch & 0x20) == 0x20);

        // Offline items keep their title and source but lose all interactive labels.
        if (newsinfo.isOffline) {/*缓存视频离线状态,隐藏标签*/
            labelComment = false;
            labelPraise = false;
            labelShare = false;
            labelDislike = false;
        }

        holder.titleText.setVisibility(labelTitle ? View.VISIBLE : View.GONE);
        if (labelTitle) {
            highlightTitle(holder.titleText, newsinfo);
        }

        // handle tag bar, sources, share, comment arrangement.
        int featureBarVisibility;
        // if flag text is nil, mean we should use featured tag icon, so feature bar
        // should be visible or the view pager indicator mix with featured tag icon.
        if (bindFlagTag(holder.tagText, newsinfo) != View.GONE) {
            featureBarVisibility = View.VISIBLE;
        } else {
            if (!labelSource && !labelComment && !labelPraise && !labelShare && !labelDislike) {
                featureBarVisibility = View.GONE;
            } else {
                featureBarVisibility = View.VISIBLE;
            }
        }

        // 该场景下不显示赞、评论、分享、不喜欢
        if (newsinfo.scenario.equalsIgnoreCase("0x01012f")) {
            labelPraise = false;
            labelComment = false;
            labelShare = false;
            labelDislike = false;
        }

        holder.featureBar.setVisibility(featureBarVisibility);

        // 标签栏隐藏时的底部留白
        int paddingBottom = 0;
        // Only types other than 1 with a hidden bar get news_card_padding at the bottom. Every
        // other case sets bottom padding to 0, overriding the layout value. For example, a
        // plain-text row (type 0) with no labels gets the padding.
        if (resolveViewType(newsinfo) != 1 && featureBarVisibility == View.GONE) {
            paddingBottom = (int) BaseMainApplication.getInstance().getResources().getDimension(R.dimen.news_card_padding);
        }
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), paddingBottom);

        // With the bar hidden, its children keep their previous state. They are not visible inside
        // a GONE parent anyway.
        if (featureBarVisibility == View.GONE) {
            return;
        }

        holder.sourceText.setVisibility(labelSource ? View.VISIBLE : View.GONE);
        if (labelSource) {
            holder.sourceText.setText(newsinfo.source);
        }

        holder.commentText.setVisibility(labelComment ? View.VISIBLE : View.GONE);
        if (labelComment) {
            String strCommentCount = "";
            if (newsinfo.comment_count > 0) {
                strCommentCount = StringUtils.getNum(newsinfo.comment_count);
            }
            holder.commentText.setText(strCommentCount);
        }

        holder.praiseText.setVisibility(labelPraise ? View.VISIBLE : View.GONE);
        if (labelPraise) {
            updateLikeView(newsinfo, holder.praiseText);
        }

        holder.shareText.setVisibility(labelShare ? View.VISIBLE : View.GONE);

        holder.deleteIcon.setVisibility(labelDislike ? View.VISIBLE : View.GONE);
        if (labelDislike) {
            // Can turn the dislike icon back to GONE for one scenario even though its label bit is
            // set.
            updateVisibilityByScenario(newsinfo, holder.deleteIcon);
        }

        // Listeners and tags are set whether or not each view is visible. The listener tells these
        // views apart only by view id.
        holder.commentText.setTag(R.id.channel_item_tag, newsinfo);
        holder.commentText.setOnClickListener(mClickListener);

        holder.praiseText.setTag(R.id.channel_item_tag, newsinfo);
        holder.praiseText.setOnClickListener(mClickListener);

        holder.shareText.setTag(R.id.channel_item_tag, newsinfo);
        holder.shareText.setOnClickListener(mClickListener);

        holder.deleteIcon.setTag(R.id.channel_item_tag, newsinfo);
        holder.deleteIcon.setOnClickListener(mClickListener);
    }


    /**
     * 标签：1、置顶；2、热点； 3、广告 之类的标记数据填充
     *
     * @return 标签的可见性：VISIBLE 或 GONE
     */
    private int bindFlagTag(final TextView tagText, final FlowNewsinfo flowNewsinfo) {
        // Resolution order: offline items show "Offline" and are treated as flag 0. Otherwise an
        // entry from remote ConfigFlag, keyed by the flag value, takes priority over the built-in
        // values 1–12. Text flags use the drawable as the background. Icon-only flags draw it as a
        // left compound drawable. An unknown flag with no config entry ends with empty text and a
        // null drawable, giving GONE.
        int flagValue = flowNewsinfo.flag;
        Drawable mTipText = null;
        String flag = "";
        int flagTipColor = 0xFFFFFFFF;

        if (flowNewsinfo.isOffline) {
            flag = "Offline";
            mTipText = ContextCompat.getDrawable(mContext, R.drawable.news_tag_bg_offline);
            flagValue = 0;
        } else {
            ConfigFlag configFlag = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getFlag();
            ConfigFlag.FlagItem item = null;
            if (configFlag != null && configFlag.items != null) {
                item = configFlag.items.get(flagValue);
            }
            if (item != null) {
                // A "text" config entry supplies its own text and color and uses the template
                // background. Any other type is shown as an icon with an empty text.
                if ("text".equals(item.type)) {
                    flag = item.text;
                    flagTipColor = item.textColor;
                    mTipText = ConfigFlag.getTemplateDrawable(mContext, flagValue, R.drawable.news_tag_template);
                } else {
                    flag = "";
                    mTipText = ConfigFlag.getImageDrawable(mContext, flagValue, R.drawable.news_tag_bg_hot);
                }
            } else {
                // Built-in fallback: values 1, 3, 5, 6 and 12 produce text on a bordered template
                // drawable. Values 2, 4 and 7–11 produce icon-only drawables.
                if (flagValue == 1) {
                    flag = BaseMainApplication.getInstance().getString(R.string.news_flag_top);
                    flagTipColor = Color.parseColor("#FF2500");
                    mTipText = createFlagDrawable(flagValue, "#00000000", "#FF2500");
                } else if (flagValue == 2) {
                    flag = "";
                    mTipText = getFlagDrawable(flagValue, R.drawable.news_tag_bg_hot);
                } else if (flagValue == 3) {
                    flag = BaseMainApplication.getInstance().getString(R.string.news_flag_ad);
                    flagTipColor = Color.parseColor("#1668D5");
                    mTipText = createFlagDrawable(flagValue, "#00000000", "#1668D5");
                } else if (flagValue == 4) {
                    flag = "";
                    mTipText = getFlagDrawable(flagValue, R.drawable.news_tag_bg_video);
                } else if (flagValue == 5) {
                    flag = BaseMainApplication.getInstance().getString(R.string.news_flag_offbeat);
                    flagTipColor = Color.parseColor("#FFFFFF");
                    mTipText = createFlagDrawable(flagValue, "#1668D5", "#00000000");
                } else if (flagValue == 6) {
                    flag = BaseMainApplication.getInstance().getString(R.string.news_flag_attitude);
                    flagTipColor = Color.parseColor("#FF2500");
                    mTipText = createFlagDrawable(flagValue, "#00000000", "#FF2500");
                } else if (flagValue == 7) {
                    flag = "";
                    mTipText = getFlagDrawable(flagValue, R.drawable.news_tag_bg_humor);
                } else if (flagValue == 8) {
                    flag = "";
                    mTipText = getFlagDrawable(flagValue, R.drawable.news_tag_bg_angry);
                } else if (flagValue == 9) {
                    flag = "";
                    mTipText = getFlagDrawable(flagValue, R.drawable.news_tag_bg_like);
                } else if (flagValue == 10) {
                    flag = "";
                    mTipText = getFlagDrawable(flagValue, R.drawable.news_tag_bg_sad);
                } else if (flagValue == 11) {
                    flag = "";
                    mTipText = getFlagDrawable(flagValue, R.drawable.news_tag_bg_collect);
                } else if (flagValue == 12) {
                    flag = BaseMainApplication.getInstance().getString(R.string.news_flag_topic);
                    flagTipColor = Color.parseColor("#FF2500");
                    mTipText = createFlagDrawable(flagValue, "#00000000", "#FF2500");
                }
            }
        }

        // Config entries may carry a null text. It is normalized here so the isEmpty and length
        // checks below behave.
        if (null == flag) {
            flag = "";
        }

        if (!TextUtils.isEmpty(flag)) {
            tagText.setBackgroundDrawable(mTipText);

            // For flags 1, 3, 6 and 12 the background fill is reset to transparent, leaving only
            // the colored stroke. Flag 5 keeps its filled background.
            if (flagValue == 1 || flagValue == 3 || flagValue == 6 || flagValue == 12) {
                Drawable bg = tagText.getBackground();
                ((GradientDrawable) bg).setColor(0x00000000);
            }

            // Clears any icon left from an earlier icon-flag bind on this recycled view.
            tagText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // Icon-only flags remove padding and background so only the compound drawable shows.
            tagText.setPadding(0, 0, 0, 0);
            tagText.setBackgroundDrawable(null);

            tagText.setCompoundDrawablesWithIntrinsicBounds(mTipText, null, null, null);
        }
        tagText.setText(flag);
        tagText.setTextColor(flagTipColor);

        int visibility = View.GONE;

        // The tag is visible if it has either a drawable or text. An icon flag with an empty text
        // therefore still counts as visible.
        if (mTipText != null || flag.length() > 0) {
            visibility = View.VISIBLE;
        }

        tagText.setVisibility(visibility);
        return visibility;
    }

    /**
     * 获取flag 背景drawable，动态着色版
     */
    private Drawable createFlagDrawable(int flagValue, String flagColor, String lineColorStr) {
        // First asks ConfigFlag for a template drawable for this flag value. Only if that returns
        // null does it build one from the template resource. It sets the fill color and a 0.5dp
        // stroke, then registers the result with ConfigFlag.putDrawable under the flag value. A
        // fill of "#00000000" parses to a fully transparent fill.
        Drawable flagDrawable = null;

        flagDrawable = ConfigFlag.getTemplateDrawable(mContext, flagValue, R.drawable.news_tag_template);

        if (flagDrawable == null) {
            flagDrawable = ContextCompat.getDrawable(mContext, R.drawable.news_tag_template);

            if (flagDrawable instanceof GradientDrawable) {
                int flagColorInt = Color.parseColor(flagColor);
                int lineColorInt = Color.parseColor(lineColorStr);

                GradientDrawable gradientDrawable = (GradientDrawable) flagDrawable;
                gradientDrawable.setColor(flagColorInt);
                gradientDrawable.setStroke(DensityUtils.dp2px(mContext, 0.5f), lineColorInt);
            }

            ConfigFlag.putDrawable(flagValue, flagDrawable);
        }

        return flagDrawable;
    }

    /**
     * 获取Flag背景
     *
     * @param flagValue    文章的标签FLAG
     */
    private Drawable getFlagDrawable(int flagValue, int placeHolder) {
        // Asks ConfigFlag for an image drawable for the flag. If that returns null, it loads
        // placeHolder and registers it with putDrawable under the same flag value.
        Drawable flagDrawable = null;
        flagDrawable = ConfigFlag.getImageDrawable(mContext, flagValue, R.drawable.news_tag_bg_hot);

        if (flagDrawable == null) {
            flagDrawable = ContextCompat.getDrawable(mContext, placeHolder);
            ConfigFlag.putDrawable(flagValue, flagDrawable);
        }

        return flagDrawable;
    }

    /**
     * 关键字高亮
     */
    private void highlightTitle(final TextView titleText, final FlowNewsinfo newsinfo) {
        // Debug rendering: an optional red content id and blue decoded cpack are prefixed, then
        // the title or translation follows. This branch returns early, so it skips keyword
        // highlighting and the read/unread color.
        if (Debug.newId || Debug.cpack || Debug.translator) {
            StringBuilder ret = new StringBuilder(128);
            if (Debug.newId) {
                ret.append("<font color='red'>");
                ret.append(newsinfo.content_id);
                ret.append("</font> ");
            }

            if (Debug.cpack) {
                ret.append("<font color='blue'>");
                // cpack is Base64-decoded without line wrapping and turned into a String with the
                // platform default charset.
                ret.append(new String(Base64.decode(newsinfo.cpack, Base64.NO_WRAP)));
                ret.append("</font> ");
            }

            if (Debug.translator) {
                // The item is stored on the view so the asynchronous translation callback can
                // check that the view still shows this item.
                titleText.setTag(R.id.id_translate_debug, newsinfo);
                titleText.setMaxLines(Integer.MAX_VALUE);
                if (!TextUtils.isEmpty(newsinfo.translationTitle)) {
                    ret.append(newsinfo.translationTitle);
                    titleText.setText(Html.fromHtml(ret.toString()));
                } else {
                    titleText.setText(Html.fromHtml(ret.toString() + newsinfo.title));

                    Debug.getInstance().translate(newsinfo.title, new Debug.ITranslateResponse() {
                        @Override
                        public void onTranslated(String key, final String response) {
                            // Only an Activity context can post back to the UI thread. With any
                            // other context the translation response is dropped.
                            if (mContext instanceof Activity && !TextUtils.isEmpty(response)) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Identity check: if the recycled view has been rebound to
                                        // another item since the request, the response is ignored.
                                        if (titleText.getTag(R.id.id_translate_debug) != newsinfo) {
                                            return;
                                        }
                                        newsinfo.translationTitle = response;
                                        // ret holds only the debug prefix here, because the title
                                        // was concatenated outside it. The final text is the
                                        // prefix plus the translation.
                                        ret.append(response);
                                        ViewGroup.LayoutParams layoutParams = titleText.getLayoutParams();
                                        if (layoutParams instanceof LinearLayout.LayoutParams) {
                                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                                            // Wrap-content height with zero weight lets the
                                            // multi-line translation grow instead of being clipped
                                            // to a weighted height.
                                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            params.weight = 0;
                                        }
                                        titleText.setText(Html.fromHtml(ret.toString()));
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                titleText.setText(Html.fromHtml(ret.append(newsinfo.title).toString()));
            }

            return;
        }

        if (!TextUtils.isEmpty(mKeywords)) {
            // LITERAL makes regex characters in the keywords match as plain text. Each match keeps
            // its original casing inside the font tag. For keywords "ai" and title "AI news", the
            // result is "<font color='#xxxxxx'>AI</font> news", which Html.fromHtml then styles.
            Matcher matcher = Pattern.compile(mKeywords, Pattern.LITERAL | Pattern.CASE_INSENSITIVE).matcher(newsinfo.title);
            StringBuffer buf = new StringBuffer();
            while (matcher.find()) {
                // quoteReplacement stops any $ or \ in the wrapped text from being read as group
                // references by appendReplacement.
                matcher.appendReplacement(buf, Matcher.quoteReplacement(wrapHighlight(matcher.group(0))));
            }
            matcher.appendTail(buf);

            CharSequence hi = Html.fromHtml(buf.toString());
            titleText.setText(hi);

        } else {
            titleText.setText(newsinfo.title);
        }
        // Items with display 4096 keep the layout's own text color. All others show the read color
        // when ifread is 1 and the title color otherwise.
        if (newsinfo.display != 4096) {
            titleText.setTextColor(newsinfo.ifread == 1 ? mContentColor : mTitleColor);
        }
    }

    private void updateLikeView(final FlowNewsinfo newsinfo, TextView likeView) {
        if (newsinfo == null || likeView == null) {
            return;
        }

        // The icon is chosen by liked state (is_liked 0 means not liked) and by night mode. The
        // count text is blank when like_count is 0 or negative.
        likeView.setCompoundDrawablesWithIntrinsicBounds(
                (newsinfo.is_liked == 0) ? (SkinHelper.isNightMode() ? R.drawable.skin_channel_list_icon_zan_n_night : R.drawable.skin_channel_list_icon_zan_n)
                        : (SkinHelper.isNightMode() ? R.drawable.skin_channel_list_icon_zan_p_night : R.drawable.skin_channel_list_icon_zan_p), 0, 0, 0);
        if (newsinfo.like_count <= 0) {
            likeView.setText("");
        } else {
            likeView.setText(StringUtils.getNum(newsinfo.like_count));
        }
    }

    private void updateVisibilityByScenario(final FlowNewsinfo newsinfo, View view) {
        if (newsinfo == null || view == null) {
            return;
        }

        // 该场景不显示不喜欢按钮
        view.setVisibility(("0x010180".equals(newsinfo.scenario)) ? View.GONE : View.VISIBLE);
        return;
    }

    /**
     * Starts at firstVisiblePosition plus the header count, clamped to [0, size-1]. It then checks
     * one index upward and one downward per round for a bound text holder whose data tag is the
     * same object as mList.get(firstVisiblePosition), and rebinds its labels. Example with first
     * 3, one header and 10 items: it checks 4, 5, 3, 6, 2 and so on. It returns true only when the
     * match is at an index above 0. An empty list exits on the second round and returns false.
     */
    public boolean refreshVisibleTextItem(IRecyclerView listView, final int firstVisiblePosition) {
        int foundIndex = -1;
        int dataCount = mList.size();
        int testIndex = Math.min(firstVisiblePosition + listView.getHeaderViewsCount(), dataCount - 1);
        int topIndex, bottomIndex;
        topIndex = Math.max(testIndex, 0);
        bottomIndex = topIndex + 1;
        // 从起始位置同时向上、向下查找该条目
        while (true) {
            // The search ends only when both directions have left the data range. Each side stops
            // moving once it passes its own bound.
            if (topIndex < 0 && bottomIndex >= dataCount) {
                break;
            }

            if (topIndex >= 0 && topIndex < dataCount) {
                RecyclerView.ViewHolder viewHolder = listView.findViewHolderForAdapterPosition(topIndex);

                if (viewHolder instanceof ChannelListAdapter.ViewHolderText && viewHolder.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo) {
                    ChannelListAdapter.ViewHolderText holder = (ChannelListAdapter.ViewHolderText) viewHolder;
                    FlowNewsinfo object = (FlowNewsinfo) viewHolder.itemView.getTag(R.id.channel_item_data);
                    // Compares references, not ids, so only the exact list object counts as a
                    // match.
                    if (object == mList.get(firstVisiblePosition)) {
                        bindCommonText(holder, mList.get(firstVisiblePosition));
                        foundIndex = topIndex;
                        break;
                    }
                }
            }

            if (bottomIndex >= 0 && bottomIndex < dataCount) {
                RecyclerView.ViewHolder viewHolder = listView.findViewHolderForAdapterPosition(bottomIndex);

                if (viewHolder instanceof ChannelListAdapter.ViewHolderText && viewHolder.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo) {
                    ChannelListAdapter.ViewHolderText holder = (ChannelListAdapter.ViewHolderText) viewHolder;
                    FlowNewsinfo object = (FlowNewsinfo) viewHolder.itemView.getTag(R.id.channel_item_data);
                    if (object == mList.get(firstVisiblePosition)) {
                        bindCommonText(holder, mList.get(firstVisiblePosition));
                        foundIndex = bottomIndex;
                        break;
                    }
                }
            }

            if (topIndex >= 0) {
                --topIndex;
            }
            if (bottomIndex < dataCount) {
                ++bottomIndex;
            }
        }

        // 仅当刷新的条目位置大于 0 时返回 true
        return foundIndex > 0;
    }
    // ==========public func=============================================

    public void setKeywords(String keywords) {
        // The trimmed form is stored. A keyword made only of emoji becomes empty, which turns
        // highlighting off.
        mKeywords = trimEmoji(keywords);
    }

    /**
     * 去除首尾的表情Emoji字符
     */
    private String trimEmoji(String source) {
        // Tests each char on its own with Emoji.isEmoji, from the front and then from the back.
        // For a 5-char string whose chars 0 and 4 are emoji, st = 1 and len = 4, giving
        // substring(1, 4). If every char is emoji, st reaches len and "" is returned. A null or
        // empty input is returned unchanged.
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        int len = source.length();
        int st = 0;
        char[] val = source.toCharArray();
        while ((st < len) && Emoji.isEmoji(val[st])) {
            st++;
        }
        while ((st < len) && Emoji.isEmoji(val[len - 1])) {
            len--;
        }
        return ((st > 0) || (len < source.length())) ? source.substring(st, len) : source;
    }


    /**
     * The color is resolved from the night-mode flag on first use only and cached in mColor. The
     * 22 extra capacity covers the fixed markup: "<font color=''>" is 15 chars and "</font>" is 7.
     * An empty match yields "".
     */
    private String wrapHighlight(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if (TextUtils.isEmpty(mColor)) {
            mColor = toColorHex(ContextCompat.getColor(mContext, SkinHelper.isNightMode() ? R.color.skin_base_theme_color_night : R.color.skin_base_theme_color));
        }
        StringBuilder sb = new StringBuilder(mColor.length() + 22 + key.length());
        return sb.append("<font color='" + mColor + "'>").append(key).append("</font>").toString();
    }

    /**
     * 将颜色值转换成 #RRGGBB 形式的十六进制字符串
     */
    public String toColorHex(int color) {
        // Keeps only the low six hex digits, which drops alpha. 0xFF1668D5 gives "ff1668d5", whose
        // last six digits make "#1668d5". 0x00ABCD gives "abcd", which is left-padded with two
        // zeros to "#00abcd".
        String hexString = Integer.toHexString(color);

        if (hexString.length() == 6) {
            return "#" + hexString;
        } else if (hexString.length() > 6) {
            return "#" + hexString.substring(hexString.length() - 6, hexString.length());
        } else {
            return "#" + String.format("%0" + (6 - hexString.length()) + "d", 0) + hexString;
        }
    }

    /**
     * Clicks less than 650 ms apart are ignored across every view. Math.abs means a clock that
     * moves backwards by less than that is also ignored. The item's position is found by the first
     * list entry with the same id, not by adapter position, and the click is dropped if none
     * matches. Views without the praise, share or delete id, including the row, image strip and
     * comment text, open the item.
     */
    private class ChannelItemClickListener implements View.OnClickListener {
        long mLastClickItemTime = 0;

        @Override
        public void onClick(View v) {
            // 防止重复点击
            long time = System.currentTimeMillis();

            if (Math.abs(time - mLastClickItemTime) < 650) {
                return;
            }
            mLastClickItemTime = time;

            if (v.getTag(R.id.channel_item_tag) == null) {
                return;
            }

            // The tag is cast without a type check. Every setTag call in this adapter stores a
            // FlowNewsinfo under this key.
            FlowNewsinfo tag = (FlowNewsinfo) v.getTag(R.id.channel_item_tag);

            int position = -1;
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i) != null && mList.get(i).id == tag.id) {
                    position = i;
                    break;
                }
            }
            if (position < 0 || position >= mList.size()) {
                return;
            }
            int viewId = v.getId();
            if (viewId == R.id.news_praise) { // 点赞
                handleLike(tag, v);
            } else if (viewId == R.id.news_share) { // 分享
                share(tag);
            } else if (viewId == R.id.news_delete) { // 不喜欢
                showFeedback(tag, v);
            } else {
                // 打开Item
                openItem(tag, position, v);
            }
        }

        /**
         * Toggles the like state locally right away. For example, is_liked 0 with like_count 4
         * becomes 1 and 5 and sends type 1, while unliking sends type 2. Analytics fire only on a
         * like, and only for the display and scenario combinations below. The request has no
         * callback, so the local state stays toggled whatever the server answers. v is cast to
         * TextView because only the praise view reaches here.
         */
        void handleLike(FlowNewsinfo tag, View v) {
            int type = 1;
            if (tag.is_liked == 0) {
                tag.is_liked = 1;
                tag.like_count++;
                JSONObject jsonObject = DataReportUtil.createContentJson(tag.content_id);
                if (tag.display == 1024) {
                    if ("0x010130".equals(tag.scenario)) {
                        AnalysisProxy.onEvent(mContext, "index_bellas_like", jsonObject);
                    } else if ("0x010125".equals(tag.scenario)) {
                        AnalysisProxy.onEvent(mContext, "index_memes_like", jsonObject);
                    }
                } else if (tag.display == 0x80000) {//gif
                    AnalysisProxy.onEvent(mContext, "index_gif_like", jsonObject);
                } else if (tag.display == 4096) {
                    try {
                        // Video likes add the scenario to the shared content JSON before
                        // reporting.
                        jsonObject.put("scenario", tag.scenario);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalysisProxy.onEvent(mContext, "index_video_like", jsonObject);
                    LogFactory.createLog("vd").i("2 index_video_like");
                }
            } else {
                type = 2;
                tag.is_liked = 0;
                tag.like_count--;
            }
            updateLikeView(tag, (TextView) v);
            XZDataAgent.praise(tag.content_id, type, (IRequestCallback) null);
        }

        //分享 统计分享渠道
        void share(final FlowNewsinfo newsinfo) {
            // The event name is picked from display. For display 1024 with a scenario other than
            // the two listed, from stays null. org.json then drops the "from" key, and null is
            // passed on as shareEvent.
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
                    }
                    break;
                case 4096:
                    from = "index_video_share";
                    break;
                case 524288:
                    from = "index_gif_share";
                    break;
                default:
                    from = "index_news_share";
                    break;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("from", from);
                json.put("content_id", newsinfo.content_id);
                // content_type is reported as the result of StringUtils.intToHexString with a
                // width of 8.
                json.put("content_type", StringUtils.intToHexString(newsinfo.content_type, 8));
                json.put("scenario", newsinfo.scenario);
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_share", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String shareEvent = from;
            ShareDialog.Builder builder = new ShareDialog.Builder(mContext, new ShareDialog.OnWhichOneChoose() {
                @Override
                public void onChoose(Dialog dialog, int which) {
                    try {
                        dialog.dismiss();
                        // The meme flag is set only for choice 0 together with that scenario.
                        // mContext is cast to Activity for the share call, and any exception is
                        // printed instead of propagated.
                        boolean isMemeShare = which == 0 && "0x010125".equals(newsinfo.scenario);
                        ShareUtil.shareNews((Activity) mContext, which, newsinfo, newsinfo.share_url, isMemeShare, shareEvent);
                        ShareEventUtil.reportShareEventWithScenario(mContext, which, shareEvent, newsinfo.content_id, newsinfo.content_type, newsinfo.scenario);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.create().show();
        }

        void showFeedback(final FlowNewsinfo tag, View clickView) {
            if (tag == null) {
                return;
            }

            // 读取负反馈选项，无配置时使用默认资源
            ConfigFeedBack feedbackCfg = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getFeedBack();
            if (feedbackCfg == null || feedbackCfg.items == null || feedbackCfg.items.size() <= 0) {
                feedbackCfg = new ConfigFeedBack();
                feedbackCfg.items = new ArrayList<>();
                String[] array = BaseMainApplication.getInstance().getResources().getStringArray(R.array.negative_feedback_options);
                for (int i = 0; i < array.length; ++i) {
                    String[] parts = array[i].split(":");
                    if (parts.length >= 3) {
                        ConfigFeedBack.FeedBackCfgItem item = new ConfigFeedBack.FeedBackCfgItem();
                        item.id = Integer.valueOf(parts[0]);
                        item.text = parts[1];
                        item.type = Integer.valueOf(parts[2]);
                        feedbackCfg.items.add(item);
                    }
                }
            }

            if (feedbackCfg.items == null || feedbackCfg.items.size() <= 0) {
                return;
            }

            FragmentManager fm = mActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Any dialog already shown with this tag is removed and committed first. The new
            // dialog then goes in a fresh transaction, so only one is on screen.
            Fragment prev = fm.findFragmentByTag("FeedBackDialogFragment");
            if (prev != null) {
                ft.remove(prev);
                ft.commitAllowingStateLoss();
                ft = fm.beginTransaction();
            }
            // The button's screen position and size are passed so the dialog can be placed
            // relative to the tapped icon.
            int clickViewLoc[] = new int[2];
            clickView.getLocationOnScreen(clickViewLoc);
            FeedBackDialogFragment newFragment = FeedBackDialogFragment.newInstance(clickViewLoc, new int[]{clickView.getWidth(), clickView.getHeight()}, feedbackCfg, false, tag);

            newFragment.show(ft, "FeedBackDialogFragment");
            // Runs the show transaction immediately instead of waiting for the next frame.
            fm.executePendingTransactions();
        }

        void openItem(FlowNewsinfo tag, int position, View clickView) {
            // 主点击
            if (tag == null) {
                LogFactory.createLog().d("onItemClick() - tag is null!");
                return;
            }

            // Videos with display 2097152 open the short-video player as a one-item list on the
            // current activity and report a click with "2". Other videos need list_video and
            // either a video_id or link_type 32768 before the detail screen opens. Non-video items
            // open the detail screen directly. Both detail paths pass mFromTag and the matched
            // position.
            if (tag.content_type == 2) { // 视频
                if (tag.display == 2097152) {
                    ArrayList<FlowNewsinfo> infos = new ArrayList<>(1);
                    infos.add(tag);
                    NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), infos);
                    AnalysisProxy.reportNewsClick(tag, "2", null, null);
                } else {
                    if (tag.list_video == null) {
                        LogFactory.createLog().i("onItemClick mFlowNewsinfo == null || mFlowNewsinfo.list_video == null");
                        return;
                    }
                    if (TextUtils.isEmpty(tag.list_video.video_id) && tag.link_type != 32768) {
                        LogFactory.createLog().i("onItemClick videoId is null mFlowNewsinfo.list_video: " + tag.toString());
                        return;
                    }

                    NewsDetailController.startNewsDetailAtIndex(mContext, tag, position, mFromTag, 0, false);
                }
            } else {
                NewsDetailController.startNewsDetail(mContext, tag, position, mFromTag, false);
            }
        }
    }

}
