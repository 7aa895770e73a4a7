/*
 * Fakes a vertical translation by attaching a zero-length, fill-after animation to a view, which
 * adds a Y offset to its transformation matrix. wrap reuses an instance already attached to the
 * view, so repeated calls share one offset.
 */
package se.calrivel.support;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Helper that provides a {@link View#setTranslationY(float)}-like vertical offset through an animation.
 */
public final class ViewCompat extends Animation {

	private final View view;
	private float translationY;

	public static ViewCompat wrap(View view) {
		Animation animation = view.getAnimation();
		if (animation instanceof ViewCompat) {
			return (ViewCompat) animation;
		} else {
			return new ViewCompat(view);
		}
	}

	private ViewCompat(View view) {
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		this.view = view;
	}

	/**
	 * Only stores the value; it takes effect when applyTransformation next runs.
	 */
	public void setTranslationY(float translationY) {
		this.translationY = translationY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (view != null) {
			t.getMatrix().postTranslate(0.0f, this.translationY);
		}
	}
}
