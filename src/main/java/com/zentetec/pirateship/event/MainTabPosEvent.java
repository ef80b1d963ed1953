/*
 * Holds a single int that setPosition overwrites; it starts at 0.
 */
package com.zentetec.pirateship.event;

/**
 * The position of MainActivity's selected main tab.
 */
public class MainTabPosEvent {

    private int position;

    public void setPosition(int position) {
        this.position = position;
    }
}
