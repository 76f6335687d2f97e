// Stand-in for Google Mobile Ads (19.x), which no registry here serves: MediaContent.
package com.google.android.gms.ads;

public interface MediaContent {
}
