/*
 * Shows the trip history list: it first draws whatever trips TripManager already holds, then asks
 * TripManager for the list and redraws when its handler gets TYPE_SUCCESS. Each redraw replaces
 * the TripAdapter with one over the current trips. The txtEdit label ("编辑" or "完成") is the only
 * record of delete mode, and it is copied into each new adapter. Tapping a trip row opens
 * EditTripActivity with that Trip, and the list footer opens NavigationActivity. mContext is only
 * set in setRootView, so the other methods depend on it having run first.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.adapter.TripAdapter;
import ouyu.fuzhou.com.ouyu.model.Trip;
import ouyu.fuzhou.com.ouyu.model.TripList;
import ouyu.fuzhou.com.ouyu.utils.HandlerMessageType;
import ouyu.fuzhou.com.ouyu.utils.ScreenUtil;
import ouyu.fuzhou.com.ouyu.utils.SystemUtil;
import ouyu.fuzhou.com.ouyu.utils.TripManager;
import ouyu.fuzhou.com.ouyu.view.ListAddFooter;

/**
 * 搭乘历史
 */
public class TripActivity extends OYBaseActivity implements AdapterView.OnItemClickListener {

    private final String TAG = TripActivity.class.getName();

    /**
     * The same object as this activity, kept for the listeners and manager calls that need a
     * Context.
     */
    private Context mContext;

    @BindView(id = R.id.imgBack, click = true)
    private View imgBack;

    @BindView(id = R.id.txtEdit, click = true)
    private TextView txtEdit;

    @BindView(id = R.id.listView)
    private ListView listView;

    private TripAdapter tripAdapter;
    private ListAddFooter footerView;
    /**
     * The last list read from TripManager in refreshView; onItemClick takes trips from it by
     * position, so it must hold the same data the adapter draws.
     */
    private TripList tripList;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_trip);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();

        //list footer view
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_add_footer, null);
        // The footer gets its own click listener; onItemClick ignores the footer's position, so
        // this listener is the only thing that reacts to a footer tap.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, NavigationActivity.class);
                SystemUtil.startActivity(mContext, intent);
            }
        });
        listView.addFooterView(view);

        // Starts with an empty adapter so the list is valid before any trips are loaded;
        // refreshView swaps in a filled one.
        tripAdapter = new TripAdapter(listView, new ArrayList<Trip>(), mContext);
        listView.setAdapter(tripAdapter);
        listView.setOnItemClickListener(this);

        // Sets the ListView's height from its rows; refreshView repeats this after each new
        // adapter, so the height follows the row count.
        ScreenUtil.setListViewHeightBasedOnChildren(listView);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // Draws the trips TripManager already has before the request returns, so a stored list
        // shows at once.
        refreshView();

        // The handler is created on the thread running initWidget, so handleMessage runs there;
        // only TYPE_SUCCESS triggers a redraw, and any other code leaves the list as it was.
        TripManager.getInstance(mContext).requestTripList(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == HandlerMessageType.TYPE_SUCCESS) {
                    refreshView();
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);

        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtEdit:
                // The label doubles as the mode flag: "编辑" puts the adapter in delete mode and
                // changes the label to "完成", and "完成" switches back; any other text does nothing.
                String strEdit = txtEdit.getText().toString();
                if (strEdit.equals("编辑")) {
                    if (tripAdapter != null) {
                        tripAdapter.setShowDelete(true);
                    }
                    txtEdit.setText("完成");
                } else if (strEdit.equals("完成")) {
                    if (tripAdapter != null) {
                        tripAdapter.setShowDelete(false);
                    }
                    txtEdit.setText("编辑");
                }
                break;
        }
    }

    private void refreshView() {
        listView.setVisibility(View.VISIBLE);
        tripList = TripManager.getInstance(mContext).getTripList();
        if (tripList != null) {
            Log.i("refreshView", "size =" + tripList.getTripList().size());
            // A null or empty list keeps the current adapter, so the screen stays as it was.
            if (tripList.getTripList().size() > 0) {
                // A new adapter replaces the old one; it takes over delete mode from txtEdit's label.
                tripAdapter = new TripAdapter(listView, tripList.getTripList(), mContext);
                tripAdapter.setShowDelete(txtEdit.getText().toString().equals("完成"));
                listView.setAdapter(tripAdapter);
                ScreenUtil.setListViewHeightBasedOnChildren(listView);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.i(TAG, "onNewIntent");

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("onItemClick", "position = " + position);

        if (tripList != null) {
            // With a footer attached, tapping the footer gives a position equal to the trip count;
            // e.g. with 3 trips the footer is position 3, which fails this check, so no screen
            // opens.
            if (position < tripList.getTripList().size()) {
                Trip trip = tripList.getTripList().get(position);
                Intent intent = new Intent();
                intent.setClass(mContext, EditTripActivity.class);
                // putExtra only accepts the Trip because it is Serializable or Parcelable;
                // EditTripActivity reads it back under the key "trip".
                intent.putExtra("trip", trip);
                SystemUtil.startActivity(mContext, intent);
            }
        }

    }
}
