package com.minenia.voisnapcamera_android.model;

parcelable VoiceImageDetail;
