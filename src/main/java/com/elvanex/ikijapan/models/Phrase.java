package com.elvanex.ikijapan.models;

/**
 * One phrase: its meaning in the chosen language and its Japanese with the intonation.
 */
public class Phrase {

    public String meaning;

    public String japanese;

}
