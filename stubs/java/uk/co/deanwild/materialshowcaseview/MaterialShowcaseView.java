// Stand-in for MaterialShowcaseView: a tutorial overlay added over the whole window (decor view).
// It dims the screen except a clear rounded rectangle around the target view, shows the content text near the
// target and a dismiss text that removes the overlay. singleUse(id) shows it at most once per id,
// remembered in SharedPreferences "material_showcaseview_prefs" under "status_" + id.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private static final String TAG = "Showcase";
    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String PREFS_KEY_PREFIX = "status_";
    private static final int DIM_COLOR = 0xDD000000;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final int[] location = new int[2];
    private final LinearLayout content;
    private final TextView contentView;
    private final TextView dismissView;
    private View target;
    private long delay;
    private String singleUseId;
    private DismissListener dismissListener;
    private final RectF hole = new RectF();

    /** Told when the overlay is dismissed; used by MaterialShowcaseSequence. */
    interface DismissListener {
        void onShowcaseDismissed(MaterialShowcaseView view);
    }

    MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true); // the dimmed screen takes the touches meant for the views below
        dimPaint.setColor(DIM_COLOR);
        dimPath.setFillType(Path.FillType.EVEN_ODD);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(24), dp(16), dp(24), dp(16));

        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        content.addView(contentView);

        dismissView = new TextView(context);
        dismissView.setTextColor(Color.WHITE);
        dismissView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dismissView.setTypeface(Typeface.DEFAULT_BOLD);
        dismissView.setPadding(0, dp(16), dp(16), dp(8));
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(dismissView);

        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /** Posts the overlay on the main looper after the delay, unless its single-use id has fired. */
    boolean show(final Activity activity) {
        if (hasFired(activity)) {
            return false;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || hasFired(activity)
                        || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
                    return;
                }
                if (singleUseId != null) {
                    prefs(activity).edit().putBoolean(PREFS_KEY_PREFIX + singleUseId, true).apply();
                }
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                decor.addView(MaterialShowcaseView.this,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                Log.i(TAG, "shown: " + contentView.getText());
            }
        }, delay);
        return true;
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        Log.i(TAG, "dismissed: " + contentView.getText());
        if (dismissListener != null) {
            dismissListener.onShowcaseDismissed(this);
        }
    }

    private boolean hasFired(Context context) {
        return singleUseId != null && prefs(context).getBoolean(PREFS_KEY_PREFIX + singleUseId, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        int pad = dp(8);
        if (target != null && target.isShown()) {
            target.getLocationOnScreen(location);
            int targetLeft = location[0];
            int targetTop = location[1];
            getLocationOnScreen(location);
            float x = targetLeft - location[0];
            float y = targetTop - location[1];
            hole.set(x - pad, y - pad, x + target.getWidth() + pad, y + target.getHeight() + pad);
        } else {
            hole.setEmpty();
        }
        // Text below the hole when the target is in the upper half, above it otherwise
        int contentHeight = content.getMeasuredHeight();
        int y;
        if (hole.isEmpty()) {
            y = (height - contentHeight) / 2;
        } else if (hole.centerY() < height / 2f) {
            y = Math.round(hole.bottom) + pad;
        } else {
            y = Math.round(hole.top) - pad - contentHeight;
        }
        y = Math.max(0, Math.min(y, height - contentHeight));
        content.layout(0, y, content.getMeasuredWidth(), y + contentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!hole.isEmpty()) {
            float corner = dp(8);
            dimPath.addRoundRect(hole, corner, corner, Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissView.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentView.setText(text);
            return this;
        }

        public Builder setDelay(long delayMillis) {
            view.delay = delayMillis;
            return this;
        }

        public Builder singleUse(String id) {
            view.singleUseId = id;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }

        public MaterialShowcaseView show() {
            view.show(activity);
            return view;
        }
    }
}
