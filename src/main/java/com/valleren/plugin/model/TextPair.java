/*
 * Holds two strings; getSecond turns a null second value into an empty string, while getFirst
 * returns first unchanged.
 */
package com.valleren.plugin.model;

public class TextPair {
    private String first;
    private String second;
    
    public String getFirst() {
        return first;
    }
    public void setFirst(String first) {
        this.first = first;
    }
    public String getSecond() {
        return second == null ? "" : second;
    }
    public void setSecond(String second) {
        this.second = second;
    }
    
}
