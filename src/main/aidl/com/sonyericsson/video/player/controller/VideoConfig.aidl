package com.sonyericsson.video.player.controller;

parcelable VideoConfig;
