/*
 * Shows the account's avatar, nickname and phone number from a UserInfo passed in the launching
 * intent, and opens the phone change screen when the telephone row is tapped. The row views are
 * bound and marked clickable by their BindView annotations, so their taps arrive in widgetClick.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.model.UserInfo;
import ouyu.fuzhou.com.ouyu.utils.SystemUtil;

/**
 * 账户信息
 */
public class UserInfoActivity extends OYBaseActivity {

    @BindView(id = R.id.imgHead)
    private ImageView imgHead;

    @BindView(id = R.id.txtName)
    private TextView txtName;

    @BindView(id = R.id.txtTelephone)
    private TextView txtTelephone;

    @BindView(id = R.id.layoutHead, click = true)
    private View layoutHead;

    @BindView(id = R.id.layoutName, click = true)
    private View layoutName;

    @BindView(id = R.id.layoutTelephone, click = true)
    private View layoutTelephone;

    /**
     * Loads the avatar from its URL into imgHead; each activity has its own loader.
     */
    private final KJBitmap kjb = new KJBitmap();

    @Override
    public void setRootView() {
        setContentView(R.layout.user_info_layout);
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Shows the avatar, name and phone of the "userInfo" extra passed by UserCenterFragment.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        // The cast needs the "userInfo" extra to hold a UserInfo; the name, phone and face below
        // are read straight from it.
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        txtName.setText(userInfo.getNickname());
        txtTelephone.setText(userInfo.getPhone());
        // An empty face string means there is no avatar URL, so the bundled default head image is
        // shown and nothing is loaded.
        if (userInfo.getFace().equals("")) {
            imgHead.setImageResource(R.mipmap.btn_head_portrait);
        } else {
            kjb.display(imgHead, userInfo.getFace());
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);

        // The telephone row opens the phone change screen; the head and name rows do nothing.
        switch (v.getId()) {
            case R.id.layoutHead:
                break;
            case R.id.layoutTelephone:
                SystemUtil.startActivity(this, new Intent(this, ModifyPhoneActivity.class));
                break;
        }
    }
}
