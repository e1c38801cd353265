package com.utils;

/**
 * Stage of a controller's bid round.
 */
public enum AdsBidStatus {
    DEFAULT, REQUEST, RESULT, LOAD, LOAD_SUC, LOAD_FAIL, SHOW, CLOSE, BID_FIL, NOBID
}
