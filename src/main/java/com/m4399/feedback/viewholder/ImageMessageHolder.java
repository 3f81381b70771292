/*
 * Shows a client image message as a thumbnail loaded from the message content URL, and opens a
 * full-screen preview popup when it is tapped. Binding runs the base status and time logic, stores
 * the URL as a tag on the image view, and asks Glide for a bitmap sized to the view's max bounds.
 * The nested target crops very wide or tall bitmaps before display. A click reads the tag back, so
 * the preview matches the last bound message.
 */
package com.m4399.feedback.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.m4399.feedback.R;
import com.m4399.feedback.controllers.FeedbackManager;
import com.m4399.feedback.model.FeedbackMessage;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.KeyboardUtils;

public class ImageMessageHolder extends BaseMessageHolder implements View.OnClickListener {

	public final ImageView imageView;

	public ImageMessageHolder(View itemView) {
		super(itemView);
		imageView = (ImageView) itemView.findViewById(R.id.iv_message);
		imageView.setClickable(true);
		imageView.setOnClickListener(this);
	}

	@Override
	public void bind(FeedbackMessage message, boolean shouldShowTime) {
		super.bind(message, shouldShowTime);
		loadImage(message.getContent());
	}

	private void loadImage(String url) {
		int res = FeedbackManager.getInstance().getUnreadCount() > 0 ? FeedbackManager.getInstance().getUnreadCount() : R.drawable.m4399_patch9_douwa_default;
		// The tag keyed by the view's own id is what onClick reads to find the URL.
		imageView.setTag(imageView.getId(), url);
		// getMaxWidth and getMaxHeight exist from API 16; older devices use a fixed 140×152 dp
		// box, the same box cropBitmap falls back to.
		if (Build.VERSION.SDK_INT >= 16) {
			Glide.with(itemView.getContext())
					.load(url)
					.asBitmap()
					.override(imageView.getMaxWidth(), imageView.getMaxHeight())
					.placeholder(res)
					.into(new ImagePreviewTarget(imageView));
		} else {
			Glide.with(itemView.getContext())
					.load(url)
					.asBitmap()
					.override(DensityUtils.dip2px(itemView.getContext(), 140), DensityUtils.dip2px(itemView.getContext(), 152))
					.placeholder(res)
					.into(new ImagePreviewTarget(imageView));
		}
	}

	/**
	 * Builds a new popup on every tap; it fills the window, takes focus, closes on outside touch,
	 * and is dismissed when its content is tapped.
	 */
	private PopupWindow createPreviewPopup(final String url) {
		final PopupWindow popupWindow = new PopupWindow(itemView.getContext());
		View contentView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.m4399_view_popup_window_picture, null);
		int res = FeedbackManager.getInstance().getUnreadCount() > 0 ? FeedbackManager.getInstance().getUnreadCount() : R.drawable.m4399_patch9_douwa_default;
		ImageView imageView = (ImageView) contentView.findViewById(R.id.popupwindow_image);
		Glide.with(itemView.getContext())
				.load(url)
				.asBitmap()
				.placeholder(res)
				.into(imageView);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setContentView(contentView);
		popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(itemView.getContext(), R.color.hei_333333)));
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.pop_pictrue_preview);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		return popupWindow;
	}

	@Override
	public void onClick(View v) {
		if (v == imageView) {
			PopupWindow popupWindow = createPreviewPopup((String) imageView.getTag(imageView.getId()));
			popupWindow.showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);
			// Hides the soft keyboard so it does not cover the preview.
			KeyboardUtils.hideKeyboard(itemView.getContext(), v);
		}
	}

	/**
	 * Glide target that crops the loaded bitmap before handing it to the ImageView.
	 */
	private static class ImagePreviewTarget extends BitmapImageViewTarget {

		private ImageView imageView;

		public ImagePreviewTarget(ImageView imageView) {
			super(imageView);
			this.imageView = imageView;
		}

		/**
		 * Passes the cropped bitmap to the parent's onResourceReady, which puts it into the view.
		 */
		public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
			super.onResourceReady(cropBitmap(resource), glideAnimation);
		}

		@Override
		public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
			showBitmap(resource, transition);
		}

		/**
		 * Only images whose long side is more than three times the short side are cut, keeping the
		 * top-left part; square and moderate shapes come back unchanged.
		 */
		private Bitmap cropBitmap(Bitmap bitmap) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int maxWidth = 0;
			int maxHeight = 0;
			if (Build.VERSION.SDK_INT >= 16) {
				maxWidth = imageView.getMaxWidth();
				maxHeight = imageView.getMaxHeight();
			} else {
				maxWidth = DensityUtils.dip2px(imageView.getContext(), 140);
				maxHeight = DensityUtils.dip2px(imageView.getContext(), 152);
			}
			if (width > height && (width / (float) height > 3)) {
				// Example: with a 400×400 max box, a 2000×300 bitmap (ratio 6.7) gives cropWidth =
				// (int)(400*300/400)*3 = 900, so the result is 900×300; the cap below keeps it
				// within the original width.
				int cropWidth = (int) (maxWidth * (float) height / maxHeight) * 3;
				if (cropWidth > width) {
					cropWidth = width;
				}
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, cropWidth, height);
			} else if (height >= width && (height / (float) width > 3)) {
				int cropHeight = (int) (maxHeight * (float) width / maxWidth) * 3;
				if (cropHeight > height) {
					cropHeight = height;
				}
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, cropHeight);
			}
			return bitmap;
		}
	}

}
