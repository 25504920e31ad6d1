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
        int x = group.activeCount( ) * 10;
        for ( ;; ) {
            Thread[] list = new Thread[x];
            int y = group.enumerate( list, true );
            // enumerate drops threads that do not fit, so only a result shorter than the array
            // proves that every thread was captured.
            if ( y < x ) {
                x = y;
                assert x < list.length;
                for ( int i = 0; i < x; i++ ) {
                    Thread t = list[i];
                    acceptor.accept(t);
                }
                break;
            } 
            if ( y >= x ) {
                // array was full; grow it (never stay at zero length)
                x = Math.max( x * 2, 1 );
            }
            assert x > y: x + " " + y;
        }
    }
    
}
