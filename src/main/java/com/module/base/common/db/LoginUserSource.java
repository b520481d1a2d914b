/*
 * Keeps per-user in-memory caches and a per-user key-value store behind one lazily created
 * singleton. Arbitrary objects sit in named buckets as weak references, so the garbage collector
 * may reclaim them. A task on a single background thread hands clearExpiredObjects to a
 * main-thread Handler, which drops the emptied entries. Circle models are held strongly and merged
 * in place when they are cached again. A LOGIN_STATE_CHANGE notification releases the current
 * instance, builds a fresh one through getInstance, initialises it for the current user or an
 * empty id, and then fires reset and refresh events elsewhere.
 */
package com.module.base.common.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.AccountManager;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.repository.dao.LoginUserDao;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.router.controller.IMContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 一个帮助类，所有内存管理方面的东西交给LoginUserSource来完成。用弱引用持有对象，即缓存功能。<br/>
 * 弱引用可以使对象被自动gc，另外配上定时器 ，可以更有效地管理一些核心的内存资源 <br/>
 */
public class LoginUserSource {
    // 该类的唯一引用，当用户登出或者切换用户时置null
    private static LoginUserSource instance = null;
    /**
     * Application context set by init and handed to LoginUserDao; it stays null until init runs.
     */
    private Context context = null;
    private Handler handler = null;
    private ScheduledExecutorService executor = null;
    // 用于隔离不同用户的缓存数据，数据区分不够粗粒度可能导致一些数据的错乱
    private String userId = null;
    /**
     * Created by initUserDao and closed and nulled by release; while it is null, saveValue returns
     * false and getValue returns "".
     */
    private LoginUserDao userDao = null;
    // 特定用户的对象缓存
    private Map<String, Map<String, WeakReference<Object>>> objectCache = null;
    // 特定用户的圈子缓存
    private Map<String, CirCircleModel> circleCache = null;
    /**
     * Registered by the constructor, removed and nulled by release, and registered again by init
     * if it is null at that point.
     */
    private Observer loginObserver;

    /**
     * A single background thread posts clearExpiredObjects to the main thread. The first post is
     * three minutes after creation, and each later post follows three minutes after the previous one. circleCache
     * is not created here; init, or the first getCircle or cacheCircles call, creates it.
     */
    private LoginUserSource() {
        // One thread is enough because each tick only posts work; the cleanup itself runs later on
        // the main thread.
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleWithFixedDelay(() -> {
            // Copies the field into a local so the null check and the post use the same value even
            // if release nulls handler in between; after release the tick does nothing.
            Handler h = handler;
            if (h != null) {
                h.post(this::clearExpiredObjects);
            }
        }, 3, 3, TimeUnit.MINUTES);
        // Bound to the main looper, so clearExpiredObjects posted from the timer always runs on
        // the main thread.
        handler = new Handler(Looper.getMainLooper());
        objectCache = new HashMap<>();
        loginObserver = createLoginObserver();

        // Each new instance subscribes itself; onLoginStateChanged depends on this, because it
        // runs on whichever instance was registered.
        NotificationMgr.addObserver("LOGIN_STATE_CHANGE", loginObserver);
    }

    /**
     * 获取唯一实例
     *
     * @return
     */
    public static LoginUserSource getInstance() {
        if (instance == null) {
            synchronized (LoginUserSource.class) {
                // Checked again inside the lock so that two threads passing the first check
                // together do not both construct an instance.
                if (instance == null) {
                    instance = new LoginUserSource();
                }
            }
        }
        return instance;
    }

    /**
     * 用户登出时或者切换账号时调用
     */
    public void release() {

        // Nulling the static first means the next getInstance call builds a new object;
        // onLoginStateChanged relies on this right after calling release.
        instance = null;
        if (loginObserver != null) {
            NotificationMgr.removeObserver("LOGIN_STATE_CHANGE", loginObserver);
            loginObserver = null;
        }
        if (userDao != null) {
            userDao.close();
            userDao = null;
        }

        objectCache = null;
        circleCache = null;
        userId = null;
        handler = null;
        if (executor != null) {
            // Stops further scheduled ticks; any tick that still fires finds handler already null
            // and posts nothing.
            executor.shutdown();
        }
        executor = null;
    }

