// Stand-in for Google Mobile Ads (19.x), which no registry here serves: MediaContent under the
// shrunk name that fits its place in the package.
package com.google.android.gms.ads;

public interface m {
}
