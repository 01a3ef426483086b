/*
 * Builds the settings screen in code and keeps each choice under its key in the "IxroniaSettings"
 * preferences. Each list is filled with the current value from the AccountManager singleton;
 * changes to the intercept and notification lists go to NotificationService, and changes to the
 * call-prompt list go to CallInterceptController. Two confirmation entries reset all settings or
 * clear the account and restart from LaunchActivity. onStop calls AccountManager.loadSettings so
 * that it picks up whatever was changed here. A test-only category with a test-mode switch and a
 * server URL appears only while test mode is on.
 */
package com.ixronia.andrd.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.call.CallInterceptController;
import com.ixronia.andrd.data.DeviceData;
import com.ixronia.andrd.service.AppService;
import com.ixronia.andrd.service.NotificationService;

/**
 * Settings screen built in code. Values are stored in "IxroniaSettings", the same file UiMain
 * reads.
 */
public class UiPreferences extends PreferenceActivity {

		
	/**
	 * Built only on GSM phones, so it stays null elsewhere; resetToDefaultSettings checks for
	 * that.
	 */
	private ListPreference mInterceptOptionsPref;  

	private ListPreference mInterceptPromptPref;  
	private ListPreference mNotificationOptionsPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before the hierarchy is built so that the preferences read and write this
		// file instead of the default one.
		getPreferenceManager().setSharedPreferencesName("IxroniaSettings");
		setPreferenceScreen(createPreferenceHierarchy());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, including after reset or repair call finish, so AccountManager
		// reloads settings once the screen is left.
		AccountManager.getInstance().loadSettings();
	}

	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		{
			// + Ixronia Options
			PreferenceCategory voipCat = new PreferenceCategory(this);
			voipCat.setTitle(R.string.voip_settings);
			root.addPreference(voipCat);

			{
				ListPreference voipPref = new ListPreference(this);

				voipPref.setEntries(R.array.voip_preference_option_name);
				voipPref.setEntryValues(R.array.voip_preference_option_values);
								
				// The enum ordinal is used as an index into the entry-value array, so the enum
				// order must match the array order and stay within its length.
				int vIndex = AccountManager.getInstance().getVoIPSetting().ordinal();
				voipPref.setValueIndex(vIndex);
				
				voipPref.setDialogTitle(R.string.use_ixronia_for);
				voipPref.setKey("voip-options");
				voipPref.setTitle(R.string.voip_options);
				voipPref.setSummary(R.string.use_voip_options_summary);
				voipCat.addPreference(voipPref);
			}
			// - Ixronia Options
		}

		// + When Home Network
		if(DeviceData.DeviceType.GSM == DeviceData.getDeviceType(getApplicationContext())){
			PreferenceCategory homeNetworkPrefCat = new PreferenceCategory(this);
			homeNetworkPrefCat.setTitle(R.string.when_home);
			root.addPreference(homeNetworkPrefCat);

			mInterceptOptionsPref = new ListPreference(this);
			mInterceptOptionsPref.setEntries(R.array.list_intercept_option_name);
			mInterceptOptionsPref.setEntryValues(R.array.list_intercept_option_value);
			// getInterceptOption already returns a list index rather than an enum.
			mInterceptOptionsPref.setValueIndex(AccountManager.getInstance().getInterceptOption(getApplicationContext()));
			mInterceptOptionsPref.setDialogTitle(R.string.use_ixronia_for);
			mInterceptOptionsPref.setKey("InterceptOptions");
			mInterceptOptionsPref.setTitle(R.string.ixronia_options);
			mInterceptOptionsPref.setSummary(R.string.set_options_for_using_ixronia);
			// Under the Android preference API, the listener's return value decides whether the
			// picked value is stored.
			mInterceptOptionsPref.setOnPreferenceChangeListener(NotificationService.getInstance());
			homeNetworkPrefCat.addPreference(mInterceptOptionsPref);
		}
		// - When Home Network

		// + General Options
		PreferenceCategory generalPrefCat = new PreferenceCategory(this);
		// The title is "Ixronia " plus the package versionName and VER_COMMENT when present. If
		// the package lookup fails it stays "Ixronia " and continues.
		String title = "Ixronia ";
		try {
			PackageManager packagmanager = getPackageManager();
			PackageInfo packageInfo = packagmanager.getPackageInfo(getPackageName(), 0);
			title += packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// VER_COMMENT is appended only when it is non-null.
		if(AppService.VER_COMMENT != null) {
			title += " " + AppService.VER_COMMENT;
		}
		generalPrefCat.setTitle(title);
		root.addPreference(generalPrefCat);

		// + Call Intercept Options
		int interceptSettingIdx = AccountManager.getInstance().getInterceptPrompt().ordinal();

		mInterceptPromptPref = new ListPreference(this);
		mInterceptPromptPref.setEntries(R.array.call_intercept_options);
		mInterceptPromptPref.setEntryValues(R.array.call_intercept_option_values);
		mInterceptPromptPref.setValueIndex(interceptSettingIdx);
		mInterceptPromptPref.setDialogTitle(R.string.intercept_from_native_dialer);
		mInterceptPromptPref.setKey("InterceptPrompt");
		mInterceptPromptPref.setTitle(R.string.call_intercept_options_title);
		mInterceptPromptPref.setSummary(R.string.prompt_call_options_summary);
		// Call-prompt changes go to CallInterceptController rather than to NotificationService.
		mInterceptPromptPref.setOnPreferenceChangeListener(CallInterceptController.getInstance(getApplicationContext()));
		generalPrefCat.addPreference(mInterceptPromptPref);
		// - Call Intercept Options

		mNotificationOptionsPref = new ListPreference(this);
		mNotificationOptionsPref.setEntries(R.array.list_notification_option_name);
		mNotificationOptionsPref.setEntryValues(R.array.list_intercept_option_value);
		mNotificationOptionsPref.setValueIndex(AccountManager.getInstance().getNotificationOption(getApplicationContext()));
		mNotificationOptionsPref.setDialogTitle(R.string.notification_option_title);
		mNotificationOptionsPref.setKey("NotificationOptions");
		mNotificationOptionsPref.setTitle(R.string.notification_option_title);
		mNotificationOptionsPref.setSummary(R.string.set_options_for_notifications);
		mNotificationOptionsPref.setOnPreferenceChangeListener(NotificationService.getInstance());
		generalPrefCat.addPreference(mNotificationOptionsPref);

		// Confirming resets AccountManager and the list widgets, then closes the screen;
		// cancelling changes nothing.
		DialogPreference listPref = new DialogPreference(this, null){
			@Override
			protected void onDialogClosed(boolean positiveResult) {
				if(positiveResult){
					resetToDefaultSettings();
					finish();
				}
				
			}
		};
		listPref.setDialogTitle(R.string.reset_to_default_settings_question);
		listPref.setTitle(R.string.reset_to_default_settings);
		listPref.setSummary(R.string.reset_to_default_settings);
		generalPrefCat.addPreference(listPref);

		DialogPreference repairAccountPref = new DialogPreference(this, null){
			@Override
			protected void onDialogClosed(boolean positiveResult) {
				// Clears the stored account, stops AppService, then starts LaunchActivity with
				// CLEAR_TOP so any LaunchActivity already in the task is reused and the activities
				// above it are closed.
				if(positiveResult){
					//Clear account record.
					AccountManager.getInstance().clearSettings();
					//Restart app...
					Intent appService = new Intent(UiPreferences.this, AppService.class);
					stopService(appService);
					//Create a new activity with launch
					Intent appIntent = new Intent(UiPreferences.this, LaunchActivity.class);
					appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(appIntent);
					finish();
				}
			}
		};
		repairAccountPref.setDialogTitle(R.string.repair_account_question);
		repairAccountPref.setTitle(R.string.repair_account_title);
		repairAccountPref.setSummary(R.string.repair_account_summary);
		generalPrefCat.addPreference(repairAccountPref);
		// - General Options

		if(AccountManager.getInstance().getTestMode()) {
			PreferenceCategory debugPrefCat = new PreferenceCategory(this);
			debugPrefCat.setTitle("For Test Only");
			root.addPreference(debugPrefCat);
			{
				// + Test Mode
				CheckBoxPreference togglePref = new CheckBoxPreference(this);

				togglePref.setKey("TestMode");
				togglePref.setChecked(AccountManager.getInstance().getTestMode());
				togglePref.setTitle("Test Mode");
				togglePref.setSummary("Toggle Test Mode");

				debugPrefCat.addPreference(togglePref);
				// - Test Mode
			}

			{
				// + Test Mode Server
				EditTextPreference serverPref = new EditTextPreference(this);

				serverPref.setDialogTitle("Ixronia Server");

				serverPref.setKey("TestBaseUrl");
				// Pre-filled with the current base URL and saved under "TestBaseUrl".
				serverPref.setText(AccountManager.getBaseUrl());
				serverPref.setTitle("Server URL");
				serverPref.setSummary("Base URL for the ixronia server");

				debugPrefCat.addPreference(serverPref);
				// - Test Mode Server
			}
		}

		return root;
	}
	/**
	 * The list widgets keep their own values, so after the AccountManager reset they are set again
	 * from its defaults. The GSM intercept list exists only on a GSM phone.
	 */
	public void resetToDefaultSettings() {
		
		// mNotificationOptionsPref and mInterceptPromptPref are set only by
		// createPreferenceHierarchy, so this public method must not run before onCreate.
		AccountManager account = AccountManager.getInstance(); 
		
		// Reset first, so the getters below return the defaults rather than the old values.
		account.resetToDefaultSettings();
		
		if (mInterceptOptionsPref != null) {
			mInterceptOptionsPref.setValueIndex(account.getInterceptOption(getApplicationContext()));
		}
		mNotificationOptionsPref.setValueIndex(account.getNotificationOption(getApplicationContext()));
		mInterceptPromptPref.setValueIndex(account.getInterceptPrompt().ordinal());
	}

}
