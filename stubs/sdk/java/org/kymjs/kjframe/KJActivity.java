// Stand-in for KJFrame's KJActivity: an Activity that sets its layout, binds @BindView fields and routes clicks to widgetClick.
package org.kymjs.kjframe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.kymjs.kjframe.ui.ViewBinder;

public abstract class KJActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootView();
        ViewBinder.bind(this, KJActivity.class, getWindow().getDecorView(), this);
        initData();
        initWidget();
    }

    /** Calls setContentView. */
    public abstract void setRootView();

    public void initData() {
    }

    public void initWidget() {
    }

    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }
}
