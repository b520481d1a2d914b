/*
 * Drives a chat message list: a BaseAdapter over a list of MessageEntity that it shares with the
 * CircleChatFragment that creates it, drawing each message as one of 17 row kinds. Every method
 * that changes the list calls notifyDataSetChanged and then resetMediaMessage, which rebuilds the
 * ordered cache of media messages that the full-screen gallery pages through. getItemViewType
 * picks a row kind from the sender flag, the message type and which share payload is present;
 * createConvertView inflates the matching layout, ViewHolder looks up its views once, and getView
 * and the bind helpers fill them. Rows that are pending or have failed hand the message to the
 * fragment, through IMessageState, with a timestamp key kept in the pending cache, and the
 * fragment must report the result through updateMessageState with that same key. onDestroy
 * releases the text-selection helper and drops the caches.
 */
package com.module.circle.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.module.arouter.ServiceDispatcher;
import com.module.base.application.AccountManager;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.chat.adapter.NAViewPagerAdapter;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.controller.LoginController;
import com.module.base.deeplink.DeepLinkify;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.router.controller.NewsContract;
import com.module.base.share.ShareNews;
import com.module.base.share.SharePost;
import com.module.base.user.model.User;
import com.module.base.widget.SelectionTextView;
import com.module.base.widget.selectedText.SelectableTextBetaHelper;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.account.AccountController;
import com.module.circle.chat.message.IMessageState;
import com.module.circle.chat.ui.CircleChatFragment;
import com.module.circle.chat.ui.ImageGalleryBrowserUI;
import com.module.circle.chat.util.ChatDateUtils;
import com.open.widget.IRatioImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Also acts as the shared click listener for image frames, meme thumbnails and avatars; onClick
 * tells them apart by view id and reads the message or position from view tags set in getView.
 */
