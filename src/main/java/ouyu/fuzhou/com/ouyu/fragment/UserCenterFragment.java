/*
 * Shows the signed-in user's name and portrait and sends taps on the account rows to other
 * screens. Login state comes from ConfigPreferences: a non-empty stored phone counts as signed in
 * everywhere except the trip row, which asks isLogin(). Each onResume calls getUserInfoData, whose
 * callback fills userInfo, the name text and the portrait. widgetClick later reads that cached
 * userInfo to open UserInfoActivity. getUserInfoData relies on kjh and gson, which initData
 * creates, and taps on every row except logout send one analytics event tagged with the row's
 * title.
 */
package ouyu.fuzhou.com.ouyu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.HashMap;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.activity.CollectActivity;
import ouyu.fuzhou.com.ouyu.activity.CommonAddressActivity;
import ouyu.fuzhou.com.ouyu.activity.LoginActivity;
import ouyu.fuzhou.com.ouyu.activity.NewsInfoActivity;
import ouyu.fuzhou.com.ouyu.activity.UserInfoActivity;
import ouyu.fuzhou.com.ouyu.activity.TripActivity;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.UserInfo;
import ouyu.fuzhou.com.ouyu.utils.SystemUtil;
import ouyu.fuzhou.com.ouyu.utils.UMengAnalyticsEvent;

public class UserCenterFragment extends KJFragment {

    /**
     * Set in inflaterView from getActivity() and used as the context for preferences, intents,
     * feedback and analytics.
     */
    private Context mContext;

    @BindView(id = R.id.imgUserHead)
    private RoundedImageView imgUserHead;
    @BindView(id = R.id.txtUserName)
    private TextView txtUserName;

    /**
     * Each click = true view in this class is a case in widgetClick's switch.
     */
    @BindView(id = R.id.imgLogout, click = true)
    private ImageView imgLogout;

    @BindView(id = R.id.layoutUserInfo, click = true)
    private View layoutUserInfo;
    @BindView(id = R.id.tripView, click = true)
    private View tripView;
    @BindView(id = R.id.addressView, click = true)
    private View addressView;
    @BindView(id = R.id.collectionView, click = true)
    private View collectionView;
    @BindView(id = R.id.opinionView, click = true)
    private View opinionView;
    @BindView(id = R.id.aboutView, click = true)
    private View aboutView;

    /**
     * One image loader serves both steps: initData sets the first portrait through it, and the
     * profile callback loads the face URL through it.
     */
    private final KJBitmap kjb = new KJBitmap();

