/*
 * Acts as the circle module's navigation hub, reached through the "/circle/CircleController"
 * route. Most members build an Intent, fill in its extras and start an activity, some with a
 * request code for onActivityResult. The camera and crop helpers first write fields on the config
 * object from PictureSelectionConfig.b() and then call CameraActivity.a, so the config must be set
 * before the camera opens. The interface methods and the string-keyed invoke let other modules
 * reach these screens without linking to them directly.
 */
package com.module.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.exoplayer.ExoController;
import com.luck.picture.lib.CameraActivity;
import com.luck.picture.lib.CameraPermissionUtil;
import com.luck.picture.lib.PicturePreviewActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.observable.ImagesObservable;
import com.luck.picture.lib.tools.Constant;
import com.module.arouter.BaseController;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.AccountManager;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.router.controller.CircleContract;
import com.module.base.share.ShareInfo;
import com.module.base.user.model.User;
import com.module.base.util.CircleCoreUtil;
import com.module.circle.account.AccountCompleteActivity;
import com.module.circle.account.address.AccountAddressActivity;
import com.module.circle.account.address.AddressRecord;
import com.module.circle.account.address.CountryAddressActivity;
import com.module.circle.account.register.AccountRegisterActivity;
import com.module.circle.chat.controller.CircleChatSettingController;
import com.module.circle.chat.setting.CircleChatSettingActivity;
import com.module.circle.chat.ui.CircleBaseFragmentActivity;
import com.module.circle.chat.ui.CircleChatPopupWindows;
import com.module.circle.chat.ui.GroupMembersActivity;
import com.module.circle.create.ui.CircleAuthCodeActivity;
import com.module.circle.create.ui.CircleCreateActivity;
import com.module.circle.create.ui.CircleSystemCoverActivity;
import com.module.circle.detail.CircleDetailActivity;
import com.module.circle.home.ui.CircleHotCircleActivity;
import com.module.circle.home.ui.CircleMyCircleActivity;
import com.module.circle.post.CirclePostDetailActivity;
import com.module.circle.post.ui.CirclePostActivity;
import com.module.circle.setting.ui.CircleMembersActivity;
import com.module.circle.setting.ui.CircleNoticeActivity;
import com.module.circle.setting.ui.CircleSettingActivity;
import com.module.circle.setting.ui.CircleUpdateCoverActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

/**
 * 圈子模块所有跳转
 */
@Route(path = "/circle/CircleController")
public class CircleController implements BaseController, CircleContract.ICircleController {
    /**
     * Starts the address load only when AddressRecord.cachedAddresses is empty by
     * ListUtils.isEmpty, so repeated calls do not start another load while the cache already holds
     * entries.
     */
    @Override
    public void preloadAddresses(@NonNull Activity context) {
        if (ListUtils.isEmpty(AddressRecord.cachedAddresses)) {
            AddressRecord.loadAddressesAsync(context);
        }
    }

    /**
     * Reads AddressRecord.cachedAddresses as it is at call time and passes the copy from
     * copyListWithoutOther to the country page, so preloadAddresses should be called earlier for
     * the list to have content.
     */
    @Override
    public void openCountryAddress(@NonNull Activity context) {
        CountryAddressActivity.start(context, AccountAddressActivity.Address.copyListWithoutOther(AddressRecord.cachedAddresses));
    }

    @Override
    public void openAccountComplete(@NonNull Activity context) {
        AccountCompleteActivity.start(context);
    }

    /**
     * The register type goes to AccountRegisterActivity under the key "K_register_type"; no
     * request code is used, so no result returns to the caller.
     */
    @Override
    public void openAccountRegister(@NonNull Activity context, int registerType) {
        context.startActivity(new Intent(context, AccountRegisterActivity.class).putExtra("K_register_type", registerType));
    }

    /**
     * Delegates to CircleBaseFragmentActivity.hideKeyboardOnTouch so activities outside this
     * module get the same keyboard dismissal on touch.
     */
    @Override
    public void handleTouchEvent(@NonNull Activity activity, @NonNull MotionEvent event) {
        CircleBaseFragmentActivity.hideKeyboardOnTouch(activity, event);
    }


