/*
 * File browser over external storage: folders open, ".." goes up (never above the storage
 * root), and choosing a file returns RESULT_OK with the file's plain path as the intent's data.
 */
package uit.mmt02.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uit.mmt02.R;

/**
 * Lists the current folder's entries with a trailing "/" on folders. Clicking a folder opens it,
 * and ".." opens the parent. Clicking a file returns its path and closes the screen.
 */
public class FileDialog_OpenActivity extends ListActivity {
	static final String UP = "..";
	/**
	 * root is set once in onCreate. current is the folder on screen, and onListItemClick resolves
	 * each clicked name against it.
	 */
	File root, current;
	/**
	 * Positions in names match the adapter's positions, so open_dir replaces both together before
	 * any click can index them.
	 */
	List<String> names;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_view);
		root = Environment.getExternalStorageDirectory();
		open_dir(root);
	}

	void open_dir(File dir) {
		current = dir;
		setTitle(dir.getAbsolutePath());
		names = new ArrayList<String>();
		// ".." is left out only at root, so the parent can never be opened from root and browsing
		// stays inside external storage.
		if (!dir.equals(root)) {
			names.add(UP);
		}
		String[] children = dir.list();
		// list() gives null for a folder it cannot read. Then only ".." is shown, if it applies.
		if (children != null) {
			Arrays.sort(children);
			for (String name : children) {
				// The trailing "/" marks folders. new File(current, "docs/") still resolves to the
				// folder when the row is clicked.
				names.add(new File(dir, name).isDirectory() ? name + "/" : name);
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String name = names.get(position);
		if (name.equals(UP)) {
			open_dir(current.getParentFile());
			return;
		}
		File f = new File(current, name);
		if (f.isDirectory()) {
			open_dir(f);
		} else {
			// The data is the absolute path parsed as a Uri, with no scheme added, so callers read
			// the plain path back.
			setResult(RESULT_OK, new Intent().setData(Uri.parse(f.getAbsolutePath())));
			finish();
		}
	}
}
