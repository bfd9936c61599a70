/*
 * A map pin bubble: a centered black-text TextView on a popup background whose text follows the
 * stored name. Address and location are only held for whoever handles the click, and each click is
 * forwarded to the registered listener if there is one.
 */
package ouyu.fuzhou.com.ouyu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import ouyu.fuzhou.com.ouyu.R;

/**
 * “大头针”气泡View
 */
public class MapInfoWindow extends TextView implements View.OnClickListener {

    private String mAddress;
    private Context mContext;
    private String mName;
    private LatLng mLocation;

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    private MapInfoWindowListener infoWindowListener;

    public MapInfoWindow(Context context) {
        this(context, null);
    }

    public MapInfoWindow(Context context,
                         AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapInfoWindow(Context context,
                         AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOnClickListener(this);
        setBackgroundResource(R.mipmap.popup);
        setTextColor(Color.BLACK);
        setTextSize(16);
        setGravity(Gravity.CENTER);
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
        // The name is the bubble's visible text, so setting it changes the display at once.
        setText(mName);
    }

    public LatLng getmLocation() {
        return mLocation;
    }

    public void setmLocation(LatLng mLocation) {
        this.mLocation = mLocation;
    }

    public MapInfoWindowListener getInfoWindowListener() {
        return infoWindowListener;
    }

    public void setInfoWindowListener(MapInfoWindowListener infoWindowListener) {
        this.infoWindowListener = infoWindowListener;
    }

    @Override
    public void onClick(View v) {
        if (infoWindowListener != null) {
            // Passes the bubble itself so one listener can serve several bubbles and read their
            // stored fields.
            infoWindowListener.onMapInfoWindowClick(this);
        }
    }

    public interface MapInfoWindowListener {
        void onMapInfoWindowClick(MapInfoWindow infoWindow);
    }
}
