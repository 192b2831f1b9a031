/*
 * One callback that passes a tutorial's url and title as strings.
 */
package com.elvotor.moonrunapp.listners;

public interface DisplayTutorialDataListener {
    void sendTutorialData(String url, String title);
}
