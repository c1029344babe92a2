package com.evdazo.f3.android.module.ecb;

import com.evdazo.f3.android.corea.ui.UI;

/**
 * Shows the product of the extra productid. Only its entry exists so far.
 */
public class ShoppingSHowUI extends UI {
}
