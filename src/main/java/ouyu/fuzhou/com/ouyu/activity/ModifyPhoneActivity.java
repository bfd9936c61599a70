/*
 * Changes the phone number tied to the stored uid, reusing the login layout with a new title. The
 * phone and code watchers, the 60-second TimeCount and the verification request work the same way
 * as on the login screen. The submit button posts the digits-only number, stored uid and code to
 * the modify variant of the phone endpoint. Result 0 saves the returned uid and phone through
 * ConfigPreferences and closes the screen, codes 1 to 4 show a toast, and onDestroy cancels the
 * countdown.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.LoginInfo;
import ouyu.fuzhou.com.ouyu.model.Verify;

/**
 * 修改手机号码界面
 */
public class ModifyPhoneActivity extends OYBaseActivity {

	// 返回
	@BindView(id = R.id.imgBack, click = true)
	private View imgBack;
	// 标题
	@BindView(id = R.id.login_title)
	private TextView loginText;

	// 电话
	@BindView(id = R.id.edtPhone)
	private EditText edtPhone;
	// 获取验证码
	@BindView(id = R.id.btnVerificationCode)
	private Button btnVerificationCode;
	// 验证码
	@BindView(id = R.id.edtVerificationCode)
	private EditText edtVerificationCode;

	// 提交
	@BindView(id = R.id.btnLogin)
	private Button btnLogin;
	// 上下文
	private Context mContext;
	// 网络请求
	private KJHttp kjh;
	private Gson gson;
	private TimeCount time;
	private String phone;
	private final String TAG = ModifyPhoneActivity.class.getName();

	@Override
	public void setRootView() {
		// This is the login layout, so the title and submit button are the same views there, with
		// only the title text changed below.
		setContentView(R.layout.activity_login);
		mContext = this;
	}

	@Override
	public void initData() {
		super.initData();
		gson = new Gson();
		kjh = new KJHttp();
		// loginText must already be bound when initData runs; the submit button keeps the btnLogin
		// id even though it sends the change.
		loginText.setText("修改手机号码");
		// 60000 ms in total with 1000 ms ticks, giving a one-minute wait before another code can
		// be requested.
		time = new TimeCount(60000, 1000);

	}

	@Override
	public void initWidget() {
		super.initWidget();
		edtPhone.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String contents = s.toString();
				int length = contents.length();
				// Each edit disables the code button; only a 13-character value, which is 11
				// digits and two spaces, enables it below.
				btnVerificationCode.setEnabled(false);
				btnVerificationCode.setBackgroundColor(Color.parseColor("#D9D9D9"));
				btnVerificationCode.setTextColor(Color.parseColor("#A3A3A3"));
				// A fourth character gets a space before it ('1234' to '123 4'), and a trailing
				// space left by a deletion is dropped ('123 ' to '123'). The nested watcher call
				// this triggers matches no branch.
				if (length == 4) {
					if (contents.substring(3).equals(" ")) {
						contents = contents.substring(0, 3);
						edtPhone.setText(contents);
						edtPhone.setSelection(contents.length());
					} else {
						contents = contents.substring(0, 3) + " " + contents.substring(3);
						edtPhone.setText(contents);
						edtPhone.setSelection(contents.length());
					}
				} else if (length == 9) {
					if (contents.substring(8).equals(" ")) {
						contents = contents.substring(0, 8);
						edtPhone.setText(contents);
						edtPhone.setSelection(contents.length());
					} else {
						contents = contents.substring(0, 8) + " " + contents.substring(8);
						edtPhone.setText(contents);
						edtPhone.setSelection(contents.length());
					}
				} else if (length == 13) {
					btnVerificationCode.setEnabled(true);
					btnVerificationCode.setBackgroundColor(Color.parseColor("#5785DB"));
					btnVerificationCode.setTextColor(Color.parseColor("#ffffff"));
				}
			}

