/*
 * Supplies list rows for comment and circle push messages held in a list the caller sets. Each row
 * picks one of two layouts from the item's item_type (203 and 205 get the circle layout) and
 * builds or reuses a holder stored as the view's tag. It then fills the holder's views according
 * to the item's runtime class. The shared holder field is written while a row is created and read
 * right after in getView, so those steps must stay in one call. Unread circle and post rows show a
 * red dot that hides itself after half a second, marks the item read and hands it to the async
 * handler's delete call.
 */
package com.module.base.message2;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.module.base.R;
import com.module.base.message2.db.CommentMessageAsynHandler;
import com.module.base.message2.model.BaseMessageObj;
import com.module.base.message2.model.CommentMessage;
import com.module.base.push.gcm.model.PushCircle;
import com.module.base.push.gcm.model.PushCirclePostCommentReply;
import com.module.base.push.gcm.model.PushPost;
import com.module.base.util.CircleCoreUtil;

import java.util.List;

public class CommentMessageAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * View types returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1,
     * so adding a type means raising that count too.
     */
    public static final int VIEW_TYPE_COMMENT_MESSAGE       = 0;
    public static final int VIEW_TYPE_COMMENT_CIRCLE        = 1;
    /**
     * Backing list, replaced by setCommentMessages; when it is null, getCount reports 0, so the
     * list asks for no positions and the methods that index it without a null check are never
     * reached.
     */
    private             List<BaseObj> commentMessages;
    private Context mContext;
    /**
     * Holder of the row being bound in the current getView call, either just created by
     * createConvertView or read back from a recycled view's tag.
     */
    private MessageHolder holder;
    private LayoutInflater layoutInflater;
    private Handler mAdapterH;

    public CommentMessageAdapter(Context context) {
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        // Handler tied to the main looper of the given context.
        mAdapterH = new Handler(context.getMainLooper());
    }

    /**
     * Only swaps the reference; nothing here asks the list to redraw, so the caller triggers the
     * refresh after setting new data.
     */
    public void setCommentMessages(List<BaseObj> commentMessages) {
        this.commentMessages = commentMessages;
    }

    @Override
    public int getCount() {
        return commentMessages == null ? 0 : commentMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return commentMessages == null ? null : commentMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must split item types the same way createConvertView does: 203 or 205 give 1 (circle
        // layout), any other value such as 101 gives 0. A mismatch would hand a recycled view with
        // the wrong holder class to getView.
        BaseObj obj = commentMessages.get(position);
        switch (obj.item_type) {
            case 203:
            case 205:
                return VIEW_TYPE_COMMENT_CIRCLE;
            default:
                return VIEW_TYPE_COMMENT_MESSAGE;
        }
    }

    /**
     * Takes the raw item_type rather than the view type and sets the shared holder as a side
     * effect; getView stores that holder as the tag straight after.
     */
    private View createConvertView(final int itemType) {
        View convertView = null;
        switch (itemType) {
            case 203:
            case 205:
                convertView = layoutInflater.inflate(R.layout.circle_message_item, null, false);
                holder = new CircleHolder(convertView);
                break;
            default:
                convertView = layoutInflater.inflate(R.layout.comment_message_item, null, false);
                holder = new CommentHolder(convertView);
                break;
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseObj obj = commentMessages.get(position);
        // A recycled view always comes from the same view type, so its tag holder already matches
        // this item's layout.
        if (convertView == null) {
            convertView = createConvertView(obj.item_type);
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }

        // Binding depends on both the holder class and the item class; an item that fits neither
        // branch keeps whatever text the recycled view showed before.
        if(holder instanceof CommentHolder && obj instanceof PushCirclePostCommentReply) {
            CommentHolder commentHolder = (CommentHolder) holder;
            PushCirclePostCommentReply reply = (PushCirclePostCommentReply)obj;
            // A reply push takes its icon, name and text from the nested child comment, not from
            // the top-level reply object.
            GlideImageLoader.getInstance().loadImage(mContext, commentHolder.icon, reply.comment.childComment.userPhoto, GlideImageLoader.getNormalPlaceholder(0),
                    0, false, false, true, null);
            commentHolder.content.setText(CircleCoreUtil.CircleCreate.buildReplyText(mContext,reply.comment.childComment.userName, reply.comment.childComment.commContent));
            commentHolder.time.setText(reply.getTimeText(mContext));
        } else if(holder instanceof CommentHolder && obj instanceof CommentMessage) {
            CommentHolder commentHolder = (CommentHolder) holder;
            CommentMessage commentMessage = (CommentMessage)obj;
            // Plain comment messages load the icon through Glide directly, with no placeholder,
            // unlike the other branches.
            Glide.with(mContext).load(commentMessage.getIconUrl()).into(commentHolder.icon);
            commentHolder.content.setText(commentMessage.getContentText(mContext));
            commentHolder.time.setText(commentMessage.getTimeText(mContext));

        }

        if (holder instanceof CircleHolder) {
            if (obj instanceof PushCircle) {
                PushCircle message = (PushCircle) obj;
                bindCircleHolderView((CircleHolder) holder, message);
            }

            if (obj instanceof  PushPost) {
                PushPost message = (PushPost) obj;
                bindCirPostHolderView((CircleHolder) holder, message);
            }

        }


        return convertView;
    }

    /**
     * Text depends on cCode: 505 joined the circle, 508 liked your circle, 506 posted in the
     * circle; any other code leaves the content empty. Returns early without touching the views if
     * the holder or message is null.
     */
    private void bindCircleHolderView(CircleHolder holder, PushCircle message) {
        if(holder == null) {
            return;
        }
        if (null == message) {
            return;
        }
        GlideImageLoader.getInstance().loadImage(mContext, holder.icon, message.userIcon, GlideImageLoader.getNormalPlaceholder(0),
                0, false, false, true, null);
        holder.time.setText(message.getTimeText(mContext));
        String content = "";
        if (message.cCode == 505) {
            content = mContext.getString(R.string.push_who_join_circle, message.userName);
        } else if (message.cCode == 508) {
            content = mContext.getString(R.string.push_who_like_your_circle, message.userName);
        } else if(message.cCode == 506) {
            content = mContext.getString(R.string.push_who_post_in_circle, message.userName);
        }
        handleRedPod(holder.redPod, message.readStatus, message);
        // The icon is tagged under user_message_tag with the sender's icon URL, and its clicks go
        // to this adapter's onClick.
        holder.icon.setOnClickListener(this);
        holder.icon.setTag(R.id.user_message_tag, message.userIcon);
        holder.content.setText(content);
    }

    /**
     * Same pattern as the circle binder, keyed on post codes: 503 commented on the post (the text
     * also holds the comment), 507 liked your comment, 504 liked your post.
     */
    private void bindCirPostHolderView(CircleHolder holder, PushPost message) {
        if(holder == null) {
            return;
        }
        if (message == null) {
            return;
        }
        GlideImageLoader.getInstance().loadImage(mContext, holder.icon, message.userIcon, GlideImageLoader.getNormalPlaceholder(0),
                            0, false, false, true, null);
        holder.time.setText(message.getTimeText(mContext));
        String content = "";
        if (message.cCode == 503) {
            content = mContext.getString(R.string.push_who_comment_post,message.userName,message.commContent) ;
        } else if (message.cCode == 507) {
            content = mContext.getString(R.string.push_who_like_your_comment, message.userName);
        } else if (message.cCode == 504) {
            content = mContext.getString(R.string.push_who_like_your_post, message.userName);
        }
        handleRedPod(holder.redPod, message.readStatus, message);
        holder.icon.setOnClickListener(this);
        holder.icon.setTag(R.id.user_message_tag, message.userIcon);
        holder.content.setText(content);
    }

    /**
     * readStatus 0 means unread: the dot shows and, 500 ms later, hides; readStatus is set to 1 on
     * the model so later binds take the hidden branch, and the item goes to deleteCircle or
     * deletePost with no callback. Any other status hides the dot at once; a null dot view skips
     * all of this, status change included.
     */
    private void handleRedPod(final View redPod, int readStatus, final BaseMessageObj message) {
        if (null == redPod) {
            return;
        }
        if (readStatus == 0) {
            redPod.setVisibility(View.VISIBLE);
            redPod.postDelayed(new Runnable() {
                @Override
                public void run() {
                    redPod.setVisibility(View.GONE);
                    message.readStatus = 1;
                    if(message instanceof PushCircle) {
                        CommentMessageAsynHandler.getInstance().deleteCircle((PushCircle)message, null);
                    }
                    if(message instanceof PushPost) {
                        CommentMessageAsynHandler.getInstance().deletePost((PushPost)message, null);
                    }
                }
            },500);
        } else {
            redPod.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Base holder that logs the row view's hash code when it is made; subclasses look up their
     * views once so each bind avoids findViewById.
     */
    private static class MessageHolder{
        MessageHolder(View convertView){
            LogFactory.createLog("MessageHolder").i("CommentMessageAdapter MessageHolder init in convertView:%s", convertView.hashCode());
        }

    }

    private static class CommentHolder extends MessageHolder {
        ImageView icon;
        TextView content;
        TextView time;


        CommentHolder(View convertView) {
            super(convertView);
            icon = (ImageView) convertView.findViewById(R.id.messageFlagIV);
            content = (TextView) convertView.findViewById(R.id.messageContentTV);
            time = (TextView) convertView.findViewById(R.id.messageTimeTV);
        }
    }

    private static class CircleHolder extends MessageHolder {
        ImageView icon;
        TextView content;
        TextView time;
        /**
         * Looked up by message_red_pod; if the layout lacks it this stays null and handleRedPod
         * does nothing.
         */
        View redPod;
        CircleHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.messageFlagIV);
            time = (TextView) view.findViewById(R.id.messageTimeTV);
            content = (TextView) view.findViewById(R.id.messageContentTV);
            redPod = view.findViewById(R.id.message_red_pod);

        }
    }
}
