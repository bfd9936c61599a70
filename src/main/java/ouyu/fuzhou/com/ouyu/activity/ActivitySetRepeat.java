/*
 * Lets the user switch seven on/off flags, shown as a check image on each of seven rows, and hands
 * the flags back to the caller. The caller passes the flags in the "repeatArray" extra. initData
 * must run before initWidget, because initData fills imageList and settles repeatArray, and
 * initWidget reads both. Index i means the same thing in repeatArray, imageList and viewIdList, so
 * the order of the imageList adds and of the ids in viewIdList must match.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.utils.ActivityResultHelper;

public class ActivitySetRepeat extends OYBaseActivity {
    @BindView(click = true, id = R.id.imgBack)
    private View imgBack;
    @BindView(id = R.id.img_0)
    private ImageView img_0;
    @BindView(id = R.id.img_1)
    private ImageView img_1;
    @BindView(id = R.id.img_2)
    private ImageView img_2;
    @BindView(id = R.id.img_3)
    private ImageView img_3;
    @BindView(id = R.id.img_4)
    private ImageView img_4;
    @BindView(id = R.id.img_5)
    private ImageView img_5;
    @BindView(id = R.id.img_6)
    private ImageView img_6;

    @BindView(click = true, id = R.id.layout_0)
    private View layout_0;
    @BindView(click = true, id = R.id.layout_1)
    private View layout_1;
    @BindView(click = true, id = R.id.layout_2)
    private View layout_2;
    @BindView(click = true, id = R.id.layout_3)
    private View layout_3;
    @BindView(click = true, id = R.id.layout_4)
    private View layout_4;
    @BindView(click = true, id = R.id.layout_5)
    private View layout_5;
    @BindView(click = true, id = R.id.layout_6)
    private View layout_6;

    private Context mContext;
    /**
     * Seven flags; flag i goes with img_i and layout_i. When the caller sends no array, every flag
     * starts false.
     */
    private boolean[] repeatArray;
    /**
     * Row ids in flag order, so a clicked row's position in this array is the flag index it
     * toggles.
     */
    private int[] viewIdList = {R.id.layout_0,R.id.layout_1,R.id.layout_2,R.id.layout_3,R.id.layout_4,R.id.layout_5,R.id.layout_6};
    private List<ImageView> imageList = new ArrayList<ImageView>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_set_repeat);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        repeatArray = new boolean[7];
        imageList.add(img_0);
        imageList.add(img_1);
        imageList.add(img_2);
        imageList.add(img_3);
        imageList.add(img_4);
        imageList.add(img_5);
        imageList.add(img_6);
        // A missing array, or one whose length is not seven, is ignored. A matching array is used
        // as is, and later toggles write into it.
        boolean[] array = (boolean[]) getIntent().getSerializableExtra("repeatArray");
        if (array != null && repeatArray.length == array.length)
            repeatArray = array;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Shows the check image for each set flag and removes it (GONE) for each clear one.
        for (int i = 0; i < repeatArray.length; i++) {
            ImageView img = imageList.get(i);
            if (repeatArray[i]) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
        // For example, tapping layout_3 while repeatArray[3] is false sets it and shows img_3; a
        // second tap clears it and hides img_3. The back view's id matches no row, so a back click
        // toggles nothing.
        for (int i = 0; i < viewIdList.length; i++) {
            ImageView img = imageList.get(i);
            if (v.getId() == viewIdList[i]) {
                repeatArray[i] = !repeatArray[i];
                if (repeatArray[i]) {
                    img.setVisibility(View.VISIBLE);
                } else {
                    img.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Every exit path, including back, returns the current flags with result code
     * REQUEST_SET_REPEAT_RESULT; callers read the "repeatArray" extra.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("repeatArray",repeatArray);
        setResult(ActivityResultHelper.REQUEST_SET_REPEAT_RESULT,intent);
        super.finish();
    }
}
