package com.app.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Image view that drags with one finger and pinch-zooms with two, driving the image matrix
 * directly; it registers itself as its own touch listener.
 */
public class PinchZoomImageView extends ImageView implements View.OnTouchListener {
    // Matrices
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * 0 means idle, 1 means dragging and 2 means zooming; set in onTouch and read on every move
     * event.
     */
    private int mode = 0; // current event mode
    private float scaleFactor;
    // Touch start position
    private PointF startPoint = new PointF();
    // Center point of the dual touch
    private PointF midPoint = new PointF();
    // Top-left point of image
    private Point offset = new Point();
    // Current distance between two points
    private float oldDist = 1f;
    // Values of the transform matrix
    private float[] matrixValues = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Last accepted finger position and drag start, restored when a move would push the image past
     * an edge.
     */
    private float lastX = 0;
    private float lastY = 0;
    private float startX = 0;
    private float startY = 0;
    // Width and height of view and image
    private int viewWidth = -1;
    private int viewHeight = -1;
    private int imageWidth = -1;
    private int imageHeight = -1;
    private boolean isImageLarger = false;
    public PinchZoomImageView(Context context) {
        this(context, null, 0);
    }

    public PinchZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinchZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);

    }

    /**
     * Averages the first two pointers; only valid while at least two pointers are down.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Task being run when scaling the matrix
     */
    public void zoom(MotionEvent event) {
        matrix.getValues(matrixValues);
        float newDist = spacing(event);

        // Both sizes use the X scale, since postScale here always scales X and Y by the same
        // factor.
        float imgWidth = matrixValues[Matrix.MSCALE_X] * imageWidth;
        float imgHeight = matrixValues[Matrix.MSCALE_X] * imageHeight;

        // Zooming in is always allowed; zooming out is only allowed while the current scale is at
        // least 1.
        if (newDist > oldDist || matrixValues[Matrix.MSCALE_X] >= 1.0f) {

            if (imgWidth > viewWidth || imgHeight > viewHeight) {
                isImageLarger = true;
            } else {
                isImageLarger = false;
            }

            float xZoomCenter = viewWidth / 2;
            float yZoomCenter = viewHeight / 2;

            // Scale is applied to the matrix saved at the second finger down, so the factor is
            // relative to the start of the pinch, not cumulative per event. For example, if the
            // fingers start 100 px apart and are now 150 px apart, the factor is 1.5.
            matrix.set(savedMatrix);

            scaleFactor = newDist / oldDist;

            // Scale the matrix. If img is larger than screen - zoom about the midpoint.
            // If it is not larger than screen - zoom around the center of the screen.
            matrix.postScale(scaleFactor, scaleFactor,
                    (imgWidth > viewWidth) ? midPoint.x : xZoomCenter,
                    (imgHeight > viewHeight) ? midPoint.y : yZoomCenter);

            setImageMatrix(matrix);
        }
    }

    public void drag(MotionEvent event) {
        // left and top are the image's offsets; right and bottom are how far the scaled image
        // overhangs the right and bottom edges of the view.
        matrix.getValues(matrixValues);
        float left = matrixValues[Matrix.MTRANS_X];
        float top = matrixValues[Matrix.MTRANS_Y];
        float bottom = top + (matrixValues[Matrix.MSCALE_X] * imageHeight) - viewHeight;
        float right = left + (matrixValues[Matrix.MSCALE_X] * imageWidth) - viewWidth;
        float eventX = event.getX();
        float eventY = event.getY();
        float spacingX = eventX - startPoint.x;
        float spacingY = eventY - startPoint.y;
        float newPosX = (left < 0 ? spacingX : spacingX * -1) + left;
        float newPosY = (top < 0 ? spacingY : spacingY * -1) + top;
        float newPosX2 = right + spacingX;
        float newPosY2 = bottom + spacingY;

        boolean x = true;
        boolean y = true;

        // Check if we're moving the image beyond the boundary
        if (newPosX2 < 0 || newPosX > 0) {
            if (newPosX2 < 0 && newPosX > 0) {
                x = false;
            } else {
                eventX = lastX;
                startPoint.x = startX;
            }
        }

        if (newPosY2 < 0 || newPosY > 0) {
            if (newPosY2 < 0 && newPosY > 0) {
                y = false;
            } else {
                eventY = lastY;

                startPoint.y = startY;
            }
        }


        // Perform the transform if the img is larger than the bounds of the screen
        if (isImageLarger) {
            matrix.set(savedMatrix);
            matrix.postTranslate(x ? eventX - startPoint.x : 0,
                    y ? eventY - startPoint.y : 0);
            setImageMatrix(matrix);

            if (x) lastX = eventX;
            if (y) lastY = eventY;
            if (x) startX = startPoint.x;
            if (y) startY = startPoint.y;
        }
    }
    /**
     * Distance between the first two pointers; onTouch treats a distance above 10 px as a pinch.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    /**
     * Call whenever the size of the view changes
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // A bitmap set before the first layout is centered now that the view has its size.
        if (oldw == 0 && oldh == 0 && imageWidth != -1) {
            offset.x = viewWidth / 2 - imageWidth / 2;
            offset.y = viewHeight / 2 - imageHeight / 2;
            matrix.setTranslate(offset.x, offset.y);
            setImageMatrix(matrix);
        }
    }

    /**
     * Set the image
     * @param bmp the image as a bitmap
     */
    public void setBitmap(Bitmap bmp) {

        if (bmp != null) {

            setImageBitmap(bmp);

            imageWidth = bmp.getWidth();
            imageHeight = bmp.getHeight();

            // Center the image
            offset.x = viewWidth / 2 - imageWidth / 2;
            offset.y = viewHeight / 2 - imageHeight / 2;
            matrix.setTranslate(offset.x, offset.y);
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Masking strips the pointer index so ACTION_POINTER_DOWN and ACTION_POINTER_UP match for
        // any finger.
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Single finger - translate/drag the image on the screen
                savedMatrix.set(matrix);
                startPoint.set(motionEvent.getX(), motionEvent.getY());
                mode = 1;
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger stops both drag and zoom, so a drag does not resume until the
            // next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                // Stop zooming on touch up
                mode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Two fingers - scale the image on the screen
                oldDist = spacing(motionEvent);
                // Fingers closer than 10 px are ignored to avoid huge scale jumps from a tiny
                // starting distance.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, motionEvent);
                    mode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    drag(motionEvent);
                } else if (mode == 2) {
                    zoom(motionEvent);
                }
                break;
        }

        // Always consumes the event so the move and up events keep arriving.
        return true;
    }
}