    /**
     * Left empty, so the controller needs no setup and keeps no state between calls.
     */
    @Override
    public void init(Context mContext) {
    }

    /**
     * Resolves a method name made of the target name and its parameter types, such as
     * "openCircleDetail_Context_String", then casts each element of args to that type in order. A
     * name that matches no branch is ignored and returns null.
     */
    @Override
    public Object invoke(String method, Object... args) {
        // Only the two get*Intent branches return a value; every open and show branch falls
        // through and returns null.
        if (method.equals("getCircleDetailIntent_Context_String")) {
            return getCircleDetailIntent((Context) args[0], (String) args[1]);
        } else if (method.equals("getPostDetailIntent_Context_String_String")) {
            return getPostDetailIntent((Context) args[0], (String) args[1], (String) args[2]);
        } else if (method.equals("openCircleDetail_Context_String")) {
            openCircleDetail((Context) args[0], (String) args[1]);
        } else if (method.equals("openCircleDetail_Context_String_Integer")) {
            // The third argument is cast to Integer and unboxed into the int roleId parameter, so
            // a null there throws a NullPointerException.
            openCircleDetailWithRole((Context) args[0], (String) args[1], (Integer) args[2]);
        } else if (method.equals("showNotificationBar_Context")) {
            // The name "showNotificationBar_Context" maps to showChatPopup, so callers must use
            // this exact string to show the chat popup.
            showChatPopup((Context) args[0]);
        }
        // Null is returned both for calls that produce nothing and for unknown names, so a caller
        // cannot tell the two apart.
        return null;
    }

    /**
     * 退出群聊
     *
     * @param circleId
     */
    public static void exitCircle(@NonNull String circleId) {
        //从数据库中删除所有该圈子的Message
        DispatcherUtils.dispatch("CircleDBSource_delete_String", circleId);
        // The message delete is dispatched first, and then observers of "CIRCLE_EXIT_CIRCLE" get a
        // Bundle whose "CIRCLE_ID" tells them which circle was left; the first argument to
        // notifyObservers is null.
        Bundle extra = new Bundle();
        extra.putString("CIRCLE_ID", circleId);
        //通知观察者退出圈子
        EventEye.notifyObservers("CIRCLE_EXIT_CIRCLE", null, extra);
    }

    /**
     * 打开创建圈子
     *
     * @param context
     */
    public static void startCreateCircle(Activity context) {
        // Request code 1 is shared with startCreateCircleFromFragment, so the creation result is
        // read under code 1 in onActivityResult.
        context.startActivityForResult(new Intent(context, CircleCreateActivity.class), 1);
    }

    /**
     * 打开圈子拍摄
     *
     * @param fragment
     */
    public static void openCameraWithPermission(@NonNull final Fragment fragment) {
        // The listener opens the camera only when it is given true; when it is given false nothing
        // happens and the user gets no further prompt from this method.
        CameraPermissionUtil.a(new RxPermissions(fragment), fragment.getActivity(),
                new CameraPermissionUtil.IPermissionListener() {
                    @Override
                    public void a(boolean permission) {
                        // On success openCameraForFragment runs, which applies the 2:1 rectangular
                        // crop config before the camera starts.
                        if (permission) {
                            openCameraForFragment(fragment);
                        }
                    }
                });
    }

    /**
     * 打开创建圈子
     *
     * @param fragment
     */
    public static void startCreateCircleFromFragment(Fragment fragment) {
        // Starting from the fragment sends the result, with request code 1, to the fragment's own
        // onActivityResult rather than only to its activity's.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), CircleCreateActivity.class), 1);
    }

    /**
     * Opens the signed-in user's own circle list by passing that user's id and an empty name to
     * openMyCircleOfUser.
     */
    public static void openMyCircles(Context context) {
        User user = AccountManager.getInstance().getUser();
        // With no signed-in user, userId stays "", so the screen still opens with an empty id
        // rather than failing.
        String userID = "";
        if (user != null) {
            userID = user.userId;
        }
        openMyCircleOfUser(context, userID, "");
    }

    /**
     * 开启热门圈子列表
     *
     * @param context
     */
    public static void startHotCircle(Context context) {
        context.startActivity(new Intent(context, CircleHotCircleActivity.class));
    }

