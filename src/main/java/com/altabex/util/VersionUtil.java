/*
 * Returns the version carried by a versioned object stream, so serialization code can branch on
 * it; any other ObjectInput or ObjectOutput yields the caller's default.
 */
package com.altabex.util;

import java.io.ObjectInput;
import java.io.ObjectOutput;

public class VersionUtil
{
    public static int getVersion(ObjectInput in, int defaultVersion)
    {
        if (in instanceof VersionedObjectInputStream)
        {
            return ((VersionedObjectInputStream)in).getVersion();
        }
        else
        {
            return defaultVersion;
        }
    }

    public static int getVersion(ObjectOutput out, int defaultVersion)
    {
        if (out instanceof VersionedObjectOutputStream)
        {
            return ((VersionedObjectOutputStream)out).getVersion();
        }
        else
        {
            return defaultVersion;
        }
    }
}
