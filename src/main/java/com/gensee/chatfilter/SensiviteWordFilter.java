/*
 * Loads a list of sensitive words on a background thread and masks them in text. init starts a
 * loader thread, and that thread publishes its result through the volatile words field only if it
 * is still the current loader. A later init or a release therefore discards older results. filter
 * uses whatever list is published at call time; the list is empty until loading finishes.
 */
package com.gensee.chatfilter;

import com.gensee.utils.GenseeLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sensitive words of the site. init fetches the word list (UTF-8 text, words separated by line
 * breaks or commas) in the background; filter then replaces every occurrence with as many '*'.
 */
public class SensiviteWordFilter {

    private static final String TAG = "SensiviteWordFilter";

    /**
     * Volatile so the list set by the loader thread is seen by callers of filter. The list is
     * replaced whole and never changed in place.
     */
    private volatile List<String> words = Collections.emptyList();
    private volatile Thread loader;

    public void init(final String url) {
        loader = new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = load(url);
                // Drops a stale result: after release (loader is null) or after a newer init, this
                // list is not published.
                if (loader == Thread.currentThread()) {
                    words = list;
                }
            }
        }, TAG);
        loader.start();
    }

    private static List<String> load(String url) {
        List<String> list = new ArrayList<String>();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                for (String word : line.split(",")) {
                    word = word.trim();
                    if (word.length() > 0) {
                        list.add(word);
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            GenseeLog.w(TAG, "load sensitive words failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Longer words first, so a word inside a longer one does not break it up.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        return list;
    }

    public String filter(String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        for (String word : words) {
            // The replacement keeps the length: a 3-character word becomes "***" at each
            // occurrence. Because longer words go first, a shorter word inside one already masked
            // no longer matches.
            if (result.contains(word)) {
                StringBuilder stars = new StringBuilder();
                for (int i = 0; i < word.length(); i++) {
                    stars.append('*');
                }
                result = result.replace(word, stars.toString());
            }
        }
        return result;
    }

    public void release() {
        loader = null;
        words = Collections.emptyList();
    }
}
