/*
 * Extends log4j's RollingFileAppender. Each rollover renames the live log to a timestamped file,
 * reopens a fresh log under the original name and queues the renamed file for compression. A
 * single daemon thread in Zipper takes queued ZippedLogFileWriter tasks from the shared
 * synchronized list and waits on zipLock while the list is empty; rollOver wakes it after queuing.
 * Each task merges the rolled file into one archive named after the log file plus .zip, rebuilding
 * it through a temporary file, and deletes the rolled file only after the new archive is in place.
 */
package com.altabex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

/**
 * An extension to the RollingFileAppender that zips out old log files.
 */
public class SDRollingZipFileAppender extends RollingFileAppender
{
    /**
     * Used only through getTimestamp, which only rollOver calls.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    /**
     * Queue of rolled files waiting to be zipped: rollOver appends to it and the Zipper thread
     * drains it from the front.
     */
    List<ZippedLogFileWriter> zippers = Collections.synchronizedList(new ArrayList<ZippedLogFileWriter>());
    /**
     * Archive path, set by the first task that runs to fileName plus .zip and reused afterwards.
     */
    File zipFile = null;
    Zipper zipper = null;
    /**
     * rollOver notifies this monitor after queuing, and the idle Zipper thread waits on it.
     */
    Object zipLock = new ZipLock();
    
    public SDRollingZipFileAppender()
    {
        super();
        zipper = new Zipper();
        // The overridden rollOver names backups itself and never reads this value.
        this.setMaxBackupIndex(1);
    }
    
    @Override
    public void close()
    {
        super.close();
        // Stops the worker after the appender is closed; files still queued stay on disk under
        // their timestamped names.
        zipper.shutdown();
    }

    public void rollOver()
    {
        File file = new File(fileName);

        // Get destination name: {fileWithOutExtension}-{timestamp}{ext}
        StringBuilder fileNameBuffer = new StringBuilder(fileName);
        // For app.log the target is app-yyyyMMdd-HHmmss.log with the current time filled in; a
        // name without a dot gets the timestamp appended at the end.
        int index = fileName.lastIndexOf('.');
        String targetName = null;
        if (index == -1)
        {
            targetName = fileNameBuffer.append('-').append(getTimestamp()).toString();
        }
        else
        {
            StringBuilder ext = new StringBuilder(fileName.substring(index));
            StringBuilder fileNameNoExt = new StringBuilder(fileName.substring(0, index));
            targetName = fileNameNoExt.append('-').append(getTimestamp()).append(ext).toString();
        }

        File target = new File(targetName);

        // When two rollovers fall in the same second the name is taken, so a counter is appended
        // after the whole name, giving app-yyyyMMdd-HHmmss.log1, then .log2 and so on.
        if (target.exists())
        {
            for (int i = 1; i < Integer.MAX_VALUE; i++)
            {
                target = new File(targetName + i);
                if (target.exists() == false)
                {
                    break;
                }
            }
        }

        // The output file is closed before renaming and then reopened in truncate mode, so logging
        // continues into an empty file under the original name. When the rename fails it is
        // reopened in append mode instead, keeping its lines, and nothing is queued.
        closeFile();
        boolean renamed = file.renameTo(target);
        try
        {
            setFile(fileName, !renamed, bufferedIO, bufferSize);
        }
        catch (IOException e)
        {
            LogLog.error("setFile(" + fileName + ", " + !renamed + ") call failed.", e);
        }
        if (!renamed)
        {
            return;
        }
        // Starts the worker on the first rollover, or again if it has died.
        zipper.start();
        ZippedLogFileWriter zipWriter = new ZippedLogFileWriter(target);
        zippers.add(zipWriter);
        // The file is queued before the notify, so the woken worker finds it on its next pass.
        synchronized(zipLock)
        {
            zipLock.notify();
        }
    }
    
    private String getTimestamp()
    {
        return dateFormat.format(new Date());
    }
    
    class Zipper implements Runnable
    {
        boolean shuttingDown = false;
        Object workingLock = new WorkingLock();
        Thread thread = null;
        
        public Zipper()
        {
            
        }
        
        public synchronized void start()
        {
            // Synchronized so two rollovers cannot start two workers; a new daemon thread is
            // created only when none is alive, and it does not keep the JVM from exiting.
            if ((thread == null) || (!thread.isAlive()))
            {
                thread = new Thread(this);
                thread.setDaemon(true);
                thread.start();
            }
        }
        
        public void shutdown()
        {
            // Setting the flag under workingLock blocks until any zip in progress finishes, so
            // shutdown never cuts an archive rewrite short. The flag is set before the worker is
            // woken, so a worker about to wait sees it under zipLock and does not wait.
            synchronized (workingLock)
            {
                shuttingDown = true;
            }
            synchronized (zipLock)
            {
                zipLock.notify();
            }
        }
        
