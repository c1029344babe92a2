package com.evdazo.f3.android.module.snsc.ui;

import com.evdazo.f3.android.corea.ui.UI;

/*
 * Placeholders of two first-commit screens that are still excluded from the build, so that the
 * screens opening them compile meanwhile. Each class goes when its first-commit file
 * (SnsTopicDetailsActivityNew_New.java, SnsUserCentreActivity.java) comes into the build; javac
 * reports a duplicate class until then.
 */

class SnsTopicDetailsActivityNew_New extends UI {
}

class SnsUserCentreActivity extends UI {
}
