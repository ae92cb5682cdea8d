/*
 * Keeps Serializable objects in the private preferences file maiysdk_share_data. The write path
 * Java-serializes an object and stores it Base64-encoded under a key, and the read path decodes
 * and deserializes the string stored under that same key.
 */
package com.raldeto.maiysdk.net;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves Serializable beans in the SDK's shared preferences.
 */
public class SPUtils {
    private static final String FILE_NAME = "maiysdk_share_data";

    public static void setSharedObjectData(Context context, String key, Object object) {
        // Stays null when object is null or serialization fails; putString with a null value
        // removes the key, so either case clears any earlier value.
        String value = null;
        if (object != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(object);
                oos.close();
                value = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static Object getSharedObjectData(Context context, String key) {
        String value = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            return ois.readObject();
        } catch (Exception e) {
            // Bad Base64 or a class that fails to deserialize also ends in null, so a caller can't
            // tell it apart from a missing key.
            e.printStackTrace();
            return null;
        }
    }
}
