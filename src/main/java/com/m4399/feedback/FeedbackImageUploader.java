/*
 * Uploads an image attached to user feedback as a signed multipart POST. uploadImage silently
 * drops paths that don't exist, point to empty files or lack a listed extension. For the rest it
 * builds the endpoint URL from the latest feedback message, the form fields with their signature,
 * and a handler that forwards the outcome to the caller's listener. The request runs
 * asynchronously on AsyncHttpClient with the app's user agent and, when one is set, the system
 * HTTP proxy.
 */
package com.m4399.feedback;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.m4399.feedback.controllers.FeedbackManager;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * Upload picture for feedback.
 */
public class FeedbackImageUploader {

	/** Image files that server allow uploading. */
	private static String[] allowedExtensions = new String[] { "jpg", "jpeg", "png", "gif" };

	public static void uploadImage(String fileName, ILoadPageEventListener loadListener) {
		if (TextUtils.isEmpty(fileName))
			throw new IllegalArgumentException("image file path can not be empty");

		File source = new File(fileName);
		if (!source.exists())
			return;
		if (source.length() <= 0)
			return;
		if (!isSupportedImage(source))
			return;

		String url = buildUploadUrl();
		RequestParams parameters = buildUploadParams(source);
		ResponseHandlerInterface handler = createUploadCallback(loadListener);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setUserAgent(BaseApplication.getApplication().getHttpAgent().getHttpRequestAgent());
		// Apache's client ignores the system proxy by itself; okhttp and Glide use it.
		String proxyHost = System.getProperty("http.proxyHost");
		if (!TextUtils.isEmpty(proxyHost))
			client.setProxy(proxyHost, Integer.getInteger("http.proxyPort", 80));
		client.post(url, parameters, handler);

	}

	private static ResponseHandlerInterface createUploadCallback(final ILoadPageEventListener loadListener) {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loadListener.onSuccess();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Failures pass the throwable and status code with an empty message. Neither
				// callback checks loadListener for null, so callers must supply one.
				loadListener.onFailure(error, statusCode, "", 0, null);
			}

		};
	}

	/**
	 * Build upload url.
	 * 
	 * @return Url of the upload interface.
	 */
	private static String buildUploadUrl() {
		// The latest message value is both validated and embedded in the path, so it is read from
		// FeedbackManager twice.
		FeedbackChecker.validate(FeedbackManager.getInstance().getLatestMessage());
		return BaseApplication.getApplication().getServerHostManager().getApiServerHost(4)
				+ "/user/box/" + FeedbackManager.getInstance().getLatestMessage() + "/v1.0/feedback-send.html";
	}

	/**
	 * Build parameters for multi-part form.
	 * 
	 * @return Parameters of upload request.
	 */
	private static RequestParams buildUploadParams(File imageSource) {
		RequestParams parameters = new RequestParams();

		// The signed string joins appKey, category, deviceId and time in that order, plus contact
		// only when it is non-empty. This matches exactly which fields are sent below, so changing
		// one side without the other breaks the signature.
		StringBuilder signal = new StringBuilder();
		String appKey = FeedbackManager.getInstance().getAppKey();
		String contact = FeedbackManager.getInstance().getContact();
		String deviceId = (String) Config.getValue(SysConfigKey.UNIQUEID);
		// Network time converted to whole seconds: a dateline of 12345678 ms becomes "12345".
		String time = String.valueOf(NetworkDataProvider.getNetworkDateline() / 1000);
		String category = FeedbackManager.getInstance().getPlatform();

		signal.append(appKey);
		signal.append(category);
		signal.append(deviceId);
		signal.append(time);
		if (!TextUtils.isEmpty(contact))
			signal.append(contact);

		parameters.put("appKey", appKey);
		parameters.put("deviceId", deviceId);
		parameters.put("time", time);
		if (!TextUtils.isEmpty(contact))
			parameters.put("userId", FeedbackManager.getInstance().getContact());
		parameters.put("category", category);
		parameters.put("sign", AppNativeHelper.getMd5(signal.toString(), FeedbackManager.getInstance().getChannel()));
		try {
			// Every image is labeled image/jpeg regardless of its extension. If the file cannot be
			// opened, the form is still returned without a pic part.
			parameters.put("pic", imageSource, "image/jpeg");
		} catch (FileNotFoundException e) {
			// Do Nothing.
		}
		return parameters;
	}

	/**
	 * Check if the file is an image with supported format.
	 * 
	 * @return true if supported.
	 */
	private static boolean isSupportedImage(File file) {
		if (file == null)
			return false;
		if (!file.exists())
			return false;

		String fileName = file.getName();
		// A case-sensitive suffix check with no dot, so "a.png" passes and "a.PNG" is rejected.
		for (String extension : allowedExtensions) {
			if (fileName.endsWith(extension))
				return true;
		}

		return false;
	}
}