public class ChatAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Row kinds 1 to 7 are messages from other users, 8 to 14 the same kinds sent by the current
     * user, and 15 is the fallback; with the invite kind 0 and the system fallback 16 they fill 0
     * to 16, which is why getViewTypeCount returns 17.
     */
    private final static int TYPE_FROM_OTHER_TXT = 1;
    private final static int TYPE_FROM_OTHER_IMAGE = 2;
    private final static int TYPE_FROM_OTHER_VIDEO = 3;
    private final static int TYPE_FROM_OTHER_SHARE_NEWS_TEXT_IMAGE = 4;
    private final static int TYPE_FROM_OTHER_SHARE_NEWS_MEMS = 5;
    private final static int TYPE_FROM_OTHER_SHARE_POST = 6;//分享帖子
    private final static int TYPE_FROM_OTHER_SHARE_CIRCLE = 7;

    private final static int TYPE_FROM_ME_TXT = 8;
    private final static int TYPE_FROM_ME_IMAGE = 9;
    private final static int TYPE_FROM_ME_VIDEO = 10;
    private final static int TYPE_FROM_ME_SHARE_NEWS_TEXT_IMAGE = 11;
    private final static int TYPE_FROM_ME_SHARE_NEWS_MEMS = 12;
    private final static int TYPE_FROM_ME_SHARE_POST = 13;//分享帖子
    private final static int TYPE_FROM_ME_SHARE_CIRCLE = 14;

    private final static int TYPE_UNKNOWN = 15;

    //邀请消息
    private final static int TYPE_INVITE_TXT = 0;
    /**
     * Used for rows whose sender flag is 2 but whose message type is not 5; it shares the invite
     * layout and shows a generic unknown-message string.
     */
    private final static int TYPE_UNKNOWN_SYSTEM = 16;

    private final static int KEY_POS  = 1;

    /**
     * Logger that getView uses to report how long each row took to bind.
     */
    private CommonLog log = LogFactory.createLog("SampleNews.ChatAdapter");

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Same list object the fragment passed in, so additions and removals made here are seen by the
     * fragment and the reverse; getView indexes into it directly, so it must not be changed
     * without notifyDataSetChanged.
     */
    private List<MessageEntity> mMessageDateSet;

    //缓存媒体消息
    private ArrayList<MessageEntity> mMediaCache = new ArrayList();
    /**
     * Messages whose send is in progress, keyed by the millisecond time at which getView bound the
     * row; that key is what sendMessage receives and what updateMessageState must be given back.
     * The containsValue checks in getView use it to avoid starting a second send for the same
     * message.
     */
    private HashMap<Long, MessageEntity> mPenddingCache = new HashMap<Long, MessageEntity>();

    //消息控制器
    private IMessageState mStateController;

    //文本选中与复制
    private SelectableTextBetaHelper mSelectableTextHelper;

    //缓存可使用的ImageView
    private Queue<ImageView> mUsedAgain = new LinkedList<ImageView>();

    /**
     * Send time of the message above the row being bound, or -1 for the first row; getView resets
     * it on every call before passing it to ChatDateUtils.formatSendTime.
     */
    private long lastSendTime = -1;
    /**
     * When true, getView shows a creator or admin badge next to other users' text, image and video
     * rows; changed through setDisplayRole.
     */
    private boolean isDisplayRole = true;

    /**
     * The fragment supplies two things: its activity is kept as the Context for inflation, strings
     * and starting activities, and the fragment itself is kept as the IMessageState that performs
     * sends.
     */
    public ChatAdapter(CircleChatFragment context, List<MessageEntity> mMessageDateSet) {
        this.mMessageDateSet = mMessageDateSet;
        this.mContext = context.getActivity();
        this.mInflater = LayoutInflater.from(mContext);
        this.mStateController = context;

        // One selection helper is shared by all text rows; getView binds each content TextView to
        // it, and dismissSelection and onDestroy act on it.
        mSelectableTextHelper = new SelectableTextBetaHelper.Builder(mContext)
                .setMenuBackgroundColor(mContext.getResources().getColor(R.color.detail_menu_bg))
                .setCursorSize(20.0F)
                .setSelectedColor(mContext.getResources().getColor(R.color.detail_menu_select))
                .build();
    }

    /**
     * Replaces the whole conversation in place: the shared list is cleared and refilled rather
     * than swapped, so the fragment's reference stays valid.
     */
    public void refresh(List<MessageEntity> messageList) {
        mMessageDateSet.clear();
        mMessageDateSet.addAll(messageList);
        notifyDataSetChanged();
        resetMediaMessage();
    }

    /**
     * Inserts older messages at the top and returns how many were added; every earlier row moves
     * down by that count, e.g. prepending 20 messages moves the row at position 0 to position 20.
     */
    public int loadHistory(List<MessageEntity> messageList) {
        int lastCount = messageList.size();
        mMessageDateSet.addAll(0, messageList);
        notifyDataSetChanged();
        resetMediaMessage();
        return lastCount;
    }

    /**
     * Returns the last message in the list, or null when the list is empty.
     */
    public MessageEntity getLatestModel() {
        return ListUtils.isEmpty(mMessageDateSet) ? null : mMessageDateSet.get(mMessageDateSet.size() - 1);
    }

    /**
     * Called after the fragment finishes a send, with the key that getView put into the pending
     * cache. When a message goes from state 1 to state 2 it is moved to the end of the list, and
     * the media cache is rebuilt so gallery order still matches the list; any other change only
     * updates the state. Returns at once after onDestroy, because the pending cache is then null.
     */
    public void updateMessageState(long sendTime, int state) {
        if (null == mMessageDateSet || null == mPenddingCache) return;

        MessageEntity messageEntity = mPenddingCache.get(sendTime);
        if (state == 2 && messageEntity.getState() == 1) {
            mMessageDateSet.remove(messageEntity);
            messageEntity.setState(state);
            mMessageDateSet.add(messageEntity);
            resetMediaMessage();
        } else {
            messageEntity.setState(state);
        }

        // The entry is removed whatever the outcome, so a later bind of a pending or failed row
        // can start a new send for the same message.
        mPenddingCache.remove(sendTime);
        notifyDataSetChanged();
    }

    /**
     * 根据时间排序
     */
    public void sortMessage() {
        // Sorts the shared list in place and refreshes the rows; unlike the other list changes it
        // does not rebuild the media cache.
        Collections.sort(mMessageDateSet, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return compareBySendTime((MessageEntity) obj1, (MessageEntity) obj2);
            }

            // Orders by send time first, then by message id when the times are equal; e.g. times
            // 100 and 105 give -5, so the message sent at 100 comes first, and two messages both
            // sent at 100 with ids 7 and 9 give -2, so id 7 comes first.
            public int compareBySendTime(MessageEntity obj1, MessageEntity obj2) {
                int result = (int) (obj1.getSendTime() - obj2.getSendTime());
                if (result == 0) {
                    result = (int) (obj1.getMsgId() - obj2.getMsgId());
                }
                return result;
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Appends one message and returns its index, which is the new size minus one.
     */
    public int addModel(MessageEntity entity) {
        mMessageDateSet.add(entity);
        notifyDataSetChanged();
        resetMediaMessage();
        return mMessageDateSet.size() - 1;
    }

    /**
     * 新添加的消息不服务器端发送
     */
    public void addVirtualTextModel(
            String messageStr, int displayStatus, String circlePassport, int type) {
        // Builds an own message locally (isSelf is 1) using the current user's icon and a send
        // time in seconds. The parameter called type becomes the message state and displayStatus
        // becomes the message type, so a state of 3 here leads getView to start the send through
        // the pending path.
        MessageEntity.Builder builder = new MessageEntity.Builder()
                .setState(type)
                .setText(messageStr)
                .setType(displayStatus)
                .setIsSelf(1)
                .setIcon(CircleUserUtil.getUserIcon())
                .setSendTime(System.currentTimeMillis() / 1000);
        // The other party's passport is stored only for display status 4.
        if (displayStatus == 4) {
            builder.setOpposingIds(circlePassport);
        }
        addModel(builder.build());
    }

    /**
     * After this call, resetMediaMessage and updateMessageState return early because their caches
     * are null, and dismissSelection does nothing because the helper is null.
     */
    public void onDestroy() {
        if (mSelectableTextHelper != null) {
            mSelectableTextHelper.destroy();
            mSelectableTextHelper = null;
        }
        mMediaCache = null;
        mStateController = null;
        mPenddingCache = null;
    }

    /**
     * Appends a batch and returns the index of the last message; a null or empty batch changes
     * nothing and returns 0.
     */
    public int addModels(List<MessageEntity> entities) {
        if (null == entities || entities.size() == 0) {
            return 0;
        }
        mMessageDateSet.addAll(entities);
        notifyDataSetChanged();
        resetMediaMessage();
        return mMessageDateSet.size() - 1;
    }

    /**
     * Rebuilds the media cache by scanning the whole list in order, so the gallery's pages follow
     * the chat's order; it must run after every change to the list for previewBigPicture to find
     * the clicked message.
     */
    private void resetMediaMessage() {
        if (null == mMediaCache) return;
        mMediaCache.clear();
        for (int i = 0; i < mMessageDateSet.size(); i++) {
            if (isMediaMessage(mMessageDateSet.get(i))) {
                mMediaCache.add(mMessageDateSet.get(i));
            }
        }
    }

    /**
     * A message counts as media when its type is 2 (image) or 3 (video), or when it carries shared
     * news of display type 1024, 524288 or 2097152. These are the same cases that
     * previewBigPicture turns into gallery pages.
     */
    public boolean isMediaMessage(MessageEntity messageEntity) {
        int messageType = messageEntity.getMsgType();
        boolean isMedia = messageType == 3 || messageType == 2;

        if (isMedia) return true;

        if (messageEntity.shareNews != null) {
            int displayType = messageEntity.shareNews.display_type;
            if (displayType == 1024 || displayType == 524288 || displayType == 2097152) {
                isMedia = true;
            }
        }
        return isMedia;
    }

    @Override
    public int getCount() {
        return mMessageDateSet.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageDateSet.get(position);
    }

    /**
     * The position is used as the id, so ids are not stable when history is prepended or the list
     * is sorted.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 17;
    }

    /**
     * The local variable roleId holds the sender flag (getIsSelf), not the circle role. Example:
     * sender flag 1, message type 6 and shared news with display type 1024 gives
     * TYPE_FROM_ME_SHARE_NEWS_MEMS (12), while the same message with display type 0 gives
     * TYPE_FROM_ME_SHARE_NEWS_TEXT_IMAGE (11).
     */
    @Override
    public int getItemViewType(int position) {
        int roleId = mMessageDateSet.get(position).getIsSelf();
        int type = mMessageDateSet.get(position).getMsgType();

        if (roleId == 1) {
            if (type == 1 || type == 4) {
                return TYPE_FROM_ME_TXT;
            }

            if (type == 3) {
                return TYPE_FROM_ME_VIDEO;
            }

            if (type == 2) {
                return TYPE_FROM_ME_IMAGE;
            }

            // Share types 6, 7 and 8 are picked only when the matching payload (shareNews,
            // sharePost or shareCircle) is present; without it control falls through to the later
            // checks and, for flag 1, ends at TYPE_UNKNOWN.
            if (type == 6) {
                if (mMessageDateSet.get(position).shareNews != null) {
                    if (mMessageDateSet.get(position).shareNews.display_type == 1024
                            || mMessageDateSet.get(position).shareNews.display_type == 524288
                            || mMessageDateSet.get(position).shareNews.display_type == 2097152) {
                        return TYPE_FROM_ME_SHARE_NEWS_MEMS;
                    } else {
                        return TYPE_FROM_ME_SHARE_NEWS_TEXT_IMAGE;
                    }
                }
            } else if (type == 7) {
                if (mMessageDateSet.get(position).sharePost != null) {
                    return TYPE_FROM_ME_SHARE_POST;
                }
            } else if (type == 8) {
                if (mMessageDateSet.get(position).shareCircle != null) {
                    return TYPE_FROM_ME_SHARE_CIRCLE;
                }
            }
        }

        if (roleId == 0) {
            if (type == 1 || type == 4) {
                return TYPE_FROM_OTHER_TXT;
            }

            if (type == 2) {
                return TYPE_FROM_OTHER_IMAGE;
            }

            if (type == 3) {
                return TYPE_FROM_OTHER_VIDEO;
            }

            if (type == 6) {
                if (mMessageDateSet.get(position).shareNews != null) {
                    if (mMessageDateSet.get(position).shareNews.display_type == 1024
                            || mMessageDateSet.get(position).shareNews.display_type == 524288
                            || mMessageDateSet.get(position).shareNews.display_type == 2097152) {
                        return TYPE_FROM_OTHER_SHARE_NEWS_MEMS;
                    } else {
                        return TYPE_FROM_OTHER_SHARE_NEWS_TEXT_IMAGE;
                    }
                }
            } else if (type == 7) {
                if (mMessageDateSet.get(position).sharePost != null) {
                    return TYPE_FROM_OTHER_SHARE_POST;
                }
            } else if (type == 8) {
                if (mMessageDateSet.get(position).shareCircle != null) {
                    return TYPE_FROM_OTHER_SHARE_CIRCLE;
                }
            }
        }

        // Flag 2 marks system rows: type 5 is an invite and anything else becomes the
        // unknown-system row.
        if (roleId == 2 && type == 5) {
            return TYPE_INVITE_TXT;
        }

        if (roleId == 2) {
            return TYPE_UNKNOWN_SYSTEM;
        }

        // Reached for sender flags other than 0, 1 and 2, and for share messages that have no
        // payload.
        return TYPE_UNKNOWN;
    }

    /**
     * Each row kind must map to a layout that holds every view getView touches for that kind,
     * because ViewHolder leaves missing views null. Layouts are inflated without a parent, and a
     * kind with no case would leave convertView null.
     */
    private View createConvertView(int position) {
        View convertView = null;
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_FROM_OTHER_TXT:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_other, null);
                break;
            case TYPE_FROM_OTHER_IMAGE:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_other_image, null);
                break;
            case TYPE_FROM_OTHER_VIDEO:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_other_video, null);
                break;
            case TYPE_FROM_OTHER_SHARE_NEWS_TEXT_IMAGE:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_other_share_news_text_image, null);
                break;
            case TYPE_FROM_OTHER_SHARE_NEWS_MEMS:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_other_share_news_mems, null);
                break;
            case TYPE_FROM_OTHER_SHARE_POST:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_other_share_post, null);
                break;
            case TYPE_FROM_OTHER_SHARE_CIRCLE:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_other_share_circle, null);
                break;
            case TYPE_FROM_ME_IMAGE:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_me_image, null);
                break;
            case TYPE_FROM_ME_VIDEO:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_me_video, null);
                break;
            case TYPE_FROM_ME_SHARE_NEWS_TEXT_IMAGE:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_me_share_news_text_image, null);
                break;
            case TYPE_FROM_ME_SHARE_NEWS_MEMS:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_me_share_news_mems, null);
                break;
            case TYPE_FROM_ME_SHARE_POST:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_me_share_post, null);
                break;
            case TYPE_FROM_ME_SHARE_CIRCLE:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_me_share_circle, null);
                break;
            case TYPE_FROM_ME_TXT:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_me, null);
                break;
            // Unknown messages reuse the other-user text layout; getView then fills it with a
            // placeholder string.
            case TYPE_UNKNOWN:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_other, null);
                break;
            case TYPE_INVITE_TXT:
            case TYPE_UNKNOWN_SYSTEM:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_invite_txt, null);
                break;
        }
        return convertView;
    }

    /**
     * Recycled views keep the ViewHolder in their tag; the list gives a row only views of the same
     * type, so the cast holder matches the layout. Each case sets the fields its layout needs,
     * then shared code sets the role badge, avatar, send state and date header.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        ViewHolder itemHolder;

        int itemType = getItemViewType(position);
        MessageEntity entity = mMessageDateSet.get(position);

        if (null == item) {
            item = createConvertView(position);
            itemHolder = new ViewHolder(item);
            item.setTag(itemHolder);
        } else {
            itemHolder = (ViewHolder) item.getTag();
        }

        // This timestamp is both the start of the bind-time log and the key under which a send
        // started from this row is stored in the pending cache.
        final Long startMillis = System.currentTimeMillis();

        //获取内容
        String showMsg = entity.getText();
        final String nickName = entity.getUserName();
        final int roleId = entity.getRoleId();
        String userIcon = entity.getIcon();
        final long sendTime = entity.getSendTime();
        final int isSelf = entity.getIsSelf();
        // Invite rows show the text of the attached object instead of the message text, and an
        // empty string when that object is missing.
        String acMessage = null == entity.getAcMessageObject() ? "" : entity.getAcMessageObject().getMsg();
        if (position == 0) {
            lastSendTime = -1;
        } else {
            lastSendTime = mMessageDateSet.get(position - 1).getSendTime();
        }

        // Invite and unknown-system rows return early, so they get no avatar, send state or date
        // header.
        switch (itemType) {
            case TYPE_INVITE_TXT://邀请
                if (null != itemHolder.tvInvite) itemHolder.tvInvite.setText(acMessage);
                return item;

            case TYPE_UNKNOWN_SYSTEM:
                if (null != itemHolder.tvInvite) {
                    itemHolder.tvInvite.setText(mContext.getString(R.string.circle_chatroom_unknown_msg));
                }
                return item;

            case TYPE_UNKNOWN:
                // Falls through on purpose: an unknown row is drawn like a text message but with a
                // fixed placeholder string.
                showMsg = mContext.getString(R.string.circle_chatroom_unknown_msg);
            case TYPE_FROM_OTHER_TXT://文本消息
            case TYPE_FROM_ME_TXT:
                //设置
                if (null != itemHolder.tvNickname) itemHolder.tvNickname.setText(nickName);
                itemHolder.tvContent.setText(showMsg);
                // The content view's tag holds the row position; the links and selection helper
                // are applied after the text is set, so they act on the current message.
                itemHolder.tvContent.setTag(position);

                addDeepLink(itemHolder.tvContent, itemType);
                mSelectableTextHelper.bindTextView(itemHolder.tvContent);
                break;

            case TYPE_FROM_OTHER_IMAGE://别人的图片消息
            case TYPE_FROM_ME_IMAGE://自己的图片消息
                //设置
                if (null != itemHolder.tvNickname) itemHolder.tvNickname.setText(nickName);

                // The image view is sized from the picture's width and height (see
                // createFillImageview) and reused when the row is recycled, so it is reassigned on
                // every bind.
                itemHolder.ivImage = createFillImageview(itemHolder.flImage,
                        entity.getImage().getWidth(), entity.getImage().getHeight());
                itemHolder.ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
                String imageUrl = entity.getImage().getUrl();
                GlideImageLoader.loadOriginImageSpecial2(mContext, itemHolder.ivImage, imageUrl,
                        R.drawable.circle_tab_message_chat_default_bg,
                        0, true, ImageView.ScaleType.CENTER_CROP, null);

                // The position stored in the frame's tag is read back by onClick to open the
                // gallery at this message.
                itemHolder.flImage.setTag(R.id.tag_img, position);
                itemHolder.flImage.setOnClickListener(this);
                break;

            case TYPE_FROM_OTHER_VIDEO://其他人的视频消息
            case TYPE_FROM_ME_VIDEO://自己的视频消息
                //设置
                if (null != itemHolder.tvNickname) itemHolder.tvNickname.setText(nickName);

                if (entity.getVideo() != null) {
                    entity.getVideo().getUrl();
                    if (null != itemHolder.tvVideoDuration) {
                        int duration = entity.getVideo().getDuration();
                        itemHolder.tvVideoDuration.setText(ChatDateUtils.formatDuration(duration));
                    }

                    // A video row shows a cover only when the video has an image; the smaller surl
                    // is preferred and the full url is used when surl is empty.
                    if (entity.getVideo().getImage() != null) {
                        itemHolder.ivImage = createFillImageview(itemHolder.flImage,
                                entity.getVideo().getImage().getWidth(), entity.getVideo().getImage().getHeight());
                        itemHolder.ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        String videoUrl = !TextUtils.isEmpty(entity.getVideo().getImage().getSurl())
                                ? entity.getVideo().getImage().getSurl() : entity.getVideo().getImage().getUrl();

                        GlideImageLoader.loadOriginImageSpecial2(mContext, itemHolder.ivImage, videoUrl,
                                R.drawable.circle_tab_message_chat_video_default_bg,
                                0, true, ImageView.ScaleType.CENTER_CROP, null);
                    }
                }
                itemHolder.flImage.setTag(R.id.tag_img, position);
                itemHolder.flImage.setOnClickListener(this);
                break;

            case TYPE_FROM_OTHER_SHARE_NEWS_TEXT_IMAGE://其他人的分享新闻消息
            case TYPE_FROM_ME_SHARE_NEWS_TEXT_IMAGE://我的分享新闻的消息
                bindShareNewsInfo(itemHolder, entity);
                // Text-and-image, post and circle share cards get a background chosen by who sent
                // the message.
                itemHolder.cardLayout.setBackgroundResource(entity.getIsSelf() == 1
                        ? R.drawable.im_share_bg_me
                        : R.drawable.im_share_bg_other);
                break;

            case TYPE_FROM_OTHER_SHARE_NEWS_MEMS://其他人的分享梗图新闻的消息
            case TYPE_FROM_ME_SHARE_NEWS_MEMS://我的分享梗图新闻的消息
                bindShareNewsMems(itemHolder, entity, position);
                // Meme, GIF and video cards have no card background; the source row is aligned
                // left for other users and right for the current user by changing its parent's
                // layout params.
                itemHolder.cardLayout.setBackground(null);
                LinearLayout parent1 = (LinearLayout) itemHolder.tvNewsSource.getParent();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent1.getLayoutParams();
                params.gravity = (itemType == TYPE_FROM_OTHER_SHARE_NEWS_MEMS
                        ? Gravity.LEFT : Gravity.RIGHT);
                break;

            case TYPE_FROM_OTHER_SHARE_POST://其他人的分享帖子消息
            case TYPE_FROM_ME_SHARE_POST://我的分享帖子消息
                bindSharePost(itemHolder, entity);
                itemHolder.cardLayout.setBackgroundResource(entity.getIsSelf() == 1
                        ? R.drawable.im_share_bg_me
                        : R.drawable.im_share_bg_other);
                break;

            case TYPE_FROM_OTHER_SHARE_CIRCLE://其他人的分享组圈消息
            case TYPE_FROM_ME_SHARE_CIRCLE://我的分享组圈消息
                bindShareCircle(itemHolder, entity);
                itemHolder.cardLayout.setBackgroundResource(entity.getIsSelf() == 1
                        ? R.drawable.im_share_bg_me
                        : R.drawable.im_share_bg_other);
                break;
        }

        // Badges apply only to other users' text, image and video rows. Role 1 gets the creator
        // style, role 2 the admin style, and any other role hides the badge, so a recycled row
        // never keeps an old badge.
        if (isDisplayRole) {
            if (null != itemHolder.tvRole && (itemType == TYPE_FROM_OTHER_TXT
                    || itemType == TYPE_FROM_OTHER_IMAGE
                    || itemType == TYPE_FROM_OTHER_VIDEO)) {
                if (roleId == 1 || roleId == 2) {
                    itemHolder.tvRole.setText(handleRole(roleId));
                    int color = ContextCompat.getColor(mContext, R.color.white);
                    itemHolder.tvRole.setTextColor(color);
                    if (roleId == 1) {
                        itemHolder.tvRole.setBackgroundResource(R.drawable.circle_role_bg_creator);
                    } else if (roleId == 2) {
                        itemHolder.tvRole.setBackgroundResource(R.drawable.circle_role_bg_admin);
                    } else {
                        itemHolder.tvRole.setBackground(null);
                    }
                    int padding = DensityUtils.dp2px(mContext, 3f);
                    itemHolder.tvRole.setPadding(padding, 0, padding, 0);
                    itemHolder.tvRole.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.tvRole.setVisibility(View.GONE);
                }
            }
        }

        // For own messages the stored icon is replaced by the logged-in user's avatar, so a
        // changed avatar shows on old messages too.
        if (entity.getIsSelf() == 1) {
            if (CircleUserUtil.isLoggedIn()) {
                User user = AccountManager.getInstance().getUser();
                if (null != user) {
                    userIcon = user.avatar;
                }
            }
        }

        //设置个人头像
        GlideImageLoader.getInstance().loadImage(mContext, itemHolder.ivAvatar, userIcon,
                GlideImageLoader.getNormalPlaceholder(0), 0, false, false, true, null);
        // The whole message is stored on the avatar so onClick can open that sender's profile.
        itemHolder.ivAvatar.setTag(R.id.circle_item_tag, entity);
        itemHolder.ivAvatar.setOnClickListener(this);

        // Send states handled here: 1 failed, 3 waiting to send, 2 sent. Rows in any other state
        // keep whatever status views the recycled view had.
        switch (entity.getState()) {
            case 1://发送失败
                if (null != itemHolder.ivFailed) {
                    itemHolder.ivFailed.setVisibility(View.VISIBLE);
                    // Tapping the failed icon starts a resend unless this message is already in
                    // the pending cache, then sets state 3 and refreshes so the row shows the
                    // spinner. The redraw reaches the state 3 case, which skips a second send
                    // because the message is now in the cache.
                    itemHolder.ivFailed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mPenddingCache.containsValue(entity)) {
                                mPenddingCache.put(startMillis, entity);
                                mStateController.sendMessage(startMillis, entity, 1);
                            }
                            entity.setState(3);
                            notifyDataSetChanged();
                        }
                    });

                    itemHolder.pbPending.setVisibility(View.GONE);
                }
                break;

            // Binding a row in state 3 is what starts its send: the message is put into the
            // pending cache and given to the fragment once, and later binds skip it while it is
            // still in the cache.
            case 3://发送等待
                if (null != itemHolder.pbPending) {
                    itemHolder.ivFailed.setVisibility(View.GONE);
                    itemHolder.pbPending.setVisibility(View.VISIBLE);

                    if (!mPenddingCache.containsValue(entity)) {
                        mPenddingCache.put(startMillis, entity);
                        mStateController.sendMessage(startMillis, entity, 3);
                    }
                }
                break;

            case 2://发送正常
                // Status views are cleared only for own messages, since only own layouts are
                // expected to hold them.
                if (isSelf == 1) {
                    itemHolder.ivFailed.setVisibility(View.GONE);
                    itemHolder.pbPending.setVisibility(View.GONE);
                }
                break;
        }

        //设置日期
        String formatTime = ChatDateUtils.formatSendTime(sendTime, lastSendTime);
        if (!TextUtils.isEmpty(formatTime)) {
            itemHolder.tvDate.setVisibility(View.VISIBLE);
            itemHolder.tvDate.setText(formatTime);
        } else {
            itemHolder.tvDate.setVisibility(View.GONE);
        }

        log.i("getView spend:%sms, position:%s", System.currentTimeMillis() - startMillis, position);
        return item;
    }

    /**
     * Fills a text-and-image news card. The thumbnail prefers surl over url, and its URL gets
     * width and height query parameters scaled from the large-image dimensions by
     * ImageUtils.Geometric(200, width); the compound multiply cuts the result back to int. The
     * method always returns true.
     */
    private boolean bindShareNewsInfo(final ViewHolder itemHolder, final MessageEntity entity) {
        if (null != itemHolder.tvNickname) itemHolder.tvNickname.setText("" + entity.getUserName());

        String thumbUrl = "";
        if (null != entity.shareNews.thumbnail) {
            thumbUrl = entity.shareNews.thumbnail.getSurl().length() > 0
                    ? entity.shareNews.thumbnail.getSurl()
                    : entity.shareNews.thumbnail.getUrl();

            int width = (int) BaseMainApplication.getInstance().getResources().getDimension(com.module.base.R.dimen.width_onelarge);
            int height = (int) BaseMainApplication.getInstance().getResources().getDimension(com.module.base.R.dimen.height_onelarge);

            double GEOMETRIC = ImageUtils.Geometric(200, width);
            width *= GEOMETRIC;
            height *= GEOMETRIC;
            thumbUrl = ImageUtils.composeImgUrl(thumbUrl, new StringBuilder()
                    .append("&width=").append(width)
                    .append("&height=").append(height)
                    .toString());
        }

        // Link types 32768 and 64 mark web links: the summary then always uses the news title and
        // the cover shows the play icon.
        boolean isWebLink = entity.shareNews.link_type == 32768 || entity.shareNews.link_type == 64;
        // Title becomes "source : title" when both exist, else whichever one is present, else
        // empty.
        String title = "";
        if (!TextUtils.isEmpty(entity.shareNews.source) && !TextUtils.isEmpty(entity.shareNews.title)) {
            title = entity.shareNews.source + " : " + entity.shareNews.title;
        } else if (!TextUtils.isEmpty(entity.shareNews.source)) {
            title = entity.shareNews.source;
        } else if (!TextUtils.isEmpty(entity.shareNews.title)) {
            title = entity.shareNews.title;
        }

        String summary = entity.shareNews.summary;

        // An empty summary falls back to the news title.
        if (TextUtils.isEmpty(summary)) {
            summary = entity.shareNews.title + "";
        }

        if (isWebLink) {
            summary = entity.shareNews.title + "";
        }

        String authorName = entity.shareNews.source;
        // An empty source falls back to a default title string for the source label.
        if (TextUtils.isEmpty(authorName)) {
            authorName = mContext.getString(R.string.collect_default_title);
        }

        itemHolder.tvNewsTitle.setText(title);
        // The cover area is hidden when no thumbnail URL was built, i.e. when the news has no
        // thumbnail.
        if (!TextUtils.isEmpty(thumbUrl)) {
            itemHolder.newsCoverArea.setVisibility(View.VISIBLE);
            CircleUtil.loadImage(BaseMainApplication.getInstance(), itemHolder.ivNewsCover, thumbUrl);
            itemHolder.ivNewsVideoIcon.setVisibility(isWebLink ? View.VISIBLE : View.GONE);
        } else {
            itemHolder.newsCoverArea.setVisibility(View.GONE);
        }
        itemHolder.tvNewsSummary.setText(summary);
        GlideImageLoader.getInstance().loadImage(mContext, itemHolder.ivNewsSourceLogo, "", R.drawable.ic_launcher, null);
        itemHolder.tvNewsSource.setText(authorName);

        //点击事件
        itemHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            // Tapping the card converts the shared news into a FlowNewsinfo, asks the news service
            // (by route name) to open its detail page on the top activity, and records an
            // analytics event.
            @Override
            public void onClick(View v) {
                FlowNewsinfo mNewsinfo = ShareNews.shiftToNews(entity.shareNews);

                ServiceDispatcher.dispatch(
                        "/news/NewsService",
                        "startNewsDetail",
                        BaseMainApplication.getInstance().getTopActivity(),
                        mNewsinfo);

                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "news_sharechat_click");
            }
        });
        return true;
    }

    /**
     * Fills a meme, GIF or short-video news card. Nothing is bound unless the display type is
     * 1024, 524288 or 2097152, which getItemViewType already ensures for these rows. The method
     * always returns true.
     */
    private boolean bindShareNewsMems(final ViewHolder itemHolder, final MessageEntity entity,
                                      final int position) {
        if (null != itemHolder.tvNickname) itemHolder.tvNickname.setText("" + entity.getUserName());

        String imageUrl = "";
        //梗图、GIF、短视频类型
        if (entity.shareNews.display_type == 1024
                || entity.shareNews.display_type == 524288
                || entity.shareNews.display_type == 2097152) {
            // The image URL is surl when it is not empty; otherwise the plain image URL is used,
            // except for mp4 and gif formats, which get an empty URL.
            if (null != entity.shareNews.thumbnail) {
                Imgs imgs = ShareNews.cirImg2NewsImg(entity.shareNews.thumbnail);
                imageUrl = imgs.surl.length() > 0
                        ? imgs.surl
                        : ("mp4".equals(imgs.format) || "gif".equals(imgs.format) ? "" : imgs.img_url);
            }

            // The thumbnail keeps a width-to-height ratio of 1.333333 and is capped at half the
            // device width in height; e.g. on a 1080-pixel-wide screen the cap is 540 pixels.
            int maxHeight = DeviceConfig.getDeviceWidth() / 2;
            itemHolder.ivMemsThumbnail.setMaxHeight(maxHeight);
            itemHolder.ivMemsThumbnail.setRatio(1.333333f);

            // GIF (524288) and video (2097152) cards use a color placeholder; meme cards (1024)
            // use the normal placeholder.
            int placeholder = (entity.shareNews.display_type == 524288
                    || entity.shareNews.display_type == 2097152)
                    ? GlideImageLoader.getPlaceholderColor(0)
                    : GlideImageLoader.getNormalPlaceholder(0);

            GlideImageLoader.getInstance().loadImage(mContext, itemHolder.ivMemsThumbnail,
                    imageUrl, placeholder, 0, true, true, true, true, null);

            boolean isTypeGif = entity.shareNews.display_type == 524288;
            boolean isTypeVideo = entity.shareNews.display_type == 2097152;
            // The play badge shows only for GIF and video; a GIF badge carries the GIF label and a
            // video badge has no text.
            itemHolder.tvMemsPlayIcon.setVisibility(isTypeGif || isTypeVideo ? View.VISIBLE : View.GONE);

            if (isTypeGif || isTypeVideo) {
                itemHolder.tvMemsPlayIcon.setBackgroundResource(isTypeGif
                        ? R.drawable.skin_gif_icon_bg
                        : R.drawable.skin_news_list_video_player_icon);

                itemHolder.tvMemsPlayIcon.setText(isTypeGif
                        ? mContext.getString(R.string.post_type_gif) : "");
            }

            // The thumbnail uses the same position tag and click listener as chat images, so
            // tapping it opens the gallery rather than the news page.
            itemHolder.ivMemsThumbnail.setTag(R.id.tag_img, position);
            itemHolder.ivMemsThumbnail.setOnClickListener(this);

            // The source label names the content kind (meme, GIF or short video) rather than the
            // news source.
            String authorName = "";
            if (entity.shareNews.display_type == 1024) {
                authorName = mContext.getString(R.string.im_share_news_type_memes);
            } else if (isTypeGif) {
                authorName = mContext.getString(R.string.im_share_news_type_gif);
            } else if (isTypeVideo) {
                authorName = mContext.getString(R.string.im_share_news_type_short_video);
            }
            itemHolder.tvNewsSource.setText(authorName);

            //点击事件
            itemHolder.cardLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlowNewsinfo newsinfo = ShareNews.shiftToNews(entity.shareNews);
                            // Videos open in the short-video player as a one-item list; memes and
                            // GIFs open through the news detail route.
                            if (newsinfo.display == 2097152) {
                                //视频单独拿出来显示
                                ArrayList<FlowNewsinfo> lstVideo = new ArrayList<FlowNewsinfo>(1);
                                lstVideo.add(newsinfo);

                                NewsContract mNewsContract = NewsContract.getInstance();
                                mNewsContract.openShortVideo(BaseMainApplication.getInstance().getTopActivity(), lstVideo);
                            } else {
                                ServiceDispatcher.dispatch(
                                        "/news/NewsService",
                                        "startNewsDetail",
                                        BaseMainApplication.getInstance().getTopActivity(),
                                        newsinfo);
                            }
                        }
                    }
            );
        }
        return true;
    }

    /**
     * Fills a shared post card: author, text, an optional media cover, an optional embedded shared
     * news block and the circle the post came from. Tapping the card opens the post. The method
     * always returns true.
     */
    private boolean bindSharePost(final ViewHolder itemHolder, final MessageEntity entity) {
        if (null != itemHolder.tvNickname) {
            itemHolder.tvNickname.setText("" + entity.getUserName());
        }

        String userName = entity.sharePost.userName;
        String userIcon = entity.sharePost.userIcon;

        String desc = entity.sharePost.desc;

        boolean isVideoType = entity.sharePost.postType == 3;//类型视频
        int imageCount = 0;
        String thumbUrl = "";
        // The cover comes from the video thumbnail when there is one, otherwise from the first
        // image; only the image path sets imageCount, so video posts never show an image count.
        if (null != entity.sharePost.video && null != entity.sharePost.video.getThumbnail()) {
            thumbUrl = entity.sharePost.video.getThumbnail().getUrl();
        } else if (null != entity.sharePost.images && entity.sharePost.images.size() > 0) {
            thumbUrl = entity.sharePost.images.get(0).getUrl();
            imageCount = entity.sharePost.images.size();
        }

        ShareNews shareNews = entity.sharePost.shareNews;
        String circleName = entity.sharePost.circleName;

        //是否包含媒体内容
        boolean isArticlePost = (entity.sharePost.postType == 3 || entity.sharePost.postType == 2);
        itemHolder.tvPostUserName.setText(userName);//用户名
        CircleUtil.loadAvatar(mContext, itemHolder.ivPostUserIcon, userIcon, userName); //头像
        itemHolder.tvPostTitle.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        itemHolder.tvPostTitle.setMaxLines(isArticlePost ? 2 : 3);
        itemHolder.tvPostTitle.setText(desc + "");//内容

        //是否包含媒体节点
        itemHolder.postCoverArea.setVisibility(isArticlePost ? View.VISIBLE : View.GONE);
        if (isArticlePost) {//包含媒体节点
            int placeholder = entity.sharePost.postType == 3
                    ? GlideImageLoader.getPlaceholderColor(0)
                    : GlideImageLoader.getBigPlaceholder(0);
            GlideImageLoader.getInstance().loadImage(mContext, itemHolder.ivPostCover,
                    thumbUrl, placeholder, 0, true, true, true, true, null);
            itemHolder.ivPostVideoIcon.setVisibility(isVideoType ? View.VISIBLE : View.GONE);//是否是视频
            // The count badge appears only for more than one image; e.g. 4 images shows the
            // formatted count, 1 image hides it.
            itemHolder.tvPostImageCount.setVisibility(imageCount > 1 ? View.VISIBLE : View.GONE);//多图
            itemHolder.tvPostImageCount.setText(""
                    + String.format(BaseMainApplication.getInstance().getResources().getString(R.string.im_share_post_image_count), imageCount));
            // Media posts hide both embedded news layouts, since a recycled card may have shown
            // one.
            itemHolder.shareNewsTextImageLayout.setVisibility(View.GONE);
            itemHolder.shareNewsMemsGifLayout.setVisibility(View.GONE);
        } else {//文字帖子
            // A text post may embed shared news: meme, GIF or video news use the image layout,
            // other news the text-and-image layout, and with no news both are hidden.
            if (null != shareNews) {//是否是新闻
                if (shareNews.display_type == 1024 || shareNews.display_type == 524288 || shareNews.display_type == 2097152) {
                    itemHolder.shareNewsTextImageLayout.setVisibility(View.GONE);
                    itemHolder.shareNewsMemsGifLayout.setVisibility(View.VISIBLE);

                    String urlMem = "";
                    // Same URL rule as meme cards: surl first, else the image URL except for mp4
                    // and gif formats, which give an empty URL.
                    if (null != shareNews.thumbnail) {
                        Imgs imgs = ShareNews.cirImg2NewsImg(shareNews.thumbnail);
                        int imgWidth = imgs.width;
                        int imgHeight = imgs.height;
                        urlMem = imgs.surl.length() > 0 ? imgs.surl : (("mp4".equals(imgs.format)
                                || "gif".equals(imgs.format)) ? "" : imgs.img_url);
                    }

                    String newsSource = shareNews.source;
                    String tempTitle = shareNews.title;

                    // The embedded meme thumbnail is square, unlike the 1.333333 ratio of a meme
                    // chat card.
                    itemHolder.ivMemsGifThumbnail.setRatio(1);

                    int placeholder = (shareNews.display_type == 524288
                            || shareNews.display_type == 2097152) ? GlideImageLoader.getPlaceholderColor(0)
                            : GlideImageLoader.getBigPlaceholder(0);

                    GlideImageLoader.getInstance().loadImage(mContext, itemHolder.ivMemsGifThumbnail,
                            urlMem, placeholder, 0, true, true, true, true, null);

                    itemHolder.tvMemsGifSource.setText("" + newsSource);
                    itemHolder.tvMemsGifSource.setVisibility(TextUtils.isEmpty(newsSource) ? View.GONE : View.VISIBLE);

                    itemHolder.tvMemsGifTitle.setText("" + tempTitle);
                    itemHolder.tvMemsGifTitle.setVisibility(TextUtils.isEmpty(tempTitle) ? View.GONE : View.VISIBLE);

                    itemHolder.tvMemsGifPlayIcon.setVisibility(shareNews.display_type == 524288 ? View.VISIBLE : View.GONE);

                    boolean isTypeGif = shareNews.display_type == 524288;
                    boolean isTypeVideo = shareNews.display_type == 2097152;
                    // This setting replaces the one just above: the play badge shows for both GIF
                    // and video, with the GIF label only for GIF.
                    itemHolder.tvMemsGifPlayIcon.setVisibility(isTypeGif || isTypeVideo ? View.VISIBLE : View.GONE);

                    if (isTypeGif || isTypeVideo) {
                        itemHolder.tvMemsGifPlayIcon.setBackgroundResource(isTypeGif
                                ? com.module.base.R.drawable.skin_gif_icon_bg
                                : com.module.base.R.drawable.skin_news_list_video_player_icon);

                        itemHolder.tvMemsGifPlayIcon.setText(isTypeGif
                                ? mContext.getString(com.module.base.R.string.post_type_gif) : "");
                    }
                } else {
                    itemHolder.shareNewsTextImageLayout.setVisibility(View.VISIBLE);
                    itemHolder.shareNewsMemsGifLayout.setVisibility(View.GONE);

                    String imageUrl = "";
                    // Same thumbnail sizing as bindShareNewsInfo: surl first, then width and
                    // height scaled by ImageUtils.Geometric(200, width) and appended to the URL.
                    if (null != shareNews.thumbnail) {
                        imageUrl = shareNews.thumbnail.getSurl().length() > 0
                                ? shareNews.thumbnail.getSurl()
                                : shareNews.thumbnail.getUrl();

                        int width = (int) BaseMainApplication.getInstance().getResources().getDimension(com.module.base.R.dimen.width_onelarge);
                        int height = (int) BaseMainApplication.getInstance().getResources().getDimension(com.module.base.R.dimen.height_onelarge);

                        double GEOMETRIC = ImageUtils.Geometric(200, width);
                        width *= GEOMETRIC;
                        height *= GEOMETRIC;
                        imageUrl = ImageUtils.composeImgUrl(imageUrl, new StringBuilder()
                                .append("&width=").append(width)
                                .append("&height=").append(height)
                                .toString());
                    }

                    // Same title, summary and web-link rules as bindShareNewsInfo, but the title
                    // and summary views are also hidden when empty.
                    boolean isWebLink = shareNews.link_type == 32768
                            || shareNews.link_type == 64;
                    String title = "";
                    if (!TextUtils.isEmpty(shareNews.source) && !TextUtils.isEmpty(shareNews.title)) {
                        title = shareNews.source + " : " + shareNews.title;
                    } else if (!TextUtils.isEmpty(shareNews.source)) {
                        title = shareNews.source;
                    } else if (!TextUtils.isEmpty(shareNews.title)) {
                        title = shareNews.title;
                    }

                    String summary = shareNews.summary;
                    String tempTitle = shareNews.title;

                    if (TextUtils.isEmpty(summary)) {
                        summary = tempTitle + "";
                    }

                    if (isWebLink) {
                        summary = tempTitle + "";
                    }

                    if (!TextUtils.isEmpty(imageUrl)) {
                        itemHolder.shareThumbnailArea.setVisibility(View.VISIBLE);
                        CircleUtil.loadImage(BaseMainApplication.getInstance(), itemHolder.ivShareCover, imageUrl);
                        itemHolder.ivShareVideoIcon.setVisibility(isWebLink ? View.VISIBLE : View.GONE);
                    } else {
                        itemHolder.shareThumbnailArea.setVisibility(View.GONE);
                    }

                    itemHolder.tvShareTitle.setText("" + title);
                    itemHolder.tvShareTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

                    itemHolder.tvShareSummary.setText("" + summary);
                    itemHolder.tvShareSummary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
                }
            } else {
                itemHolder.shareNewsTextImageLayout.setVisibility(View.GONE);
                itemHolder.shareNewsMemsGifLayout.setVisibility(View.GONE);
            }
        }

        // The divider and the circle-name line show only when the post names a circle.
        itemHolder.postLine.setVisibility(TextUtils.isEmpty(circleName) ? View.GONE : View.VISIBLE);
        itemHolder.tvPostCircleName.setVisibility(TextUtils.isEmpty(circleName) ? View.GONE : View.VISIBLE);
        itemHolder.tvPostCircleName.setText("" + circleName);//来自组圈

        //点击事件
        itemHolder.cardLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CircleItemClickHandler.openPost(v, SharePost.shiftToPost(entity.sharePost));
                    }
                }
        );
        return true;
    }

    /**
     * Fills a shared circle card with its name, cover and description; the cover prefers surl and
     * uses an empty URL when there is no thumbnail. Tapping opens the circle detail by its id on
     * the top activity. The method always returns true.
     */
    private boolean bindShareCircle(final ViewHolder itemHolder, final MessageEntity entity) {
        if (null != itemHolder.tvNickname) itemHolder.tvNickname.setText("" + entity.getUserName());
        String circleName = entity.shareCircle.circleName;
        String thumbUrl = null != entity.shareCircle.thumbnail
                ? (!TextUtils.isEmpty(entity.shareCircle.thumbnail.getSurl())
                ? entity.shareCircle.thumbnail.getSurl() : entity.shareCircle.thumbnail.getUrl())
                : "";
        String desc = entity.shareCircle.desc;

        itemHolder.tvCircleTitle.setText(circleName);
        CircleUtil.loadImage(mContext, itemHolder.ivCircleCover, thumbUrl);
        itemHolder.circleDesc.setText(desc);
        //点击事件
        itemHolder.cardLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CircleController.openCircleDetail(
                                (Context) BaseMainApplication.getInstance().getTopActivity(), entity.shareCircle.circleId
                        );
                    }
                }
        );
        return true;
    }

    /**
     * The second parameter receives the row kind, not a role. Links use the same mask 31 in both
     * cases; only the link color differs, white on the current user's text rows and blue on the
     * rest.
     */
    private void addDeepLink(TextView textView, int roleId) {//增加深度链接
        if (roleId == TYPE_FROM_ME_TXT) {
            DeepLinkify.addLinks(textView, 31);
            textView.setLinkTextColor(android.graphics.Color.parseColor("#ffffff"));
        } else {
            DeepLinkify.addLinks(textView, 31);
            textView.setLinkTextColor(android.graphics.Color.parseColor("#5BA4D9"));
        }
    }

    /**
     * Image frames and meme thumbnails open the gallery at the position in their tag; avatars open
     * the sender's profile page.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_chat_image || id == R.id.im_share_chat_news_thumbnail_mems) {
            previewBigPicture((Integer) v.getTag(R.id.tag_img));
        } else if (id != R.id.tv_chat_content && id == R.id.ri_chat_avater) {
            Object objMessage = v.getTag(R.id.circle_item_tag);
            if (objMessage instanceof MessageEntity) {
                MessageEntity entity = (MessageEntity) objMessage;
                String passport = "";
                // For own messages the profile uses the logged-in user's id and name; when nobody
                // is logged in the login screen opens instead and no profile is shown.
                if (entity.getIsSelf() == 1) {
                    if (CircleUserUtil.isLoggedIn()) {
                        User mLoginUser = AccountManager.getInstance().getUser();
                        if (null != mLoginUser) {
                            passport = mLoginUser.userId;
                            entity.setUserName(mLoginUser.userName);
                        }
                    } else {
                        LoginController.startLogin(mContext);
                        return;
                    }
                } else {
                    // For other users the numeric user id, turned into a string, is passed as the
                    // passport.
                    passport = entity.getUserId() + "";
                }
                AccountController.start(mContext, passport, entity.getUserName(),
                        entity.getIcon());

            }
        }
    }

    /**
     * 显示大图
     */
    private void previewBigPicture(int clickPos) {
        // Does nothing when the media cache is empty or has been dropped by onDestroy.
        int mSize = mMediaCache != null ? mMediaCache.size() : 0;
        if (mSize == 0) return;

        Intent intent = new Intent();
        intent.setClass(mContext, ImageGalleryBrowserUI.class);

        NAViewPagerAdapter.Gallery findTag = null;
        List<NAViewPagerAdapter.Gallery> mGallerys = new ArrayList<>();
        // Builds one gallery page per cached media message in chat order: type 0 pages are still
        // images, type 1 videos and type 2 GIFs, each with its file size.
        for (int i = 0; i < mSize; i++) {
            MessageEntity model = mMediaCache.get(i);
            NAViewPagerAdapter.Gallery tag = new NAViewPagerAdapter.Gallery();

            // Video messages give a cover URL (surl first) and size when they have an image, plus
            // the video URL.
            if (model.getMsgType() == 3 && null != model.getVideo()) {
                if (null != model.getVideo().getImage()) {
                    tag.thumbnailUrl = !TextUtils.isEmpty(model.getVideo().getImage().getSurl())
                            ? model.getVideo().getImage().getSurl() : model.getVideo().getImage().getUrl();
                }
                tag.videoUrl = model.getVideo().getUrl();
                if (null != model.getVideo().getImage()) {
                    tag.thumbnailHeight = model.getVideo().getImage().getHeight();
                    tag.thumbnailWidth = model.getVideo().getImage().getWidth();
                }
                tag.gType = 1;
                tag.fileSize = model.getVideo().getFileSize();
            } else if (model.getMsgType() == 2) {
                tag.url = model.getImage().getUrl();
                tag.gType = 0;
                tag.fileSize = model.getImage().getFileSize();
            } else if (model.getMsgType() == 6) {
                ShareNews shareNews = model.shareNews;
                if (null != shareNews && null != shareNews.thumbnail) {
                    if (shareNews.display_type == 1024) {
                        tag.url = !TextUtils.isEmpty(shareNews.thumbnail.getSurl())
                                ? shareNews.thumbnail.getSurl() : shareNews.thumbnail.getUrl();
                        tag.gType = 0;
                        tag.fileSize = shareNews.thumbnail.getFileSize();
                    } else if (shareNews.display_type == 524288) {
                        tag.thumbnailUrl = !TextUtils.isEmpty(shareNews.thumbnail.getSurl())
                                ? shareNews.thumbnail.getSurl() : shareNews.thumbnail.getUrl();
                        tag.videoUrl = shareNews.thumbnail.getUrl();
                        tag.thumbnailHeight = shareNews.thumbnail.getHeight();
                        tag.thumbnailWidth = shareNews.thumbnail.getWidth();
                        tag.gType = 2;
                        tag.fileSize = shareNews.thumbnail.getFileSize();
                    } else if (shareNews.display_type == 2097152) {
                        tag.thumbnailUrl = !TextUtils.isEmpty(shareNews.thumbnail.getSurl())
                                ? shareNews.thumbnail.getSurl() : shareNews.thumbnail.getUrl();
                        tag.videoUrl = shareNews.thumbnail.getUrl();
                        tag.thumbnailHeight = shareNews.thumbnail.getHeight();
                        tag.thumbnailWidth = shareNews.thumbnail.getWidth();
                        tag.gType = 1;
                        tag.fileSize = shareNews.thumbnail.getFileSize();
                    }
                }
            }

            // The clicked row is matched by identity against the message at the clicked position;
            // if none matches, findTag stays null and the start position sent is -1.
            if (model == mMessageDateSet.get(clickPos)) findTag = tag;
            mGallerys.add(tag);
        }
        // The gallery list and the start position go to ImageGalleryBrowserUI as extras, and the
        // context is cast to Activity to set the open transition.
        intent.putExtra("image_gallery_model", (Serializable) mGallerys);
        intent.putExtra("image_gallery_position", mGallerys.indexOf(findTag));
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim);
    }

    /**
     * 隐藏选择控制器
     */
    public void dismissSelection() {
        // Safe to call after onDestroy, since the helper is then null.
        if (null != mSelectableTextHelper) mSelectableTextHelper.dismiss();
    }

    /**
     * Returns null when the row has no image frame. The first call adds one ImageView to the
     * frame; later calls reuse that first child and only resize it. Landscape pictures get 150 dp
     * by 113 dp and all others 113 dp by 150 dp; e.g. 800x600 is landscape, while 600x600 fails
     * width > height and gets the portrait size.
     */
    private ImageView createFillImageview(FrameLayout content, int width, int height) {
        if (null == content) return null;

        int maxWidth = DensityUtils.dp2px(mContext, 150);
        int minWidth = DensityUtils.dp2px(mContext, 113);

        ImageView imageView = null;
        if (content.getChildCount() == 0) {
            imageView = new ImageView(mContext);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.width = (width > height) ? maxWidth : minWidth;
            params.height = (width > height) ? minWidth : maxWidth;

            content.addView(imageView, params);
        } else {
            imageView = (ImageView) content.getChildAt(0);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = (width > height) ? maxWidth : minWidth;
            params.height = (width > height) ? minWidth : maxWidth;

            imageView.setLayoutParams(params);
        }

        return imageView;
    }

    /**
     * Maps role 1 to the creator string, 2 to admin and 3 to common user; any other role gives an
     * empty string.
     */
    private String handleRole(int roleId) {
        String role = "";
        if (roleId == 2) {
            role = mContext.getString(R.string.circle_setting_role_admin);
        } else if (roleId == 3) {
            role = mContext.getString(R.string.circle_setting_role_common_user);
        } else if (roleId == 1) {
            role = mContext.getString(R.string.circle_setting_role_creator);
        } else {
            role = "";
        }
        return role;
    }

    /**
     * 设置是否显示圈子角色标签
     */
    public void setDisplayRole(boolean isDisplayRole) {
        // Takes effect on the next redraw of each row, since the flag is read in getView.
        this.isDisplayRole = isDisplayRole;
    }

    /**
     * Holds every view that any row layout might contain; views not in the inflated layout stay
     * null, which is why getView and the bind helpers check for null before many of them.
     */
    static class ViewHolder {

        //公用
        private TextView tvDate;//显示时间
        private TextView tvNickname;//昵称
        private TextView tvRole;//圈子角色
        private SelectionTextView tvContent;//聊天内容
        private ImageView ivFailed;//重发
        private ProgressBar pbPending;//等待
        private ImageView ivAvatar;//头像
        private FrameLayout flImage;//图片内容
        /**
         * Not looked up in the constructor; getView sets it from createFillImageview on each image
         * or video bind.
         */
        private ImageView ivImage;

        /*--------视频消息布局内容--------*/
        private TextView tvVideoDuration;//视频时长
        /*--------视频消息布局内容--------*/

        /*--------邀请布局内容--------*/
        private TextView tvInvite;//邀请文字内容
        /*--------邀请布局内容--------*/

        /*--------分享新闻布局内容--------*/
        //分享头布局
        private ViewGroup cardLayout;
        private TextView tvNewsTitle;//分享头标题

        //图片布局
        private ViewGroup newsCoverArea;//图片整体布局
        private ImageView ivNewsCover;//图片
        private ImageView ivNewsVideoIcon;//视频播放按钮

        //文字布局
        private TextView tvNewsSummary;//分享内容标题
        private ImageView ivNewsSourceLogo;//来源头像
        private TextView tvNewsSource;//来源名称

        //梗图布局
        private IRatioImageView ivMemsThumbnail;
        private TextView tvMemsPlayIcon;

        public LinearLayout shareNewsTextImageLayout;
        public FrameLayout shareThumbnailArea;
        public ImageView ivShareCover;
        public ImageView ivShareVideoIcon;
        public TextView tvShareTitle;
        public TextView tvShareSummary;
        public LinearLayout shareNewsMemsGifLayout;
        public TextView tvMemsGifSource;
        public TextView tvMemsGifTitle;
        public IRatioImageView ivMemsGifThumbnail;
        public TextView tvMemsGifPlayIcon;
        /*--------分享新闻布局内容--------*/

        /*--------分享帖子布局内容--------*/
        private ImageView ivPostUserIcon;//头像
        private TextView tvPostUserName;//用户名
        private TextView circleDesc;//组圈内容

        private ViewGroup postCoverArea;//媒体布局
        private ImageView ivPostCover;//媒体内容图片
        private ImageView ivPostVideoIcon;//视频播放按钮
        private TextView tvPostImageCount;//图片数量
        private TextView tvPostTitle;//帖子文字标题

        private View postLine;//分割线
        private TextView tvPostCircleName;//来自组圈
        /*--------分享帖子布局内容--------*/

        /*--------分享组圈布局内容--------*/
        private TextView tvCircleTitle;//标题
        private ImageView ivCircleCover;//头像
        /*--------分享组圈布局内容--------*/

        ViewHolder(View view) {
            //公用
            this.tvDate = (TextView) view.findViewById(R.id.tv_chat_date);
            this.tvNickname = (TextView) view.findViewById(R.id.tv_chat_item_nickname);
            this.tvRole = (TextView) view.findViewById(R.id.tv_chat_member_role);
            this.tvContent = (SelectionTextView) view.findViewById(R.id.tv_chat_content);
            this.ivFailed = (ImageView) view.findViewById(R.id.iv_chat_state_failed);
            this.pbPending = (ProgressBar) view.findViewById(R.id.pb_chat_state_pendding);
            this.ivAvatar = (ImageView) view.findViewById(R.id.ri_chat_avater);
            this.tvVideoDuration = (TextView) view.findViewById(R.id.tv_chat_video_timesize);
            this.flImage = (FrameLayout) view.findViewById(R.id.fl_chat_image);

            //兼容邀请消息
            this.tvInvite = (TextView) view.findViewById(R.id.tv_chat_invite);

            //分享新闻内容
            cardLayout = (ViewGroup) view.findViewById(R.id.circle_chatroom_item_message_card);
            if (null != cardLayout) {
                tvNewsTitle = (TextView) cardLayout.findViewById(R.id.im_share_chat_news_title);
                newsCoverArea = (ViewGroup) cardLayout.findViewById(R.id.im_share_chat_news_cover_area);
                if (null != newsCoverArea) {
                    ivNewsCover = (ImageView) newsCoverArea.findViewById(R.id.im_share_chat_news_cover);
                    ivNewsVideoIcon = (ImageView) newsCoverArea.findViewById(R.id.im_share_chat_news_video_icon);
                }
                tvNewsSummary = (TextView) cardLayout.findViewById(R.id.im_share_chat_news_summary);
                ivNewsSourceLogo = (ImageView) cardLayout.findViewById(R.id.im_share_chat_news_source_logo);
                tvNewsSource = (TextView) cardLayout.findViewById(R.id.im_share_chat_news_source);
                ivMemsThumbnail = (IRatioImageView) cardLayout.findViewById(R.id.im_share_chat_news_thumbnail_mems);
                tvMemsPlayIcon = (TextView) cardLayout.findViewById(R.id.im_share_chat_news_thumbnail_mems_play_icon);

                //分享帖子
                ivPostUserIcon = (ImageView) cardLayout.findViewById(R.id.im_share_chat_post_usericon);
                tvPostUserName = (TextView) cardLayout.findViewById(R.id.im_share_chat_post_username);
                tvPostTitle = (TextView) cardLayout.findViewById(R.id.im_share_chat_post_title);

                postCoverArea = (ViewGroup) cardLayout.findViewById(R.id.im_share_chat_post_cover_area);
                if (null != postCoverArea) {
                    ivPostCover = (ImageView) postCoverArea.findViewById(R.id.im_share_chat_post_cover);
                    ivPostVideoIcon = (ImageView) postCoverArea.findViewById(R.id.im_share_chat_post_video_icon);
                    tvPostImageCount = (TextView) postCoverArea.findViewById(R.id.im_share_chat_post_image_count);
                }

                postLine = cardLayout.findViewById(R.id.im_share_chat_post_line);
                tvPostCircleName = (TextView) cardLayout.findViewById(R.id.im_share_chat_post_circlename);

                shareNewsTextImageLayout = (LinearLayout) cardLayout.findViewById(com.module.base.R.id.circle_post_from_share_news_text_image);
                if (null != shareNewsTextImageLayout) {
                    // The embedded text-and-image news views use ids from the base module's
                    // resources, so the share layouts must include that base layout.
                    shareThumbnailArea = (FrameLayout) shareNewsTextImageLayout.findViewById(com.module.base.R.id.circle_post_from_share_thumbnail_area);
                    ivShareCover = (ImageView) shareThumbnailArea.findViewById(com.module.base.R.id.circle_post_from_share_cover);
                    ivShareVideoIcon = (ImageView) shareThumbnailArea.findViewById(com.module.base.R.id.circle_post_from_share_video_icon);
                    tvShareTitle = (TextView) cardLayout.findViewById(com.module.base.R.id.circle_post_from_share_title);
                    tvShareSummary = (TextView) cardLayout.findViewById(com.module.base.R.id.circle_post_from_share_summary);
                }

                shareNewsMemsGifLayout = (LinearLayout) cardLayout.findViewById(com.module.base.R.id.circle_post_from_share_news_mems_gif);
                if (null != shareNewsMemsGifLayout) {
                    tvMemsGifSource = (TextView) shareNewsMemsGifLayout.findViewById(com.module.base.R.id.circle_post_from_share_news_mems_gif_source);
                    tvMemsGifTitle = (TextView) shareNewsMemsGifLayout.findViewById(com.module.base.R.id.circle_post_from_share_news_mems_gif_title);
                    ivMemsGifThumbnail = (IRatioImageView) shareNewsMemsGifLayout.findViewById(com.module.base.R.id.circle_post_from_share_news_mems_gif_thumbnail);
                    tvMemsGifPlayIcon = (TextView) shareNewsMemsGifLayout.findViewById(com.module.base.R.id.circle_post_from_share_news_mems_gif_play_icon);
                }

                //分享组圈
                tvCircleTitle = (TextView) cardLayout.findViewById(R.id.im_share_chat_circle_title);
                ivCircleCover = (ImageView) cardLayout.findViewById(R.id.im_share_chat_circle_cover);
                circleDesc = (TextView) cardLayout.findViewById(R.id.im_share_chat_circle_desc);

            }
        }
    }
}
