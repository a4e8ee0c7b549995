package com.elvanex.ikijapan.models;

import java.util.ArrayList;
import java.util.List;

public class Group {
    public String string;

    /**
     * Starts empty and is never replaced; callers add the phrases for this group.
     */
    public final List<Phrase> children = new ArrayList<>();

    public Group(String string) {
        this.string = string;
    }
}
