package com.evdazo.f3.android.module.snsc.adapter;

import com.evdazo.f3.android.module.snsc.entity.LocalImageEntity;
import com.evdazo.f3.android.util.base.Base64Utils;
import com.evdazo.f3.android.util.base.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for the topic being written.
 */
public class Bimp {

	/**
	 * Static, so the selection is shared across screens and lasts until it is cleared.
	 */
	public static List<LocalImageEntity> tempSelectBitmap = new ArrayList<LocalImageEntity>();

	/** The picked pictures as base64 JPEG, in the order they were picked. */
	public static List<String> getUrlBase64List() {
		List<String> list = new ArrayList<String>();
		for (LocalImageEntity entity : tempSelectBitmap) {
			// Every picture is compressed and encoded in memory in one pass, so a large selection
			// holds all the strings at once.
			list.add(Base64Utils.encode(FileUtils.getBytesFromBitmap(entity.getBitmap())));
		}
		return list;
	}
}