    /**
     * 初始化，用于本类被创建，和切换用户时的初始化<br/>
     * 如果用户没有切换账号不用调用
     */
    public void init(Context context, String userId) {

        // A repeat call with the same id is a no-op that keeps both caches. A different id, or the
        // first call while userId is still null, replaces both caches. Example: init(ctx, "42")
        // twice returns early the second time, and a later init(ctx, "") starts with empty maps.
        if (this.userId != null && this.userId.equals(userId)) {
            // 如果userId相同 则不需要改变数据清缓存
            return;
        }
        // Context must be non-null here; only its application context is stored, so the singleton
        // never holds the caller's own context.
        this.context = context.getApplicationContext();
        this.userId = userId;
        objectCache = new HashMap<String, Map<String, WeakReference<Object>>>();
        circleCache = new HashMap<String, CirCircleModel>();
        if (loginObserver == null) {
            loginObserver = createLoginObserver();
            NotificationMgr.addObserver("LOGIN_STATE_CHANGE", loginObserver);
        }
        initUserDao();
    }

    // 初始化UserDao
    private void initUserDao() {

        if (userDao == null) {
            // A dao is created only when none exists yet; TextUtils.isEmpty also covers null, so a
            // null userId reaches the dao as "".
            userDao = new LoginUserDao(context, (TextUtils.isEmpty(userId) ? "" : userId));
        }
    }

    /**
     * 根据类名设置桶 ，将对象存入桶内
     *
     * @param key
     * @param obj
     */
    public <T> T cacheObject(String key, T obj) {

        // The bucket is the runtime simple class name, so obj must be non-null. Classes that share
        // a simple name share one bucket. Example: an object of class UserInfo cached under "7"
        // lands in bucket "UserInfo", and getObject("7", UserInfo.class) finds it.
        final String bucketName = obj.getClass().getSimpleName();
        return cacheObjectInBucket(key, obj, bucketName);
    }

    /**
     * 根据桶名分别缓存不同的对象，对特殊的对象可以用来单独开一个桶进行缓存
     *
     * @param key
     * @param obj
     * @param bucketName
     * @param <T>
     * @return
     */
    public <T> T cacheObjectInBucket(String key, T obj, String bucketName) {

        // Requires objectCache to be non-null, which holds from construction or init until
        // release.
        Map<String, WeakReference<Object>> objMap = objectCache.get(bucketName);
        if (objMap == null) {
            objMap = new HashMap<>();
            objMap.put(key, new WeakReference<>(obj));

            objectCache.put(bucketName, objMap);
        } else {
            WeakReference<?> objRef = objMap.get(key);
            // If the key is absent or its referent has been collected, the passed obj is stored
            // and returned.
            if (objRef == null || objRef.get() == null) {
                objMap.put(key, new WeakReference<>(obj));
            } else {
                // 这里相当于是 强转
                try {
                    // A live cached entry wins: the caller gets back the earlier object, not the
                    // one passed in, so callers must use the return value.
                    obj = (T) objRef.get();
                } catch (Exception e) {
                    objMap.put(key, new WeakReference<>(obj));
                }
            }
        }
        return obj;
    }

