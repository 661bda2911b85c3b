// Stand-in for the video part of the outside media-content plugin contract.
package com.velnenor.mediacontent;

public class ContentPluginVideo extends ContentPlugin {
}
