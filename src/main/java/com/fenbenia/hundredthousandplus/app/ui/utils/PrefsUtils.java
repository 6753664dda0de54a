package com.fenbenia.hundredthousandplus.app.ui.utils;

import android.content.SharedPreferences;
import android.util.Base64;

import com.fenbenia.hundredthousandplus.app.bean.newsSection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Lists, string arrays and objects kept in SharedPreferences. Every setter commits by itself.
 */
public class PrefsUtils {

    private static final Gson gson = new Gson();

    /**
     * Stores the list as JSON under tag and commits the editor.
     */
    public static <T> void setDataList(SharedPreferences.Editor editor, String tag, List<T> datalist) {
        editor.putString(tag, gson.toJson(datalist));
        editor.commit();
    }

    /**
     * Reads back a list stored by setDataList; null when there is none. The only lists kept are
     * the section lists (key "newssection"), so the elements are read as newsSection.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getDataList(SharedPreferences preferences, String tag) {
        String json = preferences.getString(tag, null);
        if (json == null || json.length() == 0) {
            return null;
        }
        return (List<T>) gson.fromJson(json, new TypeToken<List<newsSection>>() {
        }.getType());
    }

    /**
     * Stores the array as JSON under tag and commits the editor.
     */
    public static void setDataString(SharedPreferences.Editor editor, String tag, String[] datas) {
        editor.putString(tag, gson.toJson(datas));
        editor.commit();
    }

    /**
     * Reads back an array stored by setDataString; null when there is none.
     */
    public static String[] getDataString(SharedPreferences preferences, String tag) {
        String json = preferences.getString(tag, null);
        if (json == null || json.length() == 0) {
            return null;
        }
        return gson.fromJson(json, String[].class);
    }

    /**
     * Stores the object (Java serialisation, Base64) under key and commits the editor.
     */
    public static void saveToShared(SharedPreferences.Editor editor, String key, Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        editor.commit();
    }

    /**
     * Reads back an object stored by saveToShared; null when there is none or it cannot be read.
     */
    public static Object queryForSharedToObject(SharedPreferences preferences, String key) {
        String text = preferences.getString(key, null);
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
