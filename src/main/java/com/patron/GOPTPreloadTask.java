/*
 * Subclass that adds nothing: it downloads and installs the data zip exactly as
 * GOImagesUpdaterTask does, with the same OTA type.
 */
package com.patron;

import android.content.Context;

import com.allevan.android.goevent.goframework.ota.GOImagesUpdaterTask;

/**
 * The partner's preload: the data zip, installed as GOImagesUpdaterTask does.
 */
public class GOPTPreloadTask extends GOImagesUpdaterTask {

	public GOPTPreloadTask(Context context, String versionUrl, String zipUrl, String prefKey) {
		super(context, versionUrl, zipUrl, prefKey);
	}
}
