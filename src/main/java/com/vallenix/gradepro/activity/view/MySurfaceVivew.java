/*
 * Shows one bitmap on a translucent SurfaceView drawn above the window, wiping the surface before
 * every draw. Each setBitmap variant stores the bitmap and draws it at once. One centers it on the
 * size reported by Utils, one places it at a given left and top, and one centers it on this view's
 * own size. surfaceCreated redraws the stored bitmap, so it appears once the surface exists.
 * lockCanvas returns null before then, and that draw is skipped.
 */
package com.vallenix.gradepro.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vallenix.gradepro.utils.Utils;

/**
 * 自定义的surfaceview
 */
public class MySurfaceVivew extends SurfaceView implements SurfaceHolder.Callback{

    private SurfaceHolder holder;
    private Bitmap bitmap;
    public MySurfaceVivew(Context context) {
        super(context);
        initView();
    }

    public MySurfaceVivew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MySurfaceVivew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        initView();
    }

    /**
     * setZOrderOnTop puts the surface above the window, and the TRANSLUCENT format lets cleared
     * pixels show what lies beneath.
     */
    private void initView() {
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    private void drawCanvas(Bitmap bitmap){
        Canvas canvas=holder.lockCanvas();
        if(canvas!=null)
        {
            // CLEAR mode resets every pixel to transparent; without it the previous bitmap would
            // stay visible around the new one.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Example: a 1080x1920 window and a 400x300 bitmap give left (1080-400)/2 = 340 and
            // top (1920-300)/2 = 810; a bitmap larger than the window gets negative offsets and is
            // cropped evenly.
            if(bitmap!=null)
                canvas.drawBitmap(bitmap,(Utils.getWindowWidth()-bitmap.getWidth())/2,(Utils.getWindowHeight()-bitmap.getHeight())/2,null);
            holder.unlockCanvasAndPost(canvas);
        }
    }
    private void drawCanvas(Bitmap bitmap,Integer left,Integer top){
        Canvas canvas=holder.lockCanvas();
        if(canvas!=null)
        {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if(bitmap!=null)
                canvas.drawBitmap(bitmap,left,top,null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap=bitmap;
        if(bitmap!=null)
        Log.i("aaa-->", bitmap.getWidth()+":"+bitmap.getHeight());

        drawCanvas(bitmap);
    }

    public void setBitmap(Bitmap bitmap, Integer left,Integer top){
        this.bitmap=bitmap;
        if(bitmap!=null)
            Log.i("aaa-->", bitmap.getWidth()+":"+bitmap.getHeight());
        drawCanvas(bitmap,left,top);
    }

    //用于其他人外部获得bitmap居中显示带top 和 left
    public void setBitmapForCenter(Bitmap bitmap){
        this.bitmap=bitmap;
        int width=0;
        int height=0;
        int left=0;
        int top=0;
        if(bitmap!=null) {
            width=bitmap.getWidth();
            height=bitmap.getHeight();
            // Uses the view's measured size, which is 0 before layout; a null bitmap leaves left
            // and top at 0 and only clears the surface.
            left=(getWidth()-width)/2;
            top=(getHeight()-height)/2;

            Log.i("aaa-->", bitmap.getWidth()+":"+bitmap.getHeight()+"left="+left+"top="+top);
        }
        drawCanvas(bitmap,left,top);
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Always redraws with the Utils-centered form, so a bitmap placed at a given left and top
        // is recentered whenever the surface is created again.
        drawCanvas(this.bitmap);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
