package cn.dorvemex.android.babyplan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that grows from a small view's place on screen to fill this view (transformIn) and
 * shrinks back to it (transformOut), over a darkening backdrop. The listener hears mode 1 when
 * the image is in, 2 when it is out.
 */
public class SmoothImageView extends ImageView {

    public interface TransformListener {
        void onTransformComplete(int mode);
    }

    private static final long DURATION = 300;

    private TransformListener listener;
    private int bgAlphaMax = 255;
    private int originalWidth, originalHeight, originalX, originalY;

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTransformListener(TransformListener listener) {
        this.listener = listener;
    }

    public void setBgAlphaMax(int alpha) {
        bgAlphaMax = alpha;
    }

    /** Size and window position of the small view the image comes from. */
    public void setOriginalInfo(int width, int height, int x, int y) {
        originalWidth = width;
        originalHeight = height;
        originalX = x;
        originalY = y;
    }

    public void transformIn() {
        transform(0f, 1f, 1);
    }

    public void transformOut() {
        transform(1f, 0f, 2);
    }

    private void transform(float from, float to, final int mode) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                apply((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onTransformComplete(mode);
                }
            }
        });
        animator.start();
    }

    /** progress 0: over the small view; 1: filling this view. */
    private void apply(float progress) {
        int[] location = new int[2];
        getLocationInWindow(location);
        float startScaleX = getWidth() == 0 ? 1f : (float) originalWidth / getWidth();
        float startScaleY = getHeight() == 0 ? 1f : (float) originalHeight / getHeight();
        float startX = originalX + originalWidth / 2f - (location[0] + getWidth() / 2f);
        float startY = originalY + originalHeight / 2f - (location[1] + getHeight() / 2f);
        setScaleX(startScaleX + (1f - startScaleX) * progress);
        setScaleY(startScaleY + (1f - startScaleY) * progress);
        setTranslationX(startX * (1f - progress));
        setTranslationY(startY * (1f - progress));
        setBackgroundColor(Color.argb((int) (bgAlphaMax * progress), 0, 0, 0));
    }
}
