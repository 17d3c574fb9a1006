/*
 * Feeds an ExpandableListView from two parallel lists passed in by reference: group holds day
 * labels and child holds each day's files at the same index. Group rows show the label and a file
 * count. Child rows show a thumbnail, or a play icon for type 2, along with the file name, size
 * and time of last change. Each child view is recorded with its group and child position when
 * bound, so a caller holding only a View, such as a long-press listener, can look up its position;
 * views never bound as a child give -1.
 */
package com.RallaRen;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Pritetix.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saved files grouped by day: group[i] is the day, child[i] that day's files. Type 2 lists videos,
 * any other type photos.
 */
public class FileAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> group;
	private List<List<File>> child;
	private int type;
	/** Group and child position of each file row on screen. */
	private Map<View, int[]> positions = new HashMap<View, int[]>();

	public FileAdapter(Context context, List<String> group, List<List<File>> child, int type) {
		this.context = context;
		// Stored by reference, so the caller's edits show after notifyDataSetChanged.
		this.group = group;
		this.child = child;
		this.type = type;
	}

	/** That day's list itself, so changing it changes the screen. */
	public List<File> GetTmp(int groupPosition) {
		return child.get(groupPosition);
	}

	/** Child position of a file row, -1 for a day row. */
	public int Lw_Get_Child(View view) {
		int[] p = positions.get(view);
		return p == null ? -1 : p[1];
	}

	/** Group position of a file row, -1 for a day row. */
	public int Lw_Get_Group(View view) {
		int[] p = positions.get(view);
		return p == null ? -1 : p[0];
	}

	public int getGroupCount() {
		return group.size();
	}

	public int getChildrenCount(int groupPosition) {
		return child.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		// False because the ids follow positions, which shift whenever a file or a day is removed.
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GHolder holder;
		// Found views are cached in the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group, parent, false);
			holder = new GHolder();
			holder.gdate = (TextView) convertView.findViewById(R.id.gdate);
			holder.count = (TextView) convertView.findViewById(R.id.gcount);
			convertView.setTag(holder);
		} else
			holder = (GHolder) convertView.getTag();
		holder.gdate.setText(group.get(groupPosition));
		// A day with three files shows "(3)".
		holder.count.setText("(" + getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		CHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.child, parent, false);
			holder = new CHolder();
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.Name = (TextView) convertView.findViewById(R.id.name);
			holder.size = (TextView) convertView.findViewById(R.id.size);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else
			holder = (CHolder) convertView.getTag();
		File file = (File) getChild(groupPosition, childPosition);
		if (type == 2)
			holder.imgView.setImageResource(R.drawable.icon_play);
		else {
			BitmapFactory.Options small = new BitmapFactory.Options();
			// A sample size of 4 decodes a quarter of each side: a 640x480 photo becomes 160x120,
			// a sixteenth of the pixels.
			small.inSampleSize = 4;
			holder.imgView.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), small));
		}
		holder.Name.setText(file.getName());
		holder.size.setText(Formatter.formatFileSize(context, file.length()));
		// Only the time of day is shown, because the day is already the group label.
		holder.date.setText(new SimpleDateFormat("HH:mm:ss").format(new Date(file.lastModified())));
		// Recorded on every bind, so the long-press lookup sees the row's current position rather
		// than an old one.
		positions.put(convertView, new int[] { groupPosition, childPosition });
		return convertView;
	}
}
