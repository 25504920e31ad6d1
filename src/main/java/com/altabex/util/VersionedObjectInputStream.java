/*
 * Object input stream that reads an int version right after the serialization header, where the
 * versioned output stream writes it, and remaps one class name that fails to resolve to a class in
 * another package.
 */
package com.altabex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class VersionedObjectInputStream extends ObjectInputStream
{
    protected int version;
    
    public VersionedObjectInputStream(InputStream in) throws IOException
    {
        super(in);
        version = readInt();
    }
    
    public int getVersion()
    {
        return version;
    }
    
    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
    {
        try
        {
            return super.resolveClass(desc);
        }
        catch (ClassNotFoundException ex)
        {
            if (desc.getName().equals("com.altabex.util.StringIndexer"))
            {
                // Loaded without running its static initializers.
                return Class.forName("com.altabex.sdo.util.StringIndexer", false, getClass().getClassLoader());
            }
            throw ex;
        }
    }
}
