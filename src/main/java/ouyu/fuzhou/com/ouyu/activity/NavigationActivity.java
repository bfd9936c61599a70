/*
 * Hosts a NavigationFragment and passes place choices on to it. A serialized Trip under the "trip"
 * extra puts the fragment into mode 2 with that trip to edit; without one it runs in mode 1. Start
 * and end positions chosen on a search screen come back through onActivityResult and go to the
 * fragment's setPointData.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.fragment.NavigationFragment;
import ouyu.fuzhou.com.ouyu.model.MyPoiInfo;
import ouyu.fuzhou.com.ouyu.model.Trip;
import ouyu.fuzhou.com.ouyu.utils.ActivityResultHelper;

/**
 * 导航界面
 */
public class NavigationActivity extends OYBaseActivity {

	// 上下文
	private Context mContext;
	// 导航Fragment
	private NavigationFragment navigationFragment;

	private Trip trip;

	private final String TAG = NavigationActivity.class.getName();

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_navigation);
		mContext = this;
	}

	@Override
	public void initData() {
		super.initData();
		navigationFragment = new NavigationFragment();
		trip = (Trip) getIntent().getSerializableExtra("trip");

	}

	@Override
	public void initWidget() {
		super.initWidget();
		FragmentTransaction tran = getFragmentManager().beginTransaction();
		tran.add(R.id.fragment_container, navigationFragment);
		tran.show(navigationFragment);
		tran.commit();
		// commit only schedules the transaction, so these calls set up the fragment object
		// directly without waiting for it to run.
		if(trip==null){
			navigationFragment.setParentActivity(this, true,1);
		}else{
			navigationFragment.setParentActivity(this, true,2);
			navigationFragment.setEditTrip(trip);
		}
		
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are used only when the result code equals the request code, so the search screen
		// must answer with its own request code. The intent must then carry a MyPoiInfo under
		// "myPoiInfo".
		if (requestCode == resultCode) {
			switch (resultCode) {
			case ActivityResultHelper.REQUEST_SEARCH_ACTIVITY_START_POSITION:
			case ActivityResultHelper.REQUEST_SEARCH_ACTIVITY_END_POSITION:
				MyPoiInfo myPoiInfo = (MyPoiInfo) data.getSerializableExtra("myPoiInfo");
				// requestCode tells the fragment whether the point is the start or the end
				// position.
				navigationFragment.setPointData(requestCode, myPoiInfo);
				break;
			}
		}
	}

}
