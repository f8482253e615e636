/*
 * Draws a progress ring for the update download, sized to the smaller side of the view and centred
 * in it. setProgress and setMaxProgress store their value and call invalidate, and onDraw works
 * out the whole ring and its label from those two values each time.
 */
package bt.xh.com.pritevo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import bt.xh.com.pritevo.R;

/**
 * Ring progress of the update download: a grey track, the done part in the theme colour from the
 * top clockwise, and the percent in the middle.
 */
public class UpdateCircleProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private int maxProgress = 100;
    private int progress;

    public UpdateCircleProgressView(Context context) {
        this(context, null);
    }

    public UpdateCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke widths are 4 dp, so at a density of 2 they are 8 px.
        float density = getResources().getDisplayMetrics().density;
        int color = ContextCompat.getColor(context, R.color.colorPrimary);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.divider));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(color);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Uses scaledDensity, so the 14 sp label follows the user's font-size setting.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // The stroke is centred on the oval's edge, so the oval is inset by half the stroke to
        // keep the ring inside the view. For example, in a 200 x 100 view with an 8 px stroke,
        // size is 100 and the oval runs from (54, 4) to (146, 96).
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        ringRect.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(ringRect, 0, 360, false, trackPaint);
        // Integer division rounds down. For example, a progress of 37 with a max of 80 gives 3700
        // / 80 = 46%. A max of 0 or less shows 0% instead of dividing by zero.
        int percent = maxProgress > 0 ? progress * 100 / maxProgress : 0;
        // An angle of -90 is 12 o'clock, and a positive sweep runs clockwise, so 46% sweeps 165.6
        // degrees.
        canvas.drawArc(ringRect, -90, 360f * percent / 100, false, progressPaint);
        // The ascent is negative and the descent positive, so subtracting their average places the
        // text's vertical middle on the view's centre line.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(percent + "%", getWidth() / 2f, baseline, textPaint);
    }
}
