/*
 * Drives one circle chat screen. It reads the circle id, chat type and member role from the
 * fragment, starts the base class's load-then-poll cycle, and switches polling on or off as the
 * screen becomes active. Outgoing messages go through sendMessage. Text and share payloads post at
 * once. Images are processed and uploaded before posting, and videos have a thumbnail made and
 * files uploaded before posting. Every send ends in postMessage or in a failure branch, and both
 * set the message's state (2 accepted, 1 failed), persist it, sync the session and update the
 * fragment. Role and editability flags decide whether older history may load.
 */
package com.module.circle.chat.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.VideoUtil;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.luck.picture.lib.FFmpegVideoHandler;
import com.luck.picture.lib.ImageHandler;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.alnedex.core.utils.JsonUtil;
import com.module.base.circle.util.CircleDataAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.CommonUtil;
import com.module.base.message.im.model.MessageEntity;
import com.module.circle.R;
import com.module.circle.chat.mapper.CircleMapper;
import com.module.circle.chat.ui.CircleChatFragment;
import com.module.circle.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CircleChatController extends CircleChatBaseController {

    private final static CommonLog log = LogFactory.createLog("CircleChatController");
    private Context context;
    /**
     * Read by canLoadMore and changed through setEditable.
     */
    private boolean roleCheckEnabled = true;
    /**
     * Starts as the fragment's selected position and is replaced by setMode. setActive and
     * canLoadMore compare it with 0.
     */
    private int memberRole;

    public CircleChatController(CircleChatFragment fragment) {
        this.fragment = fragment;
        circleId = this.fragment.getCircleId();
        context = this.fragment.getActivity();
        chatType = this.fragment.getChatType();
        memberRole = this.fragment.getSelectedPosition();

        // The window is set to "0" after loading starts. pollNewMessages replaces a "0" minMsgId
        // with the server's value.
        loadInitialMessages();
        minMsgId = "0";
        maxMsgId = "0";
    }

    @Override
    public void setActive(boolean active) {
        if (active && CircleUserUtil.isLoggedIn() && memberRole != 0) {
            imContract.checkSessionActive(circleId, new OnDataLoadCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean isActivated) {
                    if (!isActivated) {
                        CirCircleModel cirCircleModel = CircleUtil.findCircle(circleId);
                        sendCircleMessage(cirCircleModel);
                    }
                }

                @Override
                public void onFailure(int i, JSONObject jsObject, String s) {
                }
            });
        }
        // A new poll is scheduled only when switching from inactive to active after the initial
        // load. An existing chain keeps rescheduling itself while polling is true, so this avoids
        // a second chain. Setting polling to false stops the chain after the request already in
        // flight.
        if (active && initialLoaded && !this.polling) {
            pollHandler.sendEmptyMessageDelayed(1, this.pollInterval);
        }
        this.polling = active;
    }

    /**
     * A circle missing from the cache (null) inserts nothing.
     */
    public void sendCircleMessage(CirCircleModel cirCircleModel) {
        if (cirCircleModel == null) {
            return;
        }
        MessageEntity entity = CircleMapper.fromCircleModel(cirCircleModel);
        imContract.insertMessage(entity);
    }

    @Override
    public void appendMessages(String circleId, List<MessageEntity> messageEntities) {
        imContract.saveMessages(circleId, messageEntities);
    }


    @Override
    public void sendMessage(MessageEntity entity, long messageId, int flag) {
        final int msgType = entity.getMsgType();
        switch (msgType) {
            case 1:
            case 4:
                postMessage(msgType, entity.getText(), entity.getOpposingIds(), messageId, entity, flag);
                break;
            case 2:
            case 3:
                sendMediaMessage(entity, messageId, true, flag);
                break;
            case 6:
                String shareNews = new Gson().toJson(entity.shareNews);
                postMessage(msgType, shareNews, "", messageId,
                        entity, flag);
                break;
            case 7:
                String sharePost = new Gson().toJson(entity.sharePost);
                postMessage(msgType, sharePost, "", messageId,
                        entity, flag);
                break;
            case 8:
                String circle = new Gson().toJson(entity.shareCircle);
                postMessage(msgType, circle, "", messageId, entity, flag);
                break;
            default:
                break;
        }
    }

    /**
     * Posts one message and records the outcome on the entity, in the store, in the session and in
     * the fragment row identified by messageId. A success reply whose code is not 200 changes
     * nothing, so the message keeps its previous state.
     */
    private void postMessage(final int msgType, String msgContent, String cUids, final long messageId,
                             final MessageEntity entity, final int flag) {
        CircleDataAgent.postChatMessage(this.chatType, circleId, String.valueOf(msgType),
                cUids, msgContent, new OnDataLoadCallBack<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject jsObject) {
                        if (fragment == null || fragment.isActivityFinish()) {
                            return;
                        }
                        if (jsObject.optInt("code") == 200) {
                            // The server id is read with optInt, so ids are taken as int values.
                            entity.setMsgId(jsObject.optInt("msgId"));
                            long server_time = jsObject.optLong("server_time");
                            // A missing or non-positive server_time keeps the local send time.
                            if (server_time > 0) {
                                entity.setSendTime(server_time);
                            }
                            entity.setState(2);
                            imContract.saveMessage(circleId, entity);
                            imContract.syncSessionMessage(circleId, entity);
                            fragment.updateMessageState(messageId, 2);
                            //【增加排序
                            if (flag == 1) {
                                fragment.sortMessages();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, JSONObject jsonObject, String msg) {
                        if (fragment == null || fragment.isActivityFinish()) {
                            return;
                        }

                        // Code 202 on a failed post: chat type 1 offers the join dialog and chat
                        // type 2 shows the kicked-out toast. In every case the message is then
                        // marked failed.
                        if (jsonObject != null && jsonObject.optInt("code") == 202) {
                            if (chatType == 1) {
                                fragment.showJoinDialog(context);
                            } else if (chatType == 2) {
                                CircleUtil.showToast(context, context.getString(R.string.message_user_kick_out));
                            }
                        }
                        fragment.updateMessageState(messageId, 1);
                        entity.setState(1);
                        imContract.saveMessage(circleId, entity);
                        imContract.syncSessionMessage(circleId, entity);
                    }
                });
    }

    /**
     * Processes the entity's image URL through ImageHandler, uploads the first result, then posts
     * its network URL as a type 2 message. Processing or upload failures mark the message failed.
     * With isUpload false it returns before any processing, leaving the state as it was.
     */
    private void sendImageMessage(final MessageEntity entity, boolean isUpload, final long messageId, final int flag) {
        final ArrayList<LocalMedia> medias = new ArrayList<>();
        LocalMedia localMedia = new LocalMedia();
        localMedia.b(entity.getImage().getUrl());
        medias.add(localMedia);
        if (!isUpload)
            return;

        ImageHandler.a().a(BaseMainApplication.getInstance(), PictureSelectionConfig.a(),
                medias, new ImageHandler.OnImageResultListener() {
                    @Override
                    public void a(boolean isOriginal, List<LocalMedia> filterMedias, List<LocalMedia> compressMedias) {
                        // Only an original-flagged result with at least one item continues. Any
                        // other result marks the message failed.
                        if (!isOriginal || compressMedias == null || compressMedias.size() <= 0) {
                            if (fragment == null) {
                                return;
                            }
                            entity.setState(1);
                            imContract.saveMessage(circleId, entity);
                            imContract.syncSessionMessage(circleId, entity);
                            fragment.updateMessageState(messageId, 1);
                            return;
                        }
                        LocalMedia localMedia = compressMedias.get(0);
                        // The path is taken from the first of three accessor pairs whose condition
                        // holds and whose string is non-empty; otherwise b() is used.
                        String path;
                        if (localMedia.g() && !TextUtils.isEmpty(localMedia.c())) {
                            path = localMedia.c();
                        } else if (localMedia.k() && !TextUtils.isEmpty(localMedia.j())) {
                            path = localMedia.j();
                        } else {
                            path = localMedia.b();
                        }
                        // Kept final because the upload result map is keyed by the local path that
                        // was uploaded.
                        final String localPath = path;
                        UploadUtil.getInstance().uploadFile(path, new UploadUtil.IUploadResult() {
                            @Override
                            public void onResult(boolean result, HashMap<String /*localPath*/, String /*networkUrl*/> map) {
                                // A null map returns without changing the message state.
                                if (map == null) {
                                    return;
                                }
                                if (result) {
                                    String networkUrl = map.get(localPath);
                                    // A copy of the image model carries the network URL, so the
                                    // entity's own image model still holds the local URL.
                                    MessageEntity.ImageModel model = entity.getImage().copy();
                                    model.setUrl(networkUrl);
                                    String str = JsonUtil.toJson(model);
                                    CircleChatController.this.postMessage(2, str, "", messageId, entity, flag);
                                } else {
                                    if (fragment == null) {
                                        return;
                                    }
                                    entity.setState(1);
                                    imContract.saveMessage(circleId, entity);
                                    imContract.syncSessionMessage(circleId, entity);
                                    fragment.updateMessageState(messageId, 1);
                                }
                            }

                            @Override
                            public void onProgress(int progress) {
                            }
                        });
                    }
                });
    }

    /**
     * Builds a thumbnail and a video file with FFmpeg, uploads both, then posts a type 3 message
     * holding the network video URL, the entity's duration and the thumbnail as its image. With
     * isUpload false it returns before any work, leaving the state as it was.
     */
    private void sendVideoMessage(final MessageEntity entity, boolean isUpload, final long messageId, final int flag) {
        final String videoUrl = entity.getVideo().getUrl();
        final int duration = entity.getVideo().getDuration();
        final MessageEntity.VideoModel video = new MessageEntity.VideoModel();
        final MessageEntity.ImageModel image = new MessageEntity.ImageModel();
        if (!isUpload)
            return;

        // The thumbnail file takes its name from the video file's name.
        String dstPath = VideoUtil.getThumbnailPath(BaseMainApplication.getInstance(), new File(videoUrl).getName());
        FFmpegVideoHandler.FFmpegTask task = FFmpegVideoHandler.FFmpegTask.a(videoUrl, 0, 0, dstPath,
                new FFmpegVideoHandler.FFmpegListener() {

                    @Override
                    public void a(boolean success, String path, long duration, int progress) {
                        // ignore
                    }

                    @Override
                    public void a(boolean success, String path, int videoWidth, int videoHeight, long fileSize) {
                        // Fills the thumbnail model only on success. The upload step below then
                        // reads its URL.
                        if (success) {
                            image.setUrl(path);
                            image.setWidth(videoWidth);
                            image.setHeight(videoHeight);
                            image.setFileSize((int) fileSize);
                        }
                    }

                    @Override
                    public void a(boolean success, String path, long fileSize) {
                        final ArrayList<String> files = new ArrayList<>(2);
                        // If processing fails, the original local video is uploaded instead.
                        if (success) {
                            files.add(path);
                            video.setFileSize((int) fileSize);
                            video.setUrl(path);
                        } else {
                            files.add(videoUrl);
                            video.setUrl(videoUrl);
                        }
                        // image.getUrl() is whatever the thumbnail callback set, or null if it has
                        // not set one.
                        files.add(image.getUrl());
                        files.add(video.getUrl());
                        UploadUtil.getInstance().upload(files, new UploadUtil.IUploadResult() {
                            @Override
                            public void onResult(boolean result, HashMap<String /*localPath*/, String /*networkUrl*/> map) {
                                if (result) {
                                    // The upload map is keyed by local path, so each model's URL
                                    // is swapped for its network URL by looking up its own local
                                    // path.
                                    String networkPath = map.get(video.getUrl());
                                    video.setUrl(networkPath);
                                    // duration here is the entity's video duration captured above,
                                    // not a listener parameter.
                                    video.setDuration(duration);

                                    networkPath = map.get(image.getUrl());
                                    image.setUrl(networkPath);
                                    video.setImage(image);
                                    String str = JsonUtil.toJson(video);
                                    CircleChatController.this.postMessage(3, str, "", messageId, entity, flag);
                                } else {
                                    if (fragment == null) {
                                        return;
                                    }
                                    entity.setState(1);
                                    imContract.saveMessage(circleId, entity);
                                    imContract.syncSessionMessage(circleId, entity);
                                    fragment.updateMessageState(messageId, 1);
                                }
                            }

                            @Override
                            public void onProgress(int progress) {
                            }
                        });
                    }
                });
        FFmpegVideoHandler.a().a(task);
    }

    /**
     * Sends type 2 as an image and type 3 as a video. Any other type does nothing. isUpload false
     * makes either path return before processing.
     */
    public void sendMediaMessage(MessageEntity entity, long messageId, boolean isUpload, int flag) {
        final int msgType = entity.getMsgType();
        switch (msgType) {
            case 2:
                sendImageMessage(entity, isUpload, messageId, flag);
                break;
            case 3:
                sendVideoMessage(entity, isUpload, messageId, flag);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean canLoadMore() {
        if (chatType == 1 && roleCheckEnabled) {
            CirCircleModel cir = CircleUtil.findCircle(circleId);
            if (cir != null) {
                return cir.getRoleId() == 0;
            } else {
                return memberRole == 0;
            }
        }
        return false;
    }

    @Override
    public boolean isGroupChat() {
        return chatType == 3;
    }

    @Override
    public void setMode(int mode) {
        this.memberRole = mode;

        Bundle bundle = new Bundle();
        bundle.putInt("KEY_REQ_MEMBERS_ROLE", mode);
        EventEye.notifyObservers("ACTION_UPDATE_CHAT_MEMBERS_ROLE", null,
                bundle);

        imContract.updateMemberRole(circleId, mode);
    }

    @Override
    public void setEditable(boolean roleCheckEnabled) {
        this.roleCheckEnabled = roleCheckEnabled;
    }

    /**
     * Returns the newest known server message id, "0" until a poll or the local page sets it.
     */
    public String getMaxMsgId() {
        return maxMsgId;
    }

    @Override
    public void onDestroy() {
        log.i("*** CircleChatController#onDestroy() ***");
        super.onDestroy();
    }

    @Override
    void showEmptyState() {
        if (chatType == 1 && fragment != null) {
            fragment.addFirstMessage();
        }
    }
}
