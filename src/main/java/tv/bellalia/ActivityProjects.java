/*
 * Shows one row for each project folder. ProjectAdapter reads the shared projects array, which
 * loadImageListNew replaces and sorts on every onResume. Each row view and its four action buttons
 * carry the same ProjectViewHolder as their tag, so the click handlers find that row's folder and
 * files from the clicked view. The static mProjectsService and mProjectsServiceAlt slots are
 * filled in onCreate and cleared in onDestroy, so outside code reaches an open list only while it
 * is alive.
 */
package tv.bellalia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import tv.bellalia.cn.R;
import tv.bellalia.instagram.FacebookClient;
import tv.bellalia.instagram.InstagramClient;

/**
 * The list of projects: one row each folder under Global().tempFolder, filled by TaskLoadProject.
 * With the extra "social" set to "instagram" or "facebook" it starts the import of that account's photos.
 */
public class ActivityProjects extends ActivityIAPBase {
	public static final String TAG = "ActivityProjects";

	/**
	 * The open project lists, reloaded after a purchase. A second list opened while the first is
	 * still alive is kept in mProjectsServiceAlt.
	 */
	public static ActivityProjects mProjectsService = null;
	public static ActivityProjects mProjectsServiceAlt = null;

	ListView listview;
	View loadingContainer;
	View noProjectsContainer;
	/**
	 * Starts empty, so the adapter counts zero rows before the first listing. loadImageListNew
	 * replaces it rather than editing it in place.
	 */
	File[] projects = new File[0];
	ProjectAdapter adapter;

	/**
	 * Holds one row's views and project data. Reused rows and the click handlers find it through
	 * the view tags set in getView.
	 */
	public static class ProjectViewHolder {
		File folder;
		/**
		 * These are the files the action buttons hand on: play uses movieToPlay, audio prefers
		 * movieNoAudio, share uses movieWithAudio and the GIF button uses gif.
		 */
		public File movieToPlay, movieWithAudio, movieNoAudio, gif;
		public ImageView imageView, thumb1, thumb2, thumb3;
		public int countFrames;
		public View instagram, facebook, playProject, audioProject, shareProject, gif_project;
		public TextView title, textView;
	}

