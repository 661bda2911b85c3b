// Stand-in for Google Tag Manager's ContainerHolder (not served by any registry): holds the bundled container.
package com.google.android.gms.tagmanager;

public class ContainerHolder {
    private final Container mContainer;

    ContainerHolder(Container container) {
        mContainer = container;
    }

    public Container getContainer() {
        return mContainer;
    }

    /** No network here: the bundled container stays. */
    public void refresh() {
    }
}
