package ouyu.fuzhou.com.ouyu.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.R;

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

    @Override
    public void setRootView() {
        setContentView(R.layout.user_info_layout);
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Only setup from the base class runs here; no account fields are filled in yet.
     */
    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);

        // Only the head row is matched, and it does nothing; clicks on the name and telephone rows
        // fall through the switch as well.
        switch (v.getId()) {
            case R.id.layoutHead:
                break;
        }
    }
}