    /**
     * 开启聊天设置
     *
     * @param context
     */
    public static void openChatSetting(Context context, int chatType, CircleChatSettingController.BasePa params) {
        Intent intent = new Intent(context, CircleChatSettingActivity.class);
        intent.putExtra("chat_type", chatType);
        intent.putExtra("chat_params", params);
        context.startActivity(intent);
    }

    /**
     * 打开他的城市-圈
     *
     * @param context
     */
    public static void openMyCircleOfUser(Context context, String userId, String userName) {
        // Used both for the current user and for another user's circles, chosen only by the
        // user_id and user_name extras.
        Intent intent = new Intent(context, CircleMyCircleActivity.class);
        // setFlags replaces any earlier flags with CLEAR_TOP, and addFlags then adds SINGLE_TOP.
        // If the activity is already in the task, the activities above it are cleared and that
        // instance gets the new user extras through onNewIntent instead of being created again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", userName);
        context.startActivity(intent);
    }

    /**
     * 开启验证码页面
     *
     * @param activity
     */
    public static void startAuthCode(Activity activity) {
        // The auth code page reports back under request code 4.
        activity.startActivityForResult(new Intent(activity, CircleAuthCodeActivity.class), 4);
    }

    /**
     * 开启选择系统封面
     *
     * @param activity
     */
    public static void startSystemCover(Activity activity) {
        // Before the cover page opens, the selection config is limited to exactly one item (min
        // and max both 1) and cropping is turned off.
        PictureSelectionConfig config = PictureSelectionConfig.b();
        config.maxSelectNum = 1;
        config.minSelectNum = 1;
        config.enableCrop = false;
        // The system cover page returns its pick under request code 2.
        activity.startActivityForResult(new Intent(activity, CircleSystemCoverActivity.class), 2);
    }

    /**
     * 打开相机裁切
     *
     * @param activity
     */
    public static void openCameraCrop(Activity activity) {
        // Uses the rectangular 2:1 crop with circle frame and dimmed layer off, then passes 1 to
        // CameraActivity.a.
        configureCoverCrop();
        CameraActivity.a(activity, 1);
    }

    /**
     * Differs from openCameraCrop only in its config: configureCover(true) selects a circular crop
     * frame with the circular dimmed layer.
     */
    public static void openCameraCropCircle(Activity activity) {
        configureCover(true);
        CameraActivity.a(activity, 1);
    }

    /**
     * 打开相机裁切(for fragment)
     *
     * @param fragment
     */
    public static void openCameraForFragment(Fragment fragment) {
        // Same crop setup as openCameraCrop, but CameraActivity.a gets the fragment and 0 instead
        // of the activity and 1.
        configureCoverCrop();
        CameraActivity.a(fragment, 0);
    }

    /**
     * Sets every crop and compress field that configureCover also sets, so calling it after
     * configureCover fully resets the frame to a rectangle.
     */
    public static void configureCoverCrop() {
        PictureSelectionConfig config = PictureSelectionConfig.b();
        // 裁剪
        config.enableCrop = true;
        // Both circular options are turned off here so that a config left over from configureCover
        // does not keep a round frame.
        config.cropFrameShapeCircle = false;
        config.circleDimmedLayer = false;
        // x比列
        config.aspect_ratio_x = 2;
        // y比列
        config.aspect_ratio_y = 1;
        //是否压缩
        config.isCompress = false;
        // 压缩后的宽
        config.compressWidth = 960;
        // 压缩后的高
        config.compressHeight = 480;
        // 裁切后的宽
        config.cropWidth = 960;
        // 裁切后的高
        config.cropHeight = 480;
    }

