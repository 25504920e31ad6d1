/*
 * Visits every live thread by climbing from the current thread's group to the topmost group, then
 * enumerating that group recursively and passing each thread to the caller's acceptor.
 */
package com.altabex.util;

public class ThreadUtils {
    
    public static void visitAllThreads(Acceptor<Thread> acceptor) {
        ThreadGroup root = getRootGroup( );
        visitThreadsForGroup( acceptor, root );
    }
    
    public static ThreadGroup getRootGroup( ) {
        ThreadGroup rootGroup = Thread.currentThread( ).getThreadGroup( );
        ThreadGroup parentGroup;
        while ( (parentGroup = rootGroup.getParent( )) != null ) {
            rootGroup = parentGroup;
        }
        return rootGroup;
    }

    public static void visitThreadsForGroup(Acceptor<Thread> acceptor, ThreadGroup group) {
        // Starts at ten times the estimated count so that threads started meanwhile still fit;
        // with 5 active threads the first array holds 50.
        int size = group.activeCount( ) * 10;
        for ( ;; ) {
            Thread[] threads = new Thread[size];
            int count = group.enumerate( threads, true );
            // enumerate drops threads that do not fit, so only a result shorter than the array
            // proves that every thread was captured.
            if ( count < size ) {
                size = count;
                assert size < threads.length;
                for ( int i = 0; i < size; i++ ) {
                    acceptor.accept(threads[i]);
                }
                break;
            } 
            if ( count >= size ) {
                // array was full; grow it (never stay at zero length)
                size = Math.max( size * 2, 1 );
            }
            assert size > count: size + " " + count;
        }
    }
    
}
