// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence: shows its items one after the
// other, each once the previous one is dismissed, after the config's delay. No single-use id, so
// every start() runs the whole tour.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence implements MaterialShowcaseView.DismissListener {
    private final Activity activity;
    private final List<MaterialShowcaseView.Builder> items = new ArrayList<MaterialShowcaseView.Builder>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private int next;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismiss) {
        items.add(new MaterialShowcaseView.Builder(activity)
                .setTarget(target)
                .setContentText(content)
                .setDismissText(dismiss));
        return this;
    }

    public void start() {
        next = 0;
        showNext();
    }

    @Override
    public void onShowcaseDismissed(MaterialShowcaseView view) {
        showNext();
    }

    private void showNext() {
        if (next >= items.size() || activity.isFinishing()) {
            return;
        }
        MaterialShowcaseView view = items.get(next++).setDelay(config.getDelay()).build();
        view.setDismissListener(this);
        view.show(activity);
    }
}
