package com.module.circle.util;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Uploads local files (post pictures and videos, chat images) to the server one after the other,
 * and answers with each local path's network url.
 */
public class UploadUtil {

    public interface IUploadResult {
        /**
         * @param process how many files are uploaded so far
         */
        default void onProgress(int process) {
        }

        /**
         * @param success true when every file was uploaded
         * @param info    local path to network url of the files uploaded
         */
        void onResult(boolean success, HashMap<String, String> info);
    }

    private static final UploadUtil INSTANCE = new UploadUtil();

    public static UploadUtil getInstance() {
        return INSTANCE;
    }

    public void uploadFile(String path, IUploadResult result) {
        List<String> paths = new ArrayList<>(1);
        paths.add(path);
        upload(paths, result);
    }

    public void upload(List<String> paths, IUploadResult result) {
        uploadNext(new ArrayList<>(paths), 0, new HashMap<String, String>(), result);
    }

    private void uploadNext(final List<String> paths, final int index, final HashMap<String, String> info,
            final IUploadResult result) {
        if (index >= paths.size()) {
            if (result != null) {
                result.onResult(true, info);
            }
            return;
        }
        final String path = paths.get(index);
        if (info.containsKey(path)) {
            uploadNext(paths, index + 1, info, result);
            return;
        }
        XZDataAgent.uploadImage(new File(path), new OnDataLoadCallBack<String>() {
            @Override
            public void onSuccess(String url) {
                if (url == null || url.isEmpty()) {
                    onFailure(-2, null, "no url");
                    return;
                }
                info.put(path, url);
                if (result != null) {
                    result.onProgress(index + 1);
                }
                uploadNext(paths, index + 1, info, result);
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
                if (result != null) {
                    result.onResult(false, info);
                }
            }
        });
    }
}
