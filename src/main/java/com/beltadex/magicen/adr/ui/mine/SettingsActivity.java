/*
 * Settings screen that ties switches and rows to values in AppPrefs and to the actions behind
 * them. initViews copies the stored values into the views. A switch flipped by the user logs an
 * event and writes its preference back. The calendar switch first asks for both calendar
 * permissions and then schedules or cancels the reminder. onResume shows the account rows only
 * when a user is logged in and starts a background task that measures the cache. The clear row
 * starts a second task that deletes the cache directories. Each task is kept in a field, so a new
 * run cancels the previous one, and onDestroy cancels both.
 */
package com.beltadex.magicen.adr.ui.mine;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.prefs.AppPrefs;
import com.beltadex.magicen.adr.utils.AppUtils;
import com.beltadex.magicen.adr.utils.DateUtil;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.utils.ReminderUtil;
import com.beltadex.magicen.adr.utils.StorageUtil;
import com.beltadex.magicen.adr.utils.ToastUtil;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.permission.PermissionCallback;
import com.beltadex.magicen.adr.permission.PermissionUtil;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.main.UpgradeActivity;
import com.beltadex.magicen.adr.ui.user.LogOffAccountActivity;
import com.beltadex.magicen.adr.widgets.LoadingDialog;

import java.io.File;
import java.util.Calendar;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Switch         pushSwitch;
	private Switch         wordSwitch;
	private Switch         soundSwitch;
	private Switch         calendarSwitch;
	private CacheClearTask cacheClearTask;
	private CacheSizeTask  cacheSizeTask;
	private View           logoutRow;
	private TextView       cacheSizeText;
	private TextView       audioTypeText;
	private TextView       reminderTimeText;
	private View           reminderTimeRow;
	private TextView       versionText;
	private View           logOffRow;

	@Override protected int getLayoutId() {
		return R.layout.activity_settings;
	}

	@Override protected void loadData() {}

	@Override protected void initViews() {
		pushSwitch = findViewById(R.id.notificationSwitch);
		wordSwitch = findViewById(R.id.newWordSwitch);
		soundSwitch = findViewById(R.id.soundSwitch);
		logoutRow = findViewById(R.id.logoutButton);
		logoutRow.setOnClickListener(this);
		cacheSizeText = findViewById(R.id.cacheSizeText);
		audioTypeText = findViewById(R.id.audioTypeText);
		reminderTimeText = findViewById(R.id.reminderTimeText);
		reminderTimeRow = findViewById(R.id.reminderTimeRow);
		reminderTimeRow.setOnClickListener(this);
		versionText = findViewById(R.id.versionText);
		logOffRow = findViewById(R.id.logOffButton);
		logOffRow.setOnClickListener(this);

		findViewById(R.id.backButton).setOnClickListener(this);
		findViewById(R.id.audioTypeRow).setOnClickListener(this);
		findViewById(R.id.aboutUsButton).setOnClickListener(this);
		findViewById(R.id.cacheClearRow).setOnClickListener(this);
		findViewById(R.id.appUpgradeRow).setOnClickListener(this);
		// The two labels here are the same ones the pronunciation dialog callback sets.
		audioTypeText.setText(AppPrefs.isUsPronunciation(this) ? "美式" : "英式");

		calendarSwitch = findViewById(R.id.calendarReminderSwitch);
		calendarSwitch.setOnCheckedChangeListener(this);

		// The reminder time row shows only while calendar reminders are on, with the saved time
		// formatted as HH:mm.
		if (AppPrefs.isCalendarEnabled(this)) {
			reminderTimeRow.setVisibility(View.VISIBLE);
			long millis = AppPrefs.getReminderTime(this);
			String timeString = DateUtil.formatTime(millis, "HH:mm");
			reminderTimeText.setText(timeString);
			calendarSwitch.setChecked(true);
		} else {
			reminderTimeRow.setVisibility(View.GONE);
			calendarSwitch.setChecked(false);
		}

		// Listeners are attached before setChecked, so the setChecked calls below fire
		// onCheckedChanged; the isPressed check there stops them from writing preferences or
		// logging events.
		soundSwitch.setOnCheckedChangeListener(this);
		pushSwitch.setOnCheckedChangeListener(this);
		wordSwitch.setOnCheckedChangeListener(this);

		soundSwitch.setChecked(AppPrefs.isSoundEnabled(this));
		pushSwitch.setChecked(AppPrefs.isPushEnabled(this));
		wordSwitch.setChecked(AppPrefs.isWordEnabled(this));

		versionText.setText("当前版本v1.3.2");
	}

	@Override public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		// Only changes made by a touch get past this; changes from setChecked in code, such as the
		// loading above and the revert in onDenied, return here.
		if (!buttonView.isPressed()) {
			return;
		}
		switch (buttonView.getId()) {
			case R.id.calendarReminderSwitch:
				EventTracker.track(666079, "switchStatus",
						isChecked ? "switchOpen" : "switchClose");
				PermissionUtil.request(this, new String[] {
						Manifest.permission.WRITE_CALENDAR,
						Manifest.permission.READ_CALENDAR
				}, new PermissionCallback() {
					@Override public void onGranted() {
						// The preference and the reminder change only after both calendar
						// permissions are granted. On denial the switch goes back and a toast is shown.
						AppPrefs.setCalendarEnabled(SettingsActivity.this, isChecked);
						if (isChecked) {
							reminderTimeRow.setVisibility(View.VISIBLE);
							long millis = AppPrefs.getReminderTime(SettingsActivity.this);
							String timeString = DateUtil.formatTime(millis, "HH:mm");
							reminderTimeText.setText(timeString);
							// A stored time of 0 or less counts as never set, so no reminder is
							// scheduled until a time is picked.
							if (millis > 0) {
								ReminderUtil.scheduleReminder(SettingsActivity.this, millis);
							}
						} else {
							reminderTimeRow.setVisibility(View.GONE);
							ReminderUtil.cancelReminder(SettingsActivity.this);
						}
					}

					@Override public void onDenied() {
						// The preference was never written on this path, so putting the switch
						// back makes it match the stored value again.
						buttonView.setChecked(!isChecked);
						ToastUtil.show(SettingsActivity.this, R.string.tip_calendar_permission, Toast.LENGTH_SHORT);
					}
				});
				break;
			case R.id.notificationSwitch:
				EventTracker.track(666094, "switchStatus",
						isChecked ? "switchOpen" : "switchClose");
				// The push, new-word and sound switches need no permission and save their value at
				// once.
				AppPrefs.setPushEnabled(this, isChecked);
				break;
			case R.id.newWordSwitch:
				EventTracker.track(666095, "switchStatus",
						isChecked ? "switchOpen" : "switchClose");
				AppPrefs.setWordEnabled(this, isChecked);
				break;
			case R.id.soundSwitch:
				EventTracker.track(666078, "switchStatus",
						isChecked ? "switchOpen" : "switchClose");
				AppPrefs.setSoundEnabled(this, isChecked);
				break;
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backButton:
				finish();
				break;
			case R.id.appUpgradeRow: {
				EventTracker.track(666085);
				AppConfigInfo configInfo = AppConfigHolder.getInstance().getAppConfig();
				// No config, or a config without version info, is treated as already up to date;
				// otherwise the version info goes to UpgradeActivity as an extra.
				if (configInfo == null || configInfo.getVersionInfo() == null) {
					ToastUtil.show(this, "当前已是最新版本哦~", Toast.LENGTH_SHORT);
				} else {
					startActivity(new Intent(this, UpgradeActivity.class)
							.putExtra("versionInfo", configInfo.getVersionInfo()));
				}
			}
			break;
			case R.id.reminderTimeRow: {
				EventTracker.track(666080);
				final Calendar calendar = Calendar.getInstance();
				// Starting from the saved reminder time, the picker opens at that hour and minute
				// and runs in 24-hour mode.
				calendar.setTimeInMillis(AppPrefs.getReminderTime(this));
				TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// The old reminder is cancelled before the new one is set. Only the hour
						// and minute are replaced, so the date, seconds and milliseconds come from
						// the saved time. Example: saved 07:30, picked 21:05, gives 21:05 on the
						// saved time's date, which is both scheduled and stored.
						ReminderUtil.cancelReminder(SettingsActivity.this);
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						long millis = calendar.getTimeInMillis();
						ReminderUtil.scheduleReminder(SettingsActivity.this, millis);
						String time = DateUtil.formatTime(millis, "HH:mm");
						reminderTimeText.setText(time);
						AppPrefs.setReminderTime(SettingsActivity.this, millis);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
				dialog.show();
			}
			break;
			case R.id.audioTypeRow: {
				EventTracker.track(666081);
				// The dialog opens with the current preference so it can mark that choice; its
				// callback saves the new choice and relabels the row.
				PronunciationDialog dialog = PronunciationDialog.newInstance(AppPrefs.isUsPronunciation(this));
				dialog.setListener(new PronunciationDialog.PronunciationListener() {
					@Override public void onSelected(boolean useUsPronunciation) {
						if (useUsPronunciation) {
							EventTracker.track(666082, "audioType", "audioUS");
						} else {
							EventTracker.track(666082, "audioType", "audioUK");
						}
						AppPrefs.setUsPronunciation(SettingsActivity.this, useUsPronunciation);
						audioTypeText.setText(useUsPronunciation ? "美式" : "英式");
					}
				});
				dialog.showDialog(getSupportFragmentManager());
			}
			break;
			case R.id.aboutUsButton:
				EventTracker.track(666084);
				startActivity(new Intent(this, AboutUsActivity.class));
				break;
			case R.id.cacheClearRow:
				EventTracker.track(666083);
				// cancel(true) stops a clear that is still running; its onCancelled closes that
				// run's loading dialog.
				if (cacheClearTask != null) {
					cacheClearTask.cancel(true);
					cacheClearTask = null;
				}
				cacheClearTask = new CacheClearTask();
				// Clears the app's private webview directory, image_cache under the cache
				// directory, and the directory named by StorageUtil.getImageCacheDir.
				cacheClearTask.execute(new String[] {
						getDir("webview", Context.MODE_PRIVATE).getPath(),
						getCacheDir().getPath() + "/image_cache",
						StorageUtil.getImageCacheDir(this)
				});
				break;
			case R.id.logoutButton:
				EventTracker.track(666086);
				// The session ends before the toast and finish, so the screen that opens next sees
				// the user as logged out.
				UserSession.logout();
				ToastUtil.show(this, R.string.hint_logout, Toast.LENGTH_SHORT);
				finish();//退出当前
				break;
			case R.id.logOffButton:
				EventTracker.track(666106);
				startActivity(new Intent(this, LogOffAccountActivity.class));
				break;
		}
	}

	/**
	 * Shows a loading dialog on the main thread, deletes each given path on a background thread,
	 * then closes the dialog and shows a size of zero. If it is cancelled, onCancelled closes the
	 * dialog instead and onPostExecute does not run.
	 */
	private class CacheClearTask extends AsyncTask<String, Void, Void> {

		LoadingDialog progressDialog = null;

		@Override protected void onCancelled() {
			if (null != progressDialog) {
				progressDialog.hide();
				progressDialog.dismiss();
			}
		}

		@Override protected void onPreExecute() {
			// While the activity is finishing, no dialog is created; progressDialog stays null and
			// the later null checks skip it.
			if (!isFinishing()) {
				progressDialog = new LoadingDialog(SettingsActivity.this, "正在清理缓存，请稍候...", false, null);
				progressDialog.show();
			}
		}

		@Override protected Void doInBackground(String... path) {
			for (int i = 0; i < path.length; i++) {
				try {
					File file = new File(path[i]);
					// An exception on one path is ignored, so the other paths are still cleared.
					deleteRecursively(file);
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override protected void onPostExecute(Void param) {
			if (null != progressDialog) {
				progressDialog.hide();
				progressDialog.dismiss();
			}
			// The label is set to "0 B" directly, without measuring again.
			if (!isFinishing()) {
				ToastUtil.show(SettingsActivity.this, "缓存清理成功", Toast.LENGTH_SHORT);
				cacheSizeText.setText("0 B");
			}
		}

		/**
		 * Depth-first: a subdirectory's contents are deleted before the subdirectory, because
		 * File.delete does not remove a directory that still has entries. listFiles returns null
		 * for a plain file or an unreadable path, and then only the delete of the path itself is
		 * tried.
		 */
		public void deleteRecursively(File path) {
			File files[] = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteRecursively(files[i]);
					}
					files[i].delete();
				}
			}
			// The given directory itself is removed as well, not just what is inside it.
			path.delete();
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask skips onPostExecute, so neither task updates views or shows a
		// toast after the activity is destroyed.
		if (cacheSizeTask != null) {
			cacheSizeTask.cancel(true);
			cacheSizeTask = null;
		}
		if (cacheClearTask != null) {
			cacheClearTask.cancel(true);
			cacheClearTask = null;
		}
	}

	@Override protected void onResume() {
		super.onResume();
		// Checked on every resume, so the account rows update when the user comes back from
		// another screen.
		if (UserSession.isLoggedIn()) {
			logOffRow.setVisibility(View.VISIBLE);
			logoutRow.setVisibility(View.VISIBLE);
		} else {
			logOffRow.setVisibility(View.GONE);
			logoutRow.setVisibility(View.GONE);
		}
		// The cache is measured again on every resume, and any measurement still running is
		// cancelled first.
		if (cacheSizeTask != null) {
			cacheSizeTask.cancel(true);
			cacheSizeTask = null;
		}
		cacheSizeTask = new CacheSizeTask();
		// Measures the webview directory and image_cache under the cache directory.
		cacheSizeTask.execute(new String[] {
				getDir("webview", Context.MODE_PRIVATE).getPath(),
				getCacheDir().getPath() + "/image_cache"
		});
	}

	/**
	 * 缓存大小计算
	 */
	private class CacheSizeTask extends AsyncTask<String, Void, Long> {

		/**
		 * Sums the sizes of all given paths; a path that throws adds nothing to the total.
		 */
		@Override protected Long doInBackground(String... path) {
			long size = 0;
			for (int i = 0; i < path.length; i++) {
				try {
					File file = new File(path[i]);
					size += computeDirSize(file);
				} catch (Exception e) {
				}
			}
			return size;
		}

		@Override protected void onPostExecute(Long result) {
			if (!isFinishing()) {
				// AppUtils formats the byte total, and the label is left alone while the activity
				// is finishing.
				cacheSizeText.setText(AppUtils.formatFileSize(result));
			}
		}

		/**
		 * Recursively adds the lengths of plain files; directory entries add nothing themselves.
		 * Example: a folder with a 100-byte file and a subfolder holding a 50-byte file gives 150.
		 * A plain file or an unreadable path passed in gives 0, because listFiles returns null.
		 */
		public long computeDirSize(File file) {
			long dirSize = 0;
			File files[] = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						dirSize += computeDirSize(files[i]);
					} else {
						dirSize += files[i].length();
					}
				}
			}
			return dirSize;
		}
	}
}
