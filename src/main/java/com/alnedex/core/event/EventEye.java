/*
 * Keeps a two-level map from action to key to CustomObservable. All changes happen under the
 * EventEye class lock, which the static synchronized methods and the synchronized(EventEye.class)
 * blocks share. Registration creates each level when needed, and unregistering removes levels that
 * become empty. dispatch copies its targets under the lock and calls observers outside it, so a
 * callback can register or unregister without blocking.
 */
package com.alnedex.core.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件中心: 观察者按 事件(action) + 标识(key) 注册。
 * notifyObservers 的 key 为 null 时通知该事件下所有观察者, 否则只通知该 key 下的观察者。
 * 回调总在主线程执行; 在主线程发出的通知同步回调, 其它线程发出的通知投递到主线程。
 */
public class EventEye {

    public interface IObserver {
        /**
         * The same observable and the same Bundle instance reach every observer of one
         * notification.
         */
        void onUpdate(String action, CustomObservable observable, Bundle params);
    }

    /**
     * 某个 action + key 下的观察者集合, 回调时作为通知来源传给观察者
     */
    public static class CustomObservable {
        private final String action;
        /**
         * Observers are called in the order they registered.
         */
        private final List<IObserver> observers = new ArrayList<>();

        CustomObservable(String action) {
            this.action = action;
        }

        void notifyObservers(Bundle params) {
            List<IObserver> copy;
            // Uses the class lock also taken by the static synchronized register and unregister
            // methods, so the copy never sees a half-done change.
            synchronized (EventEye.class) {
                copy = new ArrayList<>(observers);
            }
            // 回调中可能注销观察者, 因此遍历副本, 已注销的不再回调
            for (IObserver observer : copy) {
                boolean registered;
                synchronized (EventEye.class) {
                    // The check is repeated per observer, so an observer removed by an earlier
                    // callback in the same round is skipped.
                    registered = observers.contains(observer);
                }
                if (registered) {
                    observer.onUpdate(action, this, params);
                }
            }
        }
    }

    /**
     * HashMap accepts a null key, so observers registered with key null live under that entry. A
     * notification with key null reaches them along with every other key, while a named key does
     * not.
     */
    private static final Map<String, Map<String, CustomObservable>> observables = new HashMap<>();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventEye() {
    }

    public static synchronized void registerObserver(String action, String key, IObserver observer) {
        // A null action or observer is ignored, while a null key is allowed.
        if (action == null || observer == null) {
            return;
        }
        Map<String, CustomObservable> byKey = observables.get(action);
        if (byKey == null) {
            byKey = new HashMap<>();
            observables.put(action, byKey);
        }
        CustomObservable observable = byKey.get(key);
        if (observable == null) {
            observable = new CustomObservable(action);
            byKey.put(key, observable);
        }
        // Registering the same observer twice keeps one entry, so it is called once per
        // notification.
        if (!observable.observers.contains(observer)) {
            observable.observers.add(observer);
        }
    }

    public static synchronized void unRegisterObserver(String action, String key, IObserver observer) {
        Map<String, CustomObservable> byKey = observables.get(action);
        if (byKey == null) {
            return;
        }
        CustomObservable observable = byKey.get(key);
        if (observable == null) {
            return;
        }
        observable.observers.remove(observer);
        // Once empty, the observable is dropped from the map. A dispatch already holding it keeps
        // working, but on its own copy.
        if (observable.observers.isEmpty()) {
            byKey.remove(key);
            if (byKey.isEmpty()) {
                observables.remove(action);
            }
        }
    }

    public static void notifyObservers(final String action, final String key, final Bundle params) {
        // On the main thread the observers run before this method returns. From any other thread
        // they run later, and this method returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(action, key, params);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(action, key, params);
                }
            });
        }
    }

    private static void dispatch(String action, String key, Bundle params) {
        // The targets are collected under the lock, and their observers are called after it is
        // released.
        List<CustomObservable> targets = new ArrayList<>();
        synchronized (EventEye.class) {
            Map<String, CustomObservable> byKey = observables.get(action);
            if (byKey == null) {
                return;
            }
            // A null key selects every observable of the action, while a named key selects at most
            // one.
            if (key == null) {
                targets.addAll(byKey.values());
            } else if (byKey.get(key) != null) {
                targets.add(byKey.get(key));
            }
        }
        for (CustomObservable observable : targets) {
            observable.notifyObservers(params);
        }
    }
}
