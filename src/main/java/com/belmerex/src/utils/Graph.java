/*
 * Composes a watch face by drawing onto a background bitmap in place and returning that same
 * bitmap, so calls can be chained and their order decides what lies on top. Most methods wrap the
 * background in a Canvas, which needs a mutable bitmap. They then move an overlay with a Matrix so
 * that a chosen point of it lands at the background's width and height divided by fixed divisors,
 * rotating it first where an angle in degrees is given. Every method taking a background except
 * drawText returns it undrawn when it is null.
 */
package com.belmerex.src.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

public class Graph {

    /**
     * Draws a white corner-to-corner diagonal and fixed 20-pixel text with its baseline at (10,10)
     * on a new 128x128 ARGB_8888 bitmap; it takes no background.
     */
    public static Bitmap getBitmap()
    {
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);

        canvas.drawLine(0,0,128,128,paint);

        canvas.drawText("Какой нибудь текст",10,10,paint);

        return bitmap;
    }

    public static Bitmap getSecArrow(final Bitmap fon,final Bitmap arr,final int angle)
    {
        if(fon!=null) {
            final  Canvas canvas = new Canvas(fon);
            final android.graphics.Paint paint = new android.graphics.Paint(Paint.FILTER_BITMAP_FLAG);
            final  android.graphics.Matrix matrix = new android.graphics.Matrix();
            // Puts the arrow's centre at (w/2.016, h/1.458) of the background: for a 400x400
            // background and a 20x100 arrow, centerX = 198.4 - 10 = 188.4 and centerY = 274.3 - 50
            // = 224.3.
            final float centerX = (float)(fon.getWidth() / 2.016) -(arr.getWidth() / 2);
            final float centerY = (float)(fon.getHeight() / 1.458) -(arr.getHeight() / 2);
            matrix.setRotate(angle, arr.getWidth() / 2, arr.getHeight() / 2);
            // Rotation about the arrow's own centre comes first and the translation after, so the
            // arrow turns in place; reversing the order would swing it around the canvas origin.
            matrix.postTranslate (centerX,
                                  centerY );
            canvas.drawBitmap(arr,  matrix, paint);
        }
        return fon;
    }

    public static Bitmap getHourArrow(final Bitmap fon,final Bitmap arr,final int angle)
    {
        if(fon!=null) {
            final  Canvas canvas = new Canvas(fon);
            final android.graphics.Paint paint = new android.graphics.Paint(Paint.FILTER_BITMAP_FLAG);
            final  android.graphics.Matrix matrix = new android.graphics.Matrix();
            final float centerX = (float)(fon.getWidth() / 2) -(arr.getWidth() / 2);
            // The pivot is the arrow's bottom centre, placed at the background's centre with
            // halves rounded down as integers; for 400x400 and a 20x150 arrow the offset is (190,
            // 50).
            final float centerY = (float)(fon.getHeight() / 2) -(arr.getHeight());
            matrix.setRotate(angle, arr.getWidth() / 2, arr.getHeight());
            matrix.postTranslate (centerX,
                                  centerY );
            canvas.drawBitmap(arr,  matrix, paint);
        }
        return fon;
    }

    public static Bitmap getMinArrow(final Bitmap fon,final Bitmap arr,final int angle)
    {
        if(fon!=null) {
            final  Canvas canvas = new Canvas(fon);
            final  android.graphics.Paint paint = new android.graphics.Paint(Paint.FILTER_BITMAP_FLAG);
            final  android.graphics.Matrix matrix = new android.graphics.Matrix();
            final  float centerX = (float)(fon.getWidth() / 2) -(arr.getWidth() / 2);
            final  float centerY = (float)(fon.getHeight() / 2) -(float)(arr.getHeight() / 1.07);
            // The pivot sits at height/1.07, about 93% down the arrow, so a short tail crosses the
            // centre: a 214-pixel arrow pivots at 200 and extends 14 pixels past it.
            matrix.setRotate(angle, arr.getWidth() / 2, (float)(arr.getHeight() / 1.07));
            matrix.postTranslate (centerX,
                                  centerY );
            canvas.drawBitmap(arr,  matrix, paint);
        }
        return fon;
    }

    public static Bitmap arrCenter(final Bitmap fon, final Bitmap bmp)
    {
        if(fon!=null) {
            final Canvas canvas = new Canvas(fon);
            final android.graphics.Paint paint = new android.graphics.Paint(Paint.FILTER_BITMAP_FLAG);
            final  android.graphics.Matrix matrix = new android.graphics.Matrix();
            // No rotation, only centring the overlay on the background's centre.
            final float centerX = (float)(fon.getWidth() / 2) -(bmp.getWidth() / 2);
            final float centerY = (float)(fon.getHeight() / 2) -(bmp.getHeight() / 2);
            matrix.postTranslate (centerX,
                                  centerY );
            canvas.drawBitmap(bmp,  matrix, paint);
        }
        return fon;
    }

    public static Bitmap chargeBg(final Bitmap fon, final Bitmap bmp)
    {
        if(fon!=null) {
            final  Canvas canvas = new Canvas(fon);
            final  android.graphics.Paint paint = new android.graphics.Paint(Paint.FILTER_BITMAP_FLAG);
            final  android.graphics.Matrix matrix = new android.graphics.Matrix();
            // The three charge methods use close but separate divisors (3.155, 3.12 and 3.14
            // across; 1.96 and 1.975 down), so moving their shared spot means changing each one.
            final float centerX = (float)(fon.getWidth() / 3.155) -(bmp.getWidth() / 2);
            final float centerY = (float)(fon.getHeight() / 1.96) -(bmp.getHeight() / 2);
            matrix.postTranslate (centerX,
                                  centerY );
            canvas.drawBitmap(bmp,  matrix, paint);
        }
        return fon;
    }

    public static Bitmap chargeArrow(final Bitmap fon, final Bitmap bmp, int preAngle)
    {
        if(fon!=null) {

            final float centerX = ((float)(fon.getWidth() / 3.12) - bmp.getWidth() / 2);
            final float centerY = ((float)(fon.getHeight() / 1.96) - (bmp.getHeight() / 2));

            final  Canvas canvas = new Canvas(fon);
            final RectF rect = new RectF();

            // The bitmap is only measured here, never drawn: for a 70x70 bitmap delta =
            // (int)(70/3.5) = 20, giving a 50x50 box offset by 10 pixels and centred where the
            // bitmap itself would sit.
            final  int delta = (int)(bmp.getWidth() / 3.5);

            rect.set(0, 0, bmp.getWidth()-delta, bmp.getHeight()-delta);
            rect.offset(delta/2+centerX, delta/2+centerY);

            // The sweep below uses integer arithmetic: preAngle 75 gives 270 degrees, and 33 gives
            // 11880/100 = 118.
            final Paint paint = new Paint();
            paint.setColor(Color.parseColor("#14c0ef"));
            paint.setAntiAlias(true);
            // pie sector from 12 o'clock, preAngle is a percentage of the full circle
            canvas.drawArc(rect, -90, preAngle*360/100, true, paint);
        }
        return fon;
    }

    public static Bitmap chargeCenter(final Bitmap fon, final Bitmap bmp)
    {
        if(fon!=null) {
            final Canvas canvas = new Canvas(fon);
            final android.graphics.Paint paint = new android.graphics.Paint(Paint.FILTER_BITMAP_FLAG);
            final  android.graphics.Matrix matrix = new android.graphics.Matrix();
            final float centerX = (float)(fon.getWidth() / 3.14) -(bmp.getWidth() / 2);
            final float centerY = (float)(fon.getHeight() / 1.975) -(bmp.getHeight() / 2);
            matrix.postTranslate (centerX,
                                  centerY );
            canvas.drawBitmap(bmp,  matrix, paint);
        }
        return fon;
    }

    public static Bitmap wifiStatDraw(final Bitmap fon, final Bitmap bmp)
    {
        if(fon!=null) {
            final Canvas canvas = new Canvas(fon);
            final android.graphics.Paint paint = new android.graphics.Paint(Paint.FILTER_BITMAP_FLAG);
            final  android.graphics.Matrix matrix = new android.graphics.Matrix();
            // Centres the overlay at (w/1.449, h/1.28), right of and below the middle.
            final float centerX = (float)(fon.getWidth() / 1.449) -(bmp.getWidth() / 2);
            final float centerY = (float)(fon.getHeight() / 1.28) -(bmp.getHeight() / 2);
            matrix.postTranslate (centerX,
                                  centerY );
            canvas.drawBitmap(bmp,  matrix, paint);
        }
        return fon;
    }

    public static Bitmap drawBattery(final Bitmap fon, final Bitmap bmp, final int cnt)
    {
        if(fon!=null) {
            final  Canvas canvas = new Canvas(fon);
            final  android.graphics.Paint paint = new android.graphics.Paint(Paint.FILTER_BITMAP_FLAG);

            // Counts outside 1 to 6 keep these zeros and draw the bitmap at the background's
            // top-left corner.
            float centerX = 0;
            float centerY = 0;

            if(cnt==1) {
                // Here the point is the overlay's top-left corner, not its centre. As cnt rises
                // the height divisor grows and the image moves up: on a 400-pixel-high background
                // cnt 1 sits at y = 338.1 and cnt 6 at 293.0. Only cnt 1 uses the x divisor 1.907.
                centerX = (float) (fon.getWidth() / 1.907);
                centerY = (float) (fon.getHeight() / 1.183);
            }
            else
            if(cnt==2) {
                centerX = (float) (fon.getWidth() / 1.932);
                centerY = (float) (fon.getHeight() / 1.218);
            }
            else
            if(cnt==3) {
                centerX = (float) (fon.getWidth() / 1.932);
                centerY = (float) (fon.getHeight() / 1.249);
            }
            else
            if(cnt==4) {
                centerX = (float) (fon.getWidth() / 1.932);
                centerY = (float) (fon.getHeight() / 1.284);
            }
            else
            if(cnt==5) {
                centerX = (float) (fon.getWidth() / 1.932);
                centerY = (float) (fon.getHeight() / 1.322);
            }
            else
            if(cnt==6) {
                centerX = (float) (fon.getWidth() / 1.932);
                centerY = (float) (fon.getHeight() / 1.365);
            }

            final  android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.postTranslate (centerX,
                    centerY );
            canvas.drawBitmap(bmp,  matrix, paint);
        }
        return fon;
    }

    /**
     * Draws text centred at x = w/1.45 with its baseline at w/1.44, at a size of height/13 in
     * integer pixels, e.g. 275.9, 277.8 and 30 for a 400x400 background.
     */
    public static Bitmap drawText(Bitmap fon,final String text,final Typeface font)
    {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.GRAY);
        paint.setTextSize(fon.getHeight()/13);
        paint.setAntiAlias(true);
        paint.setTypeface(font);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        final float textX = (float)(fon.getWidth()/1.45);
        final float textY = (float)(fon.getWidth()/1.44);

        // The gradient runs from the text's top (baseline minus bounds height) down to the
        // baseline, reaching the second colour at 40% and stepping sharply to the third at 45%.
        // CLAMP extends the end colours to any descenders below the baseline.
        Shader textShader = new LinearGradient(textX, textY - bounds.height(), textX, textY,
                new int[]{Color.parseColor("#fefefe"), Color.WHITE,  Color.parseColor("#cccccc"),  Color.parseColor("#8f8f8f")},
                new float[]{ 0, 0.4f, 0.45f, 1}, Shader.TileMode.CLAMP);
        // The shader supplies the fill colours, replacing the gray set above.
        paint.setShader(textShader);
        Canvas canvas = new Canvas(fon);
        canvas.drawText(text, textX, textY, paint);
        return fon;
    }
}
