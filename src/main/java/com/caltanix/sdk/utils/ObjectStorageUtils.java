/*
 * Stores one object with Java serialization in a private app file under a name, and reads it back
 * by that name.
 */
package com.caltanix.sdk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Serialized objects in the app's private files. */
public class ObjectStorageUtils {

    /**
     * Throws IOException when the file is missing, and ClassNotFoundException when the stored
     * class cannot be loaded. The stream is closed either way.
     */
    public static Object readState(Context context, String name) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
            return in.readObject();
        }
    }

    public static void writeState(Object state, Context context, String name) throws IOException {
        // MODE_PRIVATE replaces any earlier file of this name rather than appending to it.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(state);
        }
    }
}
