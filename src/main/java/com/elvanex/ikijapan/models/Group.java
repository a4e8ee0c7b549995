/*
 * A titled group whose Phrase children sit in a mutable list that starts empty.
 */
package com.elvanex.ikijapan.models;

import java.util.ArrayList;
import java.util.List;

public class Group {
    public String title;

    public final List<Phrase> children = new ArrayList<>();

    public Group(String title) {
        this.title = title;
    }
}
