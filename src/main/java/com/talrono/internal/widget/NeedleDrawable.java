/*
 * Draws a round face picture with a triangular needle and an optional small oval on top of it,
 * centred on a given point. The constructor builds the face picture from two bitmaps and fixes all
 * sizes from radius; loadPhoto can later replace that picture with a masked photo. setAngle
 * rebuilds the needle path, and setState recolours the needle and oval and hides the needle for
 * state 0. draw paints the picture, then the oval, then the needle, so the needle is always on
 * top.
 */
package com.talrono.internal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.talrono.lock.screen.LockScreenLog;
import com.talrono.internal.Point;

import java.io.File;

public class NeedleDrawable extends Drawable {

    /**
     * Colours picked by setState through the state id; index 0 is a faint translucent grey.
     */
    public static final int[] palette = new int[]{0x22999999, 0xFF00CC00, 0xFF00CCCC, 0xFF1111FF, 0xFFDD1111, 0xFF999999};
    /**
     * Index 2 is the oval's starting colour, a faint translucent white, until setState recolours
     * it.
     */
    public static final int[] accentColors = new int[]{palette[0], 0, 0x22FFFFFF};

    protected Paint paint;

    /**
     * Needle direction in radians; NaN means no needle is drawn.
     */
    protected float angle;
    /**
     * Triangle built by setAngle; it stays as the last built path while angle is NaN.
     */
    protected Path pointerPath;
    protected Point center;
    protected float longLength;
    protected float midLength;
    protected float tailLength;
    protected int defaultColor;
    protected int state;
    float radius;
    Context context;


    Bitmap faceBitmap;
    Bitmap overlayBitmap;
    Drawable bitmapDrawable;
    ShapeDrawable shadowDrawable;


