/*
 * Lets a web page pick a local image and upload it. onCreate reads the upload settings from the
 * "data" JSON extra and opens the system picker. onActivityResult turns the returned Uri into a
 * file path. upload shrinks the image to a target width, saves it as a temporary JPEG and posts
 * it. The outcome is reported by running the JavaScript function named in the "callback" extra
 * inside the static mWebView, with the server reply, 'error' or 'upload_error' as its argument.
 */
package com.evdazo.f3.android.corea.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.webkit.WebView;
import android.widget.ImageView;

import com.iimedia.analytics.MobileClickAgent;
import com.evdazo.f3.android.corea.manager.ActivityManager;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.ImageUtils;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.RequestParams;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec690597.android.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  文件上传
 *  
 *  */
public class UploadLocalFile extends Activity {

    /**
     * Filled from the JSON in onCreate, and each keeps its default when parsing stops before
     * reaching it.
     */
    private String uploadUrl = "";
    private String contentType = "";
    private String token = "";
    public static String picpath;
    private String picturePath;
    private String callback = "";
    private ProgressDialog pd;
    /**
     * Static and never assigned in this class, so it must be set before any result or upload
     * callback runs, or loadUrl throws NullPointerException.
     */
    public static WebView mWebView;
    ImageView view;
    /**
     * Target pixel width for the shrunk image. It stays 400 when "width" is missing or not an int.
     */
    private int width = 400;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the manager tracks this activity only while
        // it is alive.
        ActivityManager.getActivityManager(this).putActivity(this);

        Intent intent = getIntent();
        String jsonString = intent.getStringExtra("data");
        callback = intent.getStringExtra("callback");
        // getString throws on the first missing key and skips everything after it. For example,
        // with no "token" the width stays 400 and contentType stays "".
        try {
            JSONObject json = new JSONObject(jsonString);
            uploadUrl = json.getString("upload_url");
            contentType = json.getString("content_type");
            token = json.getString("token");
            try {
                width = json.getInt("width");
            } catch (Exception e2) {
            }
            contentType = "image/*";
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        pd = new ProgressDialog(this);
        pd.setTitle("");
        pd.setMessage("正在提交，请稍候...");
        pd.setIcon(R.drawable.icon);

        // Back can dismiss the progress dialog, but a touch outside it cannot.
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        String startaction = Intent.ACTION_GET_CONTENT;
        if (contentType.contains("image")) {
            startaction = Intent.ACTION_GET_CONTENT;
        }
        Intent pickIntent = new Intent(startaction);
        pickIntent.setType(contentType);
        // Request code 0 is the only code onActivityResult acts on.
        startActivityForResult(pickIntent, 0);// 打开相册
    }

