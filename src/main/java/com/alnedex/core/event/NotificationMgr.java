/*
 * Keeps one Observable per notification name in a static map, created on the first addObserver and
 * dropped when its last observer is removed. notify hands data to every observer of a name on the
 * main thread, running at once when already there and posting to the main Handler otherwise;
 * release empties the map.
 */
package com.alnedex.core.event;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * App-wide notifications by name for java.util.Observer listeners (login state, update labels,
 * collect, messages). notify delivers on the main thread; release drops every listener (on exit).
 */
public class NotificationMgr {

    private static final Map<String, NamedObservable> OBSERVABLES = new HashMap<String, NamedObservable>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static class NamedObservable extends Observable {
        void post(Object data) {
            // Observable only notifies after setChanged, and notifyObservers clears the flag
            // again, so each post reaches the observers once.
            setChanged();
            notifyObservers(data);
        }
    }

    public static synchronized void addObserver(String name, Observer observer) {
        // Null names or observers are ignored here, since Observable would throw on a null
        // observer.
        if (name == null || observer == null) {
            return;
        }
        NamedObservable observable = OBSERVABLES.get(name);
        if (observable == null) {
            observable = new NamedObservable();
            OBSERVABLES.put(name, observable);
        }
        observable.addObserver(observer);
    }

    public static synchronized void removeObserver(String name, Observer observer) {
        NamedObservable observable = OBSERVABLES.get(name);
        if (observable != null) {
            observable.deleteObserver(observer);
            // Emptied entries are removed, so a later notify for the name does nothing until an
            // observer is added again.
            if (observable.countObservers() == 0) {
                OBSERVABLES.remove(name);
            }
        }
    }

    /**
     * Tells every observer of name, with data as the update argument.
     */
    public static void notify(final String name, final Object data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(name, data);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(name, data);
                }
            });
        }
    }

    private static void dispatch(String name, Object data) {
        NamedObservable observable;
        // Only the lookup holds the class lock; observers run outside it, and because the lookup
        // happens when a posted Runnable runs, work queued before release or removeObserver finds
        // no observers.
        synchronized (NotificationMgr.class) {
            observable = OBSERVABLES.get(name);
        }
        if (observable != null) {
            observable.post(data);
        }
    }

    public static synchronized void release() {
        for (NamedObservable observable : OBSERVABLES.values()) {
            observable.deleteObservers();
        }
        OBSERVABLES.clear();
    }
}
