package com.sonyericsson.video.player.service;

parcelable SurfaceHolderWrapper;
