// Stand-in for Google Mobile Ads (19.x), which no registry here serves: the AdMob adapter class,
// which the app names only as the key of its network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
