/*
 * Object output stream that writes its version as the first int after the serialization header,
 * where the versioned input stream's constructor reads it.
 */
package com.altabex.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class VersionedObjectOutputStream extends ObjectOutputStream
{
    protected int version;
    
    public VersionedObjectOutputStream(OutputStream out, int version) throws IOException
    {
        super(out);
        this.version = version;
        writeInt(version);
    }
    
    public int getVersion()
    {
        return version;
    }
}
