package com.common.apm.interfaces;

import java.util.Map;

/**
 * The app's own fields, added to every APM event.
 */
public interface EventDataExtInterface {
    Map getExtData();
}
