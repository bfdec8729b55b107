package calculator.garrilor.applock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar out of 100 with its percentage written between the reached and the
 * unreached part, e.g. "=======  40%  ----------".
 */
public class NumberProgressBar extends View {

	private int progress;
	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		reachedPaint.setColor(0xFF3498DB);
		unreachedPaint.setColor(0xFFCCCCCC);
		textPaint.setColor(0xFF3498DB);
		textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		// Clamped to 0..100, so 150 shows as 100 and -5 as 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Tall enough for one line of text plus the padding.
		int wanted = (int) (textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		float gap = 4 * density;
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float barHeight = 2 * density;
		float centerY = getHeight() / 2f;

		// The text and both gaps come off before scaling, so the text fits even at 100. With width
		// 300, text 30 and gaps of 4, the bar ends at 262 and the text at 296.
		float reachedEnd = left + (right - left - textWidth - 2 * gap) * progress / 100f;
		if (progress > 0)
			canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
		float textStart = progress > 0 ? reachedEnd + gap : left;
		// Shifts the baseline so the text sits centred on the bar.
		canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float unreachedStart = textStart + textWidth + gap;
		// Drawn only if there is room after the text, and at 75% of the bar's height.
		if (unreachedStart < right)
			canvas.drawRect(unreachedStart, centerY - barHeight / 2 * 0.75f, right, centerY + barHeight / 2 * 0.75f, unreachedPaint);
	}
}
