/*
 * Runs the sign-up screen. It collects account details, checks them locally and then runs three
 * background steps in turn: AccountCreateThread, then AccountLogInThread with the same username
 * and password, then SupportedCheckThread, whose reply sends the user on to LaunchActivity or
 * ProvisioningUnsupported. Worker threads and the Timer never touch views; they post messages to
 * mHandler, which dispatches on msg.what on the UI thread. The captcha appears only once a
 * referral code is typed. Its image and id come from a background fetch, and startCreate later
 * sends the id back with the typed answer. The field pd holds the progress dialog for whichever
 * step is running: each step shows a new one and its response handler dismisses it.
 */
package com.ixronia.andrd.provisioning.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.data.DeviceData;
import com.ixronia.andrd.provisioning.AccountCreateThread;
import com.ixronia.andrd.provisioning.AccountLogInThread;
import com.ixronia.andrd.provisioning.CountryCodeHandeller;
import com.ixronia.andrd.provisioning.ProvisioningConsts;
import com.ixronia.andrd.provisioning.SupportedCheckThread;
import com.ixronia.andrd.ui.LaunchActivity;
import com.ixronia.common.MsgConstants;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProvisioningCreate extends Activity {

	private static final String TAG = "ProvisioningCreate";
	/**
	 * Static so the background captcha thread can hand the decoded image to the UI thread, which
	 * reads it in handleCaptchaFinished after the CAPTCHA message arrives.
	 */
	private static Bitmap captchaImage;
	private ProgressDialog pd;
	/**
	 * Maps a spinner position to a country name and code. initialValidationCheck treats position 0
	 * as no choice made.
	 */
	CountryCodeHandeller countries;
	/**
	 * Drives the animated loading text. It is replaced on each captcha request and cancelled when
	 * the fetch reports back.
	 */
	private Timer t;
	/**
	 * Written by the captcha thread from the response header and read by startCreate. It stays
	 * null if no captcha was ever fetched, or if the header was absent.
	 */
	private String captchaid;
	/**
	 * Name of the HTTP response header that carries the id tying the shown image to the answer the
	 * user types.
	 */
	String CAPTURE_ID_FIELD = "X-Ixronia-Captcha-Id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provisioning_create);
		// Must exist before setupUI, because setUpCountrySpinner fills the spinner from it.
		countries = new CountryCodeHandeller(this);

		setupUI();

	}

	private void setupUI() {
		setUpCountrySpinner();
		setupUIListners();

		final EditText referalText = (EditText) findViewById(R.id.referral_code);
		// The captcha stays hidden until a referral code is entered. Then the watcher starts the
		// first fetch.
		referalText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				EditText referalText = (EditText) findViewById(R.id.referral_code);
				if (referalText.getText().toString() != null
						&& !referalText.getText().toString().equals("")) {

					LinearLayout captchaLayout = (LinearLayout) findViewById(R.id.captacha_layout);
					// The GONE check means only the first non-empty edit starts a fetch. Once the
					// layout is visible, later keystrokes do not request new images.
					if (captchaLayout.getVisibility() == View.GONE) {
						requestNewCaptcha();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				// do nothing
			}
		});
	}

	private void requestNewCaptcha() {
		TextView captchaLoadingText = (TextView) findViewById(R.id.captacha_loading_text);
		captchaLoadingText.setVisibility(View.VISIBLE);

		// Any earlier timer is cancelled first so only one timer posts UPDATE_LOADING_TEXT at a
		// time.
		if (t != null) {
			t.cancel();
			t = null;
		}

		t = new Timer();
		// Posts UPDATE_LOADING_TEXT at once and then every 400 ms. TimerTask runs off the UI
		// thread, so the text change is left to the handler.
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = mHandler
						.obtainMessage(MsgConstants.UPDATE_LOADING_TEXT);
				msg.sendToTarget();
			}
		}, 0, 400);

		EditText captchaTextBox = (EditText) findViewById(R.id.captcha_txt_box);
		captchaTextBox.setVisibility(View.VISIBLE);

		TextView captchaInstructionsTextBox = (TextView) findViewById(R.id.captcha_instructions);
		captchaInstructionsTextBox.setVisibility(View.VISIBLE);

		LinearLayout captchaLayout = (LinearLayout) findViewById(R.id.captacha_layout);
		captchaLayout.setVisibility(View.VISIBLE);

		ImageView captchaImage = (ImageView) findViewById(R.id.captacha_image);
		// Hides any earlier image until the new fetch reports back through handleCaptchaFinished.
		captchaImage.setVisibility(View.GONE);

		// Network I/O stays off the UI thread. The result reaches the UI only through the CAPTCHA
		// message.
		Thread captchaThread = new Thread(new Runnable() {
			public void run() {

				try {
					URL myImageURL = new URL("https://"
							+ AccountManager.getBaseUrl()
							+ "/api/captcha.jpg");

					URLConnection uconn = myImageURL.openConnection();
					// The id header is read before the body is consumed, so the id and the image
					// come from the same response.
					captchaid = uconn.getHeaderField(CAPTURE_ID_FIELD);
					InputStream is = uconn.getInputStream();

					// BitmapFactory.decodeStream returns null when the bytes are not a decodable
					// image. handleCaptchaFinished turns that case into a retry.
					ProvisioningCreate.captchaImage = BitmapFactory.decodeStream(is);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sent whether or not the fetch succeeded, so the UI thread always gets to stop
				// the timer and show the result.
				Message msg = mHandler
						.obtainMessage(MsgConstants.CAPTCHA);
				msg.sendToTarget();
			}
		});
		captchaThread.start();
	}

	/**
	 * Steps the label through a four-state cycle, one step per timer tick: "Loading" → "Loading."
	 * → "Loading.." → "Loading..." → back to "Loading". Text outside these four values is left as
	 * it is, so the layout's starting text must be one of them for the animation to run.
	 */
	private void updateLoadingText() {
		TextView loadingTextView = (TextView) findViewById(R.id.captacha_loading_text);
		String loading = loadingTextView.getText().toString();

		if (loading.equals("Loading")) {
			loadingTextView.setText("Loading.");
		} else if (loading.equals("Loading.")) {
			loadingTextView.setText("Loading..");
		} else if (loading.equals("Loading..")) {
			loadingTextView.setText("Loading...");
		} else if (loading.equals("Loading...")) {
			loadingTextView.setText("Loading");
		}
	}

	/**
	 * Runs on the UI thread via the CAPTCHA message. A null image triggers another request 2 s
	 * later while this screen is open, and this repeats until an image decodes.
	 */
	private void handleCaptchaFinished() {
		// requestNewCaptcha always assigns t before starting the thread that posts CAPTCHA, so t
		// is set here.
		t.cancel();

		ImageView captcha = (ImageView) findViewById(R.id.captacha_image);

		if (captchaImage != null) {
			captcha.setImageBitmap(captchaImage);
			captcha.setVisibility(View.VISIBLE);
			TextView loadingTextView = (TextView) findViewById(R.id.captacha_loading_text);
			loadingTextView.setVisibility(View.GONE);
		} else {
			Log.e(TAG, "Failed to load captcha, retrying...");
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (!isFinishing())
						requestNewCaptcha();
				}
			}, 2000);
		}
	}

	private void setUpCountrySpinner() {
		final Spinner m_myDynamicSpinner = (Spinner) findViewById(R.id.selectCountry);
		final ArrayAdapter<CharSequence> m_adapterForSpinner = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item);

		m_adapterForSpinner
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_myDynamicSpinner.setAdapter(m_adapterForSpinner);

		// populate spinner with countries
		for (int i = 0; i < countries.getNumberOfCountries(); i++) {
			m_adapterForSpinner.add(countries.getCountryName(i));
		}
	}

	private void setupUIListners() {
		Button createAccountBtn = (Button) findViewById(R.id.create_account_btn);
		if (createAccountBtn != null)
			createAccountBtn.setOnClickListener(btnListener);

		ImageButton refreshCaptchaButton = (ImageButton) findViewById(R.id.refresh_captcha_btn);
		if (createAccountBtn != null)
			refreshCaptchaButton.setOnClickListener(btnListener);

		TextView tosLink = (TextView) findViewById(R.id.tos_link);
		if (tosLink != null)
			tosLink.setOnClickListener(btnListener);

	}

	/**
	 * One listener serves every clickable view and picks the action by view id.
	 */
	private final View.OnClickListener btnListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.create_account_btn:
				startCreate();
				break;
			case R.id.tos_link:
				openToS();
				break;
			case R.id.refresh_captcha_btn:
				requestNewCaptcha();
				break;
			default:
				Log.e(TAG, "btnListener is handelling an unknown button");
				break;
			}
		}
	};

	/**
	 * Password confirmation, referral code and captcha answer are not checked here. The server
	 * reports them as PASSWORD_MISMATCH and CAPTCHA_ERROR.
	 */
	private void startCreate() {
		String username, emailtext, firstnametext, surnametext, passwordtext, password2text, referraltext, captchatext;
		boolean directMarketing;

		EditText usernametext = (EditText) findViewById(R.id.username);
		username = usernametext.getText().toString();

		EditText emailAddresstext = (EditText) findViewById(R.id.emailaddress);
		emailtext = emailAddresstext.getText().toString();

		EditText firstnameEntratext = (EditText) findViewById(R.id.firstname);
		firstnametext = firstnameEntratext.getText().toString();

		EditText surnameEntratext = (EditText) findViewById(R.id.surname);
		surnametext = surnameEntratext.getText().toString();

		EditText passwordEntratext = (EditText) findViewById(R.id.password);
		passwordtext = passwordEntratext.getText().toString();

		EditText passwordEntra2text = (EditText) findViewById(R.id.password2);
		password2text = passwordEntra2text.getText().toString();

		EditText referralEntratext = (EditText) findViewById(R.id.referral_code);
		referraltext = referralEntratext.getText().toString();

		EditText captchaEntratext = (EditText) findViewById(R.id.captcha_txt_box);
		captchatext = captchaEntratext.getText().toString();

		Spinner countrySpinner = (Spinner) findViewById(R.id.selectCountry);
		CheckBox allowSpam = (CheckBox) findViewById(R.id.directMarketing);
		directMarketing = allowSpam.isChecked();

		countries.getCountryCode(countrySpinner
				.getSelectedItemPosition());
		// The progress dialog and the network request start only when every local check passes.
		// Otherwise the form just shows its error labels.
		if (initialValidationCheck(username, emailtext, firstnametext,
				surnametext, passwordtext, countrySpinner)) {

			// set loader going
			pd = ProgressDialog.show(this, null, "Creating...", true);

			// The reply arrives as MSG_CREATE_RESPONSE on mHandler. captchaid may still be null
			// here if no referral code was entered, or if the captcha fetch failed.
			AccountCreateThread thread = new AccountCreateThread(mHandler,
					username, true, passwordtext, password2text, emailtext,
					countries.getCountryCode(countrySpinner
							.getSelectedItemPosition()), DeviceData
							.getSelfImei(this), firstnametext, surnametext,
					referraltext, captchatext, captchaid, directMarketing);
			thread.start();
		}
	}

	private void openToS()
	{
		Intent i = new Intent(this, ProvisioningToS.class);
		startActivity(i);
	}
	
	/**
	 * First hides every error label, so messages from an earlier attempt go away. Then it runs all
	 * checks without stopping early, so every failing field is flagged at once. For example,
	 * username "abc" (3 chars) and an unticked terms box both show errors in one pass, and the
	 * method returns false.
	 */
	private boolean initialValidationCheck(String username, String emailtext,
			String firstnametext, String surnametext, String passwordtext,
			Spinner countrySpinner) {

		boolean returnValue = true;

		TextView usernameError = (TextView) findViewById(R.id.username_error_text);
		TextView firstNameError = (TextView) findViewById(R.id.firstname_error_text);
		TextView surnameError = (TextView) findViewById(R.id.surname_error_text);
		TextView passwordError = (TextView) findViewById(R.id.password_error_text);
		TextView emailError = (TextView) findViewById(R.id.email_error_text);
		TextView countryError = (TextView) findViewById(R.id.country_error_text);
		TextView checkboxError = (TextView) findViewById(R.id.checkbox_error_text);

		usernameError.setVisibility(View.GONE);
		firstNameError.setVisibility(View.GONE);
		surnameError.setVisibility(View.GONE);
		emailError.setVisibility(View.GONE);
		passwordError.setVisibility(View.GONE);
		countryError.setVisibility(View.GONE);
		checkboxError.setVisibility(View.GONE);
		
		// Username must be 6 to 20 characters inclusive: "abcdef" passes, while 21 characters
		// fail.
		if (username == null || username.length() < 6 || username.length() > 20) {
			usernameError.setVisibility(View.VISIBLE);
			returnValue = false;
		}

		if (!validateEmail(emailtext)) {
			emailError.setVisibility(View.VISIBLE);
			returnValue = false;
		}

		// First name must be non-empty and at most 30 characters. Surname follows the same rule
		// below.
		if (firstnametext == null || firstnametext.equals("")
				|| firstnametext.length() > 30) {
			firstNameError.setVisibility(View.VISIBLE);
			returnValue = false;
		}

		if (surnametext == null || surnametext.equals("")
				|| surnametext.length() > 30) {
			surnameError.setVisibility(View.VISIBLE);
			returnValue = false;
		}
		
		// Password needs at least 6 characters, with no upper limit checked here.
		if (passwordtext == null || passwordtext.length() < 6) {
			passwordError.setVisibility(View.VISIBLE);
			returnValue = false;
		}

		if (countrySpinner.getSelectedItemPosition() == 0) {
			countryError.setVisibility(View.VISIBLE);
			returnValue = false;
		}
		
		CheckBox emercencyChekBx = (CheckBox) findViewById(R.id.checkEmergencyCalls);
		CheckBox tosChekBx = (CheckBox) findViewById(R.id.checkTermsAndConditions);
		// Both the emergency-calls box and the terms box must be ticked. One shared label reports
		// either being unticked.
		if(!emercencyChekBx.isChecked() || !tosChekBx.isChecked())
		{
			checkboxError.setVisibility(View.VISIBLE);
			returnValue = false;
		}

		// On failure the generic message is shown and the form scrolls to the top, where that
		// message sits.
		if (!returnValue) {
			TextView errorText = (TextView) findViewById(R.id.create_error_text);
			errorText.setText(R.string.generic_error_message);
			errorText.setVisibility(View.VISIBLE);

			ScrollView scroll = (ScrollView) findViewById(R.id.create_scroll);
			scroll.scrollTo(0, 0);
		}

		return returnValue;
	}

	@Override
	public void onPause() {
		// stop progress dialog when we leave view
		if (pd != null && pd.isShowing())
			pd.dismiss();
		super.onPause();
	}

	// callback handler method
	private final Handler mHandler = new Handler() {
		// The create, login and supported-check responses carry an Integer result in obj. CAPTCHA
		// and UPDATE_LOADING_TEXT carry none, so data stays -1 for them.
		@Override
		public void handleMessage(Message msg) {
			// Responses carry an Integer in obj. Messages without one leave data at -1, which the
			// handlers do not use.
			int data = -1;
			if (msg.obj != null)
				data = (Integer) msg.obj;

			switch (msg.what) {
			case MsgConstants.MSG_CREATE_RESPONSE:
				handleCreateResponse(data);
				break;

			case MsgConstants.LOGIN_RESPONSE:
				handleLogInResponse(data);
				break;

			case ProvisioningConsts.SUPPORTED_RESPONSE:
				handleSupportedCheckResponse(data);
				break;
			case MsgConstants.CAPTCHA:
				handleCaptchaFinished();
				break;
			case MsgConstants.UPDATE_LOADING_TEXT:
				updateLoadingText();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	public boolean validateEmail(String email) {
		boolean returnValue = false;

		if (email.length() <= 96) {
			Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
			Matcher m = p.matcher(email);
			boolean matchFound = m.matches();
			StringTokenizer st = new StringTokenizer(email, ".");
			String lastToken = null;
			while (st.hasMoreTokens()) {
				lastToken = st.nextToken();
			}
			return matchFound && lastToken.length() >= 2
					&& (email.length() - 1) != lastToken.length();
		}

		return returnValue;
	}

	private void handleCreateResponse(int create_response) {

		// turn loader off when we get a response
		// startCreate set pd before starting the thread, so it is non-null here.
		pd.dismiss();

		// On success it logs straight in with the username and password fields just used for
		// creation.
		if (create_response == ProvisioningConsts.SUCCESS)
			startAccountLogIn();
		else {
			TextView errorText = (TextView) findViewById(R.id.create_error_text);

			switch (create_response) {
			case ProvisioningConsts.PASSWORD_MISMATCH:
				errorText.setText(R.string.password_mismatch);
				TextView passwordError = (TextView) findViewById(R.id.password_error_text);
				passwordError.setVisibility(View.VISIBLE);
				break;
			case ProvisioningConsts.USERNAME_UNAVAILABLE:
				errorText.setText(R.string.username_unavailable);
				break;
			case ProvisioningConsts.USERNAME_MISSING:
				errorText.setText(R.string.username_missing);
				break;
			case ProvisioningConsts.EMAIL_MISSING:
				errorText.setText(R.string.email_invalid);
				break;
			case ProvisioningConsts.UNKOWN_ERROR:
				errorText.setText(R.string.unknown_login_error);
				break;
			case ProvisioningConsts.INVALID_COUNTRY:
				errorText.setText(R.string.invalid_country);
				break;
			case ProvisioningConsts.NETWORK_ERROR:
				errorText.setText(R.string.network_error);
				break;
			case ProvisioningConsts.CAPTCHA_ERROR:
				// captcha-related
				errorText.setText(R.string.captcha_error);
				// The answer was rejected, so a fresh image is fetched for the next attempt.
				requestNewCaptcha();
				break;

			// Unlisted codes leave the error text as it was, but it is still made visible below.
			default:
				break;
			}

			// Scrolls to the top so the error message just set is on screen.
			ScrollView scroll = (ScrollView) findViewById(R.id.create_scroll);
			scroll.scrollTo(0, 0);
			errorText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Second step of the chain, reached only after a successful create. Its dialog was shown in
	 * startAccountLogIn.
	 */
	private void handleLogInResponse(int loginreturn) {

		// turn loader off when we get a response
		pd.dismiss();

		if (loginreturn == ProvisioningConsts.SUCCESS)
			startSupportedCheck();
		else {
			TextView errorText = (TextView) findViewById(R.id.create_error_text);
			if (errorText != null) {
				switch (loginreturn) {
				case ProvisioningConsts.USERNAME_MISSING:
					errorText.setText(R.string.username_missing);
					break;
				case ProvisioningConsts.PASSWORD_MISSING:
					errorText.setText(R.string.password_missing);
					break;
				case ProvisioningConsts.INCORRECT_CREDENTIALS:
					errorText.setText(R.string.incorrect_credentials);
					break;
				case ProvisioningConsts.NETWORK_ERROR:
					errorText.setText(R.string.network_error);
					break;
				default:
					errorText.setText(R.string.unknown_login_error);
				}

				errorText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * HANDSET_SUPPORTED goes to LaunchActivity. Any other reply goes to ProvisioningUnsupported as
	 * the "supported_reply" extra. Both paths finish this screen, so back does not return to
	 * sign-up.
	 */
	protected void handleSupportedCheckResponse(int data) {

		pd.dismiss();

		if (data == ProvisioningConsts.HANDSET_SUPPORTED) {
			// go to LaunchActivity
			Intent intent = new Intent(getApplicationContext(),
					LaunchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

		} else {
			Intent intent = new Intent(this, ProvisioningUnsupported.class);
			intent.putExtra("supported_reply", data);
			startActivity(intent);
			finish();
		}
	}

	private void startSupportedCheck() {

		// The reply comes back as SUPPORTED_RESPONSE and is handled by
		// handleSupportedCheckResponse, which dismisses this dialog.
		pd = ProgressDialog.show(this, null, "Loading...", true);

		SupportedCheckThread thread = new SupportedCheckThread(mHandler);
		thread.start();
	}

	/**
	 * Logs in with the freshly created credentials, the device IMEI and the app version name. If
	 * the package info cannot be found, the version falls back to the R.string.unknown text.
	 */
	private void startAccountLogIn() {

		pd = ProgressDialog.show(this, null, "Logging In...", true);

		EditText numbertext = (EditText) findViewById(R.id.username);
		EditText passwordtext = (EditText) findViewById(R.id.password);

		String version;
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = getString(R.string.unknown);
			e.printStackTrace();
		}

		String imei = DeviceData.getSelfImei(this);
		AccountLogInThread thread = new AccountLogInThread(mHandler,
				numbertext.getText().toString(), passwordtext.getText()
						.toString(), imei, version);
		thread.start();
	}
}