    public NeedleDrawable(Context context, float radius, Point center, boolean drawShadow, Bitmap faceBitmap, Bitmap overlayBitmap) {
        this.center = center;
        this.state = 0;
        this.angle = Float.NaN;
        this.paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        this.context = context;
        this.radius = radius;
        this.faceBitmap = faceBitmap;
        this.overlayBitmap = overlayBitmap;

        // The oval's half-size is a tenth of radius, cut to an int; radius 200 gives 20, so a 40
        // px wide oval around center.
        int shadowRadius = (int) (radius * 0.2f / 2);
        if (drawShadow) {
            shadowDrawable = new ShapeDrawable(new OvalShape());
            shadowDrawable.setBounds(center.x - shadowRadius, center.y - shadowRadius, center.x + shadowRadius, center.y + shadowRadius);
            Paint sp = shadowDrawable.getPaint();
            sp.setColor(accentColors[2]);
            sp.setFlags(Paint.ANTI_ALIAS_FLAG);
        }


        // The lengths are a quarter of radius times 0.9, 0.6 and 0.3; radius 200 gives 45, 30 and
        // 15 px.
        longLength = 0.9f * (radius * 0.5f) / 2;
        midLength = 0.6f * (radius * 0.5f) / 2;
        tailLength = 0.3f * (radius * 0.5f) / 2;

        // The picture is 2·radius square, but the bounds below are center ± radius/2, so it is
        // drawn scaled down to half size; radius 200 gives a 400 px bitmap in a 200 px box.
        Bitmap bitmap = Bitmap.createBitmap((int) radius * 2, (int) radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The overlay is drawn after the face so it covers it; both are drawn at the origin
        // without scaling.
        canvas.drawBitmap(this.faceBitmap, 0, 0, null);
        canvas.drawBitmap(this.overlayBitmap, 0, 0, null);
        this.bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        bitmapDrawable.setBounds(new Rect((int) (this.center.x - radius / 2), (int) (this.center.y - radius / 2), (int) (this.center.x + radius / 2), (int) (this.center.y + radius / 2)));


    }


    /**
     * Does nothing if the file is absent or cannot be decoded, so the current picture stays.
     */
    public void loadPhoto(String link) {
        File imageFile = new File(link);
        LockScreenLog.log("111111111111111");
        if (imageFile.exists()) {
            LockScreenLog.log("2222222222");
            Bitmap b = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            if (b == null) {
                return;
            }
            // Stretches the photo to the same 2·radius square as the face so the mask lines up
            // pixel for pixel.
            Bitmap out = Bitmap.createScaledBitmap(b, (int) radius * 2, (int) radius * 2, false);

            Bitmap output = Bitmap.createBitmap((int) radius * 2, (int) radius * 2,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            // The face bitmap masks the photo, then the overlay is drawn on top
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the photo only where the face bitmap has alpha, scaled by that alpha,
            // so transparent parts of the face cut the photo away.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(out, 0, 0, null);
            canvas.drawBitmap(faceBitmap, 0, 0, paint);
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
            paint.setXfermode(null);
            this.bitmapDrawable = new BitmapDrawable(context.getResources(), output);
            // Uses the same half-size bounds as the constructor so the photo takes the same place
            // on screen.
            bitmapDrawable.setBounds(new Rect((int) (this.center.x - radius / 2), (int) (this.center.y - radius / 2), (int) (this.center.x + radius / 2), (int) (this.center.y + radius / 2)));
            out.recycle();
        }
    }

    /**
     * A NaN angle keeps the old path but stops draw from painting it.
     */
    public void setAngle(float angle) {
        if (!Float.isNaN(angle)) {
            // Triangle with its tip at longLength and its base centered at midLength
            float longPtrX = center.x - (float) Math.cos(angle) * longLength;
            float longPtrY = center.y - (float) Math.sin(angle) * longLength;
            float tailPtrX = center.x - (float) Math.cos(angle) * midLength;
            float tailPtrY = center.y - (float) Math.sin(angle) * midLength;
            // The two base corners sit tailLength to either side, at right angles to the needle,
            // so the base is 2·tailLength wide; with radius 200 and angle 0, the tip is at (cx−45,
            // cy) and the corners are at (cx−30, cy−15) and (cx−30, cy+15).
            float tailPtr1X = tailPtrX - tailLength * (float) Math.cos(angle + Math.PI / 2);
            float tailPtr1Y = tailPtrY - tailLength * (float) Math.sin(angle + Math.PI / 2);
            float tailPtr2X = tailPtrX - tailLength * (float) Math.cos(angle - Math.PI / 2);
            float tailPtr2Y = tailPtrY - tailLength * (float) Math.sin(angle - Math.PI / 2);
            Path nPath = new Path();
            nPath.moveTo(longPtrX, longPtrY);
            nPath.lineTo(tailPtr1X, tailPtr1Y);
            nPath.lineTo(tailPtr2X, tailPtr2Y);
            nPath.lineTo(longPtrX, longPtrY);
            pointerPath = nPath;
        }
        this.angle = angle;
    }

    @Override
    public void draw(Canvas canvas) {

        if (bitmapDrawable != null) {
            bitmapDrawable.draw(canvas);
        }
        if (shadowDrawable != null) {
            shadowDrawable.draw(canvas);
        }
        if (!Float.isNaN(angle)) {
            canvas.drawPath(pointerPath, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        LockScreenLog.log("getOpacity " + bitmapDrawable.getOpacity());
        return bitmapDrawable.getOpacity();
    }

    public Point getCenter() {
        return center;
    }

    /**
     * stateId indexes palette, so it must be 0 to 5; 5 uses defaultColor instead of the palette
     * entry.
     */
    public void setState(int stateId) {
        int stateColor = defaultColor;
        if (stateId != 5) {
            stateColor = NeedleDrawable.palette[stateId];
        }
        if (shadowDrawable != null) {
            shadowDrawable.getPaint().setColor(stateColor);
        }
        paint.setColor(stateColor);
        // State 0 also clears the needle, so only the picture and the recoloured oval are drawn.
        if (stateId == 0) {
            setAngle(Float.NaN);
        }
        this.state = stateId;
    }
}
