package com.sonyericsson.video.browser;

/**
 * Provides access to NaviBarShadowController.
 */
public interface INaviBarShadowControllerAccessible {

    /**
     * Returns the navigation bar shadow controller.
     * @return NaviBarShadowController
     */
    public NaviBarShadowController getNaviBarShadowController();

}
