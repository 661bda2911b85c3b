/*
 * Receives a drawer's slide progress and its opened and closed events.
 */
package com.sonyericsson.video.common;

public interface DrawerControllerMonitorable {

    public void onDrawerSliding(boolean isPaneVisible, float slideOffset);

    public void onDrawerOpened();

    public void onDrawerClosed();

}
