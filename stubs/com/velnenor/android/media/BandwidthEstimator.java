// Stand-in for the vendor DASH media framework's bandwidth estimator (only passed through).
package com.velnenor.android.media;

public interface BandwidthEstimator {
}
