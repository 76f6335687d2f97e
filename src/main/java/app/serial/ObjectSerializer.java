/*
 * Converts objects to and from byte arrays with Java serialization, logging any failure and
 * returning null instead of throwing, so callers must check for null.
 */
package app.serial;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import app.log.Logger;

/**
 * Description: Serialize/deserialize an arbitrary object into a byte array
 */
public class ObjectSerializer {

    private static final String TAG = "a";

    public static Object deserialize(byte[] data) {
        try (ObjectInput objectInput = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // Any Exception is caught, so corrupt bytes or an unknown class end in a log entry and
            // null.
            return objectInput.readObject();

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }

        return null;
    }

    public static byte[] serialize(Object object) {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutput objectOutput = new ObjectOutputStream(byteArrayOutputStream)) {

            // NotSerializableException is an IOException, so a non-serializable object also yields
            // null.
            objectOutput.writeObject(object);
            return byteArrayOutputStream.toByteArray();

        } catch (IOException e) {
            Logger.error(TAG, e.getMessage(), e);
        }

        return null;
    }

}
