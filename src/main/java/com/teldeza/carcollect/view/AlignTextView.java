/*
 * Draws a single line of text spread across the view's content width, one character at a time,
 * with equal gaps between the characters. It falls back to normal TextView drawing when the text
 * has fewer than two characters, has no layout yet, or is already as wide as the space.
 */
package com.teldeza.carcollect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的单行文字：setAlingText 设置的文字按控件宽度均匀分布，
 * 让同一列的标题（如 "易腐垃圾：" 和 "其他：") 首尾对齐。宽度不够时按普通 TextView 绘制。
 */
public class AlignTextView extends TextView {

    private String alignText;

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAlingText(String text) {
        alignText = text;
        // The plain text keeps wrap_content measuring and getText() working.
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // At least two characters are needed because the gap below divides by length − 1.
        if (alignText == null || alignText.length() < 2 || getLayout() == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        float textWidth = paint.measureText(alignText);
        if (textWidth >= available) {
            super.onDraw(canvas);
            return;
        }
        // drawText uses the paint's colour, so it is set to the current text colour to follow
        // colour state changes.
        paint.setColor(getCurrentTextColor());
        // The spare width is shared out evenly between the characters.
        float gap = (available - textWidth) / (alignText.length() - 1);
        float x = getPaddingLeft();
        // Using TextView's baseline keeps the text at the same height as the fallback drawing.
        float y = getBaseline();
        for (int i = 0; i < alignText.length(); i++) {
            String c = String.valueOf(alignText.charAt(i));
            canvas.drawText(c, x, y, paint);
            // Each step moves past the character's own width plus the gap, so the last character
            // ends at about the right padding.
            x += paint.measureText(c) + gap;
        }
    }
}
