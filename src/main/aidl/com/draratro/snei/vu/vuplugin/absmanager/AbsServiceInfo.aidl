package com.draratro.snei.vu.vuplugin.absmanager;

parcelable AbsServiceInfo;
