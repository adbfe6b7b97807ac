// Stand-in for the SimpleSideDrawer library (not served here): a right-hand drawer laid over the activity's
// content, so that the activity's findViewById finds the drawer's views; toggleRightDrawer shows and hides it.
package com.navdrawer;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SimpleSideDrawer {
    private final Activity activity;
    private View drawer;

    public SimpleSideDrawer(Activity activity) {
        this.activity = activity;
    }

    public void setRightBehindContentView(int layout) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        drawer = activity.getLayoutInflater().inflate(layout, content, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(drawer.getLayoutParams());
        params.gravity = Gravity.END;
        drawer.setVisibility(View.GONE);
        content.addView(drawer, params);
    }

    public void toggleRightDrawer() {
        drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