	class ProjectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return projects.length;
		}

		@Override
		public Object getItem(int position) {
			return projects[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated and wired only when there is no view to reuse. Otherwise the
			// holder comes back from the tag. In both cases the folder is set again, because a
			// reused row may have shown another project.
			ProjectViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_project, parent, false);
				holder = new ProjectViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.thumb1 = (ImageView) convertView.findViewById(R.id.thumb1);
				holder.thumb2 = (ImageView) convertView.findViewById(R.id.thumb2);
				holder.thumb3 = (ImageView) convertView.findViewById(R.id.thumb3);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.textView = (TextView) convertView.findViewById(R.id.textView);
				holder.instagram = convertView.findViewById(R.id.instagram);
				holder.facebook = convertView.findViewById(R.id.facebook);
				holder.playProject = convertView.findViewById(R.id.play_project);
				holder.audioProject = convertView.findViewById(R.id.audio_project);
				holder.shareProject = convertView.findViewById(R.id.share_project);
				holder.gif_project = convertView.findViewById(R.id.gif_project);
				holder.playProject.setTag(holder);
				holder.audioProject.setTag(holder);
				holder.shareProject.setTag(holder);
				holder.gif_project.setTag(holder);
				convertView.setTag(holder);
			} else {
				holder = (ProjectViewHolder) convertView.getTag();
			}
			holder.folder = projects[position];
			// A new TaskLoadProject starts on every call, also for a reused row, and gets this
			// row's folder and holder together with the activity's image loader and its options.
			new TaskLoadProject(ActivityProjects.this, holder.folder, holder, imageLoader, imageloaderOptions).execute();
			return convertView;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_projects);
		// The first open list takes mProjectsService. A later one opened while the first still
		// lives takes mProjectsServiceAlt, replacing any earlier alternate.
		if (mProjectsService == null) {
			mProjectsService = this;
		} else {
			mProjectsServiceAlt = this;
		}
		listview = (ListView) findViewById(R.id.listview);
		loadingContainer = findViewById(R.id.loading_container);
		noProjectsContainer = findViewById(R.id.no_projects_container);
		adapter = new ProjectAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the array as sorted by the last loadImageListNew, matching
				// the rows the adapter showed.
				openProject(projects[position]);
			}
		});
		createAdViewTop();

		// The extra is compared by calling equals on the literal, so a missing extra (null) starts
		// no import.
		if ("instagram".equals(getIntent().getStringExtra("social"))) {
			new InstagramClient("YOUR_INSTAGRAM_CLIENT_ID", this).authorize();
		} else if ("facebook".equals(getIntent().getStringExtra("social"))) {
			new FacebookClient("YOUR_FACEBOOK_APP_ID", this).authorize();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listing here rather than in onCreate picks up projects added or removed while another
		// screen was in front.
		loadImageListNew();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each slot is cleared only if it still points to this instance, so destroying one list
		// does not drop the other.
		if (mProjectsService == this) {
			mProjectsService = null;
		}
		if (mProjectsServiceAlt == this) {
			mProjectsServiceAlt = null;
		}
	}

	/**
	 * Lists the project folders again, newest first, and shows the hint when there are none.
	 */
	public void loadImageListNew() {
		// A null tempFolder and a listFiles result of null both end as an empty array, so projects
		// is never null for the adapter.
		File[] folders = Global().tempFolder == null ? null : Global().tempFolder.listFiles(UtilsBellaLia.filterFolder);
		projects = folders == null ? new File[0] : folders;
		// The array is sorted in place before the adapter is notified, so row positions follow the
		// newest-first order.
		Arrays.sort(projects, UtilsBellaLia.fileSorterNewestFirst);
		adapter.notifyDataSetChanged();
		noProjectsContainer.setVisibility(projects.length == 0 ? View.VISIBLE : View.GONE);
	}

	public void showLoading(boolean show) {
		loadingContainer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void openProject(File folder) {
		// With isGalleZo the project passes through the shared Global().tempProjectFolder, not the
		// intent. Otherwise the folder goes as a file URI in previous_project_uri, to
		// ActivityMainSlideshow when isBestBit holds and to ActivityMain otherwise.
		if (Global().isGalleZo()) {
			// a comic opens in the comic editor, which edits the current project
			Global().tempProjectFolder = folder;
			startActivity(new Intent(this, com.gallezo.ActivityAnimate.class));
			overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
			return;
		}
		Intent intent = new Intent(this, Global().isBestBit() ? ActivityMainSlideshow.class : ActivityMain.class);
		intent.putExtra("previous_project_uri", Uri.fromFile(folder));
		startActivity(intent);
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
	}

	public void onPlayProjectClick(View v) {
		// The tag is the holder set in getView, so the view intent plays that row's movieToPlay as
		// MP4.
		ProjectViewHolder holder = (ProjectViewHolder) v.getTag();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(holder.movieToPlay), "video/mp4");
		startActivity(intent);
	}

	public void onAudioProjectClick(View v) {
		ProjectViewHolder holder = (ProjectViewHolder) v.getTag();
		// the sections and recordings of the project are read from its folder
		Global().tempProjectFolder = holder.folder;
		Intent intent = new Intent(this, ActivityAudioAndMusic.class);
		// Falls back to movieToPlay when the row has no movie without audio.
		intent.putExtra("uri", Uri.fromFile(holder.movieNoAudio != null ? holder.movieNoAudio : holder.movieToPlay));
		startActivity(intent);
	}

	public void onShareProjectClick(View v) {
		Intent intent = new Intent(this, ActivityShare.class);
		// The holder's movieWithAudio is passed to the share screen, the GIF handler below does
		// the same with gif.
		intent.putExtra("uri", Uri.fromFile(((ProjectViewHolder) v.getTag()).movieWithAudio));
		startActivity(intent);
	}

	public void onGifProjectClick(View v) {
		Intent intent = new Intent(this, ActivityShareGif.class);
		intent.putExtra("uri", Uri.fromFile(((ProjectViewHolder) v.getTag()).gif));
		startActivity(intent);
	}
}
