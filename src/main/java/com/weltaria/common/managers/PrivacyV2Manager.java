package com.weltaria.common.managers;

/**
 * The privacy dialog of the new-style (common info page) splash.
 */
public class PrivacyV2Manager extends PrivacyManager {
}
