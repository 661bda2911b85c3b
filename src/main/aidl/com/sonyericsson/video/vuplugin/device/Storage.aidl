package com.sonyericsson.video.vuplugin.device;

parcelable Storage;
