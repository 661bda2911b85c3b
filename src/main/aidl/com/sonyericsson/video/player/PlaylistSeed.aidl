package com.sonyericsson.video.player;

parcelable PlaylistSeed;
