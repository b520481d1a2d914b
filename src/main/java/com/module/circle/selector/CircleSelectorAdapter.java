/*
 * Renders the circles list and turns a tap into an action chosen by the ShareInfo's shareType.
 * Each row stores its model as a view tag and uses the adapter itself as its click listener, so
 * onClick reads the model back from the tapped view. A model with an empty circle id is drawn as
 * the default row; any other model shows its cover, title and first tag. The list is the same
 * ArrayList object the fragment clears and refills, so changes appear once the fragment notifies
 * the adapter.
 */
package com.module.circle.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.share.ShareInfo;
import com.module.base.widget.CircleImageView;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.circle.CircleController;
import com.module.circle.R;

import java.util.ArrayList;

public class CircleSelectorAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
  private Context context;
  private LayoutInflater inflater;
  /**
   * Owned and mutated by CircleSelectorFragment; this adapter only reads it.
   */
  private ArrayList<CirCircleModel> circles;
  private ShareInfo shareInfo;

  public CircleSelectorAdapter(Context context, ArrayList<CirCircleModel> circles,
      ShareInfo shareInfo) {
    this.context = context;
    this.circles = circles;
    this.shareInfo = shareInfo;
    this.inflater = LayoutInflater.from(context);
  }

  @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    View view = inflater.inflate(R.layout.circle_mine_list_item, parent, false);
    return new GroupChatViewHolder(view);
  }

  @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int p) {
    final GroupChatViewHolder itemHolder = (GroupChatViewHolder) holder;
    itemHolder.itemView.setTag(R.id.channel_item_tag, circles.get(p));
    itemHolder.itemView.setOnClickListener(this);

    // The fragment inserts a blank CirCircleModel at index 0 as the default choice. Its circle id
    // is empty, so it gets the default view instead of cover info.
    if (TextUtils.isEmpty(circles.get(p).getCircleId())) {
      itemHolder.coverInfo.setVisibility(View.GONE);
      itemHolder.coverDefault.setVisibility(View.VISIBLE);
    } else {
      itemHolder.coverInfo.setVisibility(View.VISIBLE);
      itemHolder.coverDefault.setVisibility(View.GONE);
      CirCircleModel.Cover cover = circles.get(p).getCover();
      // A null cover maps to -1, which matches neither case, so cover is only dereferenced in
      // cases 1 and 2, where it is non-null.
      int coverType = cover == null ? -1 : cover.getCoverType();
      String url = null;
      // 1: image cover, 2: video cover
      switch (coverType) {
        case 1:
          if (cover.image == null) {
            break;
          }
          url = cover.image.getUrl();
          break;

        case 2:
          if (cover.video == null || cover.video.getThumbnail() == null) {
            break;
          }
          url = cover.video.getThumbnail().getUrl();
          break;
      }

      // The url can still be null here when the cover has no image or video thumbnail. The
      // centerCrop placeholder is applied either way.
      int id = GlideImageLoader.getNormalPlaceholder(0);
      RequestOptions options = new RequestOptions().centerCrop().placeholder(id);
      Glide.with(context).load(url).apply(options).into(itemHolder.cover);

      // Concatenating with "" turns a null title into the text "null" rather than throwing.
      itemHolder.title.setText("" + circles.get(p).getTitle());
      String tagText = "";
      if (circles.get(p).getTags() != null && circles.get(p).getTags().size() > 0) {
        // Only the first tag is shown, and the cast requires it to be a String.
        tagText = (String) circles.get(p).getTags().get(0);
      }
      itemHolder.tag.setText("" + tagText);
    }
  }

  @Override public int getItemCount() {
    return circles.size();
  }

  @Override public int getItemViewType(int position) {
    // A single view type, so every row uses circle_mine_list_item.
    return 1;
  }

  @Override public void onClick(View v) {
    CirCircleModel model = (CirCircleModel) v.getTag(R.id.channel_item_tag);
    // The context must be an Activity; the fragment passes getActivity().
    Activity activity = (Activity) context;
    // For any of these six shareType values, the chosen circle is attached to the shareInfo and
    // the post screen is opened from the top activity. The selector then finishes.
    if (shareInfo.shareType == 2000
        || shareInfo.shareType == 2010
        || shareInfo.shareType == 2001
        || shareInfo.shareType == 2011
        || shareInfo.shareType == 2002
        || shareInfo.shareType == 2012) {
      shareInfo.circle = model;
      CircleController.openPostWithShare(BaseMainApplication.getInstance().getTopActivity(),
          shareInfo);
    } else if (shareInfo.shareType == 2004) {
      // The chosen model goes back to the caller under "mCirCircleModel" with RESULT_OK before the
      // activity finishes.
      Intent intent = new Intent();
      intent.putExtra("mCirCircleModel", model);
      activity.setResult(Activity.RESULT_OK, intent);
    } else if (shareInfo.shareType == 2003) {
      // This path returns without finishing. The fragment closes the activity later, when it
      // receives ACTION_SHARE_COMPLETED.
      DispatcherUtils.dispatch("show_share_dialog", model);
      return;
    }
    // Reached for every shareType except 2003, including values that match no branch, which simply
    // close the selector.
    activity.finish();
  }

  private class GroupChatViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout coverInfo;
    CircleImageView cover;
    TextView title;
    TextView tag;
    TextView coverDefault;

    public GroupChatViewHolder(View view) {
      super(view);
      coverInfo = (RelativeLayout) view.findViewById(R.id.cover_info);
      // The cover, title and tag views are looked up inside coverInfo, so they belong to the block
      // that is hidden for the default row.
      cover = (CircleImageView) coverInfo.findViewById(R.id.circle_cover);
      title = (TextView) coverInfo.findViewById(R.id.circle_title);
      tag = (TextView) coverInfo.findViewById(R.id.circle_tag);
      coverDefault = (TextView) view.findViewById(R.id.cover_default);
    }
  }
}
