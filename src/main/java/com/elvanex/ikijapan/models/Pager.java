/*
 * Generic page of results with a total count and next and previous links kept as untyped Objects.
 * The results list starts empty.
 */
package com.elvanex.ikijapan.models;

import java.util.ArrayList;
import java.util.List;

public class Pager<T> {

    private Integer count;


    private Object next;

    private Object previous;

    private List<T> results = new ArrayList<T>();


    /**
     *
     * @return
     * The count
     */
    public Integer getCount() {
        return count;
    }

    /**
     *
     * @return
     * The next
     */
    public Object getNext() {
        return next;
    }

    /**
     *
     * @return
     * The previous
     */
    public Object getPrevious() {
        return previous;
    }

    /**
     *
     * @return
     * The results
     */
    public List<T> getResults() {
        return results;
    }

    /**
     * Returns the sole result only when count is exactly 1, so count 3 gives null. Count must be
     * non-null, because the comparison unboxes it.
     */
    public T getFirst() {
        return getCount() == 1 ? results.get(0) : null;
    }

}
