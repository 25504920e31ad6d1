/*
 * Deprecated intrusive ring node: each node is either alone or part of one circular list. Unlink
 * and both inserts move a node by rewiring its neighbours, with no allocation.
 */
package com.altabex.util;

@Deprecated
public class Linked
{
	// node of a circular doubly linked list; a lone node links to itself
    private Linked next;
    private Linked prev = this;

    public Linked()
    {
        next = this;
    }

    public Linked getNext()
    {
        return next;
    }

    public Linked getPrev()
    {
        return prev;
    }

    public boolean isAlone()
    {
        if(next==this) return true;
        return false;
    }

    public void unlink()
    {
        if (next == this)
        {
            assert(prev == this);
            return;
        }

        prev.next = next;
        next.prev = prev;
        prev = this;
        next = this;
    }

    public void insertAfter (Linked obj)
    {
        // Leave the current ring first; prev and next are overwritten just below, so they need not
        // be reset to this.
        if (next != this)
        {
            assert(prev != this);
            prev.next = next;
            next.prev = prev;
        }

        prev = obj;
        next = obj.next;
        // For example, inserting C after A in the ring A-B makes A-C-B.
        prev.next = this;
        next.prev = this;
    }

    public void insertBefore(Linked obj)
    {
        if (next != this)
        {
            assert(prev != this);
            prev.next = next;
            next.prev = prev;
        }

        prev = obj.prev;
        next = obj;
        prev.next = this;
        next.prev = this;
    }
}
