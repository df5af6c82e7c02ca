/*
 * Replacement span that draws its text unchanged and adds a line under it that is half the text's
 * width and centered on it. getSize reports the text's measured width and deepens the descent so
 * the row has room below the baseline for the line. draw then paints the text at baseline y and
 * strokes the line at y plus the offset.
 */
package com.renletor.renletor.unimodule;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CustomUnderlineSpan extends ReplacementSpan {

    /**
     * Color applied only to the copied line paint, so the text keeps the caller's paint color.
     */
    private final int underlineColor;
    /**
     * Used both as the stroke width in draw and as extra descent in getSize.
     */
    private final float underlineHeight;
    /**
     * Distance below the baseline y at which the line is drawn.
     */
    private final float underlineOffset;

    public CustomUnderlineSpan(int underlineColor, float underlineHeight, float underlineOffset) {
        this.underlineColor = underlineColor;
        this.underlineHeight = underlineHeight;
        this.underlineOffset = underlineOffset;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // 绘制文字
        canvas.drawText(text, start, end, x, y, paint);

        // 绘制下划线
        Paint underlinePaint = new Paint(paint);
        // Changes go to a copy so the shared text paint passed in keeps its color and stroke
        // width, while the copy keeps the font settings.
        underlinePaint.setColor(underlineColor);
        underlinePaint.setStrokeWidth(underlineHeight);

        // 计算下划线位置和长度，长度为整体文本长度的一半，水平居中
        float textWidth = paint.measureText(text, start, end);
        float underlineWidth = textWidth / 2;
        // Example: text 100px wide drawn at x=10 gives a 50px line from 35 to 85.
        float startHalf = (textWidth - underlineWidth) / 2 + x;
        float endHalf = startHalf + underlineWidth;

        float underlineY = y + underlineOffset;
        canvas.drawLine(startHalf, underlineY, endHalf, underlineY, underlinePaint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fm.ascent = fmPaint.ascent;
            // The descent grows by offset plus height so the line fits inside the row, e.g.
            // descent 5, offset 4, height 2 gives 11; the int cast drops any fraction.
            fm.descent = (int) (fmPaint.descent + underlineOffset + underlineHeight);
            fm.top = fmPaint.top;
            // Bottom is set to the enlarged descent so the row's lower edge also covers the line.
            fm.bottom = fm.descent;
        }
        // Same measurement as draw, truncated to whole pixels.
        return (int) paint.measureText(text, start, end);
    }
}
