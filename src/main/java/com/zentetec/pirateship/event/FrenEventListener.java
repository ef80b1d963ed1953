/*
 * Implementers receive the new tab's position whenever the main tab changes.
 */
package com.zentetec.pirateship.event;

/**
 * Tells the pages which main tab MainActivity switched to.
 */
public interface FrenEventListener {

    void onMainTabMenuChanged(int position);
}
