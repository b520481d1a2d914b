/*
 * Builds and submits a new circle post from text in a PostEditText plus picked media, optionally
 * wrapping a shared news item, post or description carried in a ShareInfo. Arguments come from the
 * saved state or the launching intent, then views are bound, listeners set, and initViews fills
 * the share preview and focuses the editor. Picker, camera and circle-selector results arrive in
 * onActivityResult and edit the one selectedMedia list in place. Each change ends in
 * updateViewState, which switches between the selector, the single-item video panel and the image
 * grid, and enables the confirm button. submitPost hands everything to PostUtil and finishes,
 * while back and close ask for confirmation when content exists.
 */
package com.module.circle.post.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.luck.picture.lib.CameraPermissionUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.create.dialog.LoadingDialog;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.circle.widget.AtUserInfo;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.share.ShareInfo;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.base.router.CircleRouter;
import com.module.circle.account.AccountController;
import com.module.circle.create.dialog.ReSourceSelectorDialog;
import com.module.circle.post.adapter.GridImageAdapter;
import com.module.circle.util.PostUtil;
import com.module.circle.widget.PostEditText;
import com.open.widget.IRatioImageView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class CirclePostActivity extends BaseActivity implements
        View.OnClickListener,
        ConfirmDialog.IConfirmDialogClickListener,
        ReSourceSelectorDialog.IDialogItemClickListener,
        GridImageAdapter.OnGridItemClickListener {

    /**
     * Circle the post goes to. It is read from arguments, replaced by showCircleInfo when a circle
     * is shown, set to "" by the delete button, and passed as-is to PostUtil.publish.
     */
    private String circleId;

    /**
     * The one selection list shared with GridImageAdapter. Every edit here is made in place and
     * followed by adapter notify calls and updateViewState. When its first item's type is 2, the
     * list holds just that item.
     */
    private ArrayList<LocalMedia> selectedMedia;
    /**
     * Read from the launching intent only when there is no saved state. When true, submitPost also
     * opens the profile editor for the current user.
     */
    private boolean goTagEnabled = false;

    private ImageButton topLeftButton;
    private TextView confirmButton;

    private PostEditText editText;

    private RelativeLayout selectorLayout;
    private View albumView;
    private View cameraView;

    private RelativeLayout videoLayout;
    private IRatioImageView videoThumbnail;
    private ImageView videoCancel;

    private RecyclerView imageList;

    private LinearLayout shareCircleLayout;

    private ReSourceSelectorDialog resourceDialog;
    private RxPermissions permissions;
    private GridImageAdapter imageAdapter;
    private LoadingDialog loadingDialog;
    private ConfirmDialog confirmDialog;

    /**
     * Read from the intent only. Its news, post-with-circle or description fields choose the
     * preview branch in initViews and keep confirm enabled in updateViewState.
     */
    private ShareInfo shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_post);

        if (!initArguments(savedInstanceState)) {
            finish();
            return;
        }

        // bindViews must run first because setListeners and initViews dereference the fields it
        // fills.
        bindViews();
        setListeners();
        initViews();

        StatusBarUtil.addStatusBarHeight(findViewById(R.id.toolbar), 1);
        new SlidingLayout(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each dialog the activity may still hold is dismissed and its reference dropped, so
        // nothing is left pointing at a finished activity's dialogs.
        DialogFactory.dismiss(resourceDialog);
        resourceDialog = null;

        DialogFactory.dismiss(loadingDialog);
        loadingDialog = null;

        DialogFactory.dismiss(confirmDialog);
        confirmDialog = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down while hasContent is true is consumed here, showing the exit prompt.
        // Any other key, or back with nothing typed or picked, falls through to default handling.
        // A new ConfirmDialog replaces the field on each press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (hasContent()) {
                confirmDialog = new ConfirmDialog(CirclePostActivity.this);
                confirmDialog.setMessage(R.string.circle_post_exit);
                confirmDialog.setClickListener((ConfirmDialog.IConfirmDialogClickListener) CirclePostActivity.this);
                confirmDialog.show();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setDefaultStatusBar(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys initArguments reads back. goTagEnabled and shareInfo are not saved.
        outState.putString("circle_id", circleId);
        outState.putParcelableArrayList("selectResourceList", selectedMedia);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are routed by request code. 909 and 188 both read PictureSelector results, and
        // 2004 is the request code onClick uses when opening "/circle/selector".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 909) {
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                if (list != null && list.size() > 0) {
                    // For 909 only the first returned item is used. Type 2 replaces the whole
                    // selection, while any other type is appended to it.
                    if (PictureMimeType.a(list.get(0).a()) == 2) {
                        LocalMedia newVideo = list.get(0);
                        selectedMedia.clear();
                        selectedMedia.add(newVideo);

                        String path = "";
                        // The thumbnail source falls back in order: v() when u() holds, c() when
                        // g() holds, j() when k() holds, each only if non-empty, else b().
                        if (newVideo.u() && !TextUtils.isEmpty(newVideo.v())) {
                            path = newVideo.v();
                        } else if (newVideo.g() && !TextUtils.isEmpty(newVideo.c())) {
                            path = newVideo.c();
                        } else if (newVideo.k() && !TextUtils.isEmpty(newVideo.j())) {
                            path = newVideo.j();
                        } else {
                            path = newVideo.b();
                        }

                        int placeholder = GlideImageLoader.getNormalPlaceholder(0);
                        GlideImageLoader.getInstance().loadImage(CirclePostActivity.this, videoThumbnail, path, placeholder, 0, false, true, true, null);

                        updateViewState();
                    } else {
                        LocalMedia image = list.get(0);
                        selectedMedia.add(image);
                        imageAdapter.notifyDataSetChanged();

                        updateViewState();
                    }
                }
            } else if (requestCode == 188) {
                // Same type-2 handling as 909, but for other types every returned item is
                // appended, not just the first.
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                if (list != null && list.size() > 0) {
                    if (PictureMimeType.a(list.get(0).a()) == 2) {
                        LocalMedia newVideo = list.get(0);

                        selectedMedia.clear();
                        selectedMedia.add(newVideo);

                        String path = "";
                        if (newVideo.u() && !TextUtils.isEmpty(newVideo.v())) {
                            path = newVideo.v();
                        } else if (newVideo.g() && !TextUtils.isEmpty(newVideo.c())) {
                            path = newVideo.c();
                        } else if (newVideo.k() && !TextUtils.isEmpty(newVideo.j())) {
                            path = newVideo.j();
                        } else {
                            path = newVideo.b();
                        }

                        int placeholder = GlideImageLoader.getNormalPlaceholder(0);
                        GlideImageLoader.getInstance().loadImage(CirclePostActivity.this, videoThumbnail, path, placeholder, 0, false, true, true, null);

                        updateViewState();
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                        }
                        selectedMedia.addAll(list);
                        imageAdapter.notifyDataSetChanged();
                        updateViewState();
                    }
                }
            } else if (requestCode == 2004) {
                // The chosen circle comes back in the "mCirCircleModel" extra, and showCircleInfo
                // both displays it and overwrites circleId.
                showCircleInfo((CirCircleModel) data.getParcelableExtra("mCirCircleModel"));
            }
        }
    }

    private boolean initArguments(Bundle savedInstanceState) {
        // Saved state takes priority over the intent. The default nine-slot list is created only
        // on the intent path.
        if (savedInstanceState != null) {
            circleId = savedInstanceState.getString("circle_id");
            selectedMedia = savedInstanceState.getParcelableArrayList("selectResourceList");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                circleId = intent.getStringExtra("circle_id");
                selectedMedia = intent.getParcelableArrayListExtra("selectResourceList");

                goTagEnabled = intent.getBooleanExtra("go_tag", false);

                shareInfo = (ShareInfo) intent.getParcelableExtra("shareInfo");
            }

            if (selectedMedia == null) {
                selectedMedia = new ArrayList<>(9);
            }
        }

        permissions = new RxPermissions(this);
        // The adapter is built here, before any view exists, with the capacity 9, the shared
        // selectedMedia list and this activity as its item listener. This method always returns
        // true, so onCreate always continues.
        imageAdapter = new GridImageAdapter(this, 9, selectedMedia, this);

        return true;
    }

    private void bindViews() {
        topLeftButton = (ImageButton) findViewById(R.id.top_left);
        confirmButton = (TextView) findViewById(R.id.top_confirm);
        editText = (PostEditText) findViewById(R.id.circle_post_edit);
        selectorLayout = (RelativeLayout) findViewById(R.id.circle_post_selector);
        albumView = findViewById(R.id.circle_post_from_album);
        cameraView = findViewById(R.id.circle_post_from_camera);
        videoLayout = (RelativeLayout) findViewById(R.id.circle_post_video);
        videoThumbnail = (IRatioImageView) findViewById(R.id.circle_post_video_thumbnail);
        videoCancel = (ImageView) findViewById(R.id.circle_post_video_cancel);
        imageList = (RecyclerView) findViewById(R.id.circle_post_image);
        shareCircleLayout = (LinearLayout) findViewById(R.id.circle_post_from_share_circleinfo);
    }

    private void setListeners() {
        topLeftButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        albumView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        videoCancel.setOnClickListener(this);
        // Every edit re-runs updateViewState, so the confirm button follows whether the text is
        // empty.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateViewState();
            }
        });
    }

    private void initViews() {
        // Three-column grid. updateViewState runs before the share preview is filled, so the
        // selector, panel and grid visibility reflect any restored media.
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        imageList.setAdapter(imageAdapter);
        updateViewState();

        // A restored or passed-in item of type 2 needs its thumbnail reloaded. This path takes v()
        // when u() holds and v() is non-empty.
        if (selectedMedia.size() > 0 && PictureMimeType.a(selectedMedia.get(0).a()) == 2) {
            LocalMedia newVideo = selectedMedia.get(0);

            String path = "";
            if (newVideo.u() && !TextUtils.isEmpty(newVideo.v())) {
                path = newVideo.v();
            } else if (newVideo.g() && !TextUtils.isEmpty(newVideo.c())) {
                path = newVideo.c();
            } else if (newVideo.k() && !TextUtils.isEmpty(newVideo.j())) {
                path = newVideo.j();
            } else {
                path = newVideo.b();
            }

            int placeholder = GlideImageLoader.getNormalPlaceholder(0);
            GlideImageLoader.getInstance().loadImage(CirclePostActivity.this, videoThumbnail, path, placeholder, 0, false, true, true, null);
        }

        // Share previews are tried in a fixed order: news, then a post with a circle, then a bare
        // description. The first match wins, and each branch ends with showCircleInfo on
        // shareInfo.circle.
        if (shareInfo != null && shareInfo.news != null) {
            findViewById(R.id.circle_post_from_share_news).setVisibility(View.VISIBLE);
            findViewById(R.id.circle_post_from_create).setVisibility(View.GONE);

            ViewGroup thumbnailArea = (ViewGroup) findViewById(R.id.circle_post_from_share_thumbnail_area);
            ImageView thumbnail = (ImageView) thumbnailArea.findViewById(R.id.circle_post_from_share_cover);
            ImageView video = (ImageView) thumbnailArea.findViewById(R.id.circle_post_from_share_video_icon);
            TextView titleView = (TextView) findViewById(R.id.circle_post_from_share_title);

            FlowNewsinfo news = shareInfo.news;
            // With no first image, or an empty img_url, the whole thumbnail area is hidden and no
            // URL is built.
            if (news.list_images == null || news.list_images.size() <= 0
                    || TextUtils.isEmpty(news.list_images.get(0).img_url)) {
                thumbnailArea.setVisibility(View.GONE);
            } else {
                // surl is preferred whenever it is non-empty, and img_url is used otherwise.
                String imgUrl = news.list_images.get(0).surl.length() > 0
                        ? news.list_images.get(0).surl : news.list_images.get(0).img_url;

                int imgWidth = (int) getResources().getDimension(R.dimen.width_onelarge);
                int imgHeight = (int) getResources().getDimension(R.dimen.height_onelarge);

                // Width and height are multiplied by the same factor, so their ratio is kept. For
                // example, 300 by 200 with a factor of 0.5 gives "&width=150&height=100", which
                // composeImgUrl joins to the URL.
                double scale = ImageUtils.Geometric(200, imgWidth);
                imgWidth = (int) (imgWidth * scale);
                imgHeight = (int) (imgHeight * scale);
                StringBuilder config = new StringBuilder(35)
                        .append("&width=")
                        .append(imgWidth)
                        .append("&height=")
                        .append(imgHeight);
                imgUrl = ImageUtils.composeImgUrl(imgUrl, config.toString());

                CircleUtil.loadImage(BaseMainApplication.getInstance(), thumbnail, imgUrl);
                // The play icon shows only for link_type 32768 or 64.
                video.setVisibility(
                        news.link_type == 32768
                                || news.link_type == 64
                                ? View.VISIBLE : View.GONE);
            }

            // Fill title
            String title = "";
            // The title is "source : title" when both are present, either one alone otherwise, or
            // "" when both are empty.
            if (!TextUtils.isEmpty(news.source) && !TextUtils.isEmpty(news.title)) {
                title = news.source + " : " + news.title;
            } else if (!TextUtils.isEmpty(news.source)) {
                title = news.source;
            } else if (!TextUtils.isEmpty(news.title)) {
                title = news.title;
            }

            titleView.setText(title + "");
            showCircleInfo(shareInfo != null ? shareInfo.circle : null);
        } else if (shareInfo != null && shareInfo.post != null && shareInfo.circle != null) {
            findViewById(R.id.circle_post_from_share_news).setVisibility(View.VISIBLE);
            findViewById(R.id.circle_post_from_create).setVisibility(View.GONE);

            ViewGroup thumbnailArea = (ViewGroup) findViewById(R.id.circle_post_from_share_thumbnail_area);
            ImageView thumbnail = (ImageView) thumbnailArea.findViewById(R.id.circle_post_from_share_cover);
            ImageView video = (ImageView) thumbnailArea.findViewById(R.id.circle_post_from_share_video_icon);
            TextView titleView = (TextView) findViewById(R.id.circle_post_from_share_title);

            CirPostModel sharePostModel = shareInfo.post;
            String iconUrl = "";
            String showText = "";
            // Icon priority: video thumbnail, then the first image, then the cover.
            if (sharePostModel.isCircleInfoExist()) {
                if (sharePostModel.getVideo() != null && sharePostModel.getVideo().getThumbnail() != null) {
                    iconUrl = sharePostModel.getVideo().getThumbnail().getUrl();
                } else if (sharePostModel.getImages() != null && !sharePostModel.getImages().isEmpty()) {
                    iconUrl = sharePostModel.getImages().get(0).getUrl();
                } else {
                    // A missing cover is filled from the matching circle's cover and stored on the
                    // shared post model, so later readers of shareInfo.post see it too.
                    if (sharePostModel.getCover() == null) {
                        CirCircleModel circle = CircleUtil.findCircle(sharePostModel.getCircleId());
                        if (circle != null) {
                            sharePostModel.setCover(CirPostModel.CoverBean.shiftFromCircleCover(circle.getCover()));
                        }
                    }

                    if (sharePostModel.getCover() != null) {
                        iconUrl = sharePostModel.getCover().url;
                    }
                }

                showText = getResources().getString(R.string.circle_share_from_circle);
                if (TextUtils.isEmpty(sharePostModel.getTitle())) {
                    CirCircleModel circle = CircleUtil.findCircle(sharePostModel.getCircleId());
                    if (circle != null) {
                        sharePostModel.setTitle(circle.getTitle());
                    }
                }

                if (!TextUtils.isEmpty(sharePostModel.getTitle())) {
                    // A non-empty title is appended in double quotes after the "shared from
                    // circle" string.
                    showText += ("\"" + sharePostModel.getTitle() + "\"");
                }
            } else {
                iconUrl = sharePostModel.getIcon();
                // Empty post text falls back to the generic share string, giving for example
                // "@Ann\r\n" followed by that string.
                String text = !TextUtils.isEmpty(sharePostModel.getText())
                        ? sharePostModel.getText() : BaseMainApplication.getInstance().getResources().getString(R.string.share);
                showText = "@" + sharePostModel.getUserName() + "\r\n" + text;
            }

            CircleUtil.loadImage(BaseMainApplication.getInstance(), thumbnail, iconUrl);
            video.setVisibility(sharePostModel.getVideo() != null ? View.VISIBLE : View.GONE);
            titleView.setText(showText + "");

            // Puts the quoted original text and mentions into the editor. The resulting text
            // change also re-runs updateViewState.
            fillSharePost();

            showCircleInfo(shareInfo != null ? shareInfo.circle : null);
        } else if (shareInfo != null && shareInfo.description != null) {
            // setText here triggers afterTextChanged, so the confirm state is refreshed without an
            // explicit call.
            editText.setText(shareInfo.description);
            showCircleInfo(shareInfo != null ? shareInfo.circle : null);
        }

        // Focus the editor and show the soft keyboard after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                editText.setSelection(0);
                editText.setCursorVisible(true);

                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(editText, 0);
                }
            }
        }, 300);
    }

    private void fillSharePost() {
        // Only a shared post that itself wraps a sharePost or shareNews gets its text copied into
        // the editor. Otherwise the editor stays empty.
        if (shareInfo.post.sharePost == null && shareInfo.post.shareNews == null) {
            return;
        }

        String sharedContent = shareInfo.post.getText();
        // Copied text is cut to its first 300 characters.
        if (sharedContent.length() > 300) {
            sharedContent = sharedContent.substring(0, 300);
        }

        editText.setText(sharedContent);
        int atUserSize = shareInfo.post.idNameMap != null ? shareInfo.post.idNameMap.size() : 0;
        if (atUserSize > 0) {
            ArrayList<AtUserInfo> atUserInfoList = new ArrayList<>();
            atUserInfoList.addAll(shareInfo.post.idNameMap);
            editText.addUsers(atUserInfoList);
        }

        String atName = "@" + shareInfo.post.getUserName() + ":";
        // The prefix is inserted at index 0 after the existing mentions are registered. For the
        // name "Ann", atName is "@Ann:" (5 chars), the inserted "//@Ann:" is 7 chars, and the
        // mention's numbers 2 and 7 match where atName sits in it.
        String insertedText = "//" + atName;
        editText.getEditableText().insert(0, insertedText);
        AtUserInfo userInfo = new AtUserInfo(shareInfo.post.getUserId(), atName, 2, atName.length() + 2);
        editText.addUser(userInfo);
    }

    private void showCircleInfo(CirCircleModel circle) {
        // A null circle leaves circleId unchanged. A circle with an empty id still overwrites
        // circleId, but its layout is hidden.
        if (circle != null) {
            circleId = circle.getCircleId();
        }

        if (circle == null || TextUtils.isEmpty(circle.getCircleId())) {
            shareCircleLayout.setVisibility(View.GONE);
        } else {
            shareCircleLayout.setVisibility(View.VISIBLE);

            ImageView icon = (ImageView) shareCircleLayout.findViewById(R.id.circle_post_from_share_circle_cover);
            TextView title = (TextView) shareCircleLayout.findViewById(R.id.circle_post_from_share_circle_title);
            ImageView delete = (ImageView) shareCircleLayout.findViewById(R.id.circle_post_from_share_circle_delete);

            CirCircleModel.Cover cover = circle.getCover();
            // No cover gives -1. Only type 1 (image URL) and type 2 (video thumbnail URL) yield a
            // URL, and any other type passes null to loadImage.
            int coverType = cover == null ? -1 : cover.getCoverType();

            String iconUrl = null;
            switch (coverType) {
                case 1:
                    if (cover.image != null) {
                        iconUrl = cover.image.getUrl();
                    }
                    break;
                case 2:
                    if (cover.video != null && cover.video.getThumbnail() != null) {
                        iconUrl = cover.video.getThumbnail().getUrl();
                    }
                    break;
                default:
                    break;
            }

            CircleUtil.loadImage(BaseMainApplication.getInstance(), icon, iconUrl);
            title.setText("" + circle.getTitle());

            // Listeners are attached only when the layout is shown. Tapping the layout reopens the
            // circle selector, and the delete icon clears the circle.
            shareCircleLayout.setOnClickListener(this);
            delete.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_left) {
            // Same prompt as the back key but with the circle_create_exit message. Without content
            // it finishes at once.
            if (hasContent()) {
                confirmDialog = new ConfirmDialog(CirclePostActivity.this);
                confirmDialog.setMessage(R.string.circle_create_exit);
                confirmDialog.setClickListener((ConfirmDialog.IConfirmDialogClickListener) CirclePostActivity.this);
                confirmDialog.show();
            } else {
                finish();
            }
        } else if (id == R.id.top_confirm) {
            submitPost();
        } else if (id == R.id.circle_post_from_album) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Create_post_album_click");
            CircleController.openImageSelector(this);
        } else if (id == R.id.circle_post_from_camera) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Create_post_shot_click");
            // The camera opens only when the callback reports true.
            CameraPermissionUtil.a(permissions, this, new CameraPermissionUtil.IPermissionListener() {
                @Override
                public void a(boolean isOpenCamera) {
                    if (isOpenCamera) {
                        CircleController.openCamera(CirclePostActivity.this);
                    }
                }
            });
        } else if (id == R.id.circle_post_video) {
            if (selectedMedia.size() > 0) {
                LocalMedia video = selectedMedia.get(0);

                // The player source tries c() when g() holds, then j() when k() holds, then b(),
                // taking the width and height from the matching getters. This order differs from
                // the thumbnail chain, which tries v() first.
                String path = null;
                int width = 0, height = 0;
                if (video.g() && !TextUtils.isEmpty(video.c())) {
                    path = video.c();
                    width = video.p();
                    height = video.q();
                } else if (video.k() && !TextUtils.isEmpty(video.j())) {
                    path = video.j();
                    width = video.l();
                    height = video.m();
                } else {
                    path = video.b();
                    width = video.h();
                    height = video.i();
                }

                String coverPath = null;
                int coverWidth = 0, coverHeight = 0;
                // A cover is passed only when u() holds and v() is non-empty. Otherwise the player
                // gets null with 0 by 0.
                if (video.u() && !TextUtils.isEmpty(video.v())) {
                    coverPath = video.v();
                    coverWidth = video.w();
                    coverHeight = video.x();
                }

                CircleController.openExoPlayer(CirclePostActivity.this, path, width, height, coverPath, coverWidth, coverHeight);
            }
        } else if (id == R.id.circle_post_video_cancel) {
            // Clears the whole selection, not just one item, so the selector shows again.
            selectedMedia.clear();
            videoThumbnail.setBackground(null);
            updateViewState();
        } else if (id == R.id.circle_post_from_share_circleinfo) {
            ShareInfo shareInfo = new ShareInfo();
            // The same 2004 serves as both the share type and the request code that
            // onActivityResult matches.
            shareInfo.shareType = 2004;
            ARouter.getInstance().build("/circle/selector")
                    .withParcelable("shareInfo", shareInfo)
                    .navigation(BaseMainApplication.getInstance().getTopActivity(), 2004);
        } else if (id == R.id.circle_post_from_share_circle_delete) {
            // The id is set to "", not null, and that value is what publish then receives.
            circleId = "";
            shareCircleLayout.setVisibility(View.GONE);
        }
    }

    public void updateViewState() {
        // Guard for calls arriving before the list exists.
        if (selectedMedia == null) {
            return;
        }

        if (selectedMedia.size() > 0) {
            selectorLayout.setVisibility(View.GONE);
            // The first item decides the layout. Type 2 shows only the single-item panel, and any
            // other type shows only the grid.
            videoLayout.setVisibility(PictureMimeType.a(selectedMedia.get(0).a()) == 2 ? View.VISIBLE : View.GONE);
            imageList.setVisibility(PictureMimeType.a(selectedMedia.get(0).a()) != 2 ? View.VISIBLE : View.GONE);
        } else {
            selectorLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            imageList.setVisibility(View.GONE);
        }

        // Confirm is enabled by any media or any text, counting whitespace. Any share mode then
        // forces it on, so a description share with an empty editor and no media can still be
        // submitted.
        confirmButton.setEnabled(selectedMedia.size() > 0 || editText.getText().toString().length() > 0 ? true : false);
        if (shareInfo != null && (shareInfo.news != null
                || (shareInfo.post != null && shareInfo.circle != null)
                || !TextUtils.isEmpty(shareInfo.description))) {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void onItemClick(int position, View v) {
        // The preview gets a fresh copy of the selection plus an empty second list, so changes it
        // makes to those lists do not touch selectedMedia.
        ArrayList<LocalMedia> selectList = new ArrayList<>(0);
        ArrayList<LocalMedia> selectOption = new ArrayList<>(selectedMedia.size());
        for (int i = 0; i < selectedMedia.size(); i++) {
            selectOption.add(selectedMedia.get(i));
        }

        CircleController.openPicturePreviewAction(this, selectOption, selectList, position, PictureMimeType.b());
    }

    @Override
    public void onAddClick(int position, View v) {
        // A new dialog is created on each tap, and onDialogItemClick dismisses and drops it.
        resourceDialog = new ReSourceSelectorDialog(this);
        resourceDialog.setContentLayout(R.layout.circle_post_resource_selector_dialog);
        resourceDialog.setItemClickListener(this);
        resourceDialog.show();
    }


    @Override
    public void onDeleteClick(int position, View v) {
        // Out-of-range positions skip the removal, but updateViewState still runs.
        if (position < selectedMedia.size() && position >= 0) {
            // The count is taken before removal so the range covers the removed slot and every
            // later one. For example, with 4 items, deleting position 1 gives a range of 3
            // starting at 1.
            int itemCount = imageAdapter.getItemCount() - position;
            selectedMedia.remove(position);
            imageAdapter.notifyItemRemoved(position);
            imageAdapter.notifyItemRangeChanged(position, itemCount);
        }

        updateViewState();
    }

    @Override
    public void onDialogItemClick(int clickItemIndex) {
        DialogFactory.dismiss(resourceDialog);
        resourceDialog = null;

        // Index 1 opens the camera and index 2 opens a picker. Any other index only closes the
        // dialog.
        if (clickItemIndex == 1) {
            CameraPermissionUtil.a(permissions, CirclePostActivity.this, new CameraPermissionUtil.IPermissionListener() {
                @Override
                public void a(boolean isOpenCamera) {
                    if (isOpenCamera) {
                        // Passes 1 when the current first item has type 1, and 0 otherwise,
                        // including when nothing is selected.
                        int typeSelect = selectedMedia.size() > 0
                                && 1 == PictureMimeType.a(selectedMedia.get(0).a())
                                ? 1 : 0;
                        CircleController.openCameraWithConfig(CirclePostActivity.this, typeSelect);
                    }
                }
            });
        } else if (clickItemIndex == 2) {

            int selectResourceNum = selectedMedia.size();

            if (selectResourceNum > 0
                    && 1 == PictureMimeType.a(selectedMedia.get(0).a())) {
                // Asks only for the remaining slots. With 4 items already picked, it requests up
                // to 9 - 4 = 5.
                CircleController.openPictureSelector(this, PictureMimeType.b(), 9 - selectResourceNum);
            } else {
                CircleController.openImageSelector(this);
            }
        }
    }

    private void submitPost() {
        // The loading dialog is kept in the field so onDestroy dismisses it when the activity
        // finishes.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        PostUtil postUtil = PostUtil.getInstance();
        postUtil.publish(circleId, editText.getText().toString(), selectedMedia, shareInfo, editText.getAtUsers());

        if (goTagEnabled) {
            CircleRouter.openProfileEditor(this, CircleUserUtil.getUserId());
        }

        finish();
        confirmButton.setEnabled(false);
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        // Logs the analytics event, drops the dialog and closes the screen, discarding whatever
        // was typed or picked.
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Out_post_dialog_confirm");
        DialogFactory.dismiss(confirmDialog);
        confirmDialog = null;

        finish();
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        // Only closes the dialog and stays on the screen.
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Out_post_dialog_cancel");
        DialogFactory.dismiss(confirmDialog);
        confirmDialog = null;
    }

    private boolean hasContent() {
        // Trimmed text is used, so whitespace-only text with no media counts as empty and back or
        // close exit without a prompt.
        return !TextUtils.isEmpty(editText.getText().toString().trim()) || selectedMedia.size() > 0;
    }
}
