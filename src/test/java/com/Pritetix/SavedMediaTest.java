/*
 * Drives the list select screen and the saved video and photo screens under Robolectric, using
 * real files written to the music folder of the emulated external storage. save creates dated
 * files. find and row locate a file's day group and child in the expandable list, and the row's
 * laid-out view. delete long-clicks that row and confirms through the dialog. checkList runs the
 * same grouping, opening and deleting checks on both media screens, which differ only in view ids,
 * MIME type and file extensions.
 */
package com.Pritetix;

import static com.Pritetix.Toy.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** The list select page and the saved video and photo lists. */
@RunWith(RobolectricTestRunner.class)
public class SavedMediaTest {
	/**
	 * The two times lie three days apart (86400000 ms a day), so files stamped with them fall into
	 * two different day groups.
	 */
	static final long TODAY = System.currentTimeMillis(), EARLIER = TODAY - 3 * 86400000L;

	/**
	 * Writes the name itself as the content into the music folder of external storage, creating
	 * the folder on first use, then sets the modification time so the lists group the file under
	 * the given day.
	 */
	static File save(String name, long time) throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "music");
		music.mkdirs();
		File f = new File(music, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(name.getBytes());
		}
		f.setLastModified(time);
		return f;
	}

	@Test
	public void listSelectOpensListsAndBackFollowsTheProduct() {
		// Each button pairs by index with the screen its click must start.
		int[] buttons = { R.id.lw_list_photo, R.id.lw_list_media, R.id.lw_list_back };
		Class<?>[] opens = { Lw_List_PhotoActivity.class, Lw_List_MediaActivity.class, Lw_Select_TankActivity.class };
		for (int i = 0; i < 3; i++) {
			click(Robolectric.setupActivity(Lw_Select_ListActivity.class), buttons[i]);
			assertEquals(opens[i].getName(), next());
		}
		// The stored product index picks where the back key goes: 0 to the tank screen, 1 to the
		// helicopter screen, and 2 to nowhere, so next() returns null.
		Class<?>[] backTo = { Lw_Select_TankActivity.class, Lw_Select_HelicopterActivity.class, null };
		for (int product = 0; product < 3; product++) {
			RuntimeEnvironment.getApplication().getSharedPreferences("i_spy_toy", 0).edit()
					.putInt("index", product).commit();
			back(Robolectric.setupActivity(Lw_Select_ListActivity.class));
			assertEquals(backTo[product] == null ? null : backTo[product].getName(), next());
			// The screen's back button differs from the key: index 1 goes to the helicopter
			// screen, while both 0 and 2 go to the tank screen.
			click(Robolectric.setupActivity(Lw_Select_ListActivity.class), R.id.lw_list_back);
			assertEquals((product == 1 ? backTo[1] : backTo[0]).getName(), next());
		}
	}

	/** Lays the list out and returns the row of file c of day g. */
	static View row(ExpandableListView list, int g, int c) {
		// An exact 800x2000 pass gives the list real child views, since getChildAt finds nothing
		// before layout; the height leaves room for every row these tests create.
		list.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 800, 2000);
		// getChildAt counts only the views on screen, so the flat position is shifted by the first
		// visible one.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	/**
	 * Scans every day and compares each child with equals; returns {group, child}, or null when no
	 * group holds the file.
	 */
	static int[] find(ExpandableListAdapter adapter, File file) {
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (adapter.getChild(g, c).equals(file))
					return new int[] { g, c };
		return null;
	}

	/**
	 * The file must be in the list, or find returns null and at[0] throws. The long click opens
	 * the dialog, its neutral button deletes, and idling the looper runs the work the click posts
	 * before the checks.
	 */
	static void delete(ExpandableListView list, File file) {
		int[] at = find(list.getExpandableListAdapter(), file);
		View row = row(list, at[0], at[1]);
		int flat = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, flat, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertNull(find(list.getExpandableListAdapter(), file));
	}

	void checkList(Class<? extends Activity> screen, int listId, int noticeId, String type,
			String[] kinds, String other) throws Exception {
		// a and b share today but differ in extension, c has a's extension on an earlier day, and
		// skipped has an extension this screen must not list.
		File a = save("a" + kinds[0], TODAY), b = save("b" + kinds[1], TODAY), c = save("c" + kinds[0], EARLIER);
		File skipped = save("d" + other, TODAY);
		Activity activity = Robolectric.setupActivity(screen);
		ExpandableListView list = (ExpandableListView) activity.findViewById(listId);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		View notice = activity.findViewById(noticeId);
		assertEquals(View.GONE, notice.getVisibility());
		// Two days, with both of today's files in one group, whichever order the groups come in.
		assertEquals(2, adapter.getGroupCount());
		assertEquals(find(adapter, a)[0], find(adapter, b)[0]);
		assertNull(find(adapter, skipped));
		int today = find(adapter, a)[0];
		// The group label is the day as java.sql.Date prints it, year-month-day.
		assertEquals(new java.sql.Date(TODAY).toString(), adapter.getGroup(today));
		assertEquals(2, adapter.getChildrenCount(today));
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));

		int[] at = find(adapter, c);
		View row = row(list, at[0], at[1]);
		// Tapping c must hand the file to a viewer through a file: URI carrying the screen's MIME
		// pattern.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(type, view.getType());
		assertEquals("file", view.getData().getScheme());
		assertEquals(c.getPath(), view.getData().getPath());

		delete(list, c); // the last of its day: the day goes too
		assertEquals(1, adapter.getGroupCount());
		// a and b remain in today's group, now at index 0; removing a leaves b, and the notice
		// stays hidden while any file remains.
		delete(list, a);
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals(View.GONE, notice.getVisibility());
		delete(list, b);
		// The empty notice shows only once the last file is gone.
		assertEquals(0, adapter.getGroupCount());
		assertEquals(View.VISIBLE, notice.getVisibility());

		back(activity);
		assertEquals(Lw_Select_ListActivity.class.getName(), next());
		// With skipped removed the folder is empty, so a freshly opened screen must show the
		// notice from the start.
		assertTrue(skipped.delete());
		assertEquals(View.VISIBLE, Robolectric.setupActivity(screen).findViewById(noticeId).getVisibility());
	}

	@Test
	public void videoListGroupsPlaysAndDeletesVideos() throws Exception {
		// Videos: .avi and .mp4 files are listed and .png is left out.
		checkList(Lw_List_MediaActivity.class, R.id.LMedia, R.id.mnotice, "video/*",
				new String[] { ".avi", ".mp4" }, ".png");
	}

	@Test
	public void photoListGroupsShowsAndDeletesPhotos() throws Exception {
		// Photos: .png and .jpg files are listed and .avi is left out.
		checkList(Lw_List_PhotoActivity.class, R.id.LPhoto, R.id.pnotice, "image/*",
				new String[] { ".png", ".jpg" }, ".avi");
	}
}
