/*
 * Measures the time between start and stop with System.nanoTime and returns milliseconds; when
 * assertions are enabled they require calls to alternate start, stop, start.
 */
package com.altabex.util;

/**
 * Simple timer: start() records the current System.nanoTime() in the member data. On stop() the
 * difference to the current time is stored in the member data, and the timer is reset.
 */
public final class SDTimer
{
    private enum State
    {
        READY, STARTED;
    }
    
    private State m_state = State.READY;
    private long m_data;
    
    /**
     * Starts the timer; must be called from the READY state.
     */
    public void start()
    {
        assert m_state == State.READY : this + ": start() must be called from READY state, " + "current state is " + m_state;
        
        m_state = State.STARTED;
        // While STARTED, m_data holds the start timestamp; after stop it holds the elapsed
        // nanoseconds.
        m_data = System.nanoTime();
    }
    
    /**
     * 
     * @return elapsed millisecs between start and stop
     */
    public double stop()
    {
        // The clock is read before the assertion, so the check itself is not timed.
        long data = System.nanoTime();
        assert m_state == State.STARTED : this + ": stop() must be called from STARTED state, " + "current state is " + m_state;
        
        m_data = data - m_data;
        m_state = State.READY;
        // Nanoseconds to milliseconds: 2,500,000 ns gives 2.5.
        return m_data * 1.0E-6;
    }
}
