/*
 * Holds the credential key ids SecurityManager uses for live and test.
 */
package com.sonyericsson.video.security;

/**
 * the constant of SecurityManager.
 */
class SecurityManagerConst {
    static final String LIVE_CREDENTIAL_KEY_ID = "";
    static final String TEST_CREDENTIAL_KEY_ID = "";
}
