/*
 * Loads one product using the "productid" extra through HttpManager's async GET and fills the
 * name, price, description and picture views. The loading indicator is shown in onBefore and
 * hidden in onAfter around the request. A network error or an unsuccessful reply ends in a short
 * toast and leaves every view untouched. Product is the shape the reply's data part is parsed
 * into.
 */
package com.evdazo.f3.android.module.ecb;

import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.entity.Response;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.ec690597.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

/**
 * A shop product (extra "productid"), as EComB's product-by-id gives it: picture, name, price and
 * description.
 */
public class ShoppingSHowUI extends UI {

	static class Product {
		String productName;
		String salesPrice;
		String imgUrl;
		String description;
	}

	@Override
	public void initUIResource() {
		setContentView(R.layout.module_ecb_shopping_show);
		super.initUIResource();
		tbSetBarTitleText(getString(R.string.ecb_product_title));
	}

	@Override
	public void initUIData() {
		// A missing extra sends productid=-1. The ecid is fixed in the query string.
		String url = Constants.getEcb.MODULE_ECB_SHOW_SHOPDETAIL + "?ecid=690597&productid="
				+ getIntent().getIntExtra("productid", -1);
		HttpManager.getAsync(url, new HttpManager.ResultCallback<Response<Product>>() {
			@Override
			public void onBefore(Request request) {
				showLoading();
			}

			@Override
			public void onAfter() {
				hideLoading();
			}

			@Override
			public void onError(Request request, Exception e) {
				EasyToast.showShort(R.string.global_failed_network);
			}

			@Override
			public void onResponse(Response<Product> response) {
				// A failed result and an empty data part are handled alike: the server's notice is
				// shown and nothing on screen changes.
				if (!response.isSuccess() || response.getData() == null) {
					EasyToast.showShort(response.getNotice());
					return;
				}
				// The price label gets a yuan sign in front of the server's text, so "12.50" shows
				// as "¥12.50".
				Product product = response.getData();
				((TextView) findViewById(R.id.tv_product_name)).setText(product.productName);
				((TextView) findViewById(R.id.tv_product_price)).setText("¥" + product.salesPrice);
				((TextView) findViewById(R.id.tv_product_desc)).setText(product.description);
				ImageLoader.getInstance().displayImage(product.imgUrl, (ImageView) findViewById(R.id.iv_product));
			}
		});
	}
}
