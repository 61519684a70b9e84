// Stand-in for the EasyFlipView library (not served by any registry here): a FrameLayout whose
// first child is the front side and second child the back side; flipTheView() shows the other
// side, without the animation.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {
    private boolean front = true;

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSide();
    }

    public void flipTheView() {
        front = !front;
        showSide();
    }

    private void showSide() {
        if (getChildCount() < 2) return;
        getChildAt(0).setVisibility(front ? View.VISIBLE : View.INVISIBLE);
        getChildAt(1).setVisibility(front ? View.INVISIBLE : View.VISIBLE);
    }
}
