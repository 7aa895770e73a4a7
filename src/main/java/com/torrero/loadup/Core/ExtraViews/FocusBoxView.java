package com.torrero.loadup.Core.ExtraViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torrero.loadup.R;

/**
 * This view is overlaid on top of the camera preview. It adds the focus box
 * and a mask around the box. The colors of the focus box and the mask are
 * read from resources.
 * 
 */
public class FocusBoxView extends View {

	/** Screen size */
	private static Point screenSize;
	/** Box used */
	private static Rect focusBox;

	private final Paint paint;
	private View.OnTouchListener touchListener;

	// Cached values of various colors, read from resources
	private final int maskColor;
	private final int borderColor;
	private final int cornerColor;

	public FocusBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize these once rather than in onDraw().
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.focus_box_mask);
		cornerColor = resources.getColor(R.color.focus_box_corner);
		borderColor = resources.getColor(R.color.focus_box_corner);
		setOnTouchListener(getTouchListener());
	}

	/**
	 * Gets the box size
	 * @return Rect
	 */
	public static Rect getBox() {
		// Returns null until the first onDraw or move event has built the box.
		return FocusBoxView.focusBox;
	}

	/**
	 * The box is built once and kept in a static field shared by all instances. It is 6/9 of the
	 * screen width and 1/10 of its height, at least 50x20, and centered. For example, 1080x1920
	 * gives Rect(180, 864, 900, 1056).
	 */
	private Rect getBoxRect() {
		if (focusBox == null) {
			screenSize = FocusBoxUtils.getScreenResolution(getContext());
			int x = (screenSize.x * 6) / 9;
			int y = screenSize.y / 10;

			// Keep the box at least 50 wide and 20 high
			if (x == 0 || x < 50) {
				x = 50;
			}
			if (y == 0 || y < 20) {
				y = 20;
			}

			int marginX = (screenSize.x - x) / 2;
			int marginY = (screenSize.y - y) / 2;

			focusBox = new Rect(marginX, marginY, x + marginX, y + marginY);
		}
		return focusBox;
	}

	/**
	 * Return the status bar height.
	 * 
	 * @return int
	 */
	public int statusH() {
		// This is 0 when the platform defines no status_bar_height.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Resize the focus box by the given width and height deltas, keeping it
	 * centered on the screen.
	 *
	 * @param x int
	 * @param y int
	 */
	private void adjustBox(int x, int y) {
		// Set up sanity checks for x and y

		if (focusBox.width() + x > screenSize.x - 4
				|| focusBox.width() + x < 50) {
			x = 0;
		} else {
			x = focusBox.width() + x;
		}

		if (focusBox.height() + y > screenSize.y - 4
				|| focusBox.height() + y < 20) {
			y = 0;
		} else {
			y = focusBox.height() + y;
		}

		// A dimension of 0 marks a rejected change. The check below then drops the whole resize,
		// so one out-of-range dimension also cancels the other. The width stays within 50 to
		// screen width minus 4, and the height within 20 to screen height minus 4.
		int marginX = (screenSize.x - x) / 2;
		int marginY = (screenSize.y - y) / 2;

		if (x >= 50 && y >= 20) {
			focusBox = new Rect(marginX, marginY, x + marginX, y + marginY);
		}
	}


	/**
	 * Each move is measured against the previous point. Deltas are doubled because re-centering
	 * moves both opposite edges. Corner zones are 60 px and are tested before the 50 px edge
	 * zones, so a corner drag resizes both dimensions. Left and top deltas are previous minus
	 * current, so dragging outward grows the box.
	 */
	private View.OnTouchListener getTouchListener() {
		if (touchListener == null) {
			touchListener = new View.OnTouchListener() {

				int xPt = -1;
				int yPt = -1;

				@Override
				public boolean onTouch(View v, MotionEvent e) {
					boolean consumed = true;
					switch(e.getAction()) {
						case MotionEvent.ACTION_DOWN:
							xPt = -1;
							yPt = -1;
							break;
						case MotionEvent.ACTION_UP:
							xPt = -1;
							yPt = -1;
							break;
						case MotionEvent.ACTION_MOVE:
							int x = (int) e.getX();
							int y = (int) e.getY();

							try {
								Rect r = getBoxRect();
								// The first move after a down or up only records the point.
								if (xPt >= 0) {
									if (((x >= (r.left - 60) && x <= (r.left + 60)) || (xPt >= (r.left - 60) && xPt <= (r.left + 60)))
										&& (y <= (r.top + 60) && y >= (r.top - 60) || yPt <= (r.top + 60) && yPt >= (r.top - 60))) {
										// Left, Top
										adjustBox((xPt - x) * 2, (yPt - y) * 2);
									} else if (((x >= (r.right - 60) && x <= (r.right + 60)) || (xPt >= (r.right - 60) && xPt <= (r.right + 60)))
										&& (y <= (r.top + 60) && y >= (r.top - 60) || yPt <= (r.top + 60) && yPt >= (r.top - 60))) {
										// Right, Top
										adjustBox((x - xPt) * 2, (yPt - y) * 2);
									} else if (((x >= (r.left - 60) && x <= (r.left + 60)) || (xPt >= (r.left - 60) && xPt <= (r.left + 60)))
										&& (y <= (r.bottom + 60) && y >= (r.bottom - 60) || yPt <= (r.bottom + 60) && yPt >= (r.bottom - 60))) {
										// Left, Bottom
										adjustBox((xPt - x) * 2, (y - yPt) * 2);
									} else if (((x >= (r.right - 60) && x <= (r.right + 60)) || (xPt >= (r.right - 60) && xPt <= (r.right + 60)))
										&& (y <= (r.bottom + 60) && y >= (r.bottom - 60) || yPt <= (r.bottom + 60) && yPt >= (r.bottom - 60))) {
										// Right, Bottom
										adjustBox((x - xPt) * 2, (y - yPt) * 2);
									} else if (((x >= (r.left - 50) && x <= (r.left + 50)) || (xPt >= (r.left - 50) && xPt <= (r.left + 50)))
										&& (y <= r.bottom && y >= r.top || (yPt <= r.bottom && yPt >= r.top))) {
										// Left
										adjustBox((xPt - x) * 2, 0);
									} else if (((x >= (r.right - 50) && x <= (r.right + 50)) || (xPt >= (r.right - 50) && xPt <= (r.right + 50)))
										&& (y <= r.bottom && y >= r.top || (yPt <= r.bottom && yPt >= r.top))) {
										// Right
										adjustBox((x - xPt) * 2, 0);
									} else if (((y <= (r.top + 50) && y >= (r.top - 50)) || (yPt <= (r.top + 50) && yPt >= (r.top - 50)))
										&& (x <= r.right && x >= r.left || (xPt <= r.right && xPt >= r.left))) {
										// Top
										adjustBox(0, (yPt - y) * 2);
									} else if (((y <= (r.bottom + 50) && y >= (r.bottom - 50)) || (yPt <= (r.bottom + 50) && yPt >= (r.bottom - 50)))
										&& (x <= r.right && x >= r.left || (xPt <= r.right && xPt >= r.left))) {
										// Bottom
										adjustBox(0, (y - yPt) * 2);
									}
								}
							} catch (NullPointerException ignore) {}

							v.invalidate();

							xPt = x;
							yPt = y;

							break;
						// Other actions are not consumed.
						default:
							consumed = false;
							break;
					}

					return consumed;
				}
			};
		}

		return touchListener;

	}

	@Override
	public void onDraw(Canvas canvas) {

		// The box is in display coordinates. Subtracting statusH() moves it up into this view's
		// coordinates.
		Rect frame = getBoxRect();
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(maskColor);
		// The mask is drawn as four rectangles: above, left of, right of and below the frame. The
		// +1 offsets leave the frame's right and bottom pixels uncovered.
		canvas.drawRect(0, 0, width, frame.top - statusH(), paint);
		canvas.drawRect(0, frame.top - statusH(), frame.left, frame.bottom
			- statusH() + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top - statusH(), width,
			frame.bottom - statusH() + 1, paint);
		canvas.drawRect(0, frame.bottom - statusH() + 1, width, height, paint);


		// Draw a two pixel solid border inside the framing rect
		paint.setAlpha(0);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(4.0f);
		paint.setColor(cornerColor);
		// Top edge
		canvas.drawRect(frame.left, frame.top - statusH(), frame.right + 1,
			frame.top - statusH() + 2, paint);
		// Left edge
		canvas.drawRect(frame.left, frame.top - statusH() + 2, frame.left + 2,
			frame.bottom - statusH() - 1, paint);
		// Right edge
		canvas.drawRect(frame.right - 1, frame.top - statusH(), frame.right + 1,
			frame.bottom - statusH() - 1, paint);
		// Bottom edge
		canvas.drawRect(frame.left, frame.bottom - statusH() - 1,
			frame.right + 1, frame.bottom - statusH() + 1, paint);

	}

}
