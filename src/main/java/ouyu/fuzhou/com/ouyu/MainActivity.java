/*
 * Hosts the three bottom tabs of the app and, at startup, prepares the local Contacts.db database
 * and calls two HTTP endpoints. initData creates the shared Gson and KJHttp instances, copies the
 * bundled database if it is absent, builds the fragments, then fires the upgrade check and the
 * user-ID request. initWidget has to run after it, because it fills mTabs and the fragments array
 * from those objects. Tab clicks hide and show fragments in one container, and activity results
 * for chosen points or a plan are forwarded to the navigation fragment. The upgrade path downloads
 * a zip on a worker thread, checks its MD5 and swaps the database file before storing the new
 * version.
 */
package ouyu.fuzhou.com.ouyu;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.HashMap;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import ouyu.fuzhou.com.ouyu.activity.OYBaseActivity;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.config.GlobaCallBack;
import ouyu.fuzhou.com.ouyu.fragment.HomeFragment;
import ouyu.fuzhou.com.ouyu.fragment.NavigationFragment;
import ouyu.fuzhou.com.ouyu.fragment.UserCenterFragment;
import ouyu.fuzhou.com.ouyu.model.FileInfo;
import ouyu.fuzhou.com.ouyu.model.MyPoiInfo;
import ouyu.fuzhou.com.ouyu.model.Plan;
import ouyu.fuzhou.com.ouyu.model.UserInfo;
import ouyu.fuzhou.com.ouyu.utils.ActivityResultHelper;
import ouyu.fuzhou.com.ouyu.utils.FileDownloader;
import ouyu.fuzhou.com.ouyu.utils.FileUtil;
import ouyu.fuzhou.com.ouyu.utils.ThreadUtil;
import ouyu.fuzhou.com.ouyu.utils.UMengAnalyticsEvent;

public class MainActivity extends OYBaseActivity {

    /**
     * 首页Fragement
     */
    private HomeFragment homeFragement;
    private NavigationFragment navigationFragment;
    private UserCenterFragment userCenterFragment;
    /**
     * Fragment数组
     */
    private Fragment[] fragments;

    /**
     * 底部导航Button组
     */
    private Button[] mTabs;

    /**
     * 当前Button下标
     */
    private int index;
    /**
     * 保存前一个Button的下标
     */
    private int currentTabIndex;

