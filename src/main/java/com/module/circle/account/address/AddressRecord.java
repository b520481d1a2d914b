/*
 * Holds static state shared by the address picker screens: the open screens, the child lists keyed
 * by name, the parsed top-level list and the thread that fills it. readRegionData supplies the
 * region JSON to both the screens and the background loader, and prefers a copy in the app's files
 * directory over the bundled asset. Once the last screen is removed, removeActivity clears the
 * keyed cache.
 */
package com.module.circle.account.address;

import android.app.Activity;
import android.content.Context;

import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.ListUtils;
import com.module.base.application.BaseMainApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressRecord {
    public static List<Activity> activities = new ArrayList<>();
    public static HashMap<String, List<AccountAddressActivity.Address>> addressCache = new HashMap<>();
    /**
     * volatile makes the list that the loader thread assigns visible to the screens that read it
     * on the main thread.
     */
    public static volatile List<AccountAddressActivity.Address> cachedAddresses = new ArrayList<>(); //缓存地址数据

    /**
     * Resolved once, when the class loads, through the application instance.
     */
    public final static String regionFilePath = BaseMainApplication.getInstance().getFilesDir() + "/regioncode.json";    // 缓存路径
    public static Thread loadThread = new Thread();    // 在子线程中获取数据

    /**
     * Calls finish on every registered screen; the list shrinks afterwards as each onDestroy calls
     * removeActivity.
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
        if (ListUtils.isEmpty(activities)) {
            clearAll();
        }
    }

    public static void loadAddressesAsync(Context context) {
        // The weak reference keeps the thread from holding the context alive; if the context has
        // been collected, run does nothing.
        WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        if (AddressRecord.loadThread != null) {
            // Interrupts and drops any earlier loader before starting a new one.
            AddressRecord.loadThread.interrupt();
            AddressRecord.loadThread = null;
        }
        AddressRecord.loadThread = new Thread() {
            @Override
            public void run() {
                super.run();
                Context context = contextWeakReference.get();
                if (context != null) {
                    String s = AddressRecord.readRegionData(context);
                    // Replaces the shared list with the parsed result.
                    AddressRecord.cachedAddresses = AccountAddressActivity.Address.Parser.parseJson(s);
                }
            }
        };
        AddressRecord.loadThread.start();
    }

    public static String readRegionData(Context context) {
        String result;
        // Falls back to the asset when the file is absent or when readFile yields no stream.
        if (FileUtil.fileIsExist(regionFilePath)) {
            InputStream inputStream = FileUtil.readFile(regionFilePath);
            if (inputStream != null) {
                result = readStream(inputStream);
            } else {
                result = readAssetFile(context, "regioncode.json");
            }
        } else {
            result = readAssetFile(context, "regioncode.json");
        }
        return result;
    }


    public static String readAssetFile(Context context, String fileName) {
        StringBuilder Result = new StringBuilder();
        InputStream inputStream;
        try {
            inputStream = context.getResources().getAssets().open(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream));
            String line = "";
            // Lines are joined without separators, which keeps JSON intact; on an IOException the
            // text read so far is returned, possibly empty.
            while ((line = bufferedReader.readLine()) != null) {
                Result.append(line);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Result.toString();
    }

    public static String readStream(InputStream inputStream) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader bufferedReader =
                    new BufferedReader(new InputStreamReader(inputStream));
            String s;
            while ((s = bufferedReader.readLine()) != null) {
                stringBuilder.append(s);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Leaves cachedAddresses in place; clearCachedAddresses is the counterpart that clears only
     * that list and the loader.
     */
    public static void clearAll() {
        if (activities != null) {
            activities.clear();
        }
        if (addressCache != null) {
            addressCache.clear();
        }
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }
    }

    public static void clearCachedAddresses() {
        if (cachedAddresses != null) {
            cachedAddresses.clear();
        }
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }
    }

}
