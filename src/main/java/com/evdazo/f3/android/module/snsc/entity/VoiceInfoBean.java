package com.evdazo.f3.android.module.snsc.entity;

import java.io.Serializable;

/**
 * A voice clip recorded for a topic: the path of its .amr file, its name, seconds and KB.
 */
public class VoiceInfoBean implements Serializable {

	/**
	 * Serializable so it can travel as the voiceInfoBean extra of a result Intent.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Full path of the .amr file; fileName is its name without the extension.
	 */
	public String voiceName;
	public String fileName;
	public int voiceDuration;
	public int voiceSize;
}