    /**
     * Set to this activity in setRootView and used as the Context for preferences, analytics, push
     * and the download worker.
     */
    private Context mContext;
    /**
     * One KJHttp client and one Gson parser are shared by the user-ID request, the upgrade check
     * and their callbacks.
     */
    private KJHttp kjh;
    private Gson gson;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_main);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        gson = new Gson();
        kjh = new KJHttp();
        /**
         * 数据拷贝
         */
        copyAssetDB();
        // The fragments are only created here; they are attached to the container in initWidget.
        homeFragement = new HomeFragment();
        navigationFragment = new NavigationFragment();
        userCenterFragment = new UserCenterFragment();
        // Only allocated here; initWidget fills it, and its order (0 home, 1 navigation, 2 my)
        // must match the fragments array, because widgetClick indexes both with the same value.
        mTabs = new Button[3];

        // Both requests are asynchronous, so their results land later in preferences and in the
        // database file, not in this method.
        getUpgradeFileInfo();
        getUserUID();
    }

    @Override
    public void initWidget() {

        super.initWidget();
        mTabs[0] = (Button) findViewById(R.id.btn_tab_home);
        mTabs[1] = (Button) findViewById(R.id.btn_tab_navigation);
        mTabs[2] = (Button) findViewById(R.id.btn_tab_my);

        for (int i = 0; i < mTabs.length; i++) {
            // The activity itself is registered as the click listener for each tab button.
            mTabs[i].setOnClickListener(this);
        }
        // 把第一个tab设为选中状态
        mTabs[0].setSelected(true);

        // 添加显示第一个fragment
        fragments = new Fragment[]{homeFragement, navigationFragment, userCenterFragment};
        // All three fragments are added once and the two inactive ones are hidden, so later tab
        // switches only toggle visibility and each fragment stays attached.
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.add(R.id.fragment_container, homeFragement);
        tran.add(R.id.fragment_container, navigationFragment);
        tran.add(R.id.fragment_container, userCenterFragment);
        tran.hide(navigationFragment);
        tran.hide(userCenterFragment);
        tran.show(homeFragement);
        tran.commit();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // An unknown id leaves index at its last value, which equals currentTabIndex after any
        // earlier click, so nothing switches.
        switch (v.getId()) {
            case R.id.btn_tab_home:
                index = 0;
                break;
            case R.id.btn_tab_navigation:
                index = 1;
                break;
            case R.id.btn_tab_my:
                index = 2;
                break;
            default:
                break;
        }
        // Re-tapping the selected tab skips the transaction and the analytics event; the selection
        // reset below still runs but ends with the same tab selected.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            // initWidget already added every fragment, so this add only runs for a fragment that
            // is not attached.
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_container, fragments[index]);
            }
            trx.show(fragments[index]).commit();
            // The navigation fragment refreshes its state each time it becomes visible from
            // another tab.
            if(v.getId() == R.id.btn_tab_navigation){
                navigationFragment.checkNavigationState();
            }

            // The event is tagged with the tab's visible label; for example, switching from home
            // to navigation reports the navigation button's text.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("title", mTabs[index].getText().toString());
            MobclickAgent.onEvent(mContext, UMengAnalyticsEvent.EVENT_MAIN_TAB, map);
        }
        mTabs[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mTabs[index].setSelected(true);
        // Remembering the shown tab lets the next click know which fragment to hide and which
        // button to deselect.
        currentTabIndex = index;
    }

    /**
     * 数据拷贝
     */
    private void copyAssetDB() {
        // Points at the app's databases folder under the data directory. The bundled copy is made
        // only when Contacts.db is missing, so a database already replaced by a download is not
        // overwritten by the asset.
        String path = Environment.getDataDirectory() + "/data/" + getPackageName() + "/databases/";
        File copyFile = new File(path, "Contacts.db");
        if (!copyFile.exists()) {
            FileUtil.copyAssetsFile(this, "Contacts.db", path, "Contacts.db");
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results whose result code equals the request code are handled. For a start or end
        // point, the request code is passed on so the fragment knows which end was chosen; a
        // navigation result starts guidance with the returned plan.
        if(requestCode == resultCode){
            switch (resultCode) {
                case ActivityResultHelper.REQUEST_SEARCH_ACTIVITY_START_POSITION: // 起点
                case ActivityResultHelper.REQUEST_SEARCH_ACTIVITY_END_POSITION: // 终点
                    MyPoiInfo myPoiInfo = (MyPoiInfo) data.getSerializableExtra("myPoiInfo");
                    navigationFragment.setPointData(requestCode,myPoiInfo);
                    break;
                case ActivityResultHelper.REQUEST_NAVIGATION_RESULT: // 返回
                    Plan plan = (Plan) data.getSerializableExtra("plan");
                    navigationFragment.startNavigation(plan);
                    break;
                default:
                    break;
            }
        }



    }

    /**
     * 获取用户的UID
     */
    private void getUserUID() {
        // The type reflects what is stored: no uid gives 1; a uid gives 2 and sends the uid; a uid
        // plus a phone gives 3 and sends both. For example, an empty uid with a stored phone still
        // gives 1 and sends no phone.
        HttpParams params = new HttpParams();
        int type = 1;
        String uid = ConfigPreferences.getInstance(mContext).getKeyUid().trim();
        String phone = ConfigPreferences.getInstance(mContext).getKeyPhone().trim();
        if (!uid.equals("")) {
            type = 2;
            params.put("uid", uid);
        }
        if (!uid.equals("") && !phone.equals("")) {
            type = 3;
            params.put("phone", phone);
        }
        params.put("type", type);
        kjh.post("http://bus.transit-app.example/user.php", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // A parse failure leaves info null, which skips the result switch, but the
                // global-data request below still runs.
                if (json != null) {
                    UserInfo info = null;
                    try {
                        info = gson.fromJson(json, UserInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final UserInfo userInfo = info;
                    if (userInfo != null) {
                        // Results 0 and 1 store the returned uid and register it as a push alias;
                        // result 2 clears the stored phone, so the next call sends type 2 at most.
                        switch (userInfo.getResult()) {
                            case 0:
                            case 1: // 保存uid
                                ConfigPreferences.getInstance(mContext).setKeyUid(userInfo.getUid());
                                // The alias registration runs on a worker thread, and any
                                // exception from it is only printed.
                                ThreadUtil.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            PushAgent mPushAgent = PushAgent.getInstance(mContext);
                                            mPushAgent.addAlias(userInfo.getUid(), "uBigid");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                break;
                            case 2: // 清除保存的手机号
                                ConfigPreferences.getInstance(mContext).setKeyPhone("");
                                break;
                            default:
                                break;
                        }

                    }
                    //获取全局数据
                    ConfigPreferences.getInstance(mContext).getGlobaData(new GlobaCallBack() {
                        @Override
                        public void onSuccess(String content) {
                            // The fetched global data is only logged here.
                            Log.d("MainActivity", content);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                        }
                    });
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

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * 下载数据
     */
    private void downloadDbFile() {
        kjh.download("", "", new HttpCallBack() {
            @Override
            public void onPreStart() {
                super.onPreStart();
            }
        });
    }

    /**
     * 获取最新的版本号
     */
    private void getUpgradeFileInfo() {
        HttpParams params = new HttpParams();
        Log.d("downloader", ConfigPreferences.getInstance(mContext).getFileVersion());
        // The locally stored data-file version is sent; only a parsed result of 1 starts a
        // download.
        params.put("curVersion", ConfigPreferences.getInstance(mContext).getFileVersion());
        kjh.post("http://update.transit-app.example/upgrade.php?m=upgradeFile", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (json != null) {
                    FileInfo fileInfo = null;
                    try {
                        fileInfo = gson.fromJson(json, FileInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (fileInfo != null) {
                        switch (fileInfo.getResult()) {
                            case 0:
                                break;
                            case 1: // update file
                                downloadDbFile(fileInfo);
                                break;
                            default:
                                break;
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

    /**
     * 下载数据库文件
     *
     * @param fileInfo 数据库的信息
     */
    private void downloadDbFile(final FileInfo fileInfo) {
        // The zip always goes to the same path in internal files, so a new download overwrites any
        // leftover from an earlier run.
        final String fileName = mContext.getFilesDir().getPath() + "/data.zip";
        // Download, checksum, unzip and file moves all run off the main thread.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Log.d("downloader", "1");
                FileDownloader fileDownloader = new FileDownloader(mContext);
                fileDownloader.toDownload(fileName, fileInfo.getUrl(), new FileDownloader.FileDownloaderListener() {
                    @Override
                    public void onFinish(String filePath) throws Exception {
                        Log.d("downloader", filePath);
                        File file = new File(filePath);
                        String md5 = FileUtil.getFileMD5(file);
                        // A checksum mismatch skips installation entirely; the stored version
                        // stays unchanged.
                        if (md5.equals(fileInfo.getMd5())) {  // 下载正常
                            try {
                                // Only the Contacts.db entry is extracted into the files
                                // directory, and a return code of 0 is treated as success.
                                int code = FileUtil.upZipFile(file, mContext.getFilesDir().getPath(), "Contacts.db");
                                if (code == 0) { // 解压成功
                                    String oldPath = Environment.getDataDirectory() + "/data/" + mContext.getPackageName() + "/databases/";
                                    File oldFile = new File(oldPath, "Contacts.db");
                                    // The new database is first copied beside the live one as
                                    // Contacts.db.new, and the old file is deleted only after that
                                    // copy succeeds.
                                    boolean copied = FileUtil.copy(mContext.getFilesDir() + "/Contacts.db", oldPath + "Contacts.db.new");
                                    if (copied && oldFile.exists()) {
                                        FileUtil.delFile(oldPath + "Contacts.db");
                                    }
                                    // The version is saved only when the rename into place
                                    // succeeds, so after any failed step the old version is sent
                                    // again on the next upgrade check.
                                    if (copied && new File(oldPath, "Contacts.db.new").renameTo(oldFile)) {
                                        ConfigPreferences.getInstance(mContext).setFileVersion(fileInfo.getVersion());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The downloaded zip is removed whether or not the checksum matched.
                        file.delete();
                    }

                    @Override
                    public boolean onProgress() throws Exception {
                        Log.d("downloader", "onProgress");
                        return true;
                    }

                    @Override
                    public void onError() throws Exception {
                        Log.e("downloader", "onError");
                    }
                });
                Log.d("downloader", "2");
            }
        });
    }

}
