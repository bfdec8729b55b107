package calculator.garrilor.applock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A 3×3 grid of dots joined by touch. Cells are numbered 0 to 8 row by row (0 top left, 8 bottom
 * right). In stealth mode the chosen dots and the path are not drawn.
 */
public class PatternView extends View
{
	/**
	 * Called from touch handling: once when a new touch begins, once per added cell, and with the
	 * finished pattern when the finger lifts.
	 */
	interface OnPatternListener
	{
		void onPatternStart();

		void onCellAdded();

		void onPatternDetected(ArrayList<Integer> pattern);
	}

	/**
	 * Cell numbers in the order they were joined; a cell never appears twice.
	 */
	private final ArrayList<Integer> cells = new ArrayList<Integer>();
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;
	private boolean stealthMode;
	private boolean error;
	private boolean drawing;
	private float touchX, touchY;

	public PatternView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		dotPaint.setColor(0xFFFFFFFF);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	void setOnPatternListener(OnPatternListener listener)
	{
		this.listener = listener;
	}

	void setStealthMode(boolean stealthMode)
	{
		this.stealthMode = stealthMode;
	}

	/**
	 * Shows the drawn pattern as wrong (red) until it is cleared.
	 */
	void setError()
	{
		error = true;
		invalidate();
	}

	void clearPattern()
	{
		cells.clear();
		error = false;
		drawing = false;
		invalidate();
	}

	/**
	 * The view is kept square, so one cellSize (width / 3) serves both axes.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int size = Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	private float cellSize()
	{
		return getWidth() / 3f;
	}

	private float centerX(int cell)
	{
		return (cell % 3 + 0.5f) * cellSize();
	}

	private float centerY(int cell)
	{
		return (cell / 3 + 0.5f) * cellSize();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cs = cellSize();
		boolean showPath = !stealthMode;
		pathPaint.setColor(error ? 0xFFFF5252 : 0xFF4FC3F7);
		pathPaint.setStrokeWidth(cs * 0.06f);
		if (showPath && !cells.isEmpty())
		{
			for (int i = 1; i < cells.size(); i++)
				canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)),
						centerX(cells.get(i)), centerY(cells.get(i)), pathPaint);
			// While the finger is down, a loose line runs from the last cell to the finger.
			if (drawing)
				canvas.drawLine(centerX(cells.get(cells.size() - 1)), centerY(cells.get(cells.size() - 1)),
						touchX, touchY, pathPaint);
		}
		for (int i = 0; i < 9; i++)
		{
			canvas.drawCircle(centerX(i), centerY(i), cs * 0.08f, dotPaint);
			if (showPath && cells.contains(i))
				canvas.drawCircle(centerX(i), centerY(i), cs * 0.25f, pathPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				clearPattern();
				drawing = true;
				if (listener != null)
					listener.onPatternStart();
				addCellAt(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				// Batched points of a fast swipe are checked too, so a cell crossed between two
				// events is not skipped.
				for (int i = 0; i < event.getHistorySize(); i++)
					addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
				addCellAt(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				addCellAt(event.getX(), event.getY());
				drawing = false;
				// The listener gets a copy, so clearing the view later does not empty its list.
				if (!cells.isEmpty() && listener != null)
					listener.onPatternDetected(new ArrayList<Integer>(cells));
				break;
			case MotionEvent.ACTION_CANCEL:
				clearPattern();
				break;
		}
		// Stored after every event so the loose line follows the finger.
		touchX = event.getX();
		touchY = event.getY();
		invalidate();
		return true;
	}

	/**
	 * Adds the cell under the finger, if the finger is close enough to its dot. A cell lying
	 * straight between the last one and the new one is added first, as the line crosses it.
	 */
	private void addCellAt(float x, float y)
	{
		float cs = cellSize();
		int col = (int) (x / cs);
		int row = (int) (y / cs);
		if (col < 0 || col > 2 || row < 0 || row > 2)
			return;
		int cell = row * 3 + col;
		// A cell counts only within 0.35 cell sizes of its dot, so grazing a corner does not pick
		// it.
		if (cells.contains(cell) || Math.hypot(x - centerX(cell), y - centerY(cell)) > cs * 0.35f)
			return;
		if (!cells.isEmpty())
		{
			int last = cells.get(cells.size() - 1);
			// Row and column sums are both even only when a cell lies exactly between the two.
			// Last 0 and new 8 give r = 2, c = 2 and middle 4. Last 0 and new 2 give middle 1.
			// Neighbours such as 0 and 1 give an odd c and no middle.
			int r = last / 3 + row, c = last % 3 + col;
			if (r % 2 == 0 && c % 2 == 0)
			{
				int middle = r / 2 * 3 + c / 2;
				if (!cells.contains(middle))
					addCell(middle);
			}
		}
		addCell(cell);
	}

	private void addCell(int cell)
	{
		cells.add(cell);
		if (listener != null)
			listener.onCellAdded();
	}
}
