/* Stand-in for Amazon Publisher Services (APS) ads SDK, com.amazon.aps.ads: only the members the project calls. */
package com.amazon.aps.ads.listeners;

/** Listener of an APS ad (no members are used). */
public interface ApsAdListener {
}
