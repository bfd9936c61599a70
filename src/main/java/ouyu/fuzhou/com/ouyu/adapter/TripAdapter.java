/*
 * Lists the user's saved trips, one row per Trip with title, arrival time, repeat days, an on/off
 * switch and, in delete mode, a delete icon. Turning the switch on moves the trip's arrival time
 * into the next 24 hours and saves the trip through TripManager. setShowDelete rebinds every row;
 * in delete mode a row click removes the trip from the list given to the constructor, which is
 * kept and mutated directly, asks TripManager to delete it and resizes the ListView to its
 * remaining children.
 */
package ouyu.fuzhou.com.ouyu.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.model.Trip;
import ouyu.fuzhou.com.ouyu.utils.ScreenUtil;
import ouyu.fuzhou.com.ouyu.utils.TripManager;

public class TripAdapter extends KJAdapter<Trip> {
    private Context mContext;
    private List<Trip> mTripList;
    private boolean isShowDelete = false;
    /**
     * The constructor casts its view, so it must be given a ListView; any other AbsListView throws
     * ClassCastException.
     */
    private ListView mView;

    public TripAdapter(AbsListView view, List<Trip> mDatas, Context context) {
        super(view, mDatas, R.layout.trip_list_item);
        mContext = context;
        mTripList = mDatas;
        mView = (ListView) view;
        Log.i("TripAdapter", "------>");
    }

    @Override
    public void convert(AdapterHolder holder, final Trip item, boolean isScrolling) {
        final TextView txtTitle = holder.getView(R.id.txtTitle);
        TextView txtTime = holder.getView(R.id.txtTime);
        TextView txtRepeat = holder.getView(R.id.txtRepeat);
        Switch btnSwitch = holder.getView(R.id.switchOpen);
        ImageView btnDelete = holder.getView(R.id.imgDelete);
        // The listener is attached before setChecked runs below, so binding a recycled row fires
        // it for this item; the comparison with the stored flag makes that call a no-op, because
        // setChecked always matches the item's own state.
        btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("OnCheckedChangeListener", "" + item.getDescrible());
                Log.i("OnCheckedChangeListener", "isChecked " + isChecked);
                int isOpen = 0;
                if (isChecked) {
                    isOpen = 1;
                }

                if (isOpen != item.getIsopen()) {
                    item.setIsopen(isOpen);

                    // Only the hour and minute of the stored arrival time are used; the date part
                    // is rebuilt from the current day.
                    if (isChecked && item.getArrivetime() != null) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        ParsePosition pos = new ParsePosition(0);
                        Date date = formatter.parse(item.getArrivetime(), pos);

                        // Move the arrival time into the next 24 hours from now
                        GregorianCalendar nowcal = new GregorianCalendar();
                        // Today at the stored hour and minute, with seconds and milliseconds zero.
                        GregorianCalendar cal = new GregorianCalendar(nowcal.get(Calendar.YEAR), nowcal.get(Calendar.MONTH), nowcal.get(Calendar.DATE),
                               date.getHours(), date.getMinutes());
                        int result = cal.compareTo(nowcal);
                        // Calendar.compareTo returns -1, 0 or 1, so this adds days until the time
                        // is strictly after now; for example, at 18:30 a stored 08:00 becomes
                        // 08:00 tomorrow.
                        while (result != 1) {
                            cal.add(Calendar.DATE, 1);
                            result = cal.compareTo(nowcal);
                        }

                        // nowcal now marks the same moment one day ahead; stepping back while not
                        // strictly before it bounds the result above, so the arrival time lands
                        // within the next 24 hours.
                        nowcal.add(Calendar.DATE, 1);
                        result = cal.compareTo(nowcal);
                        while (result != -1) {
                            cal.add(Calendar.DATE, -1);
                            result = cal.compareTo(nowcal);
                        }

                        Date arriveTime = cal.getTime();
                        // Written back in the same pattern, which the HH:mm display below relies
                        // on.
                        String dateString = formatter.format(arriveTime);
                        item.setArrivetime(dateString);
                    }
                    TripManager.getInstance(mContext).requestSaveTrip(item, null);
                }
            }
        });

        StringBuffer title = new StringBuffer();
        if (item.getBeginPoint() != null) {
            title.append(item.getBeginPoint().getDec());
            title.append(" - ");
            title.append(item.getEndPoint().getDec());
        }

        if (item.getDescrible() != null) {
            title.append("(" + item.getDescrible() + ")");
        }
        txtTitle.setText(title);

        if (item.getArrivetime() != null) {
            // In the "yyyy-MM-dd HH:mm:ss" pattern, characters 11 to 15 are HH:mm; a string
            // shorter than 16 characters throws here.
            txtTime.setText("时间：" + item.getArrivetime().substring(11, 16));
        }

        if (item.getIsopen() == 1) {
            btnSwitch.setChecked(true);
        } else {
            btnSwitch.setChecked(false);
        }


        // Index 0 is Sunday through 6 Saturday, matching weekList; each repeat value is parsed
        // from its string form and must be 0 to 6. Duplicates just set the same slot again.
        boolean[] list = new boolean[7];
        if (item.getRepeat_type() != null) {
            for (int i = 0; i < item.getRepeat_type().size(); i++) {
                int value = Integer.parseInt("" + (item.getRepeat_type()).get(i));
                list[value] = true;
            }
        }

        String textString = getRepeatString(list);
        txtRepeat.setText(textString);


        Log.i("isShowDelete", "isShowDelete " + isShowDelete);
        if (isShowDelete) {
            btnDelete.setVisibility(View.VISIBLE);
            // In delete mode the whole row acts as the delete button; the local list is changed
            // before notifyDataSetChanged so the adapter redraws without the removed trip.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mTripList.remove(item);
                    TripManager.getInstance(mContext).requestDeleteTrip(item, null);
                    ScreenUtil.setListViewHeightBasedOnChildren(mView);
                    notifyDataSetChanged();
                }
            });
        } else {
            btnDelete.setVisibility(View.GONE);
            // setOnClickListener makes a view clickable even when given null, so clickable is
            // cleared afterwards to leave normal-mode rows inert.
            holder.getConvertView().setOnClickListener(null);
            holder.getConvertView().setClickable(false);
        }
    }

    /**
     * All seven days give "每天", Monday to Friday alone gives "工作日", otherwise the chosen days are
     * joined by spaces in Sunday-first order, and no days give "永不"; for example slots 1 and 3
     * give "周一 周三".
     */
    private String getRepeatString(boolean[] list) {
        String textString = null;
        if (list[0] && list[1] && list[2] && list[3] && list[4] && list[5] && list[6]) {
            textString = "每天";
        } else if (!list[0] && (list[1]) && (list[2]) && (list[3]) && (list[4]) && (list[5]) && !list[6]) {
            textString = "工作日";
        } else {
            String[] weekList = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            for (int i = 0; i < list.length; i++) {
                if (list[i]) {
                    if (textString != null) {
                        textString = textString + " " + weekList[i];
                    } else {
                        textString = weekList[i];
                    }
                }
            }

            if (textString == null) {
                textString = "永不";
            }
        }
        return textString;
    }

    /**
     * Notifying rebinds every visible row, so each one picks up the new icon visibility and click
     * behaviour.
     */
    public void setShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        Log.i("setShowDelete", "setShowDelete " + this.isShowDelete);
        notifyDataSetChanged();
    }
}
