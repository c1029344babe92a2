package com.evdazo.f3.android.module.snsc.ui;

import com.evdazo.f3.android.corea.ui.UI;

/**
 * Picks pictures from the device's albums for a topic (extra isTopic) into Bimp.tempSelectBitmap
 * and tells NotifyCallBackManager. Only its entry exists so far.
 */
public class AlbumPhotosActivity extends UI {
}
