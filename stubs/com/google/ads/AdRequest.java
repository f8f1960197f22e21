/*
 * Stand-in for an AdMob ad request: an ad service is not rebuilt here, so it carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
