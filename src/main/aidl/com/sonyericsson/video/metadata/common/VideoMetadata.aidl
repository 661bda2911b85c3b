package com.sonyericsson.video.metadata.common;

parcelable VideoMetadata;