    /**
     * enableCrop is the only parameter, but the frame is always set circular and the dimmed layer
     * on, even when enableCrop is false. The sizes match configureCoverCrop: 960x480 for compress
     * and crop, 2:1 aspect.
     */
    public static void configureCover(boolean enableCrop) {
        // The compress and crop sizes keep the 2:1 aspect: 960 / 480 = 2, matching aspect_ratio_x
        // 2 to aspect_ratio_y 1.
        PictureSelectionConfig config = PictureSelectionConfig.b();
        // 裁剪
        config.enableCrop = enableCrop;
        // 裁剪框的形状(矩形，/圆
        config.cropFrameShapeCircle = true;
        // x比列
        config.aspect_ratio_x = 2;
        // y比列
        config.aspect_ratio_y = 1;
        //是否压缩
        config.isCompress = false;
        // 压缩后的宽
        config.compressWidth = 960;
        // 压缩后的高
        config.compressHeight = 480;
        // 裁切后的宽
        config.cropWidth = 960;
        // 裁切后的高
        config.cropHeight = 480;
        // 是否圆形裁剪
        config.circleDimmedLayer = true;
    }

    /**
     * Opens the album with false as isVideo, so its final j call gets false.
     */
    public static void openAlbum(Activity activity) {
        openAlbumSelector(activity, false);
    }

    /**
     * 打开相册
     *
     * @param activity
     * @param isVideo
     */
    public static void openAlbumSelector(Activity activity, boolean isVideo) {
        // 配置相册选择器，请求码 188
        PictureSelector.a(activity)
                .a(PictureMimeType.b())
                .a(R.style.picture_default_style)
                .c(1)
                .d(1)
                .f(4)
                .b(2)
                .g(true)
                .h(true)
                .b(false)
                .d(false)
                .e(true)
                .d(960, 480)
                .c(2, 1)
                .a(true)
                .a(Constant.b)
                .c(false)
                .g(1)
                .a(160, 160)
                .f(false)
                .i(false)
                .j(4)
                .h(200)
                .b(960, 480)
                .i(500)
                .e(300)
                .j(isVideo)
                .k(188);
    }

    /**
     * The builder chain matches openAlbumSelector call for call up to .e(300). The only difference
     * is that isExogenousCast goes to j and isResource goes to a further k(boolean) call, before
     * the same k(188).
     */
    public static void openAlbumSelectorWithFlags(Activity activity, boolean isExogenousCast, boolean isResource) {
        // 配置相册选择器，请求码 188
        PictureSelector.a(activity)
                .a(PictureMimeType.b())
                .a(R.style.picture_default_style)
                .c(1)
                .d(1)
                .f(4)
                .b(2)
                .g(true)
                .h(true)
                .b(false)
                .d(false)
                .e(true)
                .d(960, 480)
                .c(2, 1)
                .a(true)
                .a(Constant.b)
                .c(false)
                .g(1)
                .a(160, 160)
                .f(false)
                .i(false)
                .j(4)
                .h(200)
                .b(960, 480)
                .i(500)
                .e(300)
                .j(isExogenousCast)
                .k(isResource)
                .k(188);
    }

