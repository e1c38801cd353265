/*
 * Declares starting the GAID lookup and reading the GAID back as a string.
 */
package com.common.route.gaid;

public interface GaidProvider {
    String getGAID();

    void initGaid();
}