			public void afterTextChanged(Editable s) {

			}
		});

		edtVerificationCode.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String contents = s.toString();
				// Submit is enabled only at exactly four code characters.
				if (contents.length() == 4) {
					btnLogin.setEnabled(true);
					btnLogin.setBackgroundColor(Color.parseColor("#FE9927"));
					btnLogin.setTextColor(Color.parseColor("#ffffff"));
				} else {
					btnLogin.setEnabled(false);
					btnLogin.setBackgroundColor(Color.parseColor("#D9D9D9"));
					btnLogin.setTextColor(Color.parseColor("#A3A3A3"));
				}
			}

			public void afterTextChanged(Editable s) {

			}
		});
		btnVerificationCode.setOnClickListener(this);
		btnLogin.setOnClickListener(this);

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.btnVerificationCode:
			Log.e(TAG, "widgetClick-->" + btnVerificationCode);
			// Blocks taps until TimeCount's onFinish; the countdown and the watcher's enabled flag
			// act independently.
			btnVerificationCode.setClickable(false);
			time.start();
			getVerificationCode();
			break;
		case R.id.btnLogin:
			Log.e(TAG, "widgetClick-->" + btnLogin);
			modifyPhone();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		phone = edtPhone.getText().toString();
		if (phone != null) {
			HttpParams params = new HttpParams();
			// Spaces are removed so only the digits reach the server.
			params.put("phone", phone.replaceAll(" ", ""));
			kjh.post("http://api.busline.example/verify.php", params, false, new HttpCallBack() {

				@Override
				public void onSuccess(String response) {
					// A parse failure leaves verify null and shows nothing; results other than 1
					// to 3 are silent too.
					Verify verify = null;
					try {
						verify = gson.fromJson(response, Verify.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (verify != null) {
						int result = verify.getResult();
						switch (result) {
						case 1:
							Toast.makeText(mContext, "输入的手机号码有误", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(mContext, "请求太频繁，请稍候再试", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(mContext, "服务器异常", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
				}
			});
		}
	}

	/**
	 * 修改手机号码
	 */
	private void modifyPhone() {
		// Sends the field text with spaces removed and the code as typed; no length check or
		// progress dialog is involved on this path.
		phone = edtPhone.getText().toString();
		String verification = edtVerificationCode.getText().toString();
		HttpParams params = new HttpParams();
		params.put("phone", phone.replaceAll(" ", ""));
		params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
		params.put("verification", verification);
		// The login endpoint with request=modify added to the query string; the form fields are
		// the same.
		kjh.post("http://api.busline.example/phone.php?request=modify", params, false, new HttpCallBack() {

			@Override
			public void onSuccess(String response) {
				if (response != null && !response.isEmpty()) {
					LoginInfo loginInfo = null;
					try {
						loginInfo = gson.fromJson(response, LoginInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (loginInfo != null) {
						int result = loginInfo.getResult();
						switch (result) {
						// Result 0 stores the server's uid and phone and closes right away,
						// without the global data reload used after login.
						case 0:
							ConfigPreferences.getInstance(mContext).setKeyUid(loginInfo.getUid());
							ConfigPreferences.getInstance(mContext).setKeyPhone(loginInfo.getPhone());
							finish();
							break;
						case 1:
							Toast.makeText(mContext, "uid不得为空", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(mContext, "输入的手机号码有误", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(mContext, "输入的验证码错误", Toast.LENGTH_SHORT).show();
							break;
						case 4:
							Toast.makeText(mContext, "绑定失败", Toast.LENGTH_SHORT).show();
							// Other result codes, a reply Gson cannot parse, and an empty body all
							// leave the screen open with no message.
							break;
						}
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// Failures get only the framework's default handling, and the screen stays open
				// for another try.
				super.onFailure(errorNo, strMsg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks no longer touch the button once the activity is
		// destroyed.
		time.cancel();
	}

	/**
	 * 验证码倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和间隔时间
		}

		@Override
		public void onFinish() {
			// At the end of the minute the button offers a resend and accepts taps again.
			btnVerificationCode.setText("重新发送");
			btnVerificationCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnVerificationCode.setClickable(false);
			// Whole seconds by integer division, so 9800 ms left shows '重新发送(9)'.
			btnVerificationCode.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}
	}
}
