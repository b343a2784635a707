/*
 * Keeps up to 100 recent product search queries, most recent first, as a JSON list in a private
 * preferences file, and keeps only the current day's searches. Every read and every add first
 * calls checkNewDay. That method compares a stored date with today and drops the list when the day
 * has changed, so history never carries over past midnight.
 */
package br.com.garrero.shoeloja_2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchHistoryManager {

    private static final String KEY = "product_search_history";
    private static final String DATE_KEY = "search_history_date";
    private final SharedPreferences sharedPreferences;
    private final Gson gson;
    /**
     * Older queries past this count are dropped when a new one is added.
     */
    private final int MAX_HISTORY_SIZE = 100;

    public SearchHistoryManager(Context context) {
        this.sharedPreferences = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        this.gson = new Gson();
    }

    /**
     * Blank or null queries are ignored. A repeated query moves to the front instead of appearing
     * twice; with history ["a","b"], adding " b " gives ["b","a"]. The match is exact and
     * case-sensitive.
     */
    public void addSearchQuery(String query) {
        if (query == null || query.trim().isEmpty()) {
            return;
        }
        checkNewDay();

        List<String> history = getSearchHistory();
        history.remove(query.trim());
        history.add(0, query.trim());

        if (history.size() > MAX_HISTORY_SIZE) {
            history = history.subList(0, MAX_HISTORY_SIZE);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY, gson.toJson(history));
        editor.apply();
    }

    /**
     * Returns a new mutable list each call, so callers may change it freely; with nothing stored
     * it returns an empty list.
     */
    public List<String> getSearchHistory() {
        checkNewDay();

        String json = sharedPreferences.getString(KEY, null);
        if (json != null) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> list = gson.fromJson(json, type);
            if (list != null) {
                return new ArrayList<>(list);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Removing the date as well makes the next call store today's date again.
     */
    public void clearHistory() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY);
        editor.remove(DATE_KEY);
        editor.apply();
    }

    /**
     * Identical to getSearchHistory, because checkNewDay already limits the history to today.
     */
    public List<String> getTodayHistory() {
        return getSearchHistory();
    }

    /**
     * On first use the stored date is "", so the call just records today. The comparison uses the
     * device's default time zone.
     */
    private void checkNewDay() {
        String lastDate = sharedPreferences.getString(DATE_KEY, "");
        String currentDate = getTodayDate();

        if (!lastDate.equals(currentDate)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(KEY);
            editor.putString(DATE_KEY, currentDate);
            editor.apply();
        }
    }

    private String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get "2024-01-05"-style dates.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return String.format("%04d-%02d-%02d", year, month, day);
    }
}
