/*
 * Checks that the version given to VersionedObjectOutputStream is seen by VersionUtil.getVersion
 * inside a class's own writeObject, and again inside readObject when VersionedObjectInputStream
 * reads the bytes back. Over plain object streams, the fallback passed in comes back instead.
 * Versioned stores what it saw in transient fields, so only the payload goes into the stream.
 */
package com.altabex.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.junit.Test;

public class VersionedStreamsTest {

    /** Records the stream version its own readObject and writeObject see through VersionUtil. */
    static class Versioned implements Serializable {
        private static final long serialVersionUID = 1L;
        SDIntArray payload = SDIntArray.createArray(42);
        transient int writtenAs;
        transient int readAs;

        private void writeObject(ObjectOutputStream out) throws IOException {
            // -1 is the fallback that the test expects from plain streams.
            writtenAs = VersionUtil.getVersion(out, -1);
            out.defaultWriteObject();
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            // This is read after defaultReadObject, so the version must still be known once the
            // fields are restored.
            readAs = VersionUtil.getVersion(in, -1);
        }
    }

    private static Versioned roundTrip(Versioned v, boolean versioned) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = versioned ? new VersionedObjectOutputStream(bytes, 7) : new ObjectOutputStream(bytes);
        out.writeObject(v);
        // Closing flushes the whole object into the byte array before its bytes are taken.
        out.close();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray());
        ObjectInputStream oin = versioned ? new VersionedObjectInputStream(in) : new ObjectInputStream(in);
        return (Versioned) oin.readObject();
    }

    @Test
    public void versionTravelsWithTheStream() throws Exception {
        Versioned v = new Versioned();
        Versioned back = roundTrip(v, true);
        // writtenAs is checked on the original, because writeObject runs on the object being
        // written and the transient field is not copied.
        assertEquals(7, v.writtenAs);
        assertEquals(7, back.readAs);
        assertEquals(42, back.payload.get(0));
        // Reusing v overwrites writtenAs with the plain stream's -1.
        back = roundTrip(v, false);
        assertEquals(-1, v.writtenAs);
        assertEquals(-1, back.readAs);
    }
}
