/*
 * Lists the video files in the music folder on external storage, grouped under headers of their
 * last-modified date, in an expandable list whose groups stay open. group holds the date strings
 * and child holds each date's files at the same index; both lists go to FileAdapter, so every edit
 * must keep their indices paired and then notify the adapter. Tapping a file opens it in a video
 * viewer, a long press offers to delete it from the list and from storage, and Back returns to
 * Lw_Select_ListActivity.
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
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RallaRen.FileAdapter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class Lw_List_MediaActivity extends Activity {
	/* 添加option menu */
	public static final int MENU_ADD = Menu.FIRST;
	/* 删除option menu */
	public static final int MENU_DELETE = Menu.FIRST + 1;
	FileAdapter adapter = null;
	/**
	 * Date headers; index i here pairs with index i in child.
	 */
	List<String> group;
	/**
	 * Holds the last list fetched from the adapter by ChildAdd or ChildDelete.
	 */
	List<File> temp;
	/**
	 * Per-date file lists, kept index-aligned with group.
	 */
	List<List<File>> child;
	ExpandableListView expandList;
	Activity activity;
	private TextView notice = null;
	private Date DT;

	/* 初始化 2个 List 当 list 为空时添加，subitem。适配器要先添加.addInfo 是添加数据的时候 */
	public void initialData() {
		group = new ArrayList<String>();
		// 一层条目 Title
		child = new ArrayList<List<File>>();
		// 二层条目 subItem
	}

	// 添加组建的文件头信息
	public void addInfo(String p, File file) {
		// Appends to both lists together, so the new header and its one-file list share an index.
		group.add(p); //
		List<File> item = new ArrayList<File>();
		item.add(file); // 二层条目的路径
		child.add(item);
	}

	// 向二层条目列表添加文件，已存在则不添加
	public void addInfo(File file, List<File> temp) {
		// indexOf uses File.equals, which compares paths, so one path is never listed twice in the
		// same list.
		int numb = temp.indexOf(file);
		// 返回指定元素在temp集合中的位置，如果该元素不存在temp集合中，则返回 - 1；
		// 想应的file中有该元素，即重复
		if (numb == -1) {
			temp.add(file);
		}
	}

	// 添加二层条目 subitem
	private void ChildAdd(int location, File ph) {
		// Works on the list the adapter returns for this group, not on child directly.
		temp = adapter.GetTmp(location);
		// 取得 adapter 返回给 temp 数组
		group.set(location, group.get(location));

		{
			addInfo(ph, temp);
		}
	}

	// 删除二层条目 subitem
	private void ChildDelete(int grouplocation, int childlocation) {
		temp = adapter.GetTmp(grouplocation);
		// 取得 adapter 返回给 temp 数组
		group.set(grouplocation, group.get(grouplocation));
		{
			// Removes by index; if that empties the list, the header and its child entry go at the
			// same index so the pairs stay aligned.
			temp.remove(childlocation); // 删除当前选定要删除的项目
			if (temp.size() == 0) {
				group.remove(grouplocation);
				child.remove(grouplocation);
				if (group.size() == 0 && child.size() == 0) {
					Toast.makeText(getApplicationContext(), "No File!" , 2000).show();
					notice.setVisibility(View.VISIBLE);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.lw_list_media);
		activity = this;

		notice = (TextView) findViewById(R.id.mnotice);

		expandList = (ExpandableListView) findViewById(R.id.LMedia);

		expandList.setGroupIndicator(null);

		expandList.setOnGroupClickListener(new GroupClicked());

		expandList.setOnChildClickListener(new ChildClicked());

		expandList.setOnItemLongClickListener(new ItemLongClicked());

		initialData(); // 很关键
		// The adapter is handed these list objects, so initialData must run first; initData
		// replaces this adapter when it finds videos.
		adapter = new FileAdapter(this, group, child, 2);
		// 初始化 titleItem 标识
		expandList.setAdapter(adapter);
		initView();
		// 展开列表
		int groupCount = expandList.getCount();
		for (int i = 0; i < groupCount; i++) {
			expandList.expandGroup(i);
		}
		
	}

	private class GroupClicked implements ExpandableListView.OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View view,
				int groupPosition, long id) {
			// Returning true marks the click as handled, so tapping a date header never collapses
			// its group.
			return true;
		}

	}

	private class ItemLongClicked implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			int childlocation = adapter.Lw_Get_Child(view);
			int grouplocation = adapter.Lw_Get_Group(view);
			// A -1 from Lw_Get_Child skips the dialog; returning false leaves the long press
			// unconsumed.
			if (childlocation != -1) 
			{
				Delete_Dialog(childlocation, grouplocation);
			}
			return false;
		}

	}

	private void Delete_Dialog(int childlocation, int grouplocation) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
				Lw_List_MediaActivity.this);
		alertBuilder
				.setTitle("提示！")
				.setMessage("删除文件！")
				.setNeutralButton("确定",
						new DeleteListClicked(childlocation, grouplocation))
				.setNegativeButton("取消", new CancleListClicked());
	
		AlertDialog dialog = alertBuilder.create();
		dialog.show();

	}

	private class DeleteListClicked implements DialogInterface.OnClickListener {
		int childlocation = -1;
		int grouplocation = -1;

		DeleteListClicked(int childlocation, int grouplocation) {
			this.childlocation = childlocation;
			this.grouplocation = grouplocation;
		}

		public void onClick(DialogInterface dialog, int which) {
			// The File is fetched before ChildDelete, since the removal shifts or drops these
			// indices.
			File file = (File) adapter.getChild(grouplocation, childlocation);
			ChildDelete(grouplocation, childlocation);
			file.delete();
			adapter.notifyDataSetChanged();
		}
	}

	private class CancleListClicked implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) 
		{
			dialog.dismiss();
		}
	}

	// 初始化sd卡目录中所有视频文件
	private void initView() {
		File sdcardDir = Environment.getExternalStorageDirectory(); // 获得SD卡目录
		File folder = new File(sdcardDir.getPath() + "/music/");
		initData(folder);// 获取数据; 调用initData方法
	}

	/**
	 * Runs one command through a su shell, then exit, and waits for the shell to end. true means
	 * only that no exception was thrown, not that the command itself succeeded; if exec throws,
	 * the result is false.
	 */
	public static boolean RootCommand(String command) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	private void initData(File folder) 
	{
		// Matches regular files by extension after toLowerCase, so VIDEO.MP4 passes and
		// directories never do.
		FileFilter filter = new FileFilter()
		{
			public boolean accept(File file)
			{
				return    file.isFile() 
				&& (file.getAbsolutePath().toLowerCase().endsWith(".avi")
			    ||	file.getAbsolutePath().toLowerCase().endsWith(".m4v")  
			    ||	file.getAbsolutePath().toLowerCase().endsWith(".m4u")
			    ||	file.getAbsolutePath().toLowerCase().endsWith(".mpe")
				||	file.getAbsolutePath().toLowerCase().endsWith(".mpeg")  
				||	file.getAbsolutePath().toLowerCase().endsWith(".mpg")
				||	file.getAbsolutePath().toLowerCase().endsWith(".3gp")
				||	file.getAbsolutePath().toLowerCase().endsWith(".mpg4")
				||	file.getAbsolutePath().toLowerCase().endsWith(".mp4"));
			}
		};

		// listFiles returns null when the folder is missing or cannot be read, and the check below
		// treats that like an empty folder.
		File[] filterFiles = folder.listFiles(filter);


		if (filterFiles != null && filterFiles.length > 0) {
			for(File file : filterFiles)
			{
				// java.sql.Date prints as yyyy-mm-dd, so files from the same day share one header
				// string.
				String date = new Date(file.lastModified()).toString();
	
			   if (group.indexOf(date) == -1)
					addInfo(date, file);
			}
			// Rebuilt after the first pass so the adapter knows the new groups before ChildAdd
			// asks it for their lists.
			adapter = new FileAdapter(this, group, child, 2);
			// 初始化 titleItem 标识
			expandList.setAdapter(adapter);
		// The second pass files each video under its matching date; addInfo skips any file already
		// in the list it is given, such as the one added with the header.
		for(File file: filterFiles)
	        {
				String date = new Date(file.lastModified()).toString();
					for (int i = 0; i < group.size(); i++)
						if (date.equals(group.get(i)))		
						{
							ChildAdd(i, file);
						}
	        }
		}
		// The notice shows when both lists are still empty after the scan.
		if (group.size() == 0 && child.size() == 0)
			 notice.setVisibility(View.VISIBLE);
	}

	// 打开设定的文件
	private void openFile(File file) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		it.setDataAndType(uri, "video/*");
		startActivity(it);
	}

	private class ChildClicked implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			File file = (File) adapter.getChild(groupPosition, childPosition);
			// An unreadable file only raises a notice whose OK button does nothing more.
			if (!file.canRead()) {
				new AlertDialog.Builder(Lw_List_MediaActivity.this).setTitle("提示")
						.setMessage("权限不足").setPositiveButton(
								android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}

								}).show();
			} else if (file.isDirectory()) {
				// A directory is scanned and its videos join the same date groups.
				initData(file);
			} else {
				openFile(file);
			}
			return false;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Opens the list activity and finishes this one; super then handles Back as well.
			StartIntent(this,com.Pritetix.Lw_Select_ListActivity.class);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void StartIntent(Context packageContext, Class<?> cls)
	{
		finish(); 
        Intent mainIntent = new Intent(packageContext,cls);                      
        startActivity(mainIntent); 
	}
}
