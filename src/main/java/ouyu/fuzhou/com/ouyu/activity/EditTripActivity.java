/*
 * Edits a trip received in the "trip" extra. The form is filled from the trip, and the user can
 * change the open switch, description, arrival time and weekday repeat set. Saving goes through
 * TripManager and then returns to TripActivity. Repeat days are kept in two forms: repeatArray,
 * with seven flags where index 0 is Sunday, and repeatList, holding the indices of the set days.
 * onActivityResult rebuilds both together. Before saving, the picked clock time becomes a full
 * date-time within the next 24 hours. The change-line entry appears only for trips whose index_id
 * is not -1.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.model.Trip;
import ouyu.fuzhou.com.ouyu.utils.ActivityResultHelper;
import ouyu.fuzhou.com.ouyu.utils.HandlerMessageType;
import ouyu.fuzhou.com.ouyu.utils.SystemUtil;
import ouyu.fuzhou.com.ouyu.utils.TripManager;
import ouyu.fuzhou.com.ouyu.view.CustomProgressDialog;

public class EditTripActivity extends OYBaseActivity {

    @BindView(id = R.id.imgBack, click = true)
    private View imgBack;

    @BindView(id = R.id.txtSave, click = true)
    private TextView txtSave;

    @BindView(id = R.id.txtBeginPlace)
    private TextView txtBeginPlace;

    @BindView(id = R.id.txtEndPlace)
    private TextView txtEndPlace;

    @BindView(id = R.id.txtChangeLine, click = true)
    private TextView txtChangeLine;

    @BindView(id = R.id.switchOpen)
    private Switch switchOpen;

    @BindView(id = R.id.layoutRepeat, click = true)
    private View layoutRepeat;

    @BindView(id = R.id.txtRepeat)
    private TextView txtRepeat;

    @BindView(id = R.id.timePicker)
    private TimePicker timePicker;

    @BindView(id = R.id.editText)
    private EditText editText;

    private final String TAG = EditTripActivity.class.getName();

    private Trip trip;

    private CustomProgressDialog m_pDialog;

    /**
     * Seven day flags indexed like the labels in getRepeatString: 0 is Sunday and 6 is Saturday.
     * They are sent to and received from ActivitySetRepeat.
     */
    private boolean[] repeatArray;

    /**
     * A raw list of day indices. It is sent with the trip as repeat_type. When built here it holds
     * Integer values.
     */
    private List repeatList = new ArrayList();

    private Context mContext;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_set_trip);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        repeatArray = new boolean[7];
        trip = (Trip) getIntent().getSerializableExtra("trip");
        Log.i(TAG, "initData");
        // Hidden by default, and shown again in initWidget only for a trip with an index_id.
        txtChangeLine.setVisibility(View.GONE);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // The form is filled only when a trip was passed in. Otherwise the widgets keep their
        // layout defaults.
        if (trip != null) {
            txtBeginPlace.setText(trip.getBeginPoint().getDec());
            txtEndPlace.setText(trip.getEndPoint().getDec());

            if (trip.getDescrible() != null) {
                editText.setText(trip.getDescrible());
            }

            if (trip.getIsopen() == 1) {
                switchOpen.setChecked(true);
            } else {
                switchOpen.setChecked(false);
            }

            if (trip.getRepeat_type() == null) {
                txtRepeat.setText("永不>");
            }

            if (trip.getArrivetime() != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ParsePosition pos = new ParsePosition(0);
                // The stored value is parsed as "yyyy-MM-dd HH:mm:ss". Only its hour and minute
                // reach the picker, so the date part is dropped here and recomputed in saveTrip.
                Date date = formatter.parse(trip.getArrivetime(), pos);
                timePicker.setCurrentHour(date.getHours());
                timePicker.setCurrentMinute(date.getMinutes());
            }
            if (trip.getIndex_id() != -1) {
                txtChangeLine.setVisibility(View.VISIBLE);
            }

            if (trip.getRepeat_type() != null) {
                repeatList = trip.getRepeat_type();
            }

            // Each stored entry is turned into a string and parsed as an int index. For example, a
            // list [1, 2] sets Monday and Tuesday. The loop reads trip.getRepeat_type(), which is
            // the same list as repeatList whenever it runs. When the trip has no repeat_type,
            // repeatList is still the empty initial list and nothing is set.
            for (int i = 0; i < repeatList.size(); i++) {
                int index = Integer.parseInt(trip.getRepeat_type().get(i) + "");
                repeatArray[index] = true;
            }
            txtRepeat.setText(getRepeatString(repeatArray) + ">");
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtSave:
                saveTrip();
                break;
            case R.id.txtChangeLine:
                // Sends a fresh copy built from the trip's stored fields. Unsaved edits in the
                // form, such as a new description, do not travel to NavigationActivity.
                Trip mTrip = new Trip();
                mTrip.setIndex_id(trip.getIndex_id());
                mTrip.setArrivetime(trip.getArrivetime());
                mTrip.setIsopen(trip.getIsopen());
                mTrip.setBeginPoint(trip.getBeginPoint());
                mTrip.setDescrible(trip.getDescrible());
                mTrip.setEndPoint(trip.getEndPoint());
                mTrip.setNotice_time(trip.getNotice_time());
                mTrip.setRepeat_type(trip.getRepeat_type());
                mTrip.setRoute(trip.getRoute());
                intent.putExtra("trip", mTrip);
                intent.setClass(mContext, NavigationActivity.class);
                SystemUtil.startActivity(mContext, intent);
                break;
            case R.id.layoutRepeat:
                intent.setClass(mContext, ActivitySetRepeat.class);
                intent.putExtra("repeatArray", repeatArray);
                // The result comes back through onActivityResult, which accepts it only when the
                // result code equals this request code.
                SystemUtil.startActivityForResultSafely((Activity) mContext, intent, ActivityResultHelper.REQUEST_SET_REPEAT_RESULT);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the switch, description, time and repeat list into the trip, shows a progress dialog
     * and asks TripManager to save. The dialog is dismissed for any reply, but only TYPE_SUCCESS
     * leaves the screen.
     */
    public void saveTrip() {
        if (switchOpen.isChecked())
            trip.setIsopen(1);
        else
            trip.setIsopen(0);

        trip.setDescrible(editText.getText().toString());

        int hour = timePicker.getCurrentHour();
        int min = timePicker.getCurrentMinute();

        GregorianCalendar nowcal = new GregorianCalendar();
        // Today's date at the picked hour and minute, with seconds at zero. Both loops stop only
        // on compareTo results of exactly 1 or -1.
        GregorianCalendar cal = new GregorianCalendar(nowcal.get(Calendar.YEAR),nowcal.get(Calendar.MONTH),nowcal.get(Calendar.DAY_OF_MONTH),hour, min);
        //现在时间小于今天时间，加一天；
        for (int rst = cal.compareTo(nowcal); rst != 1 ; rst = cal.compareTo(nowcal)) {
            // Pushes the time forward a day at a time until it is after now. For example, at 18:30
            // with 08:00 picked, cal becomes tomorrow at 08:00.
            cal.add(Calendar.DATE, 1);
        }
        nowcal.add(Calendar.DATE, 1);
        //为了防止有时从第二天到第三天，只比较到第二天的时候
        for (int rst = cal.compareTo(nowcal); rst != -1 ; rst = cal.compareTo(nowcal)) {
            // Pulls the time back while it is not before now plus one day, which keeps the result
            // within the next 24 hours. For example, at 18:30 with 20:00 picked, cal stays today
            // at 20:00, because that is already before tomorrow at 18:30.
            cal.add(Calendar.DATE, -1);
        }
        Date currentTime = cal.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String dateString = formatter.format(currentTime);
        trip.setArrivetime(dateString);
        trip.setRepeat_type(repeatList);
        Log.i(TAG, "repeat_type = " + repeatList.toString());
        m_pDialog = new CustomProgressDialog(mContext, "请稍等。。。", R.anim.frame);
        m_pDialog.show();
        // The Handler is created on the UI thread, so handleMessage runs there and can touch the
        // dialog and start activities.
        TripManager.getInstance(mContext).requestSaveTrip(trip, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                m_pDialog.dismiss();
                Log.i(TAG, "msg = " + msg);
                if (msg.what == HandlerMessageType.TYPE_SUCCESS) {
                    moveBackToListActivity();
                }
            }
        });
    }

    private void moveBackToListActivity() {
        Intent intent = new Intent(this, TripActivity.class);
        // If TripActivity is already in the back stack, the activities above it, including this
        // one, are finished instead of stacking a second list screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == resultCode) {
            switch (resultCode) {
                case ActivityResultHelper.REQUEST_SET_REPEAT_RESULT:
                    // Rebuilds the index list from the returned flags. For example,
                    // [F,T,T,T,T,T,F] gives [1,2,3,4,5], and the label becomes "工作日".
                    repeatList = new ArrayList();
                    repeatArray = (boolean[]) data.getSerializableExtra("repeatArray");
                    Log.i(TAG, "repeatArray = " + repeatArray.toString());
                    for (int i = 0; i < repeatArray.length; i++) {
                        if (repeatArray[i])
                            repeatList.add(i);
                    }
                    txtRepeat.setText(getRepeatString(repeatArray) + ">");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns "每天" (every day) when all seven flags are set, and "工作日" (weekdays) for Monday to
     * Friday only. Otherwise it joins the set day names in index order with spaces, so flags 1 and
     * 3 give "周一 周三". An empty set gives "永不" (never). The array needs at least seven entries.
     */
    private String getRepeatString(boolean[] array) {
        String result;

        if (array[0] && array[1] && array[2] && array[3] && array[4] && array[5] && array[6])
            result = "每天";
        else if (!array[0] && array[1] && array[2] && array[3] && array[4] && array[5] && !array[6])
            result = "工作日";
        else {
            String[] str = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            result = null;
            for (int i = 0; i < array.length; i++) {
                if (array[i]) {
                    if (result != null)
                        result += " " + str[i];
                    else
                        result = str[i];
                }
            }
            if (result == null)
                result = "永不";
        }
        return result;
    }
}