    private KJHttp kjh;
    /**
     * Holds the last profile parsed by getUserInfoData. It stays null until a response parses, and
     * it keeps its old value when a later parse throws, so widgetClick may pass an earlier
     * profile.
     */
    private UserInfo userInfo;
    private Gson gson;

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        mContext = getActivity();
        return View.inflate(mContext, R.layout.user_center_layout, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so edits made in UserInfoActivity or a new login show when the
        // user comes back to this tab.
        getUserInfoData();
        // A phone that is empty after trimming means signed out, so the logout icon shows only
        // while a phone is stored. This check is also what hides the icon again after a logout
        // tap, once the fragment resumes.
        if (!ConfigPreferences.getInstance(mContext).getKeyPhone().trim().equals("")) {
            imgLogout.setVisibility(View.VISIBLE);
        } else {
            imgLogout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        gson = new Gson();
        kjh = new KJHttp();
        // Called with an empty URL and the default portrait resource, before any profile has been
        // fetched.
        kjb.displayCacheOrDefult(imgUserHead, "", R.mipmap.btn_head_portrait);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        // One Intent serves whichever branch runs. title stays null for logout and unknown views,
        // and that skips the analytics event below.
        Intent intent = new Intent();
        String title = null;
        switch (v.getId()) {
            case R.id.layoutUserInfo:
                // Signed out opens LoginActivity. Signed in opens UserInfoActivity with the cached
                // profile, but only once userInfo is non-null, so a tap before the first response
                // opens nothing yet still records the event.
                if (ConfigPreferences.getInstance(mContext).getKeyPhone().trim().equals("")) {
                    intent.setClass(mContext, LoginActivity.class);
                    SystemUtil.startActivity(mContext, intent);
                } else {
                    if (userInfo != null) {
                        intent.setClass(mContext, UserInfoActivity.class);
                        intent.putExtra("userInfo", userInfo);
                        SystemUtil.startActivity(mContext, intent);
                    }
                }
                title = "个人中心";
                break;
            case R.id.imgLogout:
                // Clearing the stored phone signs the user out for every phone-based check here.
                // The logout icon is hidden only by the next onResume check, and the portrait and
                // cached userInfo stay as they were.
                ConfigPreferences.getInstance(mContext).setKeyPhone("");
                txtUserName.setText("登录/注册");
                break;
            case R.id.tripView:
                // Unlike the other rows, this one asks isLogin() instead of checking the stored
                // phone.
                if (ConfigPreferences.getInstance(mContext).isLogin()) {
                    intent.setClass(mContext, TripActivity.class);
                    SystemUtil.startActivity(mContext, intent);
                } else {
                    intent.setClass(mContext, LoginActivity.class);
                    SystemUtil.startActivity(mContext, intent);
                }
                title = "我的行程";
                break;
            case R.id.addressView:
                if (ConfigPreferences.getInstance(mContext).getKeyPhone().trim().equals("")) {
                    intent.setClass(mContext, LoginActivity.class);
                    SystemUtil.startActivity(mContext, intent);
                } else {
                    intent.setClass(mContext, CommonAddressActivity.class);
                    SystemUtil.startActivity(mContext, intent);
                }
                title = "常用地址";
                break;
            case R.id.collectionView:
                if (ConfigPreferences.getInstance(mContext).getKeyPhone().trim().equals("")) {
                    intent.setClass(mContext, LoginActivity.class);
                    SystemUtil.startActivity(mContext, intent);
                } else {
                    intent.setClass(mContext, CollectActivity.class);
                    SystemUtil.startActivity(mContext, intent);
                }
                title = "我的收藏";
                break;
            case R.id.opinionView:
                // Opens the FeedbackAgent screen without any login check.
                FeedbackAgent agent = new FeedbackAgent(mContext);
                agent.startFeedbackActivity();
                title = "意见反馈";
                break;
            case R.id.aboutView:
                // The about page opens NewsInfoActivity, with the page address and title passed as
                // the url and title extras; no login is needed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", "http://www.busapp.example/about.html");
                intent.putExtra("title", "关于");
                intent.setClass(mContext, NewsInfoActivity.class);
                SystemUtil.startActivity(mContext, intent);
                title = "关于";
                break;
            default:
                break;
        }

        // The event goes out under EVENT_PERSONAL_CENTER with the row title as its only attribute;
        // for example, a tap on the address row sends title 常用地址.
        if (title != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("title", title);
            MobclickAgent.onEvent(mContext, UMengAnalyticsEvent.EVENT_PERSONAL_CENTER, map);
        }

    }

    //获取用户信息
    private void getUserInfoData() {
        // Skips the request when signed out, so after a logout nothing on screen is refreshed
        // until a phone is stored again.
        if (!ConfigPreferences.getInstance(mContext).getKeyPhone().trim().equals("")) {
            HttpParams params = new HttpParams();
            // The server is asked by the stored uid, not by the phone used for the login check.
            params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
            kjh.post("http://api.busapp.example/userinfo.php?request=index", params, false, new HttpCallBack() {

                @Override
                public void onSuccess(String t) {
                    // Parse errors are printed and swallowed, leaving userInfo at its previous
                    // value, and the checks below then use that value.
                    if (t != null) {
                        try {
                            userInfo = gson.fromJson(t, UserInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (userInfo != null) {
                            Log.d("UserCenterFragment", userInfo.toString());
                        }
                        if (userInfo != null) {
                            // Only result 0 updates the screen; any other result leaves the name
                            // and portrait unchanged.
                            if (userInfo.getResult() == 0) {
                                // A nickname that is blank after trimming falls back to the phone,
                                // so the name line shows the phone instead.
                                if (!userInfo.getNickname().trim().equals("")) {
                                    txtUserName.setText(userInfo.getNickname());
                                } else {
                                    txtUserName.setText(userInfo.getPhone());
                                    // The phone is copied into nickname so UserInfoActivity
                                    // receives a displayable name.
                                    userInfo.setNickname(userInfo.getPhone());
                                }
                                // A profile without a face gets an empty one, so it is logged
                                // and shown as the default image.
                                if (userInfo.getFace() == null) {
                                    userInfo.setFace("");
                                }
                                Log.d("UserCenterFragment", userInfo.getUid());
                                Log.d("UserCenterFragment", userInfo.getNickname());
                                Log.d("UserCenterFragment", userInfo.getFace());
                                // An empty face keeps the bundled default portrait; any other
                                // value is loaded as an image URL through kjb.
                                if (userInfo.getFace().equals("")) {
                                    imgUserHead.setImageResource(R.mipmap.btn_head_portrait);
                                } else
                                    kjb.display(imgUserHead, userInfo.getFace());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }

    }

}
