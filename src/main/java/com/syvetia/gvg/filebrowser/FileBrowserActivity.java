/*
 * Lets the user walk the folder tree of external storage and choose a directory. browseToWhere
 * lists a directory, sorts it and records it in mCurrentDirectory; fill turns the listing into
 * IconText rows in mDirectoryList, keeping subfolders and files ending with one of fileEnds. A tap
 * on a row navigates, while a long press stores the row's full path in the shared
 * Constants.FILE_PATH and opens the delete dialog that reads it. The select button returns the
 * current directory once FileUtils.updateRootPath accepts it. initView must run before any
 * listing, since browseToWhere and fill use the title bar and list view it sets up.
 */
package com.syvetia.gvg.filebrowser;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * 文件浏览
 */
public class FileBrowserActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	/** LOG标志符. **/
	private static final String LOG_TAG = "FileBrowserActivity";
	/** 删除文件对话框. **/
	private static final int DELETEFILE = 2;
	/** 可视化显示模式. **/
	private enum DISPLAYMODE {
		/**
		 * 完全模式.
		 */
		ABSOLUTE,
		/**
		 * 相对模式.
		 */
		RELATIVE;
	}

	/** 显示的可视化模式. RELATIVE不需要看到完整目录，表示成目录树结构即可. */
	private final DISPLAYMODE mDisplayMode = DISPLAYMODE.RELATIVE;
	/** 显示目录列表. **/
	private List<IconText> mDirectoryList = new ArrayList<IconText>();
	/** 对应mDirectoryList的显示适配器. */
	private IconTextListAdapter mDirectoryListAdapter;
	/** 当前目录. **/
	private File mCurrentDirectory = new File("/sdcard/");
	/**
	 * 进度对话框.
	 */
	private ProgressDialog progressDialog;
	/** 最多查找 */
	private static final int searchCount = 60;
	private static boolean IS_CONTINUE = true;
	public static final String AUTO_FLAG = "AUTO_FLAG";

	/**
	 * Static, so it is shared by every instance; AutoListOnItemClick reads full paths from it by
	 * row id.
	 */
	private static List<IconText> listFileBrowserAutoContent = new ArrayList<IconText>();

	/**
	 * Default endings; initData can narrow this to one ending from the "ext" extra. Directories
	 * are listed whatever this holds.
	 */
	private String[] fileEnds = new String[] { ".txt", ".jpg", ".db" };

	private View emptyLayout1;
	private ListView listFileBrowser;
	private View btnFileAuto;
	private Button btnSelect;

	private TitleBarUtils titleBarUtils;

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(final AdapterView<?> av, final View v,
				final int position, final long id) {

			// The row id is used directly as an index into mDirectoryList, the list given to the
			// adapter in fill. In RELATIVE mode the row text is a bare name, so it is joined to
			// the current directory.
			Constants.FILE_PATH = mCurrentDirectory.getAbsolutePath()
					+ "/" + mDirectoryList.get((int) id).getText();

			// The dialog text names no file, so the dialog built once in onCreateDialog serves any
			// row; the path is read only when OK is pressed.
			showDialog(DELETEFILE);

			// Returning true consumes the long press, so the ordinary item click is not also
			// delivered.
			return true;
		}
	};

	public class AutoListOnItemClick implements AdapterView.OnItemClickListener {

		public void onItemClick(final AdapterView<?> av, final View v,
				final int position, final long id) {

			String path = listFileBrowserAutoContent.get((int) id).getText();

			File file = new File(path);
			openFile(file);

		}

	}
	public class BtnReturnOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			FileBrowserActivity.this.finish();
		}
	}

	public class ListOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(final AdapterView<?> av, final View v,
				final int position, final long id) {
			// Row text chooses the action: the current_directory label re-lists, the
			// Return_to_higher_directory label goes up, and any other text is taken as a child
			// entry.
			try {
				int i = (int) id;
				String text = (mDirectoryList.get(i)).getText();
				if (text
						.equals(getString(R.string.current_directory))) {
					browseToWhere(mCurrentDirectory);
				} else if (text
						.equals(getString(R.string.Return_to_higher_directory))) {
					upOneLevel();
				} else {
					File sel = null;
					switch (mDisplayMode) {
					case ABSOLUTE:
						sel = new File(mDirectoryList.get(i).getText());
						Constants.FILE_PATH = sel.getAbsolutePath();
						break;
					case RELATIVE:
						// For example, current directory "/sdcard" and row "DCIM" give
						// "/sdcard/DCIM".
						sel = new File(mCurrentDirectory.getAbsolutePath()
								+ "/" + mDirectoryList.get(i).getText());
						break;
					}
					if (sel != null) {
						// For a plain file, browseToWhere only changes the window title, so
						// tapping a file row does not open it.
						browseToWhere(sel);
					}

				}
			} catch (Exception ex) {
				// On any exception the list stays as it was.
				Log.e(LOG_TAG, "ListOnItemClick error.", ex);
			}
		}
	}

	/** 创建显示. **/
	@Override
	public void initView() {
		titleBarUtils = new TitleBarUtils(this).setDefaultLeftImageListener();
		listFileBrowser = findViewById(R.id.listFileBrowser);
		listFileBrowser.setOnItemClickListener(new ListOnItemClick());
		listFileBrowser.setOnItemLongClickListener(onItemLongClickListener);

		emptyLayout1 = findViewById(R.id.empty1_layout);

		btnFileAuto = findViewById(R.id.btnFileAuto);
		btnFileAuto.setOnClickListener(new BtnFileAutoOnClickListener());

		btnSelect=findViewById(R.id.btnSelect);
		btnSelect.setOnClickListener(new BtnSelectOnClickListener());
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Unmounted storage only shows a toast; browsing still goes ahead.
		final String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			ToastUtils.show(this, getString(R.string.toast_sd_error));
		}

		// Only "txt" and "kml" narrow the endings; any other value keeps the default three.
		if (getIntent() != null && getIntent().getStringExtra("ext") != null) {
			String ext = getIntent().getStringExtra("ext");
			if (ext.equals("txt")) {
				fileEnds = new String[]{".txt"};
			} else if (ext.equals("kml")){
				fileEnds = new String[]{".kml"};
			}
		}

		try {
			// Starts at the storage root unless the "path" extra is non-empty and exists; for
			// example a missing "/sdcard/maps" falls back to the root.
			File fpath = Environment.getExternalStorageDirectory();
			if (getIntent() != null && getIntent().getStringExtra("path") != null) {
				String surl = getIntent().getStringExtra("path");
				if (!surl.equals("")) {
					File furl = new File(surl);
					if (furl.exists()) fpath = furl;
				}
			}
			Log.d(LOG_TAG, "fpath=" + fpath.getPath());
			browseToWhere(fpath);
		} catch (Exception e) {
			Log.e(LOG_TAG, "onCreate read sd card error.", e);
			// The dialog's button only closes it; the list stays empty.
			new AlertDialog.Builder(FileBrowserActivity.this).setMessage(
					"step:7, " + e.getMessage() + ", /n" + e.toString())
					.setPositiveButton("下一步", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).show();
		}
	}

	class BtnSelectOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {

			String[] PERMISSIONS_STORAGE = {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};

			// Without write permission, both permissions are requested and this click does nothing
			// more.
			if (ActivityCompat.checkSelfPermission(FileBrowserActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(FileBrowserActivity.this, PERMISSIONS_STORAGE, 1);
				return;
			}

			// The result is the directory being shown, not a single tapped file.
			final String res = mCurrentDirectory.getAbsolutePath();
			Log.d(LOG_TAG, "res=" + res);
			if (res.equals("")) {
				Toast.makeText(FileBrowserActivity.this,
						R.string.toast_mast_choice_files,
						Toast.LENGTH_LONG).show();
			} else {
				// A trailing slash is added for updateRootPath; for example "/sdcard/gvg" is
				// checked as "/sdcard/gvg/" and, if accepted, returned unchanged in the "files"
				// extra with RESULT_OK.
				if (FileUtils.updateRootPath(res + "/")) {
					Intent intent = new Intent();
					intent.putExtra("files", res);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(FileBrowserActivity.this,
							R.string.toast_mast_choice_files,
							Toast.LENGTH_LONG).show();
				}
			}

		}
	}

	public class BtnFileAutoOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Finishes without setting a result, so the caller receives RESULT_CANCELED.
			FileBrowserActivity.this.finish();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上一级目录.
	 */
	private void upOneLevel() {
		// Climbing stops below the root: from "/sdcard/DCIM" the parent "/sdcard" is shown, but at
		// "/sdcard" the parent is "/" and nothing happens.
		if (!mCurrentDirectory.getParent().equals("/")) {
			browseToWhere(mCurrentDirectory.getParentFile());
		}
	}

	/**
	 * 浏览指定目录.
	 *
	 * @param sel
	 *            指定文件
	 */
	private void browseToWhere(final File sel) {
		// The window title changes before any check, even for a plain file or an unreadable
		// directory.
		if (mDisplayMode == DISPLAYMODE.RELATIVE) {
			setTitle(sel.getAbsolutePath() + " - " + getString(R.string.app_name));
		}

		if (sel.isDirectory()) {

			File[] searchFile = sel.listFiles();

			// listFiles returns null when the directory cannot be read. The current directory and
			// its rows are then kept, and a toast is shown.
			if (searchFile != null) {

				String title = sel.getPath();
				Log.d(LOG_TAG, "path=" + title
						+ ", sd="
						+ Environment.getExternalStorageDirectory()
								.getPath());

				Log.d(LOG_TAG, "path=" + title
						+ ", sd="
						+ Environment
								.getExternalStorageDirectory()
								.getPath());

				// mCurrentDirectory changes only after a successful listing, so a failed one
				// leaves navigation where it was.
				titleBarUtils.setTitle(title);

				mCurrentDirectory = sel;
				List<File> files = Arrays.asList(searchFile);

				// Names compare case-sensitively, so "B" sorts before "a"; the final row order
				// still comes from IconText's own ordering at the sort in fill.
				Collections.sort(files, new Comparator<File>() {
					/** 目录排在文件前面，同类按名称排序. **/
					public int compare(File f1, File f2) {
						if (f1.isDirectory() && f2.isFile()) {
							return -1;
						}
						if (f1.isFile() && f2.isDirectory()) {
							return 1;
						}
						return f1.getName().compareTo(f2.getName());
					}
				});
				fill(files);
			} else {

				ToastUtils.show(mContext, getString(R.string.toast_no_level_dir));
			}
		}
	}

	/**
	 * 显示浏览目录.
	 *
	 * @param files
	 *            目录
	 */
	private void fill(List<File> files) {
		if (files == null) {
			return;
		}
		mDirectoryList.clear();

		// Same rule as upOneLevel: the up row appears unless the parent is "/".
		if (!mCurrentDirectory.getParent().equals("/")) {
			mDirectoryList.add(new IconText(getResources().getString(
					R.string.file_browser_file_up_to), getResources()
					.getDrawable(R.drawable.ic_menu_revert), 0, "", false));
		}

		for (File file : files) {
			String name = file.getName();
			if (dotStart(name)) { // 以.开头，不显示.
				continue;
			}

			Drawable drawable;
			String url = "";

			// Directories are always kept; files only when their name ends with an entry of
			// fileEnds, matched case-sensitively, so with the defaults "a.jpg" is listed but
			// "a.png" and "A.JPG" are skipped.
			if (file.isDirectory()) {
				drawable = getResources().getDrawable(R.drawable.folder32);
			} else if (checkEnds(name, fileEnds)) {
				drawable = getResources().getDrawable(
						R.drawable.category_icon_document);
				// Only listed files get a non-empty url, their absolute path; directories and the
				// up row carry "".
				url = file.getAbsolutePath();
			} else {
				continue;
			}

			switch (mDisplayMode) {
			case ABSOLUTE:
				mDirectoryList.add(new IconText(file.getPath(), drawable,
						file.isDirectory() ? 0 : 1, url, file.isDirectory()));
				break;
			case RELATIVE: // 相对于当前目录.
				// RELATIVE rows hold only the name, which ListOnItemClick and the long-press
				// handler join to mCurrentDirectory.
				mDirectoryList.add(new IconText(file.getName(), drawable,
						file.isDirectory() ? 0 : 1, url, file.isDirectory()));
				break;
			}
		}
		Collections.sort(mDirectoryList);
		// A new adapter is built on every call.
		mDirectoryListAdapter = new IconTextListAdapter(this);
		mDirectoryListAdapter.setListItems(mDirectoryList);
		listFileBrowser.setAdapter(mDirectoryListAdapter);
	}

	/**
	 * 是否以点开头.
	 *
	 * @param string
	 *            点开头字符串
	 * @return 是否隐藏
	 */
	private boolean dotStart(final String string) {
		// Only a leading dot hides an entry; ".hidden" is hidden but "a.b" is not.
		return string.startsWith(".");
	}

	/**
	 * 打开文件.
	 *
	 * @param file
	 *            文件
	 */
	private void openFile(final File file) {
		// The path is stored in the shared Constants.FILE_PATH before any check, even when nothing
		// is opened.
		Constants.FILE_PATH = file.getAbsolutePath();

		// Directories and missing paths do nothing more; image files start an activity with their
		// path in the "fileName" extra; any other file gets an unsupported-type toast.
		if (!file.isFile()) {
		} else if (checkEnds(Constants.FILE_PATH,
				getResources().getStringArray(R.array.imageEnds))) {

			setProgressBarIndeterminateVisibility(false);
			Intent intent = new Intent();
			intent.putExtra("fileName", file.getPath());
			startActivity(intent);

			setProgressBarIndeterminateVisibility(true);
		} else {
			Toast.makeText(this, R.string.toast_no_support_file_type,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 检查文件类型.
	 *
	 * @param s
	 *            文件名
	 * @param sub
	 *            文件类型数组
	 * @return 是否为指定类型文件
	 */
	private boolean checkEnds(final String s, final String[] sub) {
		// Returns on the first suffix that matches; an empty array gives false.
		for (String end : sub) {
			if (s.endsWith(end)) {
				return true;
			}
		}
		return false;
	}

	/** 创建对话框. **/
	@Override
	protected Dialog onCreateDialog(final int id) {
		// DELETEFILE is the only id built here; any other id returns null.
		switch (id) {
		case DELETEFILE:
			return new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_delete_file_tip)
					.setMessage(R.string.dialog_msg_are_you_sure_delete_file)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int which) {

									FileBrowserActivity.this.setProgressBarIndeterminateVisibility(false);

									// File.delete removes only files and empty directories, and
									// the list is refreshed either way, so a failed delete leaves
									// the row in place.
									File file = new File(Constants.FILE_PATH);
									file.delete();

									FileBrowserActivity.this.setProgressBarIndeterminateVisibility(true);
									
									browseToWhere(mCurrentDirectory);
								}
							})
					.setNeutralButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog,
										final int which) {
								}
							}).create();
		default:
			break;
		}
		return null;
	}
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Each condition that matches re-lists the current directory, so one configuration change
		// can rebuild the list twice, once for orientation and once for keyboard state.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			browseToWhere(mCurrentDirectory);
		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			browseToWhere(mCurrentDirectory);
		}
		if (this.getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			browseToWhere(mCurrentDirectory);
		}
		if (this.getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
			browseToWhere(mCurrentDirectory);
		}

	}
	/** 界面控制器. **/
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		// Only logs the change; nothing else reacts to it.
		Log.d(LOG_TAG, "onCheckedChanged buttonView=" + buttonView.getId()
				+ ", isChecked=" + isChecked);
	}

	/** 程序启动. **/
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(LOG_TAG, "start onResume");
		// Hides the title-bar progress indicator whenever the activity returns to the foreground.
		setProgressBarIndeterminateVisibility(false);
	}

	/** 程序暂停. **/
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_files_list;
	}

}
