package com.fenbenia.hundredthousandplus.app.ui.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Deep copy of a list through Java serialisation (the list and its elements must be Serializable).
 */
public class DeepCopyUtils {

    /**
     * Returns a copy whose elements are new objects; null for a null list.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepTs(List<T> src) {
        if (src == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(src);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            List<T> copy = (List<T>) in.readObject();
            in.close();
            return copy;
        } catch (Exception e) {
            throw new IllegalStateException("deep copy failed", e);
        }
    }
}
