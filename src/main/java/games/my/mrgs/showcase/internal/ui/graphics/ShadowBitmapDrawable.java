/*
 * Paints a banner bitmap as a rounded rectangle inset by the shadow radius. Under it, a black
 * rounded rectangle with a shadow layer casts a soft shadow shifted down by half the radius.
 * onBoundsChange computes the inset rectangle and scales the bitmap shader into it. draw paints
 * the shadow shape first and the bitmap over it.
 */
package games.my.mrgs.showcase.internal.ui.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * Draws a bitmap clipped to rounded corners over a drop shadow that it paints itself (a shadow
 * layer, drawn with hardware acceleration from API 28). The shadow takes shadowRadius on each side.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ShadowBitmapDrawable extends Drawable
{
    /**
     * Black at 0x66 alpha, about 40% opacity.
     */
    private static final int SHADOW_COLOR = 0x66000000;

    @NonNull private final Bitmap bitmap;
    private final float shadowRadius;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();
    private final RectF bitmapRect = new RectF();
    private float cornerRadius = 0;

    public ShadowBitmapDrawable(@NonNull Bitmap bitmap, float shadowRadius)
    {
        this.bitmap = bitmap;
        this.shadowRadius = shadowRadius;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
        shadowPaint.setColor(Color.BLACK);
        // The shadow falls shadowRadius / 2 below the shape, for example 4 px for a radius of 8.
        shadowPaint.setShadowLayer(shadowRadius, 0, shadowRadius / 2, SHADOW_COLOR);
    }

    public void setCornerRadius(float cornerRadius)
    {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds)
    {
        bitmapRect.set(bounds);
        // Example: bounds 0,0-200,100 with shadowRadius 8 give a bitmap rectangle of 8,8-192,92,
        // leaving room for the shadow blur on each side.
        bitmapRect.inset(shadowRadius, shadowRadius);
        // FILL scales each axis separately, so the bitmap is stretched to the rectangle without
        // keeping its aspect ratio.
        shaderMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), bitmapRect, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        // The bitmap is then drawn over the same shape and covers the black fill wherever it is
        // opaque, leaving the blur around it visible.
        canvas.drawRoundRect(bitmapRect, cornerRadius, cornerRadius, shadowPaint);
        canvas.drawRoundRect(bitmapRect, cornerRadius, cornerRadius, bitmapPaint);
    }

    @Override
    public int getIntrinsicWidth()
    {
        // The intrinsic size is the bitmap's own, without the shadow margin.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight()
    {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha)
    {
        bitmapPaint.setAlpha(alpha);
        shadowPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter)
    {
        bitmapPaint.setColorFilter(colorFilter);
        // Only the bitmap takes the filter; the shadow keeps its color.
        invalidateSelf();
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }
}
