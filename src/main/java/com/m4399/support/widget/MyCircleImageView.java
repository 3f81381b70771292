/*
 * Draws an image over a filled circle with a drop shadow and picks how to draw the shadow by
 * platform level. From Lollipop on, the background is a plain oval and the shadow comes from view
 * elevation. On older platforms, the inner OvalShadow paints a radial shadow ring around the
 * circle, padding insets the image, and onMeasure grows the view by the ring on every side.
 * Animation start and end callbacks are forwarded to an optional listener.
 */
package com.m4399.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.animation.Animation;

/**
 * Circular image view with a colored oval background and a drop shadow
 */
public class MyCircleImageView extends AppCompatImageView {
	/**
	 * Translucent black colors: the first is for the paint's shadow layer, the second for the
	 * inner edge of the radial shadow ring.
	 */
	private static final int KEY_SHADOW_COLOR = 0x1E000000;
	private static final int FILL_SHADOW_COLOR = 0x3D000000;

	private Animation.AnimationListener animationListener;
	private int shadowRadius;

	/**
	 * radius is in dp. For example, radius 20 at density 2 gives a diameter of 80 px, shadowRadius
	 * 7 px, and a y offset of 3 px because 3.5 is truncated.
	 */
	public MyCircleImageView(Context context, int color, final float radius) {
		super(context);
		float density = getContext().getResources().getDisplayMetrics().density;
		int diameter = (int) (radius * density * 2);
		final int shadowYOffset = (int) (density * 1.75F);
		final int shadowXOffset = (int) (density * 0.0F);

		shadowRadius = (int) (density * 3.5F);
		ShapeDrawable circle;
		if (isLollipop()) {
			circle = new ShapeDrawable(new OvalShape());
			ViewCompat.setElevation(this, density * 4);
		} else {
			OvalShadow oval = new OvalShadow(shadowRadius, diameter);
			circle = new ShapeDrawable(oval);
			// Hardware rendering on older platforms does not draw shadow layers on shapes, so the
			// view uses a software layer.
			ViewCompat.setLayerType(this, View.LAYER_TYPE_SOFTWARE, circle.getPaint());
			circle.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset,
					KEY_SHADOW_COLOR);
			final int padding = shadowRadius;
			// set padding so the inner image sits correctly within the shadow.
			setPadding(padding, padding, padding, padding);
		}
		circle.getPaint().setColor(color);
		setBackgroundDrawable(circle);
	}

	private boolean isLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!isLollipop()) {
			// Adds the ring width on each side so the shadow is not clipped; for example, 80 px
			// measured becomes 94 px with shadowRadius 7.
			setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight()
					+ shadowRadius * 2);
		}
	}

	/**
	 * Set the listener notified when an animation on this view starts or ends
	 * 
	 * @param listener
	 */
	public void setAnimationListener(Animation.AnimationListener listener) {
		animationListener = listener;
	}

	@Override
	public void onAnimationStart() {
		super.onAnimationStart();
		if (animationListener != null)
			animationListener.onAnimationStart(getAnimation());
	}

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
		if (animationListener != null)
			animationListener.onAnimationEnd(getAnimation());
	}

	public void setBackgroundColorRes(int colorRes) {
		setBackgroundColor(getContext().getResources().getColor(colorRes));
	}

	@Override
	public void setBackgroundColor(int color) {
		// Recolors only the circle's paint, so the oval and its shadow survive. With any other
		// background the call does nothing.
		if (getBackground() instanceof ShapeDrawable) {
			((ShapeDrawable) getBackground()).getPaint().setColor(color);
		}
	}
	
	/**
	 * Custom oval shape drawable
	 */
	private class OvalShadow extends OvalShape {
		private RadialGradient gradient;
		private Paint shadowPaint = new Paint();
		private int diameter;

		/**
		 * Writes the same value back to the outer shadowRadius. The gradient fades from the fill
		 * shadow color at its center to transparent at shadowRadius.
		 */
		public OvalShadow(int shadowRadius, int diameter) {
			super();
			MyCircleImageView.this.shadowRadius = shadowRadius;
			this.diameter = diameter;
			gradient = new RadialGradient(this.diameter / 2, this.diameter / 2,
					MyCircleImageView.this.shadowRadius, new int[] { FILL_SHADOW_COLOR, 0x00000000 },
					null, Shader.TileMode.CLAMP);
			shadowPaint.setShader(gradient);
		}

		@Override
		public void draw(Canvas canvas, Paint paint) {
			// Draws the shadow disc centered in the view, reaching shadowRadius past the circle,
			// then draws the colored circle on top with the drawable's paint.
			final int viewWidth = MyCircleImageView.this.getWidth();
			final int viewHeight = MyCircleImageView.this.getHeight();
			canvas.drawCircle(viewWidth / 2, viewHeight / 2, (diameter / 2 + shadowRadius),
					shadowPaint);
			canvas.drawCircle(viewWidth / 2, viewHeight / 2, (diameter / 2), paint);
		}
	}
}
