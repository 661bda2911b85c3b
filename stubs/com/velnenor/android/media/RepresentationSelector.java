// Stand-in for the vendor DASH media framework's representation selector (only passed through).
package com.velnenor.android.media;

public interface RepresentationSelector {
}
