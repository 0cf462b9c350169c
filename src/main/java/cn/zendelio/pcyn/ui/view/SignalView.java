/*
 * Draws a network indicator. setSignalTypeText and setSignalValue store the state and request a
 * redraw. onDraw paints the text from the left edge and the bars across the right half.
 */
package cn.zendelio.pcyn.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Network indicator: the type text followed by MAX bars, the first {@code value} of them lit.
 */
public class SignalView extends View {
    private static final int MAX = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String typeText = "";
    private int value;

    public SignalView(Context context) {
        this(context, null);
    }

    public SignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSignalTypeText(String text) {
        // A null text is stored as empty, so onDraw never receives null.
        typeText = text == null ? "" : text;
        invalidate();
    }

    public void setSignalValue(int signalValue) {
        // Clamped to 0..MAX, so -3 lights no bar and 9 lights all five.
        value = Math.max(0, Math.min(MAX, signalValue));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        paint.setColor(0xFF212121);
        paint.setTextSize(h * 0.6f);
        canvas.drawText(typeText, 0, h * 0.8f, paint);
        // The five bars and the four gaps between them have equal width, nine slots over the right
        // half; with w 200, left is 100 and each slot is about 11.1.
        float left = w * 0.5f, barW = (w - left) / (MAX * 2 - 1);
        for (int i = 0; i < MAX; i++) {
            paint.setColor(i < value ? 0xFF2E7D32 : 0xFFBDBDBD);
            float x = left + i * barW * 2;
            // Bar i rises to (i+1)/MAX of the height using integer division: h 50 gives tops at
            // 40, 30, 20, 10 and 0.
            canvas.drawRect(x, h - h * (i + 1) / MAX, x + barW, h, paint);
        }
    }
}