        public void run()
        {
            // Each pass either takes the oldest queued file or, when the queue is empty, waits for
            // a notify from rollOver or shutdown.
            while((thread.isAlive()) && (!shuttingDown))
            {
                Runnable zipWriter = null;
                if(zippers.size() > 0)
                {
                    zipWriter = zippers.remove(0);
                }
                if(zipWriter == null)
                {
                    synchronized (zipLock)
                    {
                        try
                        {
                            // Checked again under the lock, so a file queued and notified since
                            // the check above is not left waiting for the next rollover.
                            if (zippers.isEmpty() && !shuttingDown)
                            {
                                zipLock.wait();
                            }
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace(System.err);
                        }
                    }
                }
                else
                {
                    try
                    {
                        synchronized (workingLock)
                        {
                            // Checked again under workingLock so a task dequeued just before
                            // shutdown is not started.
                            if(!shuttingDown)
                            {
                                zipWriter.run();
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        // A failure in one task is printed and the loop goes on with the next
                        // file.
                        t.printStackTrace(System.err);
                    }
                }
            }
        }
    }
    
    /**
     * Used only as a monitor object.
     */
    private static class ZipLock
    {
    }
    
    /**
     * Used only as a monitor object.
     */
    private static class WorkingLock
    {
    }
    
    class ZippedLogFileWriter implements Runnable
    {
        File file = null;
        
        public ZippedLogFileWriter(File file)
        {
            this.file = file;
        }

        public void run()
        {
            try
            {
                // All tasks share the appender's zipFile, so every rolled file ends up in the same
                // archive.
                if (zipFile == null)
                {
                    zipFile = new File(fileName + ".zip");
                }
                // An existing archive has its entries copied into the rebuilt one; a new archive
                // starts empty.
                if (zipFile.exists())
                {
                    writeOutZip(false);
                }
                else
                {
                    zipFile.createNewFile();
                    writeOutZip(true);
                }
            }
            catch (Throwable t)
            {
                throw new RuntimeException(t);
            }
        }
        
        private boolean writeOutZip(boolean isNew) throws IOException
        {
            // The new archive is built beside the old one and swapped in at the end, so a failure
            // never leaves a half-written archive under the real name; a temporary file left by an
            // earlier failure is removed first.
            File tempZipFile = new File(zipFile.getPath() + ".tmp");
            if (tempZipFile.exists())
            {
                tempZipFile.delete();
            }
            
            // Assume success...
            boolean successful = true;
            
            // Names already in the archive, used to keep the new entry's name unique.
            HashSet<String> entrySet = new HashSet<String>();
            
            // Closed when done
            ZipFile zf = null;
            FileOutputStream tempOut = null;
            
            // write the old entries, and then the current file.
            try
            {
                tempZipFile.createNewFile();
                tempOut = new FileOutputStream(tempZipFile);
                ZipOutputStream tempZip = new ZipOutputStream(tempOut);
                tempZip.setLevel(Deflater.BEST_COMPRESSION);
                // Copy the entries of the existing zip file...
                if (!isNew)
                {
                    zf = new ZipFile(zipFile);
                    byte[] buffer = new byte[1024];
                    InputStream entryStream;
                    for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); )
                    {
                        ZipEntry entry = entries.nextElement();
                        entrySet.add(entry.getName());
                        entryStream = zf.getInputStream(entry);
                        tempZip.putNextEntry(entry);
                        int bytesRead;
                        while ((bytesRead = entryStream.read(buffer)) != -1)
                        {
                            tempZip.write(buffer, 0, bytesRead);
                        }
                        tempZip.closeEntry();
                    }
                }
                // The whole rolled file is read into memory and written as a single entry.
                byte[] data = readFile(file);
                
                String entryName = file.getName();
                String newEntryName = entryName;
                // If an entry with the same name exists, digits are appended: app-x.log becomes
                // app-x.log1, or app-x.log2 if that is also taken.
                if (entrySet.contains(entryName))
                {
                    for (int i = 1; i <= Integer.MAX_VALUE; i++)
                    {
                        newEntryName = entryName + i;
                        if (entrySet.contains(newEntryName) == false)
                        {
                            break;
                        }
                    }
                }
                ZipEntry entry = new ZipEntry(newEntryName);
                tempZip.putNextEntry(entry);
                tempZip.write(data, 0, data.length);
                tempZip.closeEntry();
                tempZip.close();
            }
            catch (Throwable t)
            {
                successful = false;
                throw new RuntimeException(t);
            }
            finally
            {
                if (zf != null)
                {
                    zf.close();
                }
                // Already closed with tempZip on success; on failure this releases the file.
                FileUtil.safeClose(tempOut);
                // Only on success is the old archive replaced and the rolled log deleted; on
                // failure the log stays on disk and only the temporary archive is removed. If the
                // new archive cannot replace the old one, move throws and the log stays on disk.
                if (successful)
                {
                    Files.move(tempZipFile.toPath(), zipFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    file.delete();
                }
                else
                {
                    tempZipFile.delete();
                }
            }
            return successful;
        }
        
        private byte[] readFile(File f) throws IOException
        {
            // Returns null for a directory or a missing file, and otherwise the whole file in one
            // array sized from the channel's length.
            if (f.isDirectory())
            {
                return null;
            }
            if (f.exists() == false)
            {
                return null;
            }
            FileInputStream fis = new FileInputStream(f);
            try
            {
                FileChannel channel = fis.getChannel();
                try
                {
                    int size = ( int ) channel.size();
                    ByteBuffer buffer = ByteBuffer.allocate(size);
                    channel.read(buffer);
                    return buffer.array();
                }
                finally
                {
                    channel.close();
                }
            }
            finally
            {
                fis.close();
            }
        }
    }
}
