/*
 * Controller for a one-to-one circle chat built on CircleChatBaseController. sendMessage
 * dispatches by message type: text and share payloads go straight to sendShareMessage, while
 * images and videos are first processed and uploaded, and the JSON of the uploaded model is then
 * sent the same way. Every outcome sets the message state, 2 on success and 1 on failure, saves
 * the model and session through imContract, and updates the fragment row keyed by the local send
 * time. setEditable, setMode and showEmptyState do nothing here, and canLoadMore always returns
 * false.
 */
package com.module.circle.chat.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.VideoUtil;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.luck.picture.lib.FFmpegVideoHandler;
import com.luck.picture.lib.ImageHandler;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseMainApplication;
import com.alnedex.core.utils.JsonUtil;
import com.module.base.circle.util.CircleDataAgent;
import com.module.base.circle.util.CircleUtil;
import com.module.base.message.im.model.MessageEntity;
import com.module.circle.R;
import com.module.circle.chat.ui.CircleChatFragment;
import com.module.circle.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CircleP2PChatController extends CircleChatBaseController {

    private static final CommonLog LOG = LogFactory.createLog("CircleChatController");

    /**
     * Host activity taken from the fragment, used for the toast and its string lookup.
     */
    private Context activity;

    public CircleP2PChatController(CircleChatFragment fragment) {
        this.fragment = fragment;
        activity = this.fragment.getActivity();
        circleId = this.fragment.getCircleId();
        chatType = this.fragment.getChatType();
        loadInitialMessages();
        // These are assigned after loadInitialMessages is called, so any values that call set
        // synchronously are replaced with "0".
        minMsgId = "0";
        maxMsgId = "0";
    }


    @Override
    public void setEditable(boolean editable) {

    }

    @Override
    public void setActive(boolean active) {
        // Deactivating removes queued what-1 messages from pollHandler so no scheduled poll runs;
        // polling mirrors the flag either way.
        if (!active && pollHandler != null) {
            pollHandler.removeMessages(1);
        }
        polling = active;
    }

    @Override
    public void setMode(int mode) {

    }

    @Override
    public void appendMessages(String arguments, List<MessageEntity> models) {
        imContract.appendMessages(arguments, models);
    }

    @Override
    public void sendMessage(MessageEntity model, long time, int from) {
        // Types 1, 6, 7 and 8 are sent directly, as the model text or as the Gson JSON of the
        // share payload; types 2 and 3 go through sendMediaMessage with upload on; any other type
        // is ignored.
        int msgType = model.getMsgType();
        switch (msgType) {
            case 1: {
                sendShareMessage(msgType, model.getText(), time, model, from);
                break;
            }
            case 2: {
                sendMediaMessage(model, time, true, from);
                break;
            }
            case 3: {
                sendMediaMessage(model, time, true, from);
                break;
            }
            case 6:
                sendShareMessage(msgType, new Gson().toJson(model.shareNews), time, model, from);
                break;
            case 7:
                sendShareMessage(msgType, new Gson().toJson(model.sharePost), time, model, from);
                break;
            case 8:
                sendShareMessage(msgType, new Gson().toJson(model.shareCircle), time, model, from);
                break;
        }
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    /**
     * Posts content to the circle and records the outcome. On code 200 the model takes the
     * returned msgId, the server time when it is positive, and state 2. A failure callback sets
     * state 1, while a success callback with another code changes nothing.
     */
    private void sendShareMessage(int msgType, String content, final long time, final MessageEntity model, final int actionFrom) {
        CircleDataAgent.sendMessage(chatType, circleId, String.valueOf(msgType), content, new OnDataLoadCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Callbacks arriving after the fragment is gone or its activity is finishing are
                // dropped.
                if (fragment == null || fragment.isActivityFinish()) return;
                if (result.optInt("code") == 200) {
                    model.setMsgId(result.optInt("msgId"));
                    long serverTime = result.optLong("server_time");
                    if (serverTime > 0) {
                        model.setSendTime(serverTime);
                    }
                    model.setState(2);
                    imContract.updateMessage(circleId, model);
                    imContract.updateSession(circleId, model);
                    fragment.updateMessageState(time, 2);
                    // Only when actionFrom is 1 are the fragment's messages re-sorted after a
                    // successful send.
                    if (actionFrom == 1) {
                        fragment.sortMessages();
                    }
                }
            }

            @Override
            public void onFailure(int error, JSONObject result, String errorMsg) {
                if (fragment == null || fragment.isActivityFinish()) return;
                // Code 202 also shows the not-friend toast before the message is marked failed.
                if (result != null && result.optInt("code") == 202) {
                    CircleUtil.showToast(activity, activity.getString(R.string.message_session_not_friend));
                }
                fragment.updateMessageState(time, 1);
                model.setState(1);
                imContract.updateMessage(circleId, model);
                imContract.updateSession(circleId, model);
            }
        });
    }

    /**
     * Runs the local image through ImageHandler, uploads the resulting file and sends the uploaded
     * image model as type 2; nothing happens when upload is false.
     */
    private void uploadImageMessage(final MessageEntity model, boolean upload, final long time, final int actionFrom) {
        ArrayList<LocalMedia> medias = new ArrayList<>();
        LocalMedia localMedia = new LocalMedia();
        localMedia.b(model.getImage().getUrl());
        medias.add(localMedia);
        if (upload) {
            ImageHandler.a().a(BaseMainApplication.getInstance(), PictureSelectionConfig.a(), medias, new ImageHandler.OnImageResultListener() {
                @Override
                public void a(boolean success, List<LocalMedia> originals, List<LocalMedia> results) {
                    // An unsuccessful or empty processing result marks the message failed with
                    // state 1.
                    if (!success || results == null || results.size() <= 0) {
                        if (fragment == null) return;
                        model.setState(1);
                        imContract.updateMessage(circleId, model);
                        imContract.updateSession(circleId, model);
                        fragment.updateMessageState(time, 1);
                        return;
                    }
                    LocalMedia media = results.get(0);
                    String realPath;
                    // realPath is taken from the first result in one of three ways depending on
                    // two checks, the last being the fallback.
                    if (media.g() && !TextUtils.isEmpty(media.c())) {
                        realPath = media.c();
                    } else if (media.k() && !TextUtils.isEmpty(media.j())) {
                        realPath = media.j();
                    } else {
                        realPath = media.b();
                    }
                    // The upload result map is looked up by this local path to get the uploaded
                    // url.
                    final String key = realPath;

                    UploadUtil.getInstance().uploadFile(realPath, new UploadUtil.IUploadResult() {
                        @Override
                        public void onResult(boolean success, HashMap<String, String> result) {
                            // A null result map returns without changing the message state.
                            if (result == null) return;
                            if (success) {
                                String resultImgUrl = result.get(key);
                                MessageEntity.ImageModel imgModel = model.getImage();
                                // Only the object returned by copy() gets the uploaded url, and
                                // that object is what is serialised and sent.
                                imgModel = imgModel.copy();
                                imgModel.setUrl(resultImgUrl);

                                String sendText = JsonUtil.toJson(imgModel);
                                sendShareMessage(2, sendText, time, model, actionFrom);
                            } else {
                                if (fragment == null) return;
                                model.setState(1);
                                imContract.updateMessage(circleId, model);
                                imContract.updateSession(circleId, model);
                                fragment.updateMessageState(time, 1);
                            }
                        }
                        @Override
                        public void onProgress(int speed) {

                        }
                    });
                }
            });

        }
    }

    /**
     * Builds an FFmpeg task that yields a cover image and a processed video, uploads both, then
     * sends a fresh VideoModel with uploaded urls, the duration and the cover as type 3; nothing
     * happens when upload is false.
     */
    private void uploadVideoMessage(final MessageEntity model, boolean upload, final long time, final int actionFrom) {
        String videoPath = model.getVideo().getUrl();
        // Read up front because the callbacks fill a new VideoModel rather than the message's own.
        final int videoTime = model.getVideo().getDuration();
        final MessageEntity.VideoModel videoModel = new MessageEntity.VideoModel();
        final MessageEntity.ImageModel coverModel = new MessageEntity.ImageModel();
        if (upload) {
            FFmpegVideoHandler.FFmpegTask task = FFmpegVideoHandler.FFmpegTask.a(videoPath, 0, 0, VideoUtil.getThumbnailPath(BaseMainApplication.getInstance(), new File(videoPath).getName()), new FFmpegVideoHandler.FFmpegListener() {
                // The overload receiving coverPath fills coverModel only on success, leaving it
                // empty otherwise.
                @Override
                public void a(boolean success, String coverPath, int width, int height, long fileSize) {
                    if (success) {
                        coverModel.setUrl(coverPath);
                        coverModel.setWidth(width);
                        coverModel.setHeight(height);
                        coverModel.setFileSize((int) fileSize);
                    }
                }

                @Override
                public void a(boolean success, String videoSpath, long durationMS, int nowSize) {

                }

                // The overload receiving videoPath2 starts the upload, using the processed file
                // and its size on success and the original videoPath otherwise.
                @Override
                public void a(boolean success, String videoPath2, long fileSize) {
                    final ArrayList<String> uploadFiles = new ArrayList<>(2);
                    if (success) {
                        uploadFiles.add(videoPath2);
                        videoModel.setFileSize((int) fileSize);
                        videoModel.setUrl(videoPath2);
                    } else {
                        uploadFiles.add(videoPath);
                        videoModel.setUrl(videoPath);
                    }
                    uploadFiles.add(coverModel.getUrl());
                    uploadFiles.add(videoModel.getUrl());
                    UploadUtil imageUploadAgent = UploadUtil.getInstance();
                    imageUploadAgent.upload(uploadFiles, new UploadUtil.IUploadResult() {
                        @Override
                        public void onResult(boolean success, HashMap<String, String> result) {
                            if (success) {
                                // The result map is keyed by local path, so each local url is
                                // swapped for its uploaded url before the cover is attached.
                                videoModel.setUrl(result.get(videoModel.getUrl()));
                                videoModel.setDuration(videoTime);
                                coverModel.setUrl(result.get(coverModel.getUrl()));
                                videoModel.setImage(coverModel);
                                String sendText = JsonUtil.toJson(videoModel);
                                sendShareMessage(3, sendText, time, model, actionFrom);
                            } else {
                                if (fragment == null) return;
                                model.setState(1);
                                imContract.updateMessage(circleId, model);
                                imContract.updateSession(circleId, model);
                                fragment.updateMessageState(time, 1);
                            }
                        }

                        @Override
                        public void onProgress(int speed) {

                        }
                    });
                }


            });
            FFmpegVideoHandler.a().a(task);
        }
    }

    /**
     * Public entry for types 2 and 3; other types do nothing, and upload is passed through to the
     * chosen method.
     */
    public void sendMediaMessage(MessageEntity model, long time, boolean upload, int actionFrom) {
        switch (model.getMsgType()) {
            case 2:
                uploadImageMessage(model, upload, time, actionFrom);
                break;
            case 3:
                uploadVideoMessage(model, upload, time, actionFrom);
                break;
        }
    }


    @Override
    public boolean isGroupChat() {
        // Only chatType 3 counts as a group chat.
        return chatType == 3;
    }

    @Override
    public void onDestroy() {
        // Logs the teardown, then runs the base controller's onDestroy.
        LOG.i("*** CircleChatController#onDestroy() ***");
        super.onDestroy();
    }

    @Override
    void showEmptyState() {

    }
}
