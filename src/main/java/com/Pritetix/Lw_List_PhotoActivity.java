/*
 * Builds a list of the .png, .jpg and .jpeg files directly inside the music folder on external
 * storage. The files are grouped under the java.sql.Date string of each file's last change and
 * shown through FileAdapter with every group expanded. The group and child lists go to the adapter
 * by reference, so initData must fill them before the adapter is built, and ChildDelete edits
 * those same lists before notifying it. Long presses use the adapter's view-to-position lookup to
 * tell file rows from day rows. Back finishes this screen and starts Lw_Select_ListActivity.
 */
package com.Pritetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RallaRen.FileAdapter;

import java.io.File;
import java.io.FileFilter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the photos in the music folder on external storage, grouped by the day they were last
 * changed; a tap shows a photo, a long press offers to delete it.
 */
public class Lw_List_PhotoActivity extends Activity {
	/**
	 * Built in onCreate only after initData has filled group and child; the listeners and
	 * ChildDelete all go through it.
	 */
	FileAdapter adapter = null;
	/**
	 * group[i] is a day string and child[i] holds that day's files; both lists share indices.
	 */
	List<String> group = new ArrayList<String>();
	/**
	 * Each inner list is the same object the adapter returns from GetTmp, so removing from it here
	 * changes what the list shows.
	 */
	List<List<File>> child = new ArrayList<List<File>>();
	ExpandableListView expandList;
	/**
	 * Made visible both when loading finds no file and when the last file is deleted.
	 */
	private TextView notice = null;

	// 添加组建的文件头信息
	public void addInfo(String p, File file) {
		// Starts a new day by appending the label and a one-file list at the same index, which
		// keeps group[i] paired with child[i].
		group.add(p);
		List<File> item = new ArrayList<File>();
		item.add(file);
		child.add(item);
	}

	// 删除二层条目 subitem
	private void ChildDelete(int grouplocation, int childlocation) {
		// GetTmp hands back the list held in child, so this removal is the data change itself, not
		// a copy.
		List<File> temp = adapter.GetTmp(grouplocation);
		temp.remove(childlocation);
		// An emptied day is removed from both lists at the same index, so the later days still
		// pair up.
		if (temp.size() == 0) {
			group.remove(grouplocation);
			child.remove(grouplocation);
			if (group.size() == 0 && child.size() == 0) {
				Toast.makeText(getApplicationContext(), "No File!" , 2000).show();
				notice.setVisibility(View.VISIBLE);
			}
		}
		// Runs in every case, so both the rows and the day's "(n)" count label refresh.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is why the window is set
		// up first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.lw_list_photo);

		notice = (TextView) findViewById(R.id.pnotice);
		expandList = (ExpandableListView) findViewById(R.id.LPhoto);
		// Hides the expand arrow, since the group click listener keeps every day open.
		expandList.setGroupIndicator(null);
		expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				// Returning true keeps groups from collapsing on click.
				return true;
			}
		});
		expandList.setOnChildClickListener(new ChildClicked());
		expandList.setOnItemLongClickListener(new ItemLongClicked());

		// The filter below keeps only plain files, so subfolders of music are not searched.
		initData(new File(Environment.getExternalStorageDirectory().getPath() + "/music/"));
		// Type 1 makes the adapter decode each file as a thumbnail rather than show the play icon
		// used for type 2.
		adapter = new FileAdapter(this, group, child, 1);
		expandList.setAdapter(adapter);
		// 展开列表
		int groupCount = expandList.getCount();
		for (int i = 0; i < groupCount; i++) {
			expandList.expandGroup(i);
		}
	}

	private class ItemLongClicked implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions come from the adapter's map of bound row views, because the position
			// argument counts day rows and file rows together.
			final int childlocation = adapter.Lw_Get_Child(view);
			final int grouplocation = adapter.Lw_Get_Group(view);
			// -1 means a day row, so no dialog opens.
			if (childlocation != -1) {
				new AlertDialog.Builder(Lw_List_PhotoActivity.this).setTitle("提示！")
						.setMessage("删除文件！")
						.setNeutralButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The File is fetched before ChildDelete drops it from the list,
								// and it is deleted from storage only after the list is updated.
								File file = (File) adapter.getChild(grouplocation, childlocation);
								ChildDelete(grouplocation, childlocation);
								file.delete();
							}
						})
						.setNegativeButton("取消", null).create().show();
			}
			return false;
		}
	}

	// 读取sd卡目录中所有图片文件，按日期分组
	private void initData(File folder) {
		// Matching uses the lower-cased absolute path, so upper-case extensions such as .JPG also
		// count.
		File[] filterFiles = folder.listFiles(new FileFilter() {
			public boolean accept(File file) {
				String path = file.getAbsolutePath().toLowerCase();
				return file.isFile() && (path.endsWith(".png") || path.endsWith(".jpg")
						|| path.endsWith(".jpeg"));
			}
		});
		// listFiles returns null when the folder does not exist or cannot be read, and the list
		// then stays empty.
		if (filterFiles != null) {
			for (File file : filterFiles) {
				// java.sql.Date prints as yyyy-mm-dd in the local time zone, so all files changed
				// on the same day share one key.
				String date = new Date(file.lastModified()).toString();
				// A linear lookup. Days keep the order in which listFiles first returns them, not
				// date order.
				int i = group.indexOf(date);
				if (i == -1)
					addInfo(date, file);
				else
					child.get(i).add(file);
			}
		}
		if (group.size() == 0)
			notice.setVisibility(View.VISIBLE);
	}

	private class ChildClicked implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			File file = (File) adapter.getChild(groupPosition, childPosition);
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.fromFile(file), "image/*");
			startActivity(it);
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and opens the list select screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key still reaches super, so the default back handling runs as well.
			StartIntent(this, Lw_Select_ListActivity.class);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void StartIntent(Context packageContext, Class<?> cls) {
		finish();
		startActivity(new Intent(packageContext, cls));
	}
}
