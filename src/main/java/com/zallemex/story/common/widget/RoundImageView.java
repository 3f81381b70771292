/*
 * An ImageView that clips its content to a rectangle with four separately sized corner radii and
 * can stroke a coloured border along that outline. The constructor reads radii, border and scale
 * type from styled attributes. onLayout sizes the shared bounds rect. onDraw then builds the
 * rounded path through getDrawPath, clips the canvas to it, lets ImageView draw the image and
 * strokes the border. With no border, no radius and a drawable that is not a nine-patch, drawing
 * goes straight to ImageView; setters change fields, mark the path dirty and invalidate.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.zallemex.story.R;

import java.lang.reflect.Field;

public class RoundImageView extends AppCompatImageView
{

    /**
     * Indexed by the integer scale-type attribute read in the constructor; position 6 is
     * CENTER_CROP, the type the constructor sets first.
     */
    private static final ImageView.ScaleType[] scaleTypes = new ScaleType[]{ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE};
    private Path roundPath;

    /**
     * When true, getDrawPath rebuilds roundPath from bounds and the current radii; onDraw sets it
     * on every frame, so size changes are picked up.
     */
    private boolean pathDirty = true;
    private boolean cropToPadding = false;

    /**
     * Corner radii in pixels; 0 leaves that corner square.
     */
    private int leftTopRadius;
    private int rightTopRadius;
    private int leftBottomRadius;
    private int rightBottomRadius;


    private int borderWidth;
    private int borderColor;


    private Paint borderPaint;
    private Paint fillPaint;
    private RectF bounds;
    /**
     * Radius pairs in Path order (top-left, top-right, bottom-right, bottom-left), each given as x
     * then y.
     */
    private float[] radii;

    public RoundImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);

    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setScaleType(ScaleType.CENTER_CROP);


        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);

        // Each corner falls back to the shared radius attribute when its own attribute is absent,
        // so one value rounds all four corners.
        int defaultRadius = a.getDimensionPixelOffset(6, dipToPx(0));
        leftTopRadius = a.getDimensionPixelOffset(5, defaultRadius);
        rightTopRadius = a.getDimensionPixelOffset(8, defaultRadius);
        leftBottomRadius = a.getDimensionPixelOffset(4, defaultRadius);
        rightBottomRadius = a.getDimensionPixelOffset(7, defaultRadius);

        // -1 means no scale-type attribute was given, which keeps the CENTER_CROP set above; other
        // values index scaleTypes.
        int index = a.getInt(0, -1);
        borderWidth = a.getDimensionPixelSize(3, 0);
        borderColor = a.getColor(2, Color.WHITE);
        a.recycle();

        if (index >= 0)
        {
            setScaleType(scaleTypes[index]);
        }

        // Must run after the attributes are read, because the border paint and the radii array
        // copy borderWidth, borderColor and the radius fields.
        initPaints();
        updateCropToPadding();

    }

    protected void updateCropToPadding()
    {
        // From API 16 ImageView exposes getCropToPadding; older releases read the private
        // framework field by reflection, and if that fails the flag keeps its previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            cropToPadding = getCropToPadding();
        } else
        {
            try
            {
                Field declaredField = ImageView.class.getDeclaredField("mCropToPadding");
                declaredField.setAccessible(true);
                cropToPadding = declaredField.getBoolean(this);
            } catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }

        }
    }

    protected void initPaints()
    {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        //Paint to draw the border
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);

        radii = new float[]
                {
                        leftTopRadius, leftTopRadius,  //top left
                        rightTopRadius, rightTopRadius, //top right
                        rightBottomRadius, rightBottomRadius, //bottom right
                        leftBottomRadius, leftBottomRadius //bottom left
                };

        //The rect used to round corner
        bounds = new RectF();

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        pathDirty = true;

        // A nine-patch drawable is also clipped to the path, even with zero radii and no border.
        boolean isBorderWork = borderWidth > 0;
        boolean hasRadius = hasRadius();
        Drawable drawable = getDrawable();
        boolean isNinePatch = drawable instanceof NinePatchDrawable;

        if (!isBorderWork && !hasRadius && !isNinePatch)
        {
            super.onDraw(canvas);
            return;
        }

        Path drawPath = getDrawPath();

        drawPath.addRoundRect(bounds, radii, Path.Direction.CW);
        // The clip stays in force while the border is stroked, so only the part of the stroke
        // inside the outline is visible.
        canvas.clipPath(drawPath);

        super.onDraw(canvas);

        if (isBorderWork)
        {
            canvas.drawPath(drawPath, borderPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds keep left and top at 0 and take the view's full size, so the outline ignores
        // padding; before the first layout the rect is empty.
        bounds.right = getWidth();
        bounds.bottom = getHeight();
    }

    /**
     * Keeps the cached crop-to-padding flag in sync with the view's setting.
     *
     * @param croptToPadding controls whether the image will be cropped precisely
     *                       to the padding of the view.
     */
    @Override
    public void setCropToPadding(boolean croptToPadding)
    {
        this.cropToPadding = croptToPadding;
        super.setCropToPadding(croptToPadding);
    }

    public Path getDrawPath()
    {
        // The path is created lazily on the first draw and then reused; a new path is always
        // treated as dirty.
        if (roundPath == null)
        {
            roundPath = new Path();
            pathDirty = true;
        }

        if (pathDirty)
        {
            roundPath.reset();
            // Builds a fresh radius array from the corner fields rather than using the radii
            // field.
            roundPath.addRoundRect(bounds, getRadiusArray(), Path.Direction.CW);
            pathDirty = false;
        }

        return roundPath;
    }

    public void setRadius(int radius)
    {
        // The argument is in dip and converted once; 8 dip at density 2.0 gives 16 px for every
        // corner, and the getters then return that pixel value.
        leftTopRadius = rightTopRadius = rightBottomRadius = leftBottomRadius = dipToPx(radius);
        radii = getRadiusArray();

        pathDirty = true;
        invalidate();
    }

    public int getLeftTopRadius()
    {
        return leftTopRadius;
    }

    public int getRightTopRadius()
    {
        return rightTopRadius;
    }

    public int getLeftBottomRadius()
    {
        return leftBottomRadius;
    }

    public int getRightBottomRadius()
    {
        return rightBottomRadius;
    }

    public int getBorderWidth()
    {
        return borderWidth;
    }

    public void setBorderWidth(int width)
    {
        if (borderWidth != width)
        {
            borderWidth = width;
            pathDirty = true;
            invalidate();
        }
        // The stroke width is written even when the value is unchanged; only a change invalidates
        // the view.
        borderPaint.setStrokeWidth(width);
    }

    public int getBorderColor()
    {
        return borderColor;
    }

    public void setBorderColor(int color)
    {
        if (borderColor != color)
        {
            borderColor = color;
            pathDirty = true;
            borderPaint.setColor(color);
            invalidate();
        }
    }

    public final float[] getRadiusArray()
    {
        return new float[]
                {leftTopRadius, leftTopRadius, //top left
                        rightTopRadius, rightTopRadius,  //top right
                        rightBottomRadius, rightBottomRadius,  //bottom right
                        leftBottomRadius, leftBottomRadius  //bottom left
                };
    }

    protected boolean hasRadius()
    {
        return leftTopRadius > 0 || leftBottomRadius > 0 || rightTopRadius > 0 || rightBottomRadius > 0;
    }

    public int dipToPx(float dpValue)
    {
        // The cast truncates toward zero, so 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }


}
