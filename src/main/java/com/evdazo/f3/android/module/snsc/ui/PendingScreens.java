package com.evdazo.f3.android.module.snsc.ui;

import com.evdazo.f3.android.corea.ui.UI;

/*
 * Placeholder of a first-commit screen that is still excluded from the build, so that the screens
 * opening it compile meanwhile. The class goes when its first-commit file
 * (SnsUserCentreActivity.java) comes into the build; javac reports a duplicate class until then.
 */

class SnsUserCentreActivity extends UI {
}
