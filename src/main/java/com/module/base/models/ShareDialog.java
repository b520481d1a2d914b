/*
 * Builds a share sheet: a themed dialog anchored to the bottom of the screen, with a close button
 * and a horizontal list of share targets. Each tap reports the target's numeric id, together with
 * the dialog, to the caller's OnWhichOneChoose. The Builder keeps the context, the listener and
 * the hideCircle flag. create() inflates the layout, wires the close button, fills the list
 * through setupList and then places the window. setupList builds four parallel lists (ids, titles,
 * normal icons, pressed icons), and IAdapter reads all four by the same index.
 */
package com.module.base.models;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.module.base.R;
import com.module.base.common.CommonUtil;
import com.module.base.setting.ui.DialogFactory;

import java.util.ArrayList;

/**
 * A plain Dialog with a theme; all layout, list and window setup happens in Builder.create().
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context, int theme) {
        super(context, theme);
    }

    @SuppressWarnings("unused")
    public static class Builder {

        protected View contentView;
        protected Context context;
        private OnWhichOneChoose listener;
        private ShareDialog dialog;

        /**
         * When true, the circle entry (id 1) is left out even if its module is enabled.
         */
        private boolean hideCircle=false;

        public Builder(Context context, OnWhichOneChoose listener, boolean hideCircle) {
            this.context = context;
            this.listener = listener;
            this.hideCircle=hideCircle;
        }

        /**
         * Same as the three-argument constructor with hideCircle false, so the circle entry
         * depends only on its module being enabled.
         */
        public Builder(Context context, OnWhichOneChoose listener){
            this(context,listener,false);
        }

        /**
         * Every call makes a new dialog and overwrites the dialog field. Item clicks pass that
         * field to the listener, so they report whichever dialog was created last by this Builder.
         */
        public ShareDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            dialog = new ShareDialog(context, R.style.DialogBottom);//自定义dialog指定主题
            contentView = inflater.inflate(R.layout.share_dialog_gravity_bottom, null);//将自定义的布局文件设置给dialog
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            //点击dialog外部关闭dialog
            boolean isCanceledOnTouchOutside = true;
            // Touching outside the sheet cancels it, in addition to the close button.
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

            dialog.setContentView(contentView);
            contentView.findViewById(R.id.share_dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button only dismisses, through DialogFactory; the listener is not
                    // told.
                    DialogFactory.dismiss(dialog);
                }
            });

            // The list is filled before the window is sized, so the wrap-content height covers the
            // populated row.
            setupList(contentView);

            Window window = dialog.getWindow();

            // Puts the sheet at the bottom, full width, with its height set by the content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        /**
         * Alias of create(); both build a new dialog.
         */
        public ShareDialog build() {
            return create();
        }

        /**
         * Inner, non-static adapter, so its click handler can reach the Builder's listener and
         * current dialog. It expects ids, titles and both icon lists to line up index by index.
         */
        public class IAdapter extends RecyclerView.Adapter {
            /**
             * item的id
             */
            public ArrayList<Integer> itemIds;
            /**
             * item的title
             */
            public ArrayList<String> itemTitles;
            /**
             * item的icon普通图片
             */
            public ArrayList<Integer> normalIcons;
            /**
             * item的icon选中时的图片
             */
            public ArrayList<Integer> pressedIcons;
            private LayoutInflater inflater;
            private Context context;
            /**
             * Each item's width in pixels, computed once per adapter.
             */
            private int itemWidth;
            public IAdapter(Context context, ArrayList<Integer> ids, ArrayList<String> titles, ArrayList<Integer> normalIcons, ArrayList<Integer> pressedIcons) {
                this.context = context;
                inflater = LayoutInflater.from(context);
                this.itemIds = ids;
                itemTitles = titles;
                this.normalIcons = normalIcons;
                this.pressedIcons = pressedIcons;
                // Item width is (device width − 96dp) / 4.5. For example, a 1080 px wide screen at
                // 3x density gives (1080 − 288) / 4.5 = 176 px, so about four and a half items fit
                // across.
                double size=(DeviceConfig.getDeviceWidth()-DensityUtils.dp2px(context,96));
                itemWidth = (int) (size/4.5);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ItemViewHolder(
                        inflater.inflate(R.layout.share_dialog_gravity_bottom_item, parent, false));
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                // Builds a two-state icon. The first set matches when the item is not focused,
                // selected or pressed and shows the normal icon; the second matches when it is
                // pressed (but not focused or selected) and shows the pressed icon.
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected,
                        -android.R.attr.state_pressed}, context.getResources().getDrawable(normalIcons.get(position)));
                drawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected,
                        android.R.attr.state_pressed}, context.getResources().getDrawable(pressedIcons.get(position)));
                viewHolder.icon.setImageDrawable(drawable);

                viewHolder.title.setText(itemTitles.get(position));
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                // The first item gets 16dp on the left and the others 10dp; the last item gets
                // 16dp on the right and the others 10dp. This gives wider padding at both ends of
                // the row.
                params.leftMargin = DensityUtils.dp2px(context, position == 0 ? 16 : 10);
                int last = 10;
                if (getItemCount() - 1 == position) {
                    last = 16;
                }
                params.rightMargin = DensityUtils.dp2px(context, last);
                // The fixed width overrides the item layout's own width, so every item has the
                // same size whatever its title length.
                params.width = itemWidth;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Reports the item's id, not its position. For example, with the
                            // integration module off and the chat module on, position 0 reports id
                            // 0. A null listener makes taps do nothing.
                            listener.onChoose(dialog, itemIds.get(position));
                        }
                    }
                });

            }

            @Override
            public int getItemCount() {
                // The count comes from the titles, so the other three lists must hold at least as
                // many entries or binding goes out of range.
                return itemTitles.size();
            }
        }

        /**
         * Holds the icon and title views found once per inflated item, so binding does not look
         * them up again.
         */
        public static class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * item的icon
             */
            public ImageView icon;
            /**
             * item的title
             */
            public TextView title;

            public ItemViewHolder(View v) {
                super(v);
                icon = (ImageView) v.findViewById(R.id.item_img);
                title = (TextView) v.findViewById(R.id.item_tv);
            }
        }

        private void setupList(View root) {
            RecyclerView listView = (RecyclerView) root.findViewById(R.id.listView);
            // With no item animator, no add, remove or change animations run on the list.
            listView.setItemAnimator(null);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Capacity 9 covers three optional entries plus six fixed ones.
            ArrayList<Integer> ids = new ArrayList(9);
            ArrayList<String> titles = new ArrayList(9);
            ArrayList<Integer> normalIcons = new ArrayList(9);
            ArrayList<Integer> pressedIcons = new ArrayList(9);

            // Optional entries are added first, in the fixed order -1, 0, 1, each only when its
            // module is enabled. Every branch appends to all four lists so the indexes stay
            // aligned.
            if(CommonUtil.isModuleEnabled(":app_integration")){
                ids.add(-1);
                titles.add(context.getResources().getString(R.string.share_item_actity));
                normalIcons.add(R.drawable.share_gift_icon);
                pressedIcons.add(R.drawable.share_gift_icon_pressed);
            }

            if(CommonUtil.isModuleEnabled(":app_im")){
                ids.add(0);
                titles.add(context.getResources().getString(R.string.share_item_im));
                normalIcons.add(R.drawable.share_chat_icon);
                pressedIcons.add(R.drawable.share_chat_icon_pressed);
            }

            if(CommonUtil.isModuleEnabled(":app_circle") && !hideCircle){
                ids.add(1);
                titles.add(context.getResources().getString(R.string.share_item_circle));
                normalIcons.add(R.drawable.share_circle_icon);
                pressedIcons.add(R.drawable.share_circle_icon_pressed);
            }

            // Fixed entries with ids 2 to 7 always follow the optional ones. The share_item_array
            // string array must list its six titles in the same order as these ids and the icon
            // arrays below.
            int ids2[] = {2, 3, 4, 5, 6, 7};
            for (int i = 0; i < ids2.length; i++) {
                ids.add(ids2[i]);
            }
            String[] titles2 = context.getResources().getStringArray(R.array.share_item_array);
            for (int i = 0; i < titles2.length; i++) {
                titles.add(titles2[i]);
            }

            int[] normalIconsRes = {R.drawable.share_facebook_icon, R.drawable.share_whatsapp_icon, R.drawable.share_messenger_icon,
                    R.drawable.share_twitter_icon, R.drawable.share_copy_link_icon, R.drawable.share_more_icon};
            for (int i = 0; i < normalIconsRes.length; i++) {
                normalIcons.add(normalIconsRes[i]);
            }

            int[] pressedIconsRes = {R.drawable.share_facebook_icon_pressed, R.drawable.share_whatsapp_icon_pressed,
                    R.drawable.share_messenger_icon_pressed, R.drawable.share_twitter_icon_pressed,
                    R.drawable.share_copy_link_icon_pressed, R.drawable.share_more_icon_pressed};
            for (int i = 0; i < pressedIconsRes.length; i++) {
                pressedIcons.add(pressedIconsRes[i]);
            }

            // The adapter gets the lists directly; the layout manager makes the row scroll
            // horizontally.
            IAdapter adapter = new IAdapter(context, ids, titles, normalIcons, pressedIcons);
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
        }
    }

    public interface OnWhichOneChoose {
        void onChoose(Dialog dialog, int which);
    }
}
