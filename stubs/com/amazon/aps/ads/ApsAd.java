/* Stand-in for Amazon Publisher Services (APS) ads SDK, com.amazon.aps.ads: only the members the project calls. */
package com.amazon.aps.ads;

/** An APS ad (no members are used). */
public class ApsAd {
}
