// Stand-in for the ad network's SDK (com.facebook.ads): the network is not rebuilt, no ad ever loads.
package com.facebook.ads;

/**
 * An ad whose events reach a listener.
 */
public interface Ad {
}