    /**
     * 开启预览大图
     */
    public static void openPicturePreview(Activity activity, final ArrayList<LocalMedia> medias, ArrayList<LocalMedia> selects, int position, int media) {
        // Writing 0 here undoes a 1 that openPicturePreviewAction may have left on the same
        // config, before this preview starts.
        PictureSelectionConfig.b().preview_action_non = 0;
        // The full media list is handed to ImagesObservable rather than put in the Intent; only
        // the selected list, position and media type travel in the Bundle.
        ImagesObservable.a().a(medias);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectList", selects);
        bundle.putInt("position", position);
        bundle.putInt("media", media);
        Intent intent = new Intent();
        intent.setClass(activity, PicturePreviewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // The enter animation applies right after startActivity; the exit animation of 0 means the
        // current activity gets no exit animation.
        activity.overridePendingTransition(com.luck.picture.lib.R.anim.a5, 0);
    }

    /**
     * 开启圈子帖子视频播放
     */
    public static void openExoPlayer(Activity activity, String videoUrl, int postId, int clickAction,
                                     String shareUrl, int updateTime, int photoId) {
        // Passing a null firstIntent picks the branch that starts the player alone with its open
        // animations.
        openExoPlayerWithIntent(activity, videoUrl, postId, clickAction, shareUrl, updateTime, photoId, null);
    }

    /**
     * 创建播放页的Intent
     */
    public static Intent buildExoIntent(Activity context, String videoUrl, int postId, int clickAction,
                                        String shareUrl, int updateTime, int photoId) {
        // The final 0L argument is the only value this controller adds; every other argument is
        // forwarded unchanged to ExoController.createPlayerIntent.
        return ExoController.createPlayerIntent(context, videoUrl, postId, clickAction, shareUrl, updateTime, photoId, 0L);
    }

    /**
     * When firstIntent is given, it becomes the bottom of a two-activity stack with the player on
     * top, so pressing back in the player lands on firstIntent's screen.
     */
    public static void openExoPlayerWithIntent(Activity activity, String videoUrl, int postId, int clickAction,
                                               String shareUrl, int updateTime, int photoId, Intent firstIntent) {
        // The custom open and exit animations are applied only in this single-activity branch; the
        // startActivities branch uses the default transition.
        if (firstIntent == null) {
            activity.startActivity(buildExoIntent(activity, videoUrl, postId, clickAction, shareUrl, updateTime, photoId));
            activity.overridePendingTransition(com.alnedex.exoplayer.R.anim.photos_activity_open_enter_anim,
                    com.alnedex.exoplayer.R.anim.photos_activity_open_exit_anim);
        } else {
            // startActivities takes the array in back-stack order, so firstIntent must come first
            // and the player Intent last.
            activity.startActivities(new Intent[]{firstIntent, buildExoIntent(activity, videoUrl, postId, clickAction, shareUrl, updateTime, photoId)});
        }
    }

    /**
     * 打开编辑帖子界面
     *
     * @param fragment
     * @param circleId
     */
    public static void openPostFromFragment(Fragment fragment, String circleId) {
        // Every post-editor entry uses request code 5, so its result arrives under 5 whether the
        // editor was given a circle, share info or resources.
        Intent intent = new Intent(fragment.getActivity(), CirclePostActivity.class);
        intent.putExtra("circle_id", circleId);
        fragment.startActivityForResult(intent, 5);
    }

    /**
     * 打开编辑帖子界面
     *
     * @param activity
     * @param groupId
     */
    public static void openPost(Activity activity, String groupId) {
        Intent intent = new Intent(activity, CirclePostActivity.class);
        intent.putExtra("circle_id", groupId);
        activity.startActivityForResult(intent, 5);
    }

    /**
     * 打开编辑帖子界面 分享
     *
     * @param activity
     * @param shareInfo
     */
    public static void openPostWithShare(Activity activity, ShareInfo shareInfo) {
        // Only shareInfo is passed here, with no circle_id extra, so the editor opens without a
        // target circle.
        Intent intent = new Intent(activity, CirclePostActivity.class);
        intent.putExtra("shareInfo", shareInfo);
        activity.startActivityForResult(intent, 5);
    }

    /**
     * Adds the go_tag flag to the circle id so the editor knows whether to go to the tag step.
     */
    public static void openPostWithTagFromFragment(Fragment fragment, String groupId, boolean goTag) {
        Intent intent = new Intent(fragment.getActivity(), CirclePostActivity.class);
        intent.putExtra("circle_id", groupId);
        intent.putExtra("go_tag", goTag);
        fragment.startActivityForResult(intent, 5);
    }

    /**
     * The raw ArrayList goes in as a Serializable extra, so every element must be serializable
     * when the Intent is parcelled.
     */
    public static void openPostWithResources(Fragment fragment, ArrayList selectResourceList, boolean goTag) {
        Intent intent = new Intent(fragment.getActivity(), CirclePostActivity.class);
        intent.putExtra("go_tag", goTag);
        // No circle_id is set, so the editor gets only the selected resources and the go_tag flag.
        intent.putExtra("selectResourceList", selectResourceList);
        fragment.startActivityForResult(intent, 5);
    }

    /**
     * 打开相机
     *
     * @param activity
     */
    public static void openCamera(Activity activity) {
        // Passes type 0, the same value openCameraForFragment passes to CameraActivity.a.
        openCameraWithConfig(activity, 0);
    }

    /**
     * 打开相机
     *
     * @param activity
     * @param type
     */
    public static void openCameraWithConfig(Activity activity, int type) {
        // Only enableCrop and isCompress are changed here; aspect, crop size and frame shape keep
        // whatever values the config already holds.
        PictureSelectionConfig config = PictureSelectionConfig.b();
        config.enableCrop = false;
        config.isCompress = false;
        // The type is forwarded unchanged as the second argument to CameraActivity.a.
        CameraActivity.a(activity, type);
    }

    /**
     * 打开图片选择器
     *
     * @param activity
     */
    public static void openImageSelector(Activity activity) {
        // The value 9 becomes maxImgNum in openPictureSelector, where it goes to the c call that
        // the album selectors fill with 1.
        openPictureSelector(activity, PictureMimeType.a(), 9);
    }

    /**
     * 打开选择器
     */
    public static void openPictureSelector(Activity activity, int type, int maxImgNum) {
        // 配置选择器，请求码 188
        PictureSelector.a(activity)
                .a(type)
                .a(R.style.picture_default_style)
                .c(maxImgNum)
                .d(1)
                .f(4)
                .b(2)
                .g(true)
                .h(true)
                .b(false)
                .d(false)
                .e(false)
                .c(2, 1)
                .a(true)
                .a(Constant.b)
                .c(false)
                .g(1)
                .a(160, 160)
                .f(false)
                .i(false)
                .j(4)
                .h(200)
                .i(500)
                .e(300)
                .k(188);
    }

    /**
     * 打开图片预览并带动作
     */
    public static void openPicturePreviewAction(Activity activity, final ArrayList<LocalMedia> medias, ArrayList<LocalMedia> mediaList, int position, int type) {
        // Only this preview variant sets preview_action_non to 1, and it is written before the preview
        // activity is started.
        PictureSelectionConfig.b().preview_action_non = 1;
        // Like openPicturePreview, the full list goes through ImagesObservable and the selection,
        // position and type through the Bundle; here the type parameter is stored under "media".
        ImagesObservable.a().a(medias);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectList", mediaList);
        bundle.putInt("position", position);
        bundle.putInt("media", type);
        Intent intent = new Intent();
        intent.setClass(activity, PicturePreviewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(com.luck.picture.lib.R.anim.a5, 0);
    }


    /**
     * 打开圈子详情
     *
     * @param context
     * @param circleId
     */
    public static void openCircleDetail(Context context, String circleId) {
        // Uses role 0 by default, the same value getCircleDetailIntent uses.
        openCircleDetailWithRole(context, circleId, 0);
    }

    /**
     * Builds the Intent through buildCircleDetailIntent, so starting the page and getting its
     * Intent always use the same extras.
     */
    public static void openCircleDetailWithRole(Context context, String circleId, int roleId) {
        context.startActivity(buildCircleDetailIntent(context, circleId, roleId));
    }

    /**
     * Gives callers such as invoke an unstarted Intent, for example to stack it under another
     * screen.
     */
    public static Intent getCircleDetailIntent(Context context, String circleId){
        return buildCircleDetailIntent(context, circleId, 0);
    }

    /**
     * Both circle_id and role_id are always set; callers that don't know a role get 0.
     */
    public static Intent buildCircleDetailIntent(Context context, String circleId, int roleId){
        Intent intent = new Intent(context, CircleDetailActivity.class);
        intent.putExtra("circle_id", circleId);
        intent.putExtra("role_id", roleId);
        return intent;
    }

    /**
     * Returns null instead of an Intent for virtual post ids, and invoke passes that null on, so
     * callers must check before starting it.
     */
    public static Intent getPostDetailIntent(Context context, String circleId, String itemId){
        // A post id for which isVirPostId is true gets no detail page.
        if(CircleCoreUtil.PostCreate.isVirPostId(itemId)){
            return null;
        }
        Intent intent = new Intent(context, CirclePostDetailActivity.class);
        intent.putExtra("circle_id", circleId);
        intent.putExtra("post_id", itemId);
        return intent;
    }

    public static void openCircleSetting(Context context, CirCircleModel circleModel) {
        Intent intent = new Intent(context, CircleSettingActivity.class);
        intent.putExtra("circle", circleModel);
        context.startActivity(intent);
    }

    public static void openCoverUpdate(Context context, CirCircleModel circleModel) {
        Intent intent = new Intent(context, CircleUpdateCoverActivity.class);
        intent.putExtra("circle", circleModel);
        context.startActivity(intent);
    }


    /**
     * Members and group members open different activities but get the same two extras, both read
     * from the model.
     */
    public static void openCircleMembers(Context context, CirCircleModel circleModel) {
        Intent intent = new Intent(context, CircleMembersActivity.class);
        intent.putExtra("circle_id", circleModel.getCircleId());
        intent.putExtra("role_id", circleModel.getRoleId());
        context.startActivity(intent);
    }

    /**
     * Same extras as openCircleMembers; only the target activity differs.
     */
    public static void openGroupMembers(Context context, CirCircleModel circleModel) {
        Intent intent = new Intent(context, GroupMembersActivity.class);
        intent.putExtra("circle_id", circleModel.getCircleId());
        intent.putExtra("role_id", circleModel.getRoleId());
        context.startActivity(intent);
    }

    /**
     * Display type 1 shows the circle description in CircleNoticeActivity; the page is chosen only
     * by the k_display_type value.
     */
    public static void openNoticeDescription(Activity activity, final CirCircleModel circleModel) {
        Intent intent = new Intent(activity, CircleNoticeActivity.class);
        intent.putExtra("circle_id", circleModel.getCircleId());
        intent.putExtra("circle_desc", circleModel.getDescription());
        // The notice page uses display types 1 to 5, one for each open* variant: 1 description, 2
        // title, 3 chat name, 4 type, 5 user.
        intent.putExtra("k_display_type", 1);
        intent.putExtra("role_id", circleModel.getRoleId());
        // Request code 7 is used only by the description variant; all the other notice variants
        // share 6.
        activity.startActivityForResult(intent, 7);
    }

    /**
     * Takes its id, title and role from the model; openNoticeTitleById sends the same extras and
     * display type 2 from plain values.
     */
    public static void openNoticeTitle(Activity activity, final CirCircleModel circleModel) {
        Intent intent = new Intent(activity, CircleNoticeActivity.class);
        intent.putExtra("circle_id", circleModel.getCircleId());
        intent.putExtra("circle_title", circleModel.getTitle());
        intent.putExtra("k_display_type", 2);
        intent.putExtra("role_id", circleModel.getRoleId());
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Use this when no CirCircleModel is at hand; the resulting Intent matches openNoticeTitle's
     * for the same values.
     */
    public static void openNoticeTitleById(Activity activity, String circleId, String title, int roleId) {
        Intent intent = new Intent(activity, CircleNoticeActivity.class);
        intent.putExtra("circle_id", circleId);
        intent.putExtra("circle_title", title);
        intent.putExtra("k_display_type", 2);
        intent.putExtra("role_id", roleId);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Display type 3 sends a chat name under "chat_name" instead of a circle title.
     */
    public static void openNoticeChatName(Activity activity, String circleId, String chatName, int roleId) {
        Intent intent = new Intent(activity, CircleNoticeActivity.class);
        intent.putExtra("circle_id", circleId);
        intent.putExtra("chat_name", chatName);
        intent.putExtra("k_display_type", 3);
        intent.putExtra("role_id", roleId);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Display type 4 sends only the circle id and role, with no text to show.
     */
    public static void openNoticeType(Activity activity, String circleId, int roleId) {
        Intent intent = new Intent(activity, CircleNoticeActivity.class);
        intent.putExtra("circle_id", circleId);
        intent.putExtra("k_display_type", 4);
        intent.putExtra("role_id", roleId);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Display type 5 is the only notice variant that sends user_id and user_name and no role_id.
     */
    public static void openNoticeUser(Activity activity, String userId, String userName, String circleId) {
        Intent intent = new Intent(activity, CircleNoticeActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("k_display_type", 5);
        intent.putExtra("circle_id", circleId);
        intent.putExtra("user_name", userName);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * The popup is created against the given context and then anchored to that window's decor
     * view.
     */
    public static void showChatPopup(Context context) {
        CircleChatPopupWindows pop = CircleChatPopupWindows.create(context);
        // The context is cast to Activity to reach its window, so a non-Activity context throws a
        // ClassCastException; Gravity.CENTER with offsets 0, 0 centers the popup.
        pop.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
