package com.evdazo.f3.android.module.snsc.ui;

import com.evdazo.f3.android.corea.ui.UI;

/**
 * Writes a topic for a circle (extras uid, cid, isAdmin, isAt) and gives it back to the topic
 * list. Only its entry exists so far.
 */
public class SnsSendActivityNew extends UI {
}
