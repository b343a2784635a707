// Stand-in for the DecoView chart library (no registry serves it): a View that draws the arcs of
// its series and animates them to the values its events give, reporting the progress to the
// series' listeners.
package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float totalAngle = 360;
    private float rotateAngle = 0;

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The arc spans totalAngle degrees, its gap centred at the bottom, turned by rotateAngle. */
    public void configureAngles(int totalAngle, int rotateAngle) {
        this.totalAngle = totalAngle;
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /** Runs the event once the current frame is done, so listeners added after it still hear it. */
    public void addEvent(DecoEvent event) {
        // Runs after the next frame with no delay, whereas DecoView waits out each event's set
        // delay first.
        post(() -> run(event));
    }

    /** Puts every series back to its initial position and visibility. */
    public void executeReset() {
        for (SeriesItem item : series) {
            item.reset();
        }
        invalidate();
    }

    private void run(DecoEvent event) {
        if (event.getEventType() == DecoEvent.EventType.EVENT_SHOW) {
            for (SeriesItem item : series) {
                item.setVisible(true);
            }
            invalidate();
            return;
        }
        if (event.getIndex() < 0 || event.getIndex() >= series.size()) {
            return;
        }
        SeriesItem item = series.get(event.getIndex());
        float from = item.getPosition();
        ValueAnimator animator = ValueAnimator.ofFloat(from, event.getEndPosition());
        animator.setDuration(event.getDuration());
        animator.addUpdateListener(a -> {
            item.setPosition((float) a.getAnimatedValue(), a.getAnimatedFraction());
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lado = Math.min(getWidth(), getHeight());
        // Every arc is drawn a tenth of the smaller side wide, whereas DecoView takes each series'
        // own line width from its builder.
        float stroke = lado / 10f;
        paint.setStrokeWidth(stroke);
        bounds.set((getWidth() - lado) / 2 + stroke, (getHeight() - lado) / 2 + stroke, (getWidth() + lado) / 2 - stroke, (getHeight() + lado) / 2 - stroke);
        float start = 90 + (360 - totalAngle) / 2 + rotateAngle;
        for (SeriesItem item : series) {
            if (!item.isVisible() || item.getMaxValue() <= item.getMinValue()) {
                continue;
            }
            paint.setColor(item.getColor());
            float fraction = (item.getPosition() - item.getMinValue()) / (item.getMaxValue() - item.getMinValue());
            canvas.drawArc(bounds, start, totalAngle * Math.max(0, Math.min(1, fraction)), false, paint);
        }
    }
}
