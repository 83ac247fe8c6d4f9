/*
 * Slide-to-verify bar that draws a prompt centered on the track and swaps it for a white success
 * message at progress 100. It reports progress and a pixel offset for an indicator to an
 * OnIndicatorSeekBarChangeListener. A press starting more than 20 px right of x 150 is swallowed,
 * so a drag can only begin near the left edge. Start and stop tracking reach the listener through
 * a SeekBar listener installed in init. Progress reaches it from onDraw, once per redraw.
 */
package com.vallenix.gradepro.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerificationSeekBar extends SeekBar {
    private OnIndicatorSeekBarChangeListener mIndicatorSeekBarChangeListener;
    private Paint mPaint;
    /**
     * Horizontal touch position in px from the view's left edge; presses more than 20 px beyond it
     * are rejected.
     */
    private int index=150;
    private boolean touchAllowed=true;
    private Rect mProgressTextRect = new Rect();
    private int mThumbWidth = dp2px(50);
    private int mIndicatorWidth = dp2px(50);
    /**
     * Text size in sp; the two-argument constructor reads it from a "textSize" attribute resource
     * and falls back to 16.
     */
    private int paintTextSize;

    public VerificationSeekBar(Context context) {
        super(context);
    }

    public VerificationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int textAttrResId = attrs.getAttributeResourceValue(null, "textSize", 0);
        if(textAttrResId>0) {
            // The referenced resource text must parse as an integer, or parseInt throws
            // NumberFormatException.
            String text = context.getResources().getText(textAttrResId).toString();
            paintTextSize = Integer.parseInt(text);
        }else {
            paintTextSize=16;
        }
        init();
    }

    public VerificationSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        mPaint = new TextPaint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#858585"));
        mPaint.setTextSize(sp2px(paintTextSize));
        // Half a thumb of padding on each side keeps the thumb fully inside the view at both ends
        // of the range.
        setPadding(mThumbWidth / 2, 0, mThumbWidth / 2, 0);

        // A later call to the inherited setOnSeekBarChangeListener(OnSeekBarChangeListener) would
        // replace this forwarder and stop the start and stop callbacks.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mIndicatorSeekBarChangeListener != null) {
                    mIndicatorSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mIndicatorSeekBarChangeListener != null) {
                    mIndicatorSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });

    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mPaint is set only by init, which the one-argument constructor does not call; such a bar
        // draws only the base SeekBar and sends no progress.
        if (mPaint != null) {
            String text="请按住滑块，快速拖动到最右边";
            // The success text appears only when progress equals exactly 100.
            if (getProgress() == 100){
                text="验证成功！";
                // reset clears all paint state, so antialiasing, color and size are set again on
                // every frame.
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setColor(Color.parseColor("#ffffff"));
                mPaint.setTextSize(sp2px(paintTextSize));
            }else {
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setColor(Color.parseColor("#858585"));
                mPaint.setTextSize(sp2px(paintTextSize));
            }
            mPaint.getTextBounds(text, 0, text.length(), mProgressTextRect);
            float percent = (float) getProgress() / (float) getMax();
            int leftBounds = (mThumbWidth - mProgressTextRect.width()) / 2;
            // Centers the text horizontally and puts its baseline one text height above the bottom
            // edge.
            canvas.drawText(text,( getWidth() - mProgressTextRect.width()) / 2f, getHeight() - mProgressTextRect.height() , mPaint);
            if (mIndicatorSeekBarChangeListener != null) {
                // Example: width 1000 px, thumb and indicator both 150 px (50 dp at density 3),
                // progress 50 of 100 gives 1000*0.5 - 0 - 150*0.5 = 425 px.
                float indicatorOffset = getWidth() * percent - (mIndicatorWidth - mThumbWidth) / 2 - mThumbWidth * percent;
                mIndicatorSeekBarChangeListener.onProgressChanged(this, getProgress(), indicatorOffset);
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new press re-arms touch, so a rejected press blocks only the moves of its own
            // gesture.
            touchAllowed = true;
            // Example: a press at x 171 gives 21 > 20 and is consumed without reaching the
            // SeekBar; a press at x 170 goes through.
            if(x - index > 20){
                touchAllowed = false;
                return true;
            }
        }  if (event.getAction() == MotionEvent.ACTION_MOVE && !touchAllowed) {//当touchAllowed为false时，始终返回true 消耗事件 不进行拖动。
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setOnSeekBarChangeListener(OnIndicatorSeekBarChangeListener listener) {
        this.mIndicatorSeekBarChangeListener = listener;
    }


    /**
     * Scales by the display density and truncates the result toward zero.
     */
    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int sp2px(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public interface OnIndicatorSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, float progressFloat);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

}
