/*
 * Holds the static debug flags set by DebugSettingActivity and a lazily created singleton that
 * translates Spanish text into Chinese. translate first looks in a 100-entry FIFO cache and
 * answers on the caller's thread on a hit. On a miss it queues a job on a one-thread executor,
 * which throttles, checks the cache again, asks BaiduUtil, falls back to GoogleTranslateUtil and
 * reports through ITranslateResponse. release shuts the executor down and drops the instance, so
 * the next getInstance starts with an empty cache and no executor.
 */
package com.module.news.debug;

import com.alibaba.android.arouter.utils.TextUtils;
import com.module.news.debug.tranlator.baidu.BaiduUtil;
import com.module.news.debug.tranlator.google.GoogleTranslateUtil;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Debug {
	/**
	 * Flags flipped one at a time by DebugSettingActivity's switches; every flag starts false.
	 */
	public static boolean floatWindow = false;
	public static boolean newId;
	public static boolean cpack;
	public static boolean detailId;
	public static boolean detailCpack;
	public static boolean detailFeedback;
	public static boolean translator;
	public static boolean nlp = false;

    /**
     * Created on the first getInstance call and cleared by release.
     */
    private static Debug instance;
    /**
     * Created by the first translate call; with a single thread, jobs run one after another in
     * submit order, and lastRequestTime is touched only by that thread.
     */
    private ExecutorService executor;
    /**
     * Start time in milliseconds of the latest request; starting at 0 means the first request
     * never waits.
     */
    private long lastRequestTime;

	private Debug() {
        cache = new FIFOCache(100);
    }
	public static Debug getInstance() {
        if(instance == null) {
            instance = new Debug();
        }
		return instance;
	}

	/**
	 * shutdown stops new jobs while queued ones still run; those jobs keep their reference to the
	 * old instance and its cache.
	 */
	public static void release() {
        if(instance != null) {
            if (instance.executor != null) {
                instance.executor.shutdown();
            }
        }
        instance = null;
    }

    private FIFOCache cache;

    // Keeps at most `capacity` entries and evicts the oldest inserted key first
    public class FIFOCache {
        /**
         * Entries are keyed by the string's hashCode, not the string itself.
         */
        private HashMap<Integer, String> map;
        private Integer capacity;
        /**
         * Hash codes in insertion order; the front is the next one evicted.
         */
        private Deque<Integer> keyQueue;
        public FIFOCache(Integer capacity) {
            this.map = new HashMap<Integer, String>(capacity);
            this.capacity = capacity;
            this.keyQueue = new LinkedList<Integer>();
        }
        /**
         * Every put records the key in keyQueue before storing, so the queue grows on re-puts too.
         */
        public synchronized void put(String key, String value) {
            trackKey(key.hashCode());
            this.map.put(key.hashCode(), value);
        }
        public synchronized String get(String key){
            return this.map.get(key.hashCode());
        }
        /**
         * With capacity 100, the 101st tracked key pushes the size to 101, so the first key is
         * removed from both the queue and the map.
         */
        private void trackKey(Integer key) {
            this.keyQueue.addLast(key);
            if(this.keyQueue.size() > this.capacity){
                Integer oldKey = this.keyQueue.removeFirst();
                this.map.remove(oldKey);
            }
        }
    }
    public class WRCache{
    }

    public interface ITranslateResponse {
        void onTranslated(String text_en, String text_ch);
    }

    public void translate(String text, final ITranslateResponse callback){
        final String text_en = text;
	    if(executor == null){
	        executor = Executors.newFixedThreadPool(1);
        }
	    // Empty text returns without calling the callback, but only after the executor exists.
	    if(TextUtils.isEmpty(text)){
	        return;
        }
        String text_ch = cache.get(text_en);
        // A cache hit calls back at once on the caller's thread and skips the throttle.
        if(!TextUtils.isEmpty(text_ch)){
            callback.onTranslated(text_en, text_ch);
            cache.put(text_en, text_ch);
            return;
        }

        executor.execute(new Runnable(){
            @Override
            public void run() {
                // throttle requests that follow the previous one within 3 seconds
                if(Math.abs(System.currentTimeMillis()-lastRequestTime)< 3000){
                    try {
                        // The wait is a flat 1500 ms, not the rest of the 3 s gap: a request 1 s
                        // after the last one waits 1.5 s, so the two start about 2.5 s apart.
                        Thread.sleep(1500);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Stamped after any sleep, so the next gap is measured from when this request
                // actually went out.
                lastRequestTime = System.currentTimeMillis();

                // An earlier queued job may already have translated the same text, so the cache is
                // checked again before a network call.
                String text_ch = cache.get(text_en);
                if(!TextUtils.isEmpty(text_ch)){
                    callback.onTranslated(text_en, text_ch);
                    cache.put(text_en, text_ch);
                    return;
                }

                try{
                    // The two services get different source codes, "spa" for Baidu and "es" for
                    // Google; Google is asked only when Baidu returns empty.
                    text_ch = BaiduUtil.translate("spa", "zh", text_en);
                    if(TextUtils.isEmpty(text_ch)){
                        text_ch = GoogleTranslateUtil.translate("es", "zh", text_en);
                    }
                    // The callback is called even when both results are empty, but only a
                    // non-empty result is cached. If either translator throws, the callback is not
                    // called.
                    if(callback != null) {
                        callback.onTranslated(text_en, text_ch);
                    }
                    if(!TextUtils.isEmpty(text_ch)) {
                        cache.put(text_en, text_ch);
                    }

                }catch(Exception e ) {
                    e.printStackTrace();
                }
            }
        });
    }

}