    public void removeObject(String key, Class objectClass) {

        if (objectCache == null || key == null || objectClass == null) {
            return;
        }
        // The bucket must be found by the same simple class name used when caching; an entry
        // stored by cacheObjectInBucket under a custom name is reached only if that name matches.
        String bucket = objectClass.getSimpleName();
        Map<String, WeakReference<Object>> objMap = objectCache.get(bucket);
        if (objMap == null || objMap.size() == 0) {
            return;
        }
        objMap.remove(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, Class<T> objectClass) {

        if (objectCache == null) {
            // Starts an empty cache so that later calls have a map, and reports a miss.
            objectCache = new HashMap<>();
            return null;
        }
        String bucket = objectClass.getSimpleName();
        Map<String, WeakReference<Object>> objMap = objectCache.get(bucket);
        if (objMap == null || objMap.size() == 0) {
            return null;
        }
        WeakReference<Object> objRef = objMap.get(key);
        if (objRef == null || objRef.get() == null) {
            return null;
        }
        try {
            // The referent is read a second time here; if it has been collected since the check
            // above, this returns null.
            return (T) objRef.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 主动清理失效的对象，集中释放 交给定时器完成 <br/>
     * 这样我们可以清理缓存但可以让GC在更适合的时机回收
     */
    public void clearExpiredObjects() {

        if (objectCache == null || objectCache.size() == 0) {
            return;
        }
        // Buckets and keys are copied into new sets so entries can be removed from objMap without
        // breaking the iteration. Buckets left empty stay in objectCache.
        Set<Map<String, WeakReference<Object>>> vals = new HashSet<Map<String, WeakReference<Object>>>(objectCache.values());
        for (Map<String, WeakReference<Object>> objMap : vals) {
            if (objMap == null) {
                continue;
            }
            Set<String> keys = new HashSet<String>(objMap.keySet());
            for (String key : keys) {
                WeakReference<Object> ref = objMap.get(key);
                if (ref == null || ref.get() == null) {
                    objMap.remove(key);
                }
            }
        }
    }

    public CirCircleModel getCircle(String circleId) {

        if (circleCache == null) {
            // Creating the map lazily keeps cacheCircle working after release; the lookup on this
            // first call is reported as a miss.
            circleCache = new HashMap<String, CirCircleModel>();
            return null;
        }
        return circleCache.get(circleId);
    }

    public CirCircleModel cacheCircle(CirCircleModel circle) {

        // getCircle creates circleCache if it is missing, so the put below always has a map;
        // circle must be non-null.
        CirCircleModel cirCircleModel = getCircle(circle.getCircleId());
        if (cirCircleModel == null) {
            // 这个时候直接缓存对象
            circleCache.put(circle.getCircleId(), circle);
        } else {
            // 更新缓存
            cirCircleModel.update(circle);
            // The existing model is updated in place and returned, so the cache keeps one object
            // per circle id, and holders of that object see the new data.
            circle = cirCircleModel;
        }
        return circle;
    }

    public List<CirCircleModel> cacheCircles(List<CirCircleModel> circleList) {

        if (circleList == null) {
            // A null list gives null and an empty list gives an empty list; otherwise the result
            // keeps the input order but holds the cached instances.
            return null;
        }
        if (circleCache == null) {
            circleCache = new HashMap<String, CirCircleModel>();
        }
        final int size = circleList.size();
        final List<CirCircleModel> retList = new ArrayList<CirCircleModel>(size);
        for (int i = 0; i < size; i++) {
            retList.add(cacheCircle(circleList.get(i)));
        }
        return retList;
    }

    public void removeCircle(String circleId) {

        if (circleId == null || circleCache == null) {
            return;
        }
        circleCache.remove(circleId);
    }

    /**
     * 由LoginUserDao 接管
     *
     * @param key
     * @param value
     * @return
     */
    public boolean saveValue(String key, String value) {
        if(userDao != null){
            // Key-value storage is delegated to the per-user dao; false means no dao has been
            // created.
            return userDao.putValue(key,value);
        }
        return false;
    }

    /**
     * 由LoginUserDao 接管
     *
     * @param key
     * @return
     */
    public String getValue(String key) {

        if (userDao != null) {
            return userDao.getValue(key);
        }
        // Returns "" when no dao exists.
        return "";
    }

    public static ScheduledExecutorService getExecutor() {
        // Goes through getInstance, so it creates an instance if none exists, for example right
        // after a release.
        return getInstance().executor;
    }

    public static Handler getHandler() {
        return getInstance().handler;
    }

    private Observer createLoginObserver() {
        // The lambda is bound to this instance, so a notification runs onLoginStateChanged on the
        // instance that registered it.
        return (o, arg) -> onLoginStateChanged(o, arg);
    }

    private void onLoginStateChanged(Observable o, Object arg) {

        // 先清除缓存用户的一些数据
        release();
        // With no logged-in user, the new instance is initialised with an empty id; otherwise it
        // gets the current user's id.
        if(AccountManager.getInstance().getUser() == null){
            // 这个时候是登出时 重置
            LoginUserSource.getInstance().init(BaseMainApplication.getAppContext(), "");
        }else{
            LoginUserSource.getInstance().init(BaseMainApplication.getAppContext(), CircleUserUtil.getUserId());
        }
        // These follow-up events run only after the new instance and its caches are in place.
        IMContract.getInstance().reset();
        DispatcherUtils.dispatch("DataSetting_clear");
        EventEye.notifyObservers("ACTION_AFTER_LOGIN", null, null);
        DispatcherUtils.dispatch("NewFriendServerSource_query");
    }
}
