/*
 * Writes an object with Java serialization and Base64-encodes the bytes, and fromString decodes
 * the text and reads a new object of the same class back. Text that came from toString is the
 * input fromString expects.
 */
package com.velnedex.android.billing.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Serializable to text (Base64 of its serialized form) and back, for preferences and intent extras.
 */
public class SerializableUtil {

    public static String toString(Serializable o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        // Closing flushes the bytes the object stream still holds in its buffer, so it must come
        // before toByteArray.
        out.close();
        return Base64.encode(bytes.toByteArray());
    }

    public static Object fromString(String s) throws IOException, ClassNotFoundException, Base64DecoderException {
        if (s == null) {
            throw new IOException("Nothing to deserialize");
        }
        // Bad Base64 raises Base64DecoderException, and bytes that are not a serialized object
        // raise IOException.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
