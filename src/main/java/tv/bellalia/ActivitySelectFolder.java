/*
 * Lets the user browse folders from the external storage root and pick one whose JPG or PNG images
 * are passed on. goToFolder lists a folder's subfolders into the shared files array that
 * FolderAdapter reads, with row 0 reserved for going up, and also collects that folder's images
 * into images. selectCurrentFolder turns those images into absolute paths. It then either starts
 * the main screen (ActivityMain, or ActivityMainSlideshow when Global().isBestBit() is true) or,
 * when launched with the MARK_INTENT_ADD_PHOTOS extra, returns them as a result.
 */
package tv.bellalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

public class ActivitySelectFolder extends ActivityIAPBase
{
	public static final String TAG = "ActivitySelectFolder";
	private ListView listview = null;
	private FolderAdapter adapter = null;
	private Button select_current_folder = null;
	private TextView current_fold = null;
	

	/**
	 * Changes only when a listing succeeds, so it always names the folder whose contents are on
	 * screen.
	 */
	public File currentFolder;
	/**
	 * Subfolders accepted by filterFolderSimple, newest first; list row p (p > 0) shows files[p-1]
	 * because row 0 is the up row.
	 */
	public File[] files;
	/**
	 * Images of currentFolder, sorted by name ascending; null until the first successful
	 * goToFolder, and read by selectCurrentFolder.
	 */
	public File[] images;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_folder);

		listview = (ListView) findViewById(R.id.listview);
		
		adapter = new FolderAdapter(this);
		listview.setAdapter(adapter);
		// first row goes up to the parent folder, the others open the listed folder
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				if(position == 0)
				{
					if(currentFolder != null)
					{
						// getParentFile returns null at the filesystem root, and goToFolder
						// ignores null, so tapping up at the root does nothing.
						goToFolder(currentFolder.getParentFile());
					}
				}
				else
				{
					// Subtracts one because adapter row 0 is the up row; for example, row 3 opens
					// files[2].
					goToFolder(files[position-1]);
				}
			}
		});
		
		select_current_folder = (Button) findViewById(R.id.select_current_folder);
		current_fold = (TextView) findViewById(R.id.current_folder);
		
		// Must run after the views at 67-68 are found, since goToFolder writes the path and image
		// count into them.
		goToFolder(Environment.getExternalStorageDirectory());
	}
	
	public void selectCurrentFolder(View v)
	{
		// An empty folder, or one never successfully listed, shows the toast and stays on this
		// screen.
		if(images == null || images.length <= 0)
		{
			ToastCustomed.makeText(ActivitySelectFolder.this, "There is no pictures in the current folder", Toast.LENGTH_SHORT).show();;
		}
		else 
		{
			ArrayList<String> social_images = new ArrayList<String>();
			
			for(int i=0; i<images.length; i++)
			{
				social_images.add(images[i].getAbsolutePath());
			}
			
			
			// The extra "social-image" carries every image path, in the name order produced by
			// goToFolder.
			Intent IntentMain = new Intent(ActivitySelectFolder.this, ActivityMain.class);
			if (Global().isBestBit())
			{
				IntentMain = new Intent(ActivitySelectFolder.this, ActivityMainSlideshow.class);
			}			
			IntentMain.putStringArrayListExtra("social-image", social_images);
			// Without the extra, this screen is a step in a flow: it starts the main screen and
			// closes itself. With the extra, it returns the paths to the screen that asked for
			// them.
			if (getIntent().getStringExtra("MARK_INTENT_ADD_PHOTOS") == null)
			{
				startActivity(IntentMain);
				overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
				finish();
			} else
			{
				// back to main
				setResult(Activity.RESULT_OK, IntentMain);
				finish();
			}
		}
	}

	/**
	 * A null path or one that is not a directory changes nothing.
	 */
	public void goToFolder(File folder)
	{
		if(folder != null && folder.isDirectory())
		{
			files = folder.listFiles(UtilsBellaLia.filterFolderSimple);

			// listFiles returns null when the folder cannot be read, which leaves the previous
			// folder shown.
			if(files != null)
			{
				currentFolder = folder;
				// sort folders newest first
				Arrays.sort(files, UtilsBellaLia.fileSorterNewestFirst);
				adapter.notifyDataSetChanged();
				// Scrolls back to the up row so a new folder always starts at the top.
				listview.setSelection(0);
				current_fold.setText(folder.getAbsolutePath());
				images = folder.listFiles(UtilsBellaLia.filterImageJpgOrPng);
				Arrays.sort(images, UtilsBellaLia.fileSorterNameAscending);
				// The button label is a format string filled with the image count, so an empty
				// folder reads as zero.
				select_current_folder.setText(getResources().getString(R.string.select_current_folder, images.length));
			}
		}
	}
	
	public void onBackClick(View v)
	{
		onBackPressed();
	}

	public static class FolderAdapter extends BaseAdapter
	{
		final ActivitySelectFolder activity;

		public FolderAdapter(ActivitySelectFolder activity)
		{
			this.activity = activity;
		}

		@Override
		public int getCount()
		{
			// Always at least one row; for example, three subfolders give four rows, and no
			// listing still shows the up row.
			return activity.files == null ? 1 : activity.files.length + 1;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			FolderViewHolder holder;
			if (convertView == null)
			{
				holder = new FolderViewHolder();
				convertView = activity.getLayoutInflater().inflate(R.layout.item_list_folder, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				// Folder rows show text only; the icon view is hidden once when the row view is
				// created.
				holder.image.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else
			{
				holder = (FolderViewHolder) convertView.getTag();
			}
			if (position == 0)
			{
				holder.text.setText(".. (Up to parent folder)");
			} else
			{
				holder.text.setText(activity.files[position - 1].getName());
			}
			return convertView;
		}

	}

	static class FolderViewHolder
	{
		ImageView image;
		TextView text;
	}
}