    @Override
    protected void onResume() {
        MobileClickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobileClickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result Intent, as when the picker is left without a choice, closes the activity
        // without calling the JavaScript callback.
        if (data == null) {
            pd.dismiss();
            finish();
        } else {
            getContentResolver();
            if (requestCode == 0) {
                try {
                    Uri originalUri = data.getData(); // 获得图片的uri
                    picturePath = getFilePath(this, originalUri);
                    pd.show();
                    upload();
                } catch (Exception e) {
                    pd.dismiss();
                    this.finish();
                    mWebView.loadUrl("javascript:" + callback + "('error')");
                }
            }
            // super is only called when a result Intent came back.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Uses one of three lookups by API level. API 19+ media documents query MediaStore by image
     * id, API 11 to 13 uses a CursorLoader, and anything else queries the Uri directly for its
     * DATA column.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getFilePath(final Context context, final Uri uri) {

        int apiVersion = 3;
        try {
            apiVersion = Build.VERSION.SDK_INT;
        } catch (NumberFormatException nfe) {
        }

        String filePath;

        // 当前系统大于等于19且为媒体文档
        if (apiVersion >= Build.VERSION_CODES.KITKAT && isMediaDocument(uri)) {
            filePath = "";
            String wholeID = DocumentsContract.getDocumentId(uri);
            // 使用':'分割
            String id = wholeID.split(":")[1];
            String[] column = {MediaStore.Images.Media.DATA};

            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    column, sel, new String[]{id}, null);
            // 参数1:用户可以查询的uri地址
            // 参数2:用于显示的列名，该值为图片uri地址中的字段，使用数据库查询字段uri时需要
            // 参数3:查询条件
            // 参数4:参数3中，如果有使用占位符'?'则该数组值将替换参数3中的占位符
            // 参数5:排序字段，一般为“ASC”升序，或者“DESC”降序排列
            int columnIndex = cursor.getColumnIndex(column[0]);

            // If no row matches the id, the path stays "".
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        // 当前系统在11到13之间
        else if (apiVersion <= Build.VERSION_CODES.HONEYCOMB_MR2 && apiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            String[] proj = {MediaStore.Images.Media.DATA};
            filePath = null;
            // 声明一个加载器cursorLoader
            CursorLoader cursorLoader = new CursorLoader(context, uri, proj, null, null, null);
            // loadInBackground is called directly, so the query runs on the calling thread.
            Cursor cursor = cursorLoader.loadInBackground();
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                filePath = cursor.getString(column_index);
                cursor.close();
            }
        }
        // 其他情况直接查询uri
        else {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
            cursor.close();
        }
        return filePath;

    }

    /**
     * True only for Uris from the media documents provider, which selects the id-based lookup.
     */
    public boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * The shrunk image is saved into the cache folder, which is created if absent, under a name
     * built from the current time. It is posted as multipart fields token, file_name and
     * file_data.
     */
    public void upload() {
        try {
            Bitmap bit = getSmallBitmap(picturePath, width);
            String dir = Constants.TT_IMG_CACHE_FOLDE + File.separator;
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String imgName = StringUtil.getCurrentTime() + ".jpg";
            final File file = new File(dirFile, imgName);
            ImageUtils.saveBitmap(bit, file.getAbsolutePath());
            final AsyncHttpClient client = new AsyncHttpClient();
            RequestParams requestParams = new RequestParams();
            requestParams.put("token", token);
            requestParams.put("file_name", file.getName());
            requestParams.put("file_data", file);

            client.post(uploadUrl, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // The reply is escaped by toJsStringLiteral so that it reaches the callback as
                    // one quoted string argument.
                    mWebView.loadUrl("javascript:" + callback + "(" + toJsStringLiteral(response) + ")");
                }

                @Override
                public void onFailure(Throwable e, String content) {
                    super.onFailure(e, content);
                    mWebView.loadUrl("javascript:" + callback + "('upload_error')");

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    pd.dismiss();
                    finish();
                    try {
                        file.delete();
                    } catch (Exception e) {
                    }
                }

            });

        } catch (Exception e) {
            // Any failure before the request is sent, such as in decoding or saving, reports
            // 'error' to the page.
            e.printStackTrace();
            pd.dismiss();
            this.finish();
            mWebView.loadUrl("javascript:" + callback + "('error')");

        }
    }

    /**
     * @param options 图片尺寸信息
     * @param reqWidth 目标的宽度
     * @return
     * @Description: 计算图片的缩放值
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
        // Returns 1 unless the image is wider than reqWidth. For example, 4000x3000 with reqWidth
        // 400 gives widthRatio 10. The target height is 400 * 3000 / 4000 = 300, so heightRatio is
        // also 10, and the result is 10. The two ratios differ only through rounding, and the
        // smaller one is taken.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > reqWidth) {

            // 计算出实际宽度和目标宽度的比率
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            final int heightRatio = Math.round((float) height / ((float) reqWidth * height / width));

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        }
        return inSampleSize;
    }

    /**
     * @param filePath 路径
     * @param reqWidth 目标的宽度
     * @return 压缩后的图片
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth) {

        // 首先不加载图片,仅获取图片尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // 当inJustDecodeBounds设为true时,不会加载图片仅获取图片尺寸信息
        options.inJustDecodeBounds = true;

        // 此时仅会将图片信息会保存至options对象内,decode方法不会返回bitmap对象
        BitmapFactory.decodeFile(filePath, options);

        // 计算缩放比
        options.inSampleSize = calculateInSampleSize(options, reqWidth);

        // 当inJustDecodeBounds设为false时,会加载图片
        options.inJustDecodeBounds = false;

        // The second decode uses the computed inSampleSize and may return null if the file cannot
        // be decoded.
        return BitmapFactory.decodeFile(filePath, options);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the activity that onCreate put into the manager.
        ActivityManager.getActivityManager(this).removeActivity(this);
    }

}
