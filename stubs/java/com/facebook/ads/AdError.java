// Stand-in for the ad network's SDK (com.facebook.ads): the network is not rebuilt, no ad ever loads.
package com.facebook.ads;

/**
 * Why an ad did not load. The stand-in has a single reason: there is no ad network.
 */
public class AdError {
}
