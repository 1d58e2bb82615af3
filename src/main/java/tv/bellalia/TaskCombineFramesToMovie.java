/*
 * Builds a movie, an animated GIF or a live preview from the project's pictures and clips on a
 * background thread. doInBackground splits act.imageFiles into VideoSection runs and sizes every
 * frame from the widest picture. For each picture section it copies and pads numbered frames, adds
 * title frames, renders slideshow or stop-motion frames and calls FfmpegController; clip sections
 * go to FfmpegController directly, and several outputs are listed for concatenation into temp.mp4.
 * Fields share state: width, height and framerate fix each frame, currentStep and currentSection
 * place progress reports, and finalVideoOrGif picks onPostExecute's next screen. Call setSquare,
 * setAnimation and setPreview before execute.
 */
package tv.bellalia;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashreport.reporting.CrashReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.MediaDesc;

import tv.bellalia.Global.SlideShowAnimation;
import tv.bellalia.cn.R;
import tv.bellalia.model.VideoSection;
import tv.bellalia.model.VideoSelection;
import tv.bellalia.view.ToastCustomed;

/**
 * The work runs off the UI thread. Views are only touched inside act.runOnUiThread callbacks, and
 * progress values travel through publishProgress to onProgressUpdate.
 */
public class TaskCombineFramesToMovie extends AsyncTask<Uri, Integer, Long>  {

	public static final String TAG = "TaskCombineFramesToMovie";
	
	/**
	 * Stages of the work. currentStep holds the active one, so update(String) knows how to turn
	 * ffmpeg time stamps into percent and publishProgressInStepOfSection knows which slice of a
	 * section's share to fill.
	 */
	enum Step {
		COPY_FILE_TO_FOLDER,
		ADD_PADDING,
		PREPARE_FRAMES_AND_TRANSITION,
		GENERATE_VIDEO,
		PROCESS_ONE_VIDEO_SECTION,
		CONCAT_VIDEOS,
		CONCAT_AUDIOS
	}
	
	/**
	 * Source of the inputs (imageFiles, imageSelecteds, videos, texts), of the settings reached
	 * through Global(), and of the loading views updated during the run.
	 */
	ActivityMain act;	
	/**
	 * Output frame size. It is -1 until doInBackground derives it from the pictures; after that
	 * every frame bitmap and every re-encoded clip uses it.
	 */
	int height = -1;
	int width = -1;
	/**
	 * Points at temp.mp4 or temp.gif in tempProjectFolder once built. It stays or becomes null
	 * when a step fails, and onPostExecute picks the next screen from its extension.
	 */
	File finalVideoOrGif;
	/**
	 * Every picture in project order, clip thumbnails included. It is used to find the widest
	 * aspect ratio and as the title background when the folder holds no pictures.
	 */
	ArrayList<File> allImages;		
	
	/**
	 * When preview is set, frames are drawn into the view and paced in real time instead of being
	 * saved, and no video is encoded. dialog is shown once the preview ends or is cancelled.
	 */
	ImageView preview = null;
	Dialog dialog = null;
	
	/**
	 * Maps a frame position to the original picture name and is filled while copying. The key is
	 * numberOfTitleFrames + k - 1, so title frames take the first positions and a caption in
	 * act.texts can be found from a frame's index in the sorted folder listing.
	 */
	private HashMap<Integer, String> countToNameHashMap = null;
	
	private int isSquare = 0; // 0 for not square, 1 for block square, 2 for crop to square
	/**
	 * Copied into tempFolder so FfmpegController can read them as files. The watermark stays null
	 * unless isBestBit() holds and hasPro is false.
	 */
	File watermark_for_ffmpeg = null;
	File font_ffmpeg = null;
	
	/**
	 * Built fresh by doInBackground. Its order is the order of the concat list and of the sections
	 * handed to the next screen.
	 */
	ArrayList<VideoSection> sections = null;
	
	/**
	 * framerate is the integer part of the parsed rate and counts frames per second of animation.
	 * framerateDouble keeps any fraction, for preview pacing and for turning ffmpeg times into
	 * frame counts.
	 */
	int framerate;
	double framerateDouble;
	/**
	 * Title frames written before the first section's pictures. It is reset to 0 for every later
	 * section, so only one title appears.
	 */
	int numberOfTitleFrames = 0;	

	/**
	 * Set by drawTitleFrames to the box around the title and subtitle. The slideshow's title
	 * animation draws two lines along its top and bottom edges.
	 */
	RectF titleBorder = null;
	
	/**
	 * Once the random animation is seen this stays true, and a new animation is drawn for each
	 * picture's transition.
	 */
	boolean isRandom = false;
	
	/**
	 * Caption size at a 360-pixel frame height. It is scaled with the height, so a height of 720
	 * gives 72.
	 */
	float photoTextSize = 36f;
		
	/**
	 * Widest width/height ratio over all pictures; width is derived from it.
	 */
	double maxRatio = 0;
	
	/**
	 * Label shown above the percentage. The progress helpers set it from string resources.
	 */
	String currentLoadingText = null;		
	
	public SlideShowAnimation animation = null;
	
	
	/**
	 * Set on IOException so onPostExecute can show the out-of-space message.
	 */
	boolean nospace = false;
	
	/**
	 * Highest percentage shown so far. onProgressUpdate never lets the displayed value drop below
	 * it.
	 */
	int previousProgress = 0;
	
	/**
	 * Returns this so the setter can be chained onto the constructor.
	 */
	public TaskCombineFramesToMovie setAnimation(SlideShowAnimation animation) {
		this.animation = animation;
		return this;
	}
	
	public TaskCombineFramesToMovie(ActivityMain act) {
		this.act = act;
		
		countToNameHashMap = new HashMap<Integer, String>();
		
		// Seeded from the clock, so each run chooses different pans and zooms.
		rnd = new MyRandom(new Date().getTime());
		
	}
	
	public void setSquare(int isSquare) {
		this.isSquare = isSquare;
	}
	
	
	/**
	 * Frame counts derived from ffmpeg time stamps. update(String) fills the first until the count
	 * falls back, then the second, which models two passes over the same frames.
	 */
	private int processedFramesFirstPass = 0;
	private int processedFramesSecondPass = 0;
	/**
	 * Number of frames in the folder when encoding starts; it is the denominator of the
	 * GENERATE_VIDEO percentage.
	 */
	int totalNumberOfFrames = 0;
	
	
	/**
	 * Passing a non-null preview switches the whole run into preview mode. dialog is shown when
	 * the preview ends or is cancelled.
	 */
	public void setPreview(ImageView preview, Dialog dialog) {
		this.preview = preview;
		this.dialog = dialog;		
	}
	
	
	/**
	 * Called from the background thread. A non-null bitmap is set once as the view's image. Later
	 * null calls only invalidate, so the view shows whatever was last drawn into that same bitmap,
	 * and then sleep to pace playback. Any set animation sleeps 1000 / 45 = 22 ms per frame;
	 * otherwise the sleep is 1000 / framerateDouble, so 25 fps gives 40 ms.
	 */
	public void updatePreview(Bitmap bitmap) {
		// A final copy is needed for use inside the anonymous Runnable.
		final Bitmap bitmap_ = bitmap;
		if (preview != null) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					if (bitmap_ != null) {
						preview.setImageBitmap(bitmap_);
						preview.invalidate();
					}
					else {
						preview.invalidate();
					}
				}
			});
			
			// Only the per-frame null ticks sleep; setting the image itself does not delay.
			if (bitmap == null) {
				try {

					if (animation != null && (animation == SlideShowAnimation.zoomy || animation == SlideShowAnimation.slidy || animation == SlideShowAnimation.slidyup)) {
						Thread.sleep(1000 / 45);
					} else if (animation != null) {
						Thread.sleep(1000 / 45);
					} else {
						Thread.sleep((long) (1000 / framerateDouble));
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	/**
	 * Returns 0L when the run stops early (preview finished or cancelled) and null otherwise. The
	 * results reach onPostExecute through fields, not through the return value.
	 */
	protected Long doInBackground(Uri... f) {
		
		// Publishes 0 so the loading views appear and the bar starts from zero before any work.
		update();
		
		try {
			
			act.trackEvent("task", "task-CombineFramesToMovie", null, 1);
			act.trackEvent("when", "when-create-video", "when-create-video-"+UtilsBellaLia.getDaysSinceInstall(act), 1);
			
			// Reloads the clip map, keyed by each clip's thumbnail file name, so edits made since
			// the last run are seen.
			act.videos = ActivityMain.readVideos(act.Global());
			
			// The controller is created on tempSelectedFolder, the same folder the numbered frames
			// are written to.
			FfmpegController ffmpeg = new FfmpegController(act,
					act.Global().tempSelectedFolder);
			
			
			ShellOutputParser shell = new ShellOutputParser(this);

			// Clears leftovers of an earlier run, because later steps list tempSelectedFolder and
			// would otherwise pick up stale frames.
			cleanup();
			
			
			if (act.Global().isBestBit() && !act.Global().hasPro) {				
				watermark_for_ffmpeg = UtilsBellaLia.copyResourceToFile(act, act.Global().tempFolder, null, R.drawable.watermark_bestbit, "BestBit-watermark.png");				
			}
			
			// Falls back to a bundled font, so the asset copy below and the title typeface always
			// have a file name.
			if (Global.video_title_font == null) {
				Global.video_title_font = "Oswald-Regular.ttf";
			} 
			
			String font_name = Global.video_title_font;  
					
			font_ffmpeg = UtilsBellaLia.copyAssetToFile(act, "fonts/"+font_name, act.Global().tempFolder, font_name);
									
			// Without a frame rate the title lasts 3 frames. With one it lasts two seconds plus
			// two frames, so "25" gives 52.
			numberOfTitleFrames = 3; // default value
			framerate = (int) UtilsBellaLia.parseFraction(act.Global().framerate_video);
			framerateDouble = UtilsBellaLia.parseFraction(act.Global().framerate_video);
					
			if (act.Global().framerate_video != null) {
				numberOfTitleFrames = framerate*2 + 2;
			} 
			
			// Animated slideshows always render at 25 fps, whatever the setting says.
			if (act.Global().isBestBit()&& act.Global().usingAnimationInSlideshow ) {
				act.Global().framerate_video = "25";
				
				framerate = (int) UtilsBellaLia.parseFraction(act.Global().framerate_video);
				framerateDouble = UtilsBellaLia.parseFraction(act.Global().framerate_video);
			}
			
			
			
			if (act.Global().video_title != null && !act.Global().video_title.trim().isEmpty()) {
				
				// The slideshow writes a single title frame and animates it as its first picture,
				// fading it in with lines drawn over titleBorder.
				if (act.Global().isBestBit() && act.Global().usingAnimationInSlideshow) {
					numberOfTitleFrames = 1;
				}
				

			} else {
				// No title text means no title frames.
				numberOfTitleFrames = 0;
			}
			
			
			Log.i(TAG, "======= numberOfTitleFrames =  "+numberOfTitleFrames+" ======= \n");
			
			// generate sections
			sections = new ArrayList<VideoSection>();
			
			
			allImages = new ArrayList<File>();

			// A preview and a GIF are one section of all the pictures, a clip by its thumbnail.
			if (preview != null || act.Global().toMakeGif) {
				VideoSection section = new VideoSection(0, act.imageFiles);
				sections.add(section);
				allImages.addAll(act.imageFiles);
			} else {
				ArrayList<File> temp_images = null;
				// Runs of ordinary pictures become one section. A name ending in .mp4.jpg is a
				// clip thumbnail: it closes the current run and, when act.videos knows it and the
				// clip file exists, adds a clip section. For [a.jpg, b.jpg, c.mp4.jpg, d.jpg] this
				// gives sections {a, b}, clip c, {d}. A thumbnail whose clip is missing ends the
				// run but adds no section.
				for (File photo : act.imageFiles) {
					if (!photo.getName().endsWith(".mp4.jpg")) {
						if (temp_images == null) {
							temp_images = new ArrayList<File>();
						}
						temp_images.add(photo);
					} else {
						
						if (temp_images != null) {
							VideoSection section = new VideoSection(sections.size(), temp_images);
							sections.add(section);
							temp_images = null;
						}
						
						if (act.videos.containsKey(photo.getName())) {
							VideoSelection vs = act.videos.get(photo.getName());
							File video = new File(vs.path);
							if (video.exists()) {
								VideoSection section = new VideoSection(
										sections.size(),
										video);								
								section.videoTrimStart = 0;
								// Trim bounds are taken only when both are set; otherwise the
								// start is 0 and videoTrimEnd keeps its default.
								if (vs.trimStart >= 0 && vs.trimEnd > 0) {
									section.videoTrimStart = vs.trimStart;
									section.videoTrimEnd = vs.trimEnd;
								}								
								section.videoThumbnailFile = photo;
								section.videoSpeed = vs.speed;
								sections.add(section);								
							}
							
						}
					}
					// Thumbnails are still listed, so the ratio scan below sees each clip's shape.
					allImages.add(photo);
				}
				if (temp_images != null) {
					VideoSection section = new VideoSection(sections.size(), temp_images);
					sections.add(section);
				}
			}
			
			
			
			// if video at 0, then add an empty section so that a title page will be added here
			if (sections.size() > 0 && sections.get(0).video != null && numberOfTitleFrames > 0) {
				// The id is the list size before insertion, so it differs from every existing id.
				// Ids name the section files, while the concat order follows list position.
				VideoSection section = new VideoSection(sections.size(), new ArrayList<File>(0));
				sections.add(0, section);
			}
			
			
			if (sections.size() > 0) {
				// The final section is marked so its last frame can be saved as the project's
				// last.jppppg thumbnail.
				sections.get(sections.size()-1).isLastSection = true;
			}
			
			
			// At each picture→clip boundary, a frame of the clip at its trim start is appended to
			// the picture section, so the slideshow can move into what the clip shows first.
			// nextSectionIsVideo lets generateBestBitFrames end that section on the transition
			// instead of on a resting picture.
			for (int i = 1; i < sections.size(); i++) {
				// if [i-1] is photo and [i] is video
				if (sections.get(i-1).video == null && sections.get(i).video != null) {
					File photo = new File(act.Global().tempProjectFolder, "video-temp-thumbnail-"+UtilsBellaLia.getRandomString(6)+".jpg");
					UtilsBellaLia.getVideoThumbnailAtTime(act, sections.get(i).video, sections.get(i).videoTrimStart, photo);
					if (photo.exists()) {
						sections.get(i-1).images.add(photo);
						sections.get(i-1).nextSectionIsVideo = true;

					}
				} 
			}
			
			// At each clip→picture boundary, the clip's end frame (at videoTrimEnd, or its last
			// frame without a trim) is put first in the picture section. previousSectionIsVideo
			// makes the slideshow skip entering and resting on that frame, so the section opens
			// with the transition away from it.
			for (int i = 1; i < sections.size(); i++) {
				// if [i] is photo and [i-1] is video
				if (sections.get(i-1).video != null && sections.get(i).video == null) {
					File photo = new File(act.Global().tempProjectFolder, "video-temp-thumbnail-"+UtilsBellaLia.getRandomString(6)+".jpg");
					if (sections.get(i-1).videoTrimEnd > 0) {
						UtilsBellaLia.getVideoThumbnailAtTime(act, sections.get(i-1).video, sections.get(i-1).videoTrimEnd, photo);
					} else {
						UtilsBellaLia.getVideoThumbnailAtLast(act, sections.get(i-1).video, photo);
					}
					
					
					if (photo.exists()) {
						sections.get(i).images.add(0, photo);
						sections.get(i).previousSectionIsVideo = true;
					} 
				}
			}
			
			
			
			// When the movie ends with a clip, that clip's end frame becomes last.jppppg; picture
			// sections save theirs in the padding step.
			for (int i = 0; i < sections.size(); i++) {
				if (sections.get(i).video != null && sections.get(i).isLastSection) {
					File photo = new File(act.Global().tempProjectFolder, "video-temp-thumbnail-"+UtilsBellaLia.getRandomString(6)+".jpg");
					
					if (sections.get(i).videoTrimEnd > 0) {
						UtilsBellaLia.getVideoThumbnailAtTime(act, sections.get(i).video, sections.get(i).videoTrimEnd, photo);
					} else {
						UtilsBellaLia.getVideoThumbnailAtLast(act, sections.get(i).video, photo);
					}
					
					if (photo.exists()) {						
						UtilsBellaLia.copyFile(photo, new File(act.Global().tempProjectFolder, "last.jppppg"));						
					} 
				}		
			}
			
			
			for (int i = 0; i < sections.size(); i++) {
				Log.i(TAG, "======= section "+i+" ======= \n"+sections.get(i));
			}
			
			
			// prepare pictures
			
			maxRatio = Double.MIN_VALUE;
			
			int howManyDifferentRatios = 0;
			
			// Finds the widest ratio from the image headers. 4000x3000 gives 1.333 and 1080x1920
			// gives 0.5625, so a mix of both yields 1.333. maxRatio starts at Double.MIN_VALUE,
			// the smallest positive double, which any real ratio exceeds.
			for (File f_photo : allImages) {
				if (isCancelled()) break;
				BitmapFactory.Options options = UtilsBellaLia.getImageProperties(f_photo);
				double ratio = 1.0 * options.outWidth / options.outHeight;
				if (maxRatio != Double.MIN_VALUE && maxRatio != ratio) {
					howManyDifferentRatios ++;					
				}
				if (ratio > maxRatio) maxRatio = ratio;
			}
	
			
			// parse 360x480			
			
			height = Integer.parseInt(act.Global().sizeVideo.substring(act.Global().sizeVideo.indexOf("x") + 1).trim());
			// Previews always render 360 pixels high. Otherwise height comes from the part of
			// sizeVideo after the x, so "640x360" gives 360.
			if (preview != null) {
				height = 360;
			}
			
			photoTextSize = photoTextSize * height / 360f;
			
			
			// Width follows the widest picture: ratio 1.333 at height 360 gives (int) 479.9 = 479,
			// which is made even to 480 below. Mode 1 grows the shorter side (640x360 becomes
			// 640x640); mode 2 shrinks the longer side (360x360).
			width = (int) (maxRatio * height);					
			
			// make square
			if (isSquare == 1) { // block square
				if (width > height) {
					height = width;
				} else {
					width = height;
				}
			} else if (isSquare == 2) { // cropped square
				if (width > height) {
					width = height;
				} else {
					height = width;
				}				
			}

			if (width % 2 == 1) {
				// width must be even
				width += 1;
			}

			// Stored globally so other screens can read the size chosen here.
			act.Global().video_width = width;
			act.Global().video_height = height;
			
			Log.i(TAG, "================= \n");
			Log.i(TAG, "=== maxRatio "+maxRatio+" === \n");
			Log.i(TAG, "=== Width "+width+" === \n");
			Log.i(TAG, "=== Height "+height+" === \n");			
			Log.i(TAG, "============== \n");		
			
			
			// currentSection is read by the progress helpers and by update(String) while ffmpeg
			// runs.
			for (int currentSectionIndex = 0; currentSectionIndex < sections.size(); currentSectionIndex++) {
				currentSection = currentSectionIndex;
				VideoSection section = sections.get(currentSectionIndex);
				Log.i(TAG, "======= Doing section "+currentSectionIndex+" ======= \n"+section);
				
				// Only the first section carries the title.
				if (currentSectionIndex > 0) {
					numberOfTitleFrames = 0;
				}
				
				if (section.video == null) {
				
					Log.i(TAG, "=====copy image files into selectedfolder== \n");
					
					// copy files into selectedfolder 
					currentStep = Step.COPY_FILE_TO_FOLDER;
					publishProgressInStepOfSection(0, currentStep, currentSection, sections.size());
					int k = 0;
					// Copies the section's pictures into tempSelectedFolder as image-%09d files
					// numbered after the title frames, so sorting by name gives play order. The
					// transition tag taken from the original name is kept in the new name for
					// later steps.
					for (int j = 0; j  < section.images.size(); j ++) {
						// A section holds part of the project, and maybe a clip's picture that is no frame of it.
						int frame = act.imageFiles.indexOf(section.images.get(j));
						// Pictures deselected in act.imageSelecteds are skipped. Boundary frames
						// added above are not in imageFiles, so their index is -1 and they are
						// always copied.
						if (frame >= 0 && !act.imageSelecteds.get(frame)) continue;
						if (isCancelled()) break;
						publishProgressInStepOfSection(j * 100 / section.images.size(), currentStep, currentSection, sections.size());
						String transitionFlag = UtilsBellaLia.getFrameTransitionTag(section.images.get(j).getName());
						
						// first frame if no animation in slide show
						if (k == 0 && !act.Global().usingAnimationInSlideshow && numberOfTitleFrames == 0) {
							// Without animation and without a title, the first picture is also
							// written once without a tag, ahead of its tagged copy. With no title
							// frames it becomes image-000000001.jpg and image-000000002<tag>.jpg,
							// and keys 0 and 1 both map to its name.
							k = k + 1;
							File recipient = new File(act.Global().tempSelectedFolder, String.format("image-%09d.jpg", numberOfTitleFrames + k));
							UtilsBellaLia.copyFile(section.images.get(j), recipient);
							Log.i(TAG, "===== copying to "+(numberOfTitleFrames + k)+" == \n");
							countToNameHashMap.put(numberOfTitleFrames + k - 1, section.images.get(j).getName()); 
						}
						k = k + 1;
						// The number continues past the title frames; with 52 title frames the
						// first copy is image-000000053<tag>.jpg.
						File recipient = new File(act.Global().tempSelectedFolder, String.format("image-%09d"+transitionFlag+".jpg", numberOfTitleFrames + k));					
						UtilsBellaLia.copyFile(section.images.get(j), recipient);
						Log.i(TAG, "===== copying to "+(numberOfTitleFrames + k)+" == \n");
						countToNameHashMap.put(numberOfTitleFrames + k - 1, section.images.get(j).getName()); 
					}
	
					// Cancelling mid-copy leaves the frames in the folder for cleanup in
					// onCancelled.
					if (isCancelled()) return 0L;
										
					Log.i(TAG, "=====add padding, support portrait and landscape togetherr== \n");
					currentStep = Step.ADD_PADDING;
					publishProgressInStepOfSection(0, currentStep, currentSection, sections.size());
					// Every image in the folder (title frames are not written yet) is padded in
					// place to width by height with the isSquare mode, so pictures of any shape
					// fit one frame size. Progress beyond the step's end is clamped by
					// publishProgressWithStartEnd.
					File[] imageFilesSelected = act.Global().tempSelectedFolder
							.listFiles(UtilsBellaLia.filterImage);
					for (int p = 0; p < imageFilesSelected.length; p++) {
						publishProgressInStepOfSection(p * 100 / section.images.size(), currentStep, currentSection, sections.size());
						
						UtilsBellaLia.addPaddingToImageFile(act.Global(), 
								imageFilesSelected[p], width, height, imageFilesSelected[p], isSquare);
						
						
						// save last thumbnail file into project folder
						if (section.isLastSection && p == imageFilesSelected.length - 1) {
							// The last section's last padded frame becomes the project thumbnail
							// last.jppppg.
							UtilsBellaLia.copyFile(imageFilesSelected[p], new File(act.Global().tempProjectFolder, "last.jppppg"));
						}
						
						if (isCancelled()) return 0L;
					}
					System.gc();
	
					Log.i(TAG, "=====prepare the canvas for drawing== \n");
					
					// Working frame reused by drawTitleFrames; the animation steps create their
					// own.
					Bitmap bitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
	
					// setup canvas with width & height
					Canvas canvas = new Canvas(bitmap);
					// setup matrix
					Matrix matrix = new Matrix();
					matrix.reset();
					
					Bitmap logo = BitmapFactory.decodeResource(act.getResources(), 
							R.drawable.logo_big_to_draw);
					
					
					Paint paint = new Paint();
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					paint.setColor(act.getResources().getColor(R.color.white));
					paint.setAntiAlias(true);
					
					// The title typeface follows the chosen font, or the global default when none
					// is set.
					if (act.Global().video_title_font == null) {
						paint.setTypeface(act.Global().getTypefaceGlobal(act));
					} else {
						paint.setTypeface(act.Global().getTypeface(act, act.Global().video_title_font));
					}					
	
					Log.i(TAG, "=====add title frames into selected folder== \n");
	
					// prepare the first frame as background
					
					if (numberOfTitleFrames > 0) {
	
						// The folder is listed again so the title background is drawn from an
						// already padded first picture.
						imageFilesSelected = act.Global().tempSelectedFolder
								.listFiles(UtilsBellaLia.filterImage);
						
						titleBorder = new RectF();
						Bitmap newBitmap = drawTitleFrames(bitmap, canvas, paint, matrix,
							numberOfTitleFrames, imageFilesSelected, titleBorder);
						
						// drawTitleFrames may hand back a different bitmap. The old one is then
						// freed and the canvas rebuilt on the new one, since a canvas cannot draw
						// on a recycled bitmap.
						if (newBitmap != null) {
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
							}
							bitmap = newBitmap;							
							canvas = new Canvas(bitmap); // update canvas as it was recycled
						}
					}
	
					Log.i(TAG, "=====generate fading frames in between===== \n");
					
					// Hides the preview spinner now that animated frames are about to be shown.
					if (preview != null) {
						act.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								act.slideshow_preview_loading_container.setVisibility(View.GONE);
							}
						});
						
					}
					
					currentStep = Step.PREPARE_FRAMES_AND_TRANSITION;
	
					// An animated slideshow is rendered when isBestBit() holds and animation is
					// on. Otherwise stop-motion frames are rendered, with an optional watermark
					// and fades.
					if (act.Global().isBestBit() && act.Global().usingAnimationInSlideshow) {
						publishProgressInStepOfSection(0, currentStep, currentSection, sections.size());						
						generateBestBitFrames(matrix, section);
					} else {
						
						publishProgressInStepOfSection(0, currentStep, currentSection, sections.size());
						
						// show a watermark only for stop motion
						Paint paint_watermark = new Paint(Paint.ANTI_ALIAS_FLAG);
						paint_watermark.setAntiAlias(true);
						paint_watermark.setDither(true);
						paint_watermark.setColor(Color.WHITE);
						paint_watermark.setStyle(Paint.Style.FILL_AND_STROKE);
						paint_watermark.setTypeface(act.Global().getTypeface(act, "Anton.ttf"));
						
						
						generateStopMotionFrames(matrix, paint_watermark);
						
					}
					
					bitmap.recycle();
					logo.recycle();
					
					
					
					// A preview stops here: nothing is encoded, and the temporary frames are
					// removed at once.
					if (preview != null) {
						// not to generate video for preview
						Log.i(TAG, "===== preview done ===== \n");
						
						cleanup();
						
						return 0L;
					}
									
					if (isCancelled()) return 0L;
					
					Log.i(TAG, "===== combine frames to movie ===== \n");
					
					
					act.ffmpegCombine = ffmpeg;				
									
					// Saved for update(String), which turns ffmpeg progress into a share of these
					// frames.
					totalNumberOfFrames = act.Global().tempSelectedFolder
							.listFiles(UtilsBellaLia.filterImage).length;
					
					
					// An empty folder skips encoding for this section.
					if (totalNumberOfFrames > 0) {
						currentStep = Step.GENERATE_VIDEO;
						publishProgressInStepOfSection(0, currentStep, currentSection, sections.size());
						
						MediaDesc in = new MediaDesc();						
						
						File file = new File(act.Global().tempSelectedFolder, "section"+section.id+"-noaudio.mp4");
						in.path = file.getCanonicalPath();
						in.qscale = "5";
						// The encode size comes from the sizeVideo setting ("640x360" gives 640
						// and 360), not from the computed width and height.
						in.width = Integer.parseInt(act.Global().sizeVideo.substring(0, act.Global().sizeVideo.indexOf("x")).trim());
						in.height = Integer.parseInt(act.Global().sizeVideo.substring(act.Global().sizeVideo.indexOf("x") + 1).trim());
						
						// GIFs go straight to temp.gif, with rate "5" when none is set. With a
						// single section and no clip, the concat step below is not reached for
						// them.
						if (act.Global().toMakeGif) {
							finalVideoOrGif = new File(act.Global().tempProjectFolder, "temp.gif");
							in.path = finalVideoOrGif.getCanonicalPath();
							if (act.Global().framerate_video != null) {
								ffmpeg.a(true, null, null, in, act.Global().framerate_video, shell, null, watermark_for_ffmpeg); 
							} else {
								ffmpeg.a(true, null, null, in, "5", shell, null, watermark_for_ffmpeg);
							}
							
						} else {
	
							// Movies default to rate "2" when none is set. section.outputVideoFile
							// and its duration are recorded for the concat list and for
							// saveSections.
							if (act.Global().framerate_video != null) {							
								ffmpeg.a(false, null, null, in, act.Global().framerate_video, shell, null, watermark_for_ffmpeg);
							} else {
								ffmpeg.a(false, null, null, in, "2", shell, null, watermark_for_ffmpeg);
							}
							
							section.outputVideoFile = file;
							section.setDurationString(in.duration);
							
							// With several sections, the file is passed through a second ffmpeg.a
							// call into section<id>.mp4, the name listed for concatenation, and
							// the -noaudio intermediate is deleted.
							if (sections.size() > 1) {
								MediaDesc in1 = new MediaDesc();
								File dest = new File(act.Global().tempSelectedFolder, "section"+section.id+".mp4");
								in1.path = dest.getCanonicalPath();
								in1.qscale = "5";							
								ffmpeg.a(in, in1, shell);
								section.outputVideoFile = dest;
								file.delete();
							} else {
								
								// A single picture section is the whole movie, so its file is
								// moved to temp.mp4 in tempProjectFolder and no concat follows.
								finalVideoOrGif = file;
								File sdcardFile = new File(act.Global().tempProjectFolder, "temp.mp4");
								finalVideoOrGif.renameTo(sdcardFile);
								finalVideoOrGif = sdcardFile;
								
							}
							
						}
					}
					// delete all
					for (File a : act.Global().tempSelectedFolder
							.listFiles(UtilsBellaLia.filterImage)) {
						// Clears this section's frames so the next picture section starts
						// numbering in an empty folder.
						a.delete();
					}
					
				} else {				
					// Clip sections are given the computed frame size, so they carry the same
					// dimensions as the picture sections.
					MediaDesc in = new MediaDesc();
					in.path = section.video.getAbsolutePath();
					MediaDesc in1 = new MediaDesc();
					File dest = new File(act.Global().tempSelectedFolder, "section"+section.id+".mp4");
					in1.path = dest.getCanonicalPath();
					in1.qscale = "5";
					in1.width = width;
					in1.height = height;
					// A trim is passed only when both bounds are set; each millisecond value is
					// converted by milliseconds2SecondString.
					if (section.videoTrimStart >= 0 && section.videoTrimEnd > 0) {
						in1.startTime = UtilsBellaLia.milliseconds2SecondString(section.videoTrimStart);
						in1.duration = UtilsBellaLia.milliseconds2SecondString(section.videoTrimEnd - section.videoTrimStart);
						in1.o = UtilsBellaLia.milliseconds2SecondString(section.videoTrimEnd);
						
					}
					currentStep = Step.PROCESS_ONE_VIDEO_SECTION;
					publishProgressInStepOfSection(0, currentStep, currentSection, sections.size());
					// The caption comes from act.texts under the thumbnail's name.
					// videoThumbnailFile is set for every clip section built above.
					String text = null;
					if (act.texts.containsKey(section.videoThumbnailFile.getName())) {
						text = act.texts.get(section.videoThumbnailFile.getName());
					}					
					ffmpeg.a(in, in1, shell, section.videoSpeed, watermark_for_ffmpeg, text, font_ffmpeg, photoTextSize);
					
					if (!in1.c) { // no audio in the output
						Log.i(TAG, in1.path + " has NO AUDIO!!!");
						
						MediaDesc in2 = new MediaDesc();
						// The output is rebuilt into -addsilent.mp4 and then renamed over the
						// original, so the section file keeps the name section<id>.mp4.
						File dest2 = new File(act.Global().tempSelectedFolder, "section"+section.id+"-addsilent.mp4");
						in2.path = dest2.getCanonicalPath();
						in2.qscale = "5";
						
						ffmpeg.a(in1, in2, shell);
						
						dest.delete();													
						dest2.renameTo(dest);
						
					}
					// The section's output file and duration feed the concat list below and the
					// sections handed to the next screen.
					section.outputVideoFile = dest;
					section.setDurationString(in1.duration);
				}			
				
			}
			
			// concat all videos
			if (sections.size() > 1 || (sections.size() == 1 && sections.get(0).video != null)) {
				// Runs for several sections or for a lone clip; a lone picture section already
				// became temp.mp4 above.
				currentStep = Step.CONCAT_VIDEOS;
				publishProgressInStep(0, Step.CONCAT_VIDEOS);

				MediaDesc in = new MediaDesc();
				finalVideoOrGif = new File(act.Global().tempProjectFolder, "temp.mp4");

				in.path = finalVideoOrGif.getCanonicalPath();
				in.qscale = "5";
				in.width = width;
				in.height = height;

				// The list has one line of the form file '<path>' per section, in list order, and
				// its path is handed to ffmpeg.b with temp.mp4 as the target.
				File concatFile = new File(act.Global().tempSelectedFolder, "concat-silents.txt");
				PrintWriter writer = new PrintWriter(concatFile);

				for (VideoSection section : sections) {
					writer.println("file '" + section.outputVideoFile.getAbsolutePath() + "'");
				}

				writer.close();
				
				ffmpeg.b(in, concatFile.getAbsolutePath(), shell);
			}
			
			// Saves the section list, with output files and durations, on the activity.
			act.saveSections(sections);
			
		} catch (FileNotFoundException e) {
			// A missing file or an interruption drops the result, so onPostExecute shows the retry
			// toast; an IOException also sets nospace. Other exceptions are only logged and leave
			// finalVideoOrGif as it was.
			e.printStackTrace();
			CrashReporter.logException(e);
			finalVideoOrGif = null;
		} catch (IOException e) {
			CrashReporter.logException(e);
			e.printStackTrace();
			finalVideoOrGif = null;
			nospace = true;
		} catch (InterruptedException e) {
			CrashReporter.logException(e);
			e.printStackTrace();
			finalVideoOrGif = null;
		} catch (Exception e) {
			CrashReporter.logException(e);
			e.printStackTrace();
		}
		
		// Removes frames and boundary thumbnails. temp.mp4, temp.gif and last.jppppg stay in
		// tempProjectFolder.
		cleanup();
		
		return null;
	}
	
	/**
	 * Called at the start, at the end of a preview, after the work, and from onPostExecute and
	 * onCancelled, so later calls find little left to delete. It empties tempSelectedFolder
	 * entirely but removes only video-temp-thumbnail- files from tempProjectFolder.
	 */
	private void cleanup() {
		if (act == null || act.Global() == null) {
			return;
		}
		
		
		if (act.Global().tempSelectedFolder != null && act.Global().tempSelectedFolder.listFiles() != null) {
			File[] files = act.Global().tempSelectedFolder.listFiles();
			for (File file : files) {
				file.delete();
			}
		}
		
		if (act.Global().tempProjectFolder != null && act.Global().tempProjectFolder.listFiles() != null) {
			for (File file : act.Global().tempProjectFolder.listFiles()) {
				if (file.getName().startsWith("video-temp-thumbnail-")) {
					file.delete();
				}
			}
			
		}
		
		
	}
	
	
	/**
	 * Draws a bottom-right text watermark at half opacity (256 * 0.5 = 128). The size starts at a
	 * third of the canvas width and shrinks by 1.1 per step until the text is at most a quarter of
	 * the width; on a 480-wide frame it starts at 160. The shadow is switched off afterwards
	 * because the same paint is reused.
	 */
	private void drawWaterMark(String text, Canvas c, Paint p) {
		// add watermark
		
		float shadowRadius = 3;
		
		p.setShadowLayer(shadowRadius, 2, 1, Color.BLACK);
		
		int alpha = (int) (256f * 0.5f);		
		p.setAlpha(alpha);
        
		
		float maxTextSize = c.getWidth() / 3f;
		p.setTextSize(maxTextSize);
		float textWidth = p.measureText(text);
		
		float scaleFactor = 1.1f;
		
		while (textWidth * 4 > c.getWidth()) {
			maxTextSize = maxTextSize / scaleFactor;
			p.setTextSize(maxTextSize);
			textWidth = p.measureText(text);
		}

		p.ascent();
		float descent = p.descent();
 
		// Text is positioned by X, Y of the bottom left corner
		c.drawText(text, c.getWidth() - textWidth - 10, c.getHeight() - descent + 5 - 10, p);
		
		p.setShadowLayer(0, 3, 3, Color.BLACK);
	}
	
	/**
	 * Two-line variant. The second line is drawn at 0.6875 / 1.5 of the first line's size but
	 * stretched 1.5 times wide, so its width matches a 0.6875 scale. Both paints' scale and shadow
	 * are reset at the end.
	 */
	private void drawWaterMarkSlideshow(Canvas c, Paint p1, Paint p2) {

		// add watermark
		
		float shadowRadius = 3;
		
		p1.setShadowLayer(shadowRadius, 2, 1, Color.BLACK);
		p2.setShadowLayer(shadowRadius, 2, 1, Color.BLACK);
        
		
		float maxTextSize = c.getWidth() / 3f;
		p1.setTextSize(maxTextSize);
		String text = "BELLALIA";
		float textWidth = p1.measureText(text);
		
		float scaleFactor = 1.1f;
		
		while (textWidth * 4 > c.getWidth()) {
			maxTextSize = maxTextSize / scaleFactor;
			p1.setTextSize(maxTextSize);
			textWidth = p1.measureText(text);
		}

		p1.ascent();
		float descent1 = p1.descent();
		
		float maxTextSize2 = maxTextSize * 0.6875f / 1.5f;
		
		String slogon = "moments";
		
		// slogon
		p2.setTextSize(maxTextSize2);
		p2.setTextScaleX(1.5f);
		
		p2.ascent();
		float descent2 = p2.descent();
 
		// Text is positioned by X, Y of the bottom left corner
		c.drawText(text, c.getWidth() - textWidth - 10, c.getHeight() - maxTextSize2 - descent1 + 5 - 10, p1);
		c.drawText(slogon, c.getWidth() - textWidth - 10, c.getHeight() - descent2 - 10, p2);
		
		p1.setShadowLayer(0, 3, 3, Color.BLACK);
		p1.setTextScaleX(1.0f);
		p2.setShadowLayer(0, 3, 3, Color.BLACK);
		p2.setTextScaleX(1.0f);
	}
	
	/**
	 * A frame below 0 means a still frame drawn at full opacity. Otherwise, with framesPerSecond
	 * 25 and animation_len 4, alpha rises over frames 0–24 and holds up to 75. It then falls over
	 * 76–87 as 255 * (87 - frame) / 12, and rises again after 87, when generateBestBitFrames draws
	 * the next picture's caption instead. The text sits 10 pixels in from the bottom-left corner.
	 */
	private void drawPhotoText(Canvas c, Paint p, String text, int frame, float maxTextSize) {		
		int framesPerSecond = framerate;
		int durationSeconds = act.Global().animation_len;
		
		if (frame < 0) {
			p.setAlpha(255);
		} else if (frame < framesPerSecond) {
			p.setAlpha(255 * frame / framesPerSecond);
		} else if (frame > framesPerSecond * (durationSeconds - 1) && 
				frame <= framesPerSecond * (durationSeconds - 1)  + framesPerSecond / 2) { 
			p.setAlpha(255 * (framesPerSecond * (durationSeconds - 1) + framesPerSecond / 2 - frame)/(framesPerSecond / 2));
		} else if (frame > framesPerSecond * (durationSeconds - 1)  + framesPerSecond / 2){
			p.setAlpha(255 * (frame - framesPerSecond * (durationSeconds - 1) - framesPerSecond / 2)/(framesPerSecond / 2));
		} else {
			p.setAlpha(255);
		}
											
		float shadowRadius = 3;
		
		p.setShadowLayer(shadowRadius, 2, 1, Color.BLACK);				
		
		p.setTextSize(maxTextSize);
		
		float descent = p.descent();
		
		c.drawText(text, 10, c.getHeight() - descent - 10, p);
		
		
		p.setShadowLayer(0, 3, 3, Color.BLACK);
		p.setTextScaleX(1.0f);
	}
	
	
	
	/**
	 * Draws the title card into bitmap and writes it numberOfTitleFrames times, starting at
	 * image-000000001. The card is black with the first padded picture, blurred, drawn at half
	 * alpha, then the centred title and optional subtitle; border receives their box. Returns
	 * resizedOriginal, which the one-picture path below always leaves null.
	 */
	private Bitmap drawTitleFrames(Bitmap bitmap, Canvas canvas, Paint paint,
			Matrix matrix, int numberOfTitleFrames,
			File[] imageFilesSelected, RectF border) throws IOException {
		// background always black
		
		Bitmap resizedOriginal = null;
		
		paint.setColor(Color.BLACK);
		paint.setAlpha(255);
		
		
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
		
		if ((act.Global().isBestBit()) && imageFilesSelected.length < 0) {
			// draw galleries
			if (imageFilesSelected.length >= 4) {
							
				int step = imageFilesSelected.length / 4;
				
				// galleries
				Rect source = new Rect();
				source.top = 0; source.left = canvas.getWidth() * 3 / 8; source.right = canvas.getWidth() * 5 / 8; source.bottom = canvas.getHeight();
				RectF dest = new RectF();
				
				for (int i = 0; i < 4; i++) {
					Bitmap temp = UtilsBellaLia.scaleImageToBitmap(imageFilesSelected[i*step], 1800000);
					dest.top = 0; dest.left = canvas.getWidth() * i / 4; 
					dest.right = (i+1) * canvas.getWidth() / 4; 
					dest.bottom = canvas.getHeight();
					canvas.drawBitmap(temp, source, dest, null);					
				}
				
				resizedOriginal = UtilsBellaLia.blurBitmap(bitmap, 5, act);				
				
				if (resizedOriginal != null) {
					canvas = new Canvas(resizedOriginal);
					bitmap.recycle();
					bitmap = resizedOriginal;
					
				} else {
					resizedOriginal = null;
				}
				
			}
		}
		else {
			// just 1 photo
			Bitmap original = null;
			// With no pictures in the folder (a project of clips only), the first listed picture,
			// a clip thumbnail, is padded to size instead.
			if (imageFilesSelected.length > 0) {
				original = UtilsBellaLia.scaleImageToBitmap(imageFilesSelected[0], 1800000);				
				resizedOriginal = UtilsBellaLia.blurBitmap(original, 5, act);				
			} else {
				// project of only videos -- no pictures...
				original = UtilsBellaLia.addPaddingToImage(act.Global(), allImages.get(0), canvas.getWidth(), 
						canvas.getHeight(), 0);
				
				resizedOriginal = UtilsBellaLia.blurBitmap(original, 5, act);				
			}
			
			// When blurring fails, the unblurred picture is drawn, so the card still gets a
			// background.
			if (resizedOriginal != null) {
				original.recycle();
				drawBitmapToCanvas(canvas, resizedOriginal, matrix, paint, 128, 1.0f, 0, 0, null, null);
				resizedOriginal.recycle();
				resizedOriginal = null;
			} else {
				drawBitmapToCanvas(canvas, original, matrix, paint, 128, 1.0f, 0, 0, null, null);
				original.recycle();
				original = null;
			}
		}
		
		paint.setAlpha(255);
		
		
		
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(5, 0, 0, Color.BLACK);
		
		// The title size starts at a tenth of the width and shrinks by 1.2 until 1.2 times the
		// title width fits; on a 480-wide frame it starts at 48.
		float maxTextSize = canvas.getWidth() / 10f;
		
		paint.setTextSize(maxTextSize);
		String title = act.Global().video_title;
		float titleWidth = paint.measureText(title);
		while (titleWidth * 1.2 > canvas.getWidth()) {
			maxTextSize /= 1.2f;
			paint.setTextSize(maxTextSize);
			titleWidth = paint.measureText(title);
		}
		
		// x centres the text. y puts the title baseline half a text size above the middle, and the
		// subtitle baseline sits one subtitle size below the middle.
		float x2 = (canvas.getWidth() / 2) - (titleWidth / 2);		
		float y2 = (canvas.getHeight() / 2) - (maxTextSize / 2);
		
		// ascent is negative, so this is the top of the title glyphs.
		border.top = y2 + paint.ascent();
		
		// A very large start lets the min below pick x2 when there is no subtitle; subWidth_ then
		// stays 0, so the title width alone sets the right edge.
		float x3 = 100000;
		String sub = act.getResources().getString(R.string.video_directed_by)+" "+act.Global().video_subtitle;
						
		float maxTextSize2 = 0;
		float y3 = 0;
		float subWidth_ = 0;
		float bottomLine = y2;
		
		if (act.Global().video_subtitle != null && !act.Global().video_subtitle.isEmpty()) {
			maxTextSize2 = maxTextSize / 1.8f;				
			paint.setTextSize(maxTextSize2);
			subWidth_ = paint.measureText(sub);
			y3 = (canvas.getHeight() / 2) + maxTextSize2;
			x3 = (canvas.getWidth() / 2) - (subWidth_ / 2);
			bottomLine = y3;
		}
		
		float border_left = x2 < x3? x2 : x3;
		float border_right = titleWidth > subWidth_? titleWidth : subWidth_;
		
		
		
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.argb(64, 0, 0, 0));
		
		paint.setStrokeWidth(2);
		
		// write down the border
		border.left = border_left;
		border.right = border_left + border_right;
		// The descent comes from the last size set: the subtitle's when there is one, else the
		// title's.
		border.bottom = bottomLine + paint.descent();
		
		
		paint.setColor(Color.WHITE);
		paint.setTextSize(maxTextSize);
		canvas.drawText(title, x2, y2, paint);
					
		if (act.Global().video_subtitle != null && !act.Global().video_subtitle.isEmpty()) {
			paint.setTextSize(maxTextSize2);
			canvas.drawText(sub, x3, y3, paint);
		}		
		
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);		
		
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		paint.setShadowLayer(0, 0, 0, Color.BLACK);
		
		paint.setXfermode(null);
		paint.setShader(null);
		
		// The same card is saved once per title frame. These files come before every copied
		// picture in name order.
		for (int i = 1; i <= numberOfTitleFrames; i++) {
			UtilsBellaLia.saveBitmapToFileNoRecycle(bitmap, new File(act.Global().tempSelectedFolder, String.format("image-%09d.jpg", i)));
			Log.i(TAG, "===== copying to [title] " + i + " == \n");			
		}
		
		return resizedOriginal;
	}

	
	/**
	 * Gives a zoom that grows with the pan. With r the larger of |moveX|/width and |moveY|/height,
	 * the result is 1.15 * (1 + 2r). For moveX 20 on 1000 and moveY -10 on 500, both ratios are
	 * 0.02, so the result is 1.15 * 1.04 = 1.196.
	 */
	public double getFadingFrameScale(int moveX, int originalW, int moveY, int originalH) {
		double ratioX = Math.abs(moveX * 1.0 / originalW);
		double ratioY = Math.abs(moveY * 1.0 / originalH);
		if (ratioX > ratioY) {
			return 1.15 * (1 + 2 * ratioX);
		} else {
			return 1.15 * (1 + 2 * ratioY);
		}
	}
	
	/**
	 * Pan offset in pixels. nextInt(40) - 20 lies in -20..19, and any magnitude under 10 is pushed
	 * out to 10 with its sign, 0 counting as positive, so results lie in -20..-10 or 10..19.
	 */
	public int getMoveDelta(MyRandom rnd, int originalW) {
		int delta = rnd.nextInt(40) - 20;
		
		if (Math.abs(delta) < 10) {
			if (delta == 0) delta = 1;
			delta = 10 * delta / Math.abs(delta);
		}
		return delta;
	}
	
	/**
	 * Same as the static version, with no rotation.
	 */
	public void drawBitmapToCanvas(Canvas c, Bitmap myPicture,
			Matrix m, Paint p, int alpha, float scale, float move_x, float move_y, 
			RectF border, Paint paint2) {		
		drawBitmapToCanvas(c, myPicture, m, p, alpha, scale, move_x, move_y, border, paint2, 0);
	}
	
	/**
	 * Resets m, scales and rotates about the picture's centre, then translates so the picture is
	 * centred across the canvas plus move_x, with its top at move_y. A 400-wide picture on a 480
	 * canvas lands at x = 40 + move_x. With a border, a picture-sized rectangle is drawn in paint2
	 * with a grey shadow under the picture, so paint2 must then be non-null. save and restore keep
	 * the transform out of later draws.
	 */
	public static void drawBitmapToCanvas(Canvas c, Bitmap myPicture,
			Matrix m, Paint p, int alpha, float scale, float move_x, float move_y, 
			RectF border, Paint paint2, float rotate) {
		c.save();
		p.setAlpha(alpha);
		m.reset();
		m.postScale(scale, scale, myPicture.getWidth() / 2, myPicture.getHeight()/2);
		m.postRotate(rotate,  myPicture.getWidth() / 2, 
			myPicture.getHeight()/2);
		m.postTranslate((c.getWidth() - myPicture.getWidth()) / 2 + move_x, move_y);
		
		c.concat(m);
		
		if (border != null) {
			border.left = 0;
			border.top = 0;
			border.right = myPicture.getWidth();
			border.bottom = myPicture.getHeight();
			paint2.setAlpha(alpha);
			int curveWidth = 8;
			paint2.setShadowLayer(curveWidth, 0, 0, Color.DKGRAY);
			c.drawRect(border, paint2);
			
			paint2.setShadowLayer(0, 0, 0, Color.BLACK);
		}
		
		c.drawBitmap(myPicture, 0, 0, p);
		
		c.restore();
	}

	/**
	 * Scales from the top-left corner and moves by move_x, move_y, with no centring or border.
	 */
	public void drawBitmapToCanvasNoAutoCentered(Canvas c, Bitmap myPicture,
			Matrix m, Paint p, int alpha, float scale, float move_x, float move_y, 
			RectF border, Paint paint2) {
		c.save();
		p.setAlpha(alpha);
		m.reset();
		m.postScale(scale, scale, 0, 0);
		m.postTranslate(move_x, move_y);
		
		c.concat(m);
		c.drawBitmap(myPicture, 0, 0, p);
		
		c.restore();
	}
	
	
	
	
	/**
	 * Turns the padded frames into the final stop-motion sequence when there are at least two.
	 * Each frame is renamed to a counter above 10000000, so new names sort after every original,
	 * and redrawn with watermark and caption. Frames tagged with the fade-out string are followed
	 * by fade frames. At the end everything is renumbered from image-000000001.
	 */
	private void generateStopMotionFrames(Matrix matrix, Paint paint_watermark)
			throws IOException {
		// prepare extra frames if stop motion			
		File[] imageFilesSelected;
				
		Paint paint = new Paint();
		
		imageFilesSelected = act.Global().tempSelectedFolder
				.listFiles(UtilsBellaLia.filterImage);
		
		if (imageFilesSelected.length > 1) {
			Arrays.sort(imageFilesSelected, UtilsBellaLia.fileSorterNameAscending);
			
			// Thirty frames give a first new name of image-010000030.jpg, above every original
			// index.
			int counter = 10000000 + imageFilesSelected.length;
			
			
			
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);						
			
			Canvas canvas = new Canvas(bitmap);
			
	
			
			RectF border2 = new RectF();
			Paint paint2 = new Paint();
			paint2.setStrokeWidth(5);
			paint2.setColor(Color.WHITE);
			paint2.setStyle(Paint.Style.STROKE);
			paint2.setAntiAlias(true);
			paint2.setDither(true);

			Paint paint_text = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint_text.setAntiAlias(true);
			paint_text.setDither(true);
			paint_text.setColor(Color.WHITE);
			paint_text.setStyle(Paint.Style.FILL_AND_STROKE);
			paint_text.setTypeface(act.Global().getTypeface(act, act.Global().video_title_font));

			if (preview != null) {
				updatePreview(bitmap);
			}
			
					
			for (int i = 0; i < imageFilesSelected.length; i++) {
				if (isCancelled()) return;
				publishProgressInStepOfSection(i * 100 / imageFilesSelected.length, currentStep, currentSection, sections.size());
				String transitionFlag = UtilsBellaLia.getFrameTransitionTag(imageFilesSelected[i].getName());
				// The caret is dropped before the tag is compared with fade_out.
				transitionFlag = transitionFlag.replaceAll("\\^", "");
				File file = new File(act.Global().tempSelectedFolder, String.format("image-%09d.jpg", counter));
				File originalFile = imageFilesSelected[i];
				// The original is moved first, so it is decoded from its new name.
				originalFile.renameTo(file);
				counter = counter + 1;
				
				Bitmap originalPhoto = BitmapFactory.decodeFile(file.getAbsolutePath());
				Bitmap originalPhoto2 = null;
				
				matrix.reset();			
				
			
				drawBitmapToCanvas(canvas, originalPhoto, matrix, paint, 255, 1.0f, 0, 0, null, paint2);
				
				
				if (act.Global().useWatermark()) {
					
					if (act.Global().isStopmotionCN()) {
						drawWaterMark("定格相机", canvas, paint_watermark);
					} else if (act.Global().isStopmotion()) {
						drawWaterMark("BELLALIA", canvas, paint_watermark);
					}
				}

				// i is the position in the sorted listing. It lines up with the countToNameHashMap
				// keys because title frames take the first positions in both.
				if (act.texts != null && countToNameHashMap.containsKey(i)) {
					if (act.texts.containsKey(countToNameHashMap.get(i))) {
						drawPhotoText(canvas, paint_text, act.texts.get(countToNameHashMap.get(i)), -1, photoTextSize);
					}
				}
								
				
				if (preview != null) {
					updatePreview(null);				
				} else if (act.Global().useWatermark()) {
					// overwrite the renamed frame with the watermarked one
					counter = counter - 1;
					// Overwrites the renamed copy (counter - 1) with the watermarked, captioned
					// drawing.
					UtilsBellaLia.saveBitmapToFileNoRecycle(bitmap, new File(act.Global().tempSelectedFolder, String.format("image-%09d.jpg", counter)));
					counter = counter + 1;
				}
				
				if ((transitionFlag != null && !transitionFlag.isEmpty()) 
						&&
						transitionFlag.equals(act.appResources.getString(R.string.fade_out))) {
				
					// The next picture still has its original name, since renaming reaches it only
					// in the next iteration.
					if (i != imageFilesSelected.length -1) {
						originalPhoto2 = BitmapFactory.decodeFile(imageFilesSelected[i+1].getAbsolutePath());				
					} 
										
					// framerate frames fade the picture toward black. At 25 fps alpha runs 255,
					// 245, … down to 11 (255 - 244).
					for (int j = 0; j < framerate; j++) {
						
						paint.setColor(Color.BLACK);
						paint.setAlpha(255);
						canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
						
						matrix.reset(); // must reinit
						drawBitmapToCanvas(canvas, originalPhoto, matrix, paint, 255 - 255 * j / framerate, 1.0f, 0, 0, border2, paint2);
						
						
						if (preview == null) {
							File dest = new File(act.Global().tempSelectedFolder, String.format("image-%09d.jpg", counter));
							UtilsBellaLia.saveBitmapToFileNoRecycle(bitmap, dest);
						} else {
							updatePreview(null);
						}					
						counter = counter + 1;
						
						publishProgressInStepOfSection(i * 100 / imageFilesSelected.length + 100 * j / imageFilesSelected.length / framerate, currentStep, currentSection, sections.size());
					}
					
					
					// Then framerate frames fade the next picture in over black with the reverse
					// ramp, before that picture's own frame follows.
					if (originalPhoto2 != null) {
						for (int j = 0; j < framerate; j++) {
							
							
							paint.setColor(Color.BLACK);
							paint.setAlpha(255);
							canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
							
							matrix.reset();
							drawBitmapToCanvas(canvas, originalPhoto2, matrix, paint, 255 * j / framerate, 1.0f, 0, 0, border2, paint2);
							
							File dest = new File(act.Global().tempSelectedFolder, String.format("image-%09d.jpg", counter));
							UtilsBellaLia.saveBitmapToFileNoRecycle(bitmap, dest);
							counter = counter + 1;
						}
					}

				}

				if (originalPhoto != null && !originalPhoto.isRecycled()) {					
					originalPhoto.recycle();
				}
				
				if (originalPhoto2 != null && !originalPhoto2.isRecycled()) {					
					originalPhoto2.recycle();
				}
				
			}
				
			// Renumbers the folder into an unbroken image-000000001… sequence in play order. Title
			// frames, already first, keep their numbers.
			if (preview == null) {
				// rename the files for following transitions!
				imageFilesSelected = act.Global().tempSelectedFolder.listFiles(UtilsBellaLia.filterImage);
				Arrays.sort(imageFilesSelected, UtilsBellaLia.fileSorterNameAscending);
	
				
				int kk = 0;
				for (int j = 0; j < imageFilesSelected.length; j++) {
					
					kk = kk + 1;
					File source = imageFilesSelected[j];
					File destFile = new File(act.Global().tempSelectedFolder, String.format("image-%09d.jpg", kk));
					source.renameTo(destFile);
				}
			}
			
		}		
	}
	
	/**
	 * Writes a colour matrix that multiplies red, green and blue by 1 + 3 * contrast, with no
	 * offset, and keeps alpha. Contrast 0 leaves colours unchanged, 1 multiplies them by 4 and -1
	 * by -2. mat is reused between calls, and callers clear the paint's colour filter after
	 * drawing.
	 */
	public static void setContrast(Paint paint, ColorMatrix cm, float contrast, float mat[]) {
		
		mat[0] = mat[6] = mat[12] = (1 + 3 * contrast);
		mat[4] = mat[9] = mat[14] = 0;		
		mat[18] = 1;
		
		cm.set(mat);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		
		
	}

	/**
	 * Picks one of six values with a fresh time-seeded Random. Both 0 and 1 give slidyrandom, so
	 * it comes up twice as often. A value equal to the previous pick is redrawn once, so repeats
	 * are rarer but still possible.
	 */
	private SlideShowAnimation getRandomAnimation() {
		Random rndm = new Random(new Date().getTime());
		
		int m = rndm.nextInt(6);
		if (previousRandomAnimation == m) {
			m = rndm.nextInt(6);
		}
		previousRandomAnimation = m;
		if (m == 0 || m == 1) {
			return SlideShowAnimation.slidyrandom;
		} else if (m == 2) {
			return SlideShowAnimation.shaky;
		} else if (m == 3) {
			return SlideShowAnimation.shiny;
		} else if (m == 4) {
			return SlideShowAnimation.shinyzoom;
		} else {
			return SlideShowAnimation.darky;
		}
	}
	
	/**
	 * Last pick of getRandomAnimation; -1 until the first pick.
	 */
	private int previousRandomAnimation = -1;
	private MyRandom rnd = null;
	
	
	/**
	 * A Random whose nextInt returns 0 for a bound of zero or less, instead of throwing the
	 * IllegalArgumentException that Random.nextInt raises.
	 */
	class MyRandom extends Random
	{
		public MyRandom(final long seed) {
			super(seed);
		}
		
		@Override
		public int nextInt(final int bound) {
	    	int nextInt = 0;
	        if (bound > 0) {
	            nextInt = super.nextInt(bound);
	        }
	        return nextInt;
	    }
	}
	
	
	
	/**
	 * Renders the animated slideshow for one section. Each picture gets framerate * animation_len
	 * frames in three phases: entering during the first second, resting until the last second,
	 * then a transition that draws it leaving while the next picture arrives. bitmap1 and bitmap2
	 * hold the current and next picture, and the next picture's pan, zoom and blur roll forward
	 * after each iteration. Frames are saved under a counter above 500000000; the sources are then
	 * deleted and the rest renumbered from 1.
	 */
	private void generateBestBitFrames(Matrix matrix, VideoSection section)
			throws IOException {
		File[] imageFilesSelected;
		
		imageFilesSelected = act.Global().tempSelectedFolder
				.listFiles(UtilsBellaLia.filterImage);
		
		// Sorting by name gives play order. With a title, the title frame comes first and is
		// animated as picture 0.
		Arrays.sort(imageFilesSelected, UtilsBellaLia.fileSorterNameAscending);
		
		if (imageFilesSelected.length >= 1) {
		
			publishProgressInStepOfSection(0, currentStep, currentSection, sections.size());
			
			// Starts above every source index, so new frames sort after the sources until those
			// are deleted.
			int counter = 500000000 + imageFilesSelected.length;
			
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);		
			paint.setAntiAlias(true);
			paint.setDither(true);
			
			Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);	
			paint2.setAntiAlias(true);
			paint2.setDither(true);
			paint2.setColor(Color.WHITE);
			paint2.setStyle(Paint.Style.FILL_AND_STROKE);
			paint2.setTypeface(act.Global().getTypeface(act, "Anton.ttf"));
			
			Paint paintScript = new Paint(Paint.ANTI_ALIAS_FLAG);		
			paintScript.setAntiAlias(true);
			paintScript.setDither(true);
			paintScript.setColor(Color.WHITE);
			paintScript.setStyle(Paint.Style.FILL_AND_STROKE);
			paintScript.setTypeface(act.Global().getTypeface(act, "Playball-Regular.ttf"));
			
			Paint paint_text = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint_text.setAntiAlias(true);
			paint_text.setDither(true);
			paint_text.setColor(Color.WHITE);
			paint_text.setStyle(Paint.Style.FILL_AND_STROKE);
			paint_text.setTypeface(act.Global().getTypeface(act, act.Global().video_title_font));
									
			// Identity colour matrix; setContrast overwrites its diagonal and offsets for each
			// shiny or darky frame.
			ColorMatrix cm = new ColorMatrix();
			float[] mat = new float[] {
					1, 0, 0, 0, 0,
					0, 1, 0, 0, 0,
					0, 0, 1, 0, 0,
					0, 0, 0, 1, 0 };
			
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);						
			
			Canvas canvas = new Canvas(bitmap);
			
			// Points the preview at this bitmap once; later updatePreview(null) calls just repaint
			// it.
			updatePreview(bitmap);
			
			RectF border2 = new RectF();
		
			Paint paint_rect = new Paint();
			paint_rect.setStrokeWidth(8);
			paint_rect.setColor(Color.WHITE);
			paint_rect.setStyle(Paint.Style.STROKE);
			paint_rect.setAntiAlias(true);
			paint_rect.setDither(true);
			
			// the current picture
			Bitmap bitmap1 = BitmapFactory.decodeFile(imageFilesSelected[0].getAbsolutePath());
			
			// Pan and zoom for the current picture, and below for the next, so the next one can
			// already move during the transition.
			int moveX = getMoveDelta(rnd, bitmap1.getWidth());
			int moveY = getMoveDelta(rnd, bitmap1.getHeight());
			float originalScale = (float) getFadingFrameScale(moveX, bitmap1.getWidth(), 
					moveY, bitmap1.getHeight());
			
			// 0 zooms in, 1 zooms out
			int originalScaleSign = rnd.nextInt(2);
			
			int nextMoveX = getMoveDelta(rnd, bitmap1.getWidth());
			int nextMoveY = getMoveDelta(rnd, bitmap1.getHeight());			
			
			float newScale = (float) getFadingFrameScale(nextMoveX, bitmap1.getWidth(),
					nextMoveY, bitmap1.getHeight());
			
			int newScaleSign = rnd.nextInt(2);
			
			// last direction
			int lastDirection = 4;
			// Direction of the slidyrandom transition, 0 until one is chosen. lastDirection starts
			// at 4, a horizontal one, so the first choice is vertical.
			int direction = 0;
			
			// A separate time-seeded generator for slide directions.
			Random rndm = new Random(new Date().getTime());
			
			// offsets of the current and of the next picture while sliding
			int offsetX = 0;
			int offsetY = 0;
			int nextOffsetX = 0;
			int nextOffsetY = 0;
			
			// A single random animation makes every transition draw a new one.
			isRandom = isRandom || (animation == SlideShowAnimation.random);
			
			if (isRandom) {
				animation = getRandomAnimation();
			} 
			
			rotate1 = -4;
			rotate2 = 2 + rnd.nextInt(3);
			
			Bitmap bitmapBlurred = null;
			Bitmap bitmapBlurredNext = null;
			
			for (int i = 0; i < imageFilesSelected.length; i++) {
				if (isCancelled()) return;
				publishProgressInStepOfSection(i * 100 / imageFilesSelected.length, currentStep, currentSection, sections.size());
			
				// the next picture
				Bitmap bitmap2 = null;				
				
				if (i != imageFilesSelected.length - 1) {
					bitmap2 = BitmapFactory.decodeFile(imageFilesSelected[i+1].getAbsolutePath());
				} 
				
				Bitmap blurredNext;
				// Blurred backdrops (radius 8) are made only for the modes that frame the picture
				// over its own blur. The last picture, and every other mode, reuse the previous
				// blurredNext, which starts null.
				if (animation == SlideShowAnimation.zoomy2
						|| animation == SlideShowAnimation.slidy2 
						|| animation == SlideShowAnimation.slidyup2 
						|| animation == SlideShowAnimation.slidyrandom2 
						|| animation == SlideShowAnimation.swingy) {					
					bitmapBlurred = UtilsBellaLia.blurBitmap(bitmap1, 8, act);
					
					if (i != imageFilesSelected.length - 1) {
						blurredNext = UtilsBellaLia.blurBitmap(bitmap2, 8, act);
					} else {
						blurredNext = bitmapBlurredNext;
					}
				} else {
					blurredNext = bitmapBlurredNext;
				}
				
				// Seconds each picture lasts, transition included.
				int animation_len = act.Global().animation_len;
				
				if (animation == SlideShowAnimation.slidyrandom
					|| animation == SlideShowAnimation.slidyrandom2) {
					// switch between horizontal and vertical sliding
					direction = rndm.nextInt(4) + 1;
					// slidyrandom alternates axis: after a horizontal direction (2 or 4) only 1 or
					// 3 can follow, and the reverse.
					while (direction % 2 == lastDirection % 2) {
						direction = rndm.nextInt(4) + 1;
					}
				}
				
				// With framerate 25 and animation_len 3 this is 75 frames: 0–24 entering, 25–49
				// resting, 50–74 transition.
				for (int j = 0; j < framerate * animation_len; j++) {
					if (isCancelled()) return;
					
					// Negative before the last second, then 0 to framerate - 1. With the numbers
					// above, j = 50 gives 0 and j = 74 gives 24.
					int transitionFrame = j - framerate * (animation_len - 1);
					
					// direction 1: up, 2: from left, 3: down, 4: from right
					if (direction == 1) {
						offsetY = (int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, -canvas.getHeight());
						// The next picture is kept exactly one canvas height (or width) beside the
						// current one, so both move as a strip.
						nextOffsetY = canvas.getHeight() + offsetY;
						nextOffsetX = 0;
						offsetX = 0;
					} else if (direction == 4) {
						offsetX = (int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, -canvas.getWidth());
						nextOffsetY = 0;
						nextOffsetX = canvas.getWidth() + offsetX;
						offsetY = 0;
					} else if (direction == 3) {
						offsetY = (int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, canvas.getHeight());
						nextOffsetY = -canvas.getHeight() + offsetY;
						nextOffsetX = 0;
						offsetX = 0;
					} else if (direction == 2) {
						offsetX = (int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, canvas.getWidth());
						nextOffsetY = 0;
						nextOffsetX = -canvas.getWidth() + offsetX;
						offsetY = 0;
					}
					
					// Each frame starts from black, so earlier draws never show through.
					paint.setColor(Color.BLACK);
					paint.setAlpha(255);
					canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
					
					// Zoom and pan are linear over all frames: zoomIn goes from 1 toward
					// originalScale, zoomOut does the reverse, and the pan goes from move to
					// -move. With originalScale 1.2, moveX 12, framerate 25, animation_len 3 and j
					// = 37, zoomIn is 1 + 0.2 * 37 / 75 = 1.099 and zoomMoveX is 12 - 24 * 37 / 75
					// = 0.16.
					float zoomIn = 1.0f + 1.0f * (originalScale - 1.0f) * j / framerate / animation_len;
					float zoomOut = originalScale - 1.0f * (originalScale - 1.0f) * j / framerate / animation_len;
					float zoomMoveX = moveX + 1.0f * (-moveX * 2) * j / framerate / animation_len;
					float zoomMoveY = moveY + 1.0f * (-moveY * 2) * j / framerate / animation_len;
					
					// The next picture's values use transitionFrame, so at the first transition
					// frame nextZoomIn is 1, the same value that picture's own j = 0 frame uses.
					float nextZoomIn = 1.0f + 1.0f * (newScale - 1.0f) * transitionFrame / framerate / animation_len;
					float nextZoomOut = newScale - 1.0f * (newScale - 1.0f) * transitionFrame / framerate / animation_len;
					float nextZoomMoveX = nextMoveX + 1.0f * (-nextMoveX * 2) * transitionFrame / framerate / animation_len;
					float nextZoomMoveY = nextMoveY + 1.0f * (-nextMoveY * 2) * transitionFrame / framerate / animation_len;
					
					// skipFrame frames are neither saved nor counted. horizontalSlide makes the
					// next slidyrandom pick a vertical direction.
					boolean skipFrame = false;
					boolean horizontalSlide = false;
					
					if (j < framerate) {
						// entering; later pictures already entered in the previous transition
						if (i >= 1 || section.previousSectionIsVideo) {
							// Later pictures already entered during the previous transition. For
							// the first picture after a clip, which is the clip's end frame,
							// entering is dropped too.
							skipFrame = true;
						} else if (numberOfTitleFrames == 1 && i == 0) {
							// The title picture fades in while two lines grow across the title box
							// from opposite edges.
							int alpha = (int) UtilsBellaLia.easeInOutQuint(j, framerate, 0, 255);
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, alpha, 1.0f, 0, 0, null, paint_rect);
							if (titleBorder != null) {
								paint_rect.setAlpha(alpha);
								canvas.drawLine(titleBorder.left, titleBorder.top - 20,
										(float) UtilsBellaLia.easeInOutQuint(j, (animation_len - 1) * framerate - 1, (int) titleBorder.left, (int) titleBorder.width()),
										titleBorder.top - 20, paint_rect);
								canvas.drawLine(titleBorder.right, titleBorder.bottom + 20,
										(float) UtilsBellaLia.easeInOutQuint(j, (animation_len - 1) * framerate - 1, (int) titleBorder.right, -(int) titleBorder.width()),
										titleBorder.bottom + 20, paint_rect);
								paint_rect.setAlpha(255);
							}
						} else if (animation == SlideShowAnimation.slidy) {
							// Modes enter differently: slidy from the right, slidyup from below,
							// the framed modes at 0.85 scale over their blur, swingy with
							// rotation, and zoomy fading in.
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f,
									(int) UtilsBellaLia.easeInOutQuint(j, framerate, canvas.getWidth(), -canvas.getWidth()), 0, null, paint_rect);
						} else if (animation == SlideShowAnimation.slidyup) {
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f, 0,
									(int) UtilsBellaLia.easeInOutQuint(j, framerate, canvas.getHeight(), -canvas.getHeight()), null, paint_rect);
						} else if (animation == SlideShowAnimation.slidyrandom) {
							horizontalSlide = true;
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f,
									(int) UtilsBellaLia.easeInOutQuint(j, framerate, canvas.getWidth(), -canvas.getWidth()), 0, null, paint_rect);
						} else if (animation == SlideShowAnimation.slidy2 || animation == SlideShowAnimation.slidyrandom2) {
							if (bitmapBlurred != null) {
								drawBitmapToCanvas(canvas, bitmapBlurred, matrix, paint, 255,
										Math.max(1.0f * canvas.getWidth() / bitmapBlurred.getWidth(), 1.0f * canvas.getHeight() / bitmapBlurred.getHeight()),
										(int) UtilsBellaLia.easeInOutQuint(j, framerate, -canvas.getWidth(), canvas.getWidth()), 0, null, paint_rect);
							}
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 0.85f,
									(int) UtilsBellaLia.easeInOutQuint(j, framerate, canvas.getWidth(), -canvas.getWidth()), 0, border2, paint_rect);
						} else if (animation == SlideShowAnimation.swingy) {
							if (bitmapBlurred != null) {
								drawBitmapToCanvas(canvas, bitmapBlurred, matrix, paint, 255,
										Math.max(1.0f * canvas.getWidth() / bitmapBlurred.getWidth(), 1.0f * canvas.getHeight() / bitmapBlurred.getHeight()),
										(int) UtilsBellaLia.easeInOutQuint(j, framerate, -canvas.getWidth(), canvas.getWidth()), 0, null, paint_rect);
							}
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 0.85f,
									(int) UtilsBellaLia.easeInOutQuint(j, framerate, canvas.getWidth(), -canvas.getWidth()),
									(int) UtilsBellaLia.easeInOutQuint(j, framerate, -canvas.getHeight() / 2, canvas.getHeight() / 2), border2, paint_rect,
									(float) UtilsBellaLia.easeInOutQuint(j, framerate, -30, 30));
						} else if (animation == SlideShowAnimation.slidyup2) {
							if (bitmapBlurred != null) {
								drawBitmapToCanvas(canvas, bitmapBlurred, matrix, paint, 255,
										Math.max(1.0f * canvas.getWidth() / bitmapBlurred.getWidth(), 1.0f * canvas.getHeight() / bitmapBlurred.getHeight()), 0,
										(int) UtilsBellaLia.easeInOutQuint(j, framerate, -canvas.getHeight(), canvas.getHeight()), null, paint_rect);
							}
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 0.85f, 0,
									(int) UtilsBellaLia.easeInOutQuint(j, framerate, canvas.getHeight(), -canvas.getHeight()), border2, paint_rect);
						} else if (animation == SlideShowAnimation.zoomy) {
							// zoomy fades in over the first second; at j = 12 and framerate 25 the
							// alpha is 12 * 255 / 25 = 122.
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, j * 255 / framerate,
									originalScaleSign == 0 ? zoomIn : zoomOut, zoomMoveX, zoomMoveY, null, paint_rect);
						} else if (animation == SlideShowAnimation.zoomy2) {
							if (bitmapBlurred != null) {
								drawBitmapToCanvas(canvas, bitmapBlurred, matrix, paint, j * 255 / framerate,
										Math.max(1.0f * canvas.getWidth() / bitmapBlurred.getWidth(), 1.0f * canvas.getHeight() / bitmapBlurred.getHeight())
										* (originalScaleSign != 0 ? zoomIn : zoomOut), zoomMoveX, zoomMoveY, null, paint_rect);
							}
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, j * 255 / framerate,
									0.75f * (originalScaleSign == 0 ? zoomIn : zoomOut), zoomMoveX, zoomMoveY, border2, paint_rect);
						} else if (animation == SlideShowAnimation.shaky) {
							// shaky picks a fresh direction for each frame, never the one used for
							// the previous frame, so the picture jitters in from changing sides.
							int newDirection = rndm.nextInt(4) + 1;
							while (newDirection == direction) {
								newDirection = rndm.nextInt(4) + 1;
							}
							if (newDirection == 1) {
								offsetX = 0;
								offsetY = (int) UtilsBellaLia.easeInOutQuint(j, framerate, 0, -canvas.getHeight());
								nextOffsetX = 0;
								nextOffsetY = canvas.getHeight() + offsetY;
							} else if (newDirection == 4) {
								offsetX = (int) UtilsBellaLia.easeInOutQuint(j, framerate, 0, -canvas.getWidth());
								offsetY = 0;
								nextOffsetX = canvas.getWidth() + offsetX;
								nextOffsetY = 0;
							} else if (newDirection == 3) {
								offsetX = 0;
								offsetY = (int) UtilsBellaLia.easeInOutQuint(j, framerate, 0, canvas.getHeight());
								nextOffsetX = 0;
								nextOffsetY = -canvas.getHeight() + offsetY;
							} else if (newDirection == 2) {
								offsetX = (int) UtilsBellaLia.easeInOutQuint(j, framerate, 0, canvas.getWidth());
								offsetY = 0;
								nextOffsetX = -canvas.getWidth() + offsetX;
								nextOffsetY = 0;
							}
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f, nextOffsetX, nextOffsetY, null, paint_rect);
							direction = newDirection;
						} else if (animation == SlideShowAnimation.shiny || animation == SlideShowAnimation.shinyzoom) {
							setContrast(paint, cm, (float) UtilsBellaLia.easeInOutQuint(j, framerate, -1, 1), mat);
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255,
									animation == SlideShowAnimation.shiny ? 1.0f : (float) UtilsBellaLia.easeInOutQuint(j, framerate, 5, -4), 0, 0, null, paint_rect);
							// The colour filter is cleared after each shiny or darky draw;
							// otherwise it would tint every later draw made with paint.
							paint.setColorFilter(null);
						} else if (animation == SlideShowAnimation.darky) {
							setContrast(paint, cm, (float) UtilsBellaLia.easeInOutQuint(j, framerate, -2, 2), mat);
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f, 0, 0, null, paint_rect);
							paint.setColorFilter(null);
						}
					} else if (j < framerate * (animation_len - 1)) {
						// staying
						if (i == 0 && section.previousSectionIsVideo) {
							// The first picture after a clip also skips resting and goes straight
							// to its transition.
							skipFrame = true;
						} else if (i == imageFilesSelected.length - 1 && section.nextSectionIsVideo) {
							// The last picture before a clip, the clip's start frame, stops after
							// entering; the loop exits before this frame is saved.
							lastDirection = direction;
							break;
						} else if (numberOfTitleFrames == 1 && i == 0) {
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f, 0, 0, null, paint_rect);
							if (titleBorder != null) {
								canvas.drawLine(titleBorder.left, titleBorder.top - 20,
										(float) UtilsBellaLia.easeInOutQuint(j, (animation_len - 1) * framerate - 1, (int) titleBorder.left, (int) titleBorder.width()),
										titleBorder.top - 20, paint_rect);
								canvas.drawLine(titleBorder.right, titleBorder.bottom + 20,
										(float) UtilsBellaLia.easeInOutQuint(j, (animation_len - 1) * framerate - 1, (int) titleBorder.right, -(int) titleBorder.width()),
										titleBorder.bottom + 20, paint_rect);
							}
						} else if (animation == SlideShowAnimation.slidy) {
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f,
									(int) UtilsBellaLia.easeLinear(j - framerate, (animation_len - 2) * framerate, 0, 0), 0, null, paint_rect);
						} else if (animation == SlideShowAnimation.slidyup) {
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f, 0,
									(int) UtilsBellaLia.easeLinear(j - framerate, (animation_len - 2) * framerate, 0, 0), null, paint_rect);
						} else if (animation == SlideShowAnimation.slidyrandom) {
							horizontalSlide = true;
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f, 0,
									(int) UtilsBellaLia.easeLinear(j - framerate, (animation_len - 2) * framerate, 0, 0), null, paint_rect);
						} else if (animation == SlideShowAnimation.slidy2 || animation == SlideShowAnimation.swingy
								|| animation == SlideShowAnimation.slidyrandom2) {
							if (bitmapBlurred != null) {
								drawBitmapToCanvas(canvas, bitmapBlurred, matrix, paint, 255,
										Math.max(1.0f * canvas.getWidth() / bitmapBlurred.getWidth(), 1.0f * canvas.getHeight() / bitmapBlurred.getHeight()),
										(int) UtilsBellaLia.easeLinear(j - framerate, (animation_len - 2) * framerate, 0, 0), 0, null, paint_rect);
							}
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 0.85f,
									(int) UtilsBellaLia.easeLinear(j - framerate, (animation_len - 2) * framerate, 0, 0), 0, border2, paint_rect);
						} else if (animation == SlideShowAnimation.slidyup2) {
							if (bitmapBlurred != null) {
								drawBitmapToCanvas(canvas, bitmapBlurred, matrix, paint, 255,
										Math.max(1.0f * canvas.getWidth() / bitmapBlurred.getWidth(), 1.0f * canvas.getHeight() / bitmapBlurred.getHeight()), 0,
										(int) UtilsBellaLia.easeLinear(j - framerate, (animation_len - 2) * framerate, 0, 0), null, paint_rect);
							}
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 0.85f, 0,
									(int) UtilsBellaLia.easeLinear(j - framerate, (animation_len - 2) * framerate, 0, 0), border2, paint_rect);
						} else if (animation == SlideShowAnimation.zoomy) {
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255,
									originalScaleSign == 0 ? zoomIn : zoomOut, zoomMoveX, zoomMoveY, null, paint_rect);
						} else if (animation == SlideShowAnimation.zoomy2) {
							if (bitmapBlurred != null) {
								drawBitmapToCanvas(canvas, bitmapBlurred, matrix, paint, 255,
										Math.max(1.0f * canvas.getWidth() / bitmapBlurred.getWidth(), 1.0f * canvas.getHeight() / bitmapBlurred.getHeight())
										* (originalScaleSign != 0 ? zoomIn : zoomOut), zoomMoveX, zoomMoveY, null, paint_rect);
							}
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255,
									0.75f * (originalScaleSign == 0 ? zoomIn : zoomOut), zoomMoveX, zoomMoveY, border2, paint_rect);
						} else if (animation == SlideShowAnimation.shaky) {
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f,
									(int) UtilsBellaLia.easeLinear(j - framerate, (animation_len - 2) * framerate, 0, 0), 0, null, paint_rect);
						} else if (animation == SlideShowAnimation.shiny || animation == SlideShowAnimation.shinyzoom
								|| animation == SlideShowAnimation.darky) {
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f, 0, 0, null, paint_rect);
						}
					} else {
						// transition to the next picture
						if (isRandom && j == framerate * (animation_len - 1)) {
							// In random mode the animation changes once, on the first transition
							// frame.
							animation = getRandomAnimation();
						}
						
						if (animation == SlideShowAnimation.slidy) {
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f,
									(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, -canvas.getWidth()), 0, null, paint_rect);
							if (bitmap2 != null) {
								drawBitmapToCanvas(canvas, bitmap2, matrix, paint, 255, 1.0f,
										(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, canvas.getWidth(), -canvas.getWidth()), 0, null, paint_rect);
							}
						} else if (animation == SlideShowAnimation.slidyup) {
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f, 0,
									(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, -canvas.getHeight()), null, paint_rect);
							if (bitmap2 != null) {
								drawBitmapToCanvas(canvas, bitmap2, matrix, paint, 255, 1.0f, 0,
										(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, canvas.getHeight(), -canvas.getHeight()), null, paint_rect);
							}
						} else if (animation == SlideShowAnimation.slidyrandom) {
							// slidyrandom reuses the offsets computed at the top of the loop from
							// direction.
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f, offsetX, offsetY, null, paint_rect);
							if (bitmap2 != null) {
								drawBitmapToCanvas(canvas, bitmap2, matrix, paint, 255, 1.0f, nextOffsetX, nextOffsetY, null, paint_rect);
							}
						} else if (animation == SlideShowAnimation.slidy2) {
							if (bitmapBlurred != null) {
								drawBitmapToCanvas(canvas, bitmapBlurred, matrix, paint, 255,
										Math.max(1.0f * canvas.getWidth() / bitmapBlurred.getWidth(), 1.0f * canvas.getHeight() / bitmapBlurred.getHeight()),
										(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, canvas.getWidth()), 0, null, paint_rect);
							}
							if (bitmap2 != null && blurredNext != null) {
								drawBitmapToCanvas(canvas, blurredNext, matrix, paint, 255,
										Math.max(1.0f * canvas.getWidth() / blurredNext.getWidth(), 1.0f * canvas.getHeight() / blurredNext.getHeight()),
										(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, -canvas.getWidth(), canvas.getWidth()), 0, null, paint_rect);
							}
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 0.85f,
									(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, -canvas.getWidth()), 0, border2, paint_rect);
							if (bitmap2 != null) {
								drawBitmapToCanvas(canvas, bitmap2, matrix, paint, 255, 0.85f,
										(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, canvas.getWidth(), -canvas.getWidth()), 0, border2, paint_rect);
							}
						} else if (animation == SlideShowAnimation.swingy) {
							if (bitmapBlurred != null) {
								drawBitmapToCanvas(canvas, bitmapBlurred, matrix, paint, 255,
										Math.max(1.0f * canvas.getWidth() / bitmapBlurred.getWidth(), 1.0f * canvas.getHeight() / bitmapBlurred.getHeight()),
										(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, canvas.getWidth()), 0, null, paint_rect);
							}
							if (bitmap2 != null && blurredNext != null) {
								drawBitmapToCanvas(canvas, blurredNext, matrix, paint, 255,
										Math.max(1.0f * canvas.getWidth() / blurredNext.getWidth(), 1.0f * canvas.getHeight() / blurredNext.getHeight()),
										(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, -canvas.getWidth(), canvas.getWidth()), 0, null, paint_rect);
							}
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 0.85f,
									(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, -canvas.getWidth()),
									(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, -canvas.getHeight() / 2), border2, paint_rect,
									(float) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, 30));
							if (bitmap2 != null) {
								drawBitmapToCanvas(canvas, bitmap2, matrix, paint, 255, 0.85f,
										(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, canvas.getWidth(), -canvas.getWidth()),
										(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, -canvas.getHeight() / 2, canvas.getHeight() / 2), border2, paint_rect,
										(float) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, -30, 30));
							}
						} else if (animation == SlideShowAnimation.slidyup2) {
							if (bitmapBlurred != null) {
								drawBitmapToCanvas(canvas, bitmapBlurred, matrix, paint, 255,
										Math.max(1.0f * canvas.getWidth() / bitmapBlurred.getWidth(), 1.0f * canvas.getHeight() / bitmapBlurred.getHeight()), 0,
										(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, canvas.getHeight()), null, paint_rect);
							}
							if (bitmap2 != null && blurredNext != null) {
								drawBitmapToCanvas(canvas, blurredNext, matrix, paint, 255,
										Math.max(1.0f * canvas.getWidth() / blurredNext.getWidth(), 1.0f * canvas.getHeight() / blurredNext.getHeight()), 0,
										(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, -canvas.getHeight(), canvas.getHeight()), null, paint_rect);
							}
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 0.85f, 0,
									(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, -canvas.getHeight()), border2, paint_rect);
							if (bitmap2 != null) {
								drawBitmapToCanvas(canvas, bitmap2, matrix, paint, 255, 0.85f, 0,
										(int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, canvas.getHeight(), -canvas.getHeight()), border2, paint_rect);
							}
						} else if (animation == SlideShowAnimation.slidyrandom2) {
							// The blurred backdrops move opposite to the framed pictures.
							if (bitmapBlurred != null) {
								drawBitmapToCanvas(canvas, bitmapBlurred, matrix, paint, 255,
										Math.max(1.0f * canvas.getWidth() / bitmapBlurred.getWidth(), 1.0f * canvas.getHeight() / bitmapBlurred.getHeight()),
										-offsetX, -offsetY, null, paint_rect);
							}
							if (bitmap2 != null && blurredNext != null) {
								drawBitmapToCanvas(canvas, blurredNext, matrix, paint, 255,
										Math.max(1.0f * canvas.getWidth() / blurredNext.getWidth(), 1.0f * canvas.getHeight() / blurredNext.getHeight()),
										-nextOffsetX, -nextOffsetY, null, paint_rect);
							}
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 0.85f, offsetX, offsetY, border2, paint_rect);
							if (bitmap2 != null) {
								drawBitmapToCanvas(canvas, bitmap2, matrix, paint, 255, 0.85f, nextOffsetX, nextOffsetY, border2, paint_rect);
							}
						} else if (animation == SlideShowAnimation.zoomy) {
							// Cross-fade. With framerate 25, transitionFrame 0 gives alphas 255
							// and 0, and transitionFrame 24 gives 11 and 244.
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255 - transitionFrame * 255 / framerate,
									originalScaleSign == 0 ? zoomIn : zoomOut, zoomMoveX, zoomMoveY, null, paint_rect);
							if (bitmap2 != null) {
								drawBitmapToCanvas(canvas, bitmap2, matrix, paint, transitionFrame * 255 / framerate,
										newScaleSign == 0 ? nextZoomIn : nextZoomOut, nextZoomMoveX, nextZoomMoveY, null, paint_rect);
							}
						} else if (animation == SlideShowAnimation.zoomy2) {
							if (bitmapBlurred != null) {
								drawBitmapToCanvas(canvas, bitmapBlurred, matrix, paint, 255 - transitionFrame * 255 / framerate,
										Math.max(1.0f * canvas.getWidth() / bitmapBlurred.getWidth(), 1.0f * canvas.getHeight() / bitmapBlurred.getHeight())
										* (originalScaleSign != 0 ? zoomIn : zoomOut), zoomMoveX, zoomMoveY, null, paint_rect);
							}
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255 - transitionFrame * 255 / framerate,
									0.75f * (originalScaleSign == 0 ? zoomIn : zoomOut), zoomMoveX, zoomMoveY, border2, paint_rect);
							if (bitmap2 != null && blurredNext != null) {
								drawBitmapToCanvas(canvas, blurredNext, matrix, paint, transitionFrame * 255 / framerate,
										Math.max(1.0f * canvas.getWidth() / blurredNext.getWidth(), 1.0f * canvas.getHeight() / blurredNext.getHeight())
										* (newScaleSign != 0 ? nextZoomIn : nextZoomOut), nextZoomMoveX, nextZoomMoveY, null, paint_rect);
							}
							if (bitmap2 != null) {
								drawBitmapToCanvas(canvas, bitmap2, matrix, paint, transitionFrame * 255 / framerate,
										0.75f * (newScaleSign == 0 ? nextZoomIn : nextZoomOut), nextZoomMoveX, nextZoomMoveY, border2, paint_rect);
							}
						} else if (animation == SlideShowAnimation.shaky) {
							int newDirection = rndm.nextInt(4) + 1;
							while (newDirection == direction) {
								newDirection = rndm.nextInt(4) + 1;
							}
							if (newDirection == 1) {
								offsetX = 0;
								offsetY = (int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, -canvas.getHeight());
								nextOffsetX = 0;
								nextOffsetY = canvas.getHeight() + offsetY;
							} else if (newDirection == 4) {
								offsetX = (int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, -canvas.getWidth());
								offsetY = 0;
								nextOffsetX = canvas.getWidth() + offsetX;
								nextOffsetY = 0;
							} else if (newDirection == 3) {
								offsetX = 0;
								offsetY = (int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, canvas.getHeight());
								nextOffsetX = 0;
								nextOffsetY = -canvas.getHeight() + offsetY;
							} else if (newDirection == 2) {
								offsetX = (int) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, canvas.getWidth());
								offsetY = 0;
								nextOffsetX = -canvas.getWidth() + offsetX;
								nextOffsetY = 0;
							}
							drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f, offsetX, offsetY, null, paint_rect);
							if (bitmap2 != null) {
								drawBitmapToCanvas(canvas, bitmap2, matrix, paint, 255, 1.0f, nextOffsetX, nextOffsetY, null, paint_rect);
							}
							direction = newDirection;
						} else if (animation == SlideShowAnimation.shiny || animation == SlideShowAnimation.shinyzoom) {
							// The first half of the transition shows the current picture with
							// contrast rising, the second half the next picture with contrast
							// falling back; darky does the same toward dark.
							if (j < framerate * (animation_len - 1) + framerate / 2) {
								setContrast(paint, cm, (float) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, 3), mat);
								drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255,
										animation == SlideShowAnimation.shiny ? 1.0f : (float) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 1, 4),
										0, 0, null, paint_rect);
								paint.setColorFilter(null);
							} else {
								if (bitmap2 != null) {
									setContrast(paint, cm, (float) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 3, -3), mat);
									drawBitmapToCanvas(canvas, bitmap2, matrix, paint, 255,
											animation == SlideShowAnimation.shiny ? 1.0f : (float) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 5, -4),
											0, 0, null, paint_rect);
								}
								paint.setColorFilter(null);
							}
						} else if (animation == SlideShowAnimation.darky) {
							if (j < framerate * (animation_len - 1) + framerate / 2) {
								setContrast(paint, cm, (float) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, 0, -2), mat);
								drawBitmapToCanvas(canvas, bitmap1, matrix, paint, 255, 1.0f, 0, 0, null, paint_rect);
								paint.setColorFilter(null);
							} else {
								if (bitmap2 != null) {
									setContrast(paint, cm, (float) UtilsBellaLia.easeInOutQuint(transitionFrame, framerate, -2, 2), mat);
									drawBitmapToCanvas(canvas, bitmap2, matrix, paint, 255, 1.0f, 0, 0, null, paint_rect);
								}
								paint.setColorFilter(null);
							}
						}
					}
					
					// Skipped frames leave counter unchanged, so no gaps appear in the numbering.
					if (skipFrame) {
						lastDirection = direction;
						continue;
					}
					
					if (act.Global().useWatermark()) {
					}
					
					if (act.Global().isBestBit()) {							
						
						// The current picture's caption shows until halfway through the
						// transition, then the next picture's; drawPhotoText fades each one by
						// frame number.
						if (j <= framerate * (animation_len - 1) + framerate / 2 && countToNameHashMap.containsKey(i)
								&& act.texts.containsKey(countToNameHashMap.get(i))) {
							drawPhotoText(canvas, paint_text, act.texts.get(countToNameHashMap.get(i)), j, photoTextSize);
						}
						
						if (j > framerate * (animation_len - 1) + framerate / 2 && countToNameHashMap.containsKey(i+1)
								&& act.texts.containsKey(countToNameHashMap.get(i+1))) {
							drawPhotoText(canvas, paint_text, act.texts.get(countToNameHashMap.get(i+1)), j, photoTextSize);
						}							
					}
					
					// In preview mode nothing is written, but counter still advances.
					if (preview == null) {
						File dest = new File(act.Global().tempSelectedFolder, String.format("image-%09d.jpg", counter));
						UtilsBellaLia.saveBitmapToFileNoRecycle(bitmap, dest);
					}
					counter = counter + 1;
					
					// Progress within the section: picture i's share plus the fraction of its
					// frames done so far.
					publishProgressInStepOfSection(i * 100 / imageFilesSelected.length + j * 100 / imageFilesSelected.length / (framerate * animation_len), currentStep, currentSection, sections.size());
					
					// In preview mode this repaints and sleeps, pacing playback; without a preview
					// it returns at once.
					updatePreview(null);
					
					lastDirection = horizontalSlide ? 4 : direction;
				}
				
				// Rolls forward: the next picture and its pan, zoom and blur become current, and
				// fresh values are drawn for the picture after it. Past the last picture, the old
				// next values are kept.
				bitmap1.recycle();
				if (bitmapBlurred != null) {
					bitmapBlurred.recycle();
				}
				
				// prepare the zoom of the picture after the next one
				int followingMoveX;
				int followingMoveY;
				float followingScale;
				int followingScaleSign;
				if (bitmap2 != null) {
					followingMoveX = getMoveDelta(rnd, bitmap2.getWidth());
					followingMoveY = getMoveDelta(rnd, bitmap2.getHeight());
					followingScale = (float) getFadingFrameScale(followingMoveX, canvas.getWidth(), followingMoveY, canvas.getHeight());
					followingScaleSign = rnd.nextInt(2);
				} else {
					followingScaleSign = newScaleSign;
					followingScale = newScale;
					followingMoveY = nextMoveY;
					followingMoveX = nextMoveX;
				}
				
				originalScaleSign = newScaleSign;
				originalScale = newScale;
				moveY = nextMoveY;
				moveX = nextMoveX;
				bitmap1 = bitmap2;
				
				nextMoveX = followingMoveX;
				nextMoveY = followingMoveY;
				newScale = followingScale;
				newScaleSign = followingScaleSign;
				
				bitmapBlurred = blurredNext;
				bitmapBlurredNext = blurredNext;
				
			}
			
			if (bitmap1 != null && !bitmap1.isRecycled()) {					
				bitmap1.recycle();
			}
			
			if (bitmapBlurred != null && !bitmapBlurred.isRecycled()) {					
				bitmapBlurred.recycle();
			}
			
			if (bitmapBlurredNext != null && !bitmapBlurredNext.isRecycled()) {					
				bitmapBlurredNext.recycle();
			}
			
			// delete the source pictures
			for (int i = 0; i < imageFilesSelected.length; i++) {
				// Title and source frames are removed, leaving only the rendered frames.
				imageFilesSelected[i].delete();
			}
			
			
			// rename files to continue
			imageFilesSelected = act.Global().tempSelectedFolder.listFiles(UtilsBellaLia.filterImage);			
			Arrays.sort(imageFilesSelected, UtilsBellaLia.fileSorterNameAscending);
			
			// Renumbers from image-000000001 so the folder holds an unbroken sequence in play
			// order.
			int kk = 0;
			for (int j = 0; j < imageFilesSelected.length; j++) {
				
				kk = kk + 1;
				File source = imageFilesSelected[j];
				File destFile = new File(act.Global().tempSelectedFolder, String.format("image-%09d.jpg", kk));
				source.renameTo(destFile);
			}
								
		}		
	}
	
	/**
	 * Index of the section being processed; update(String) reads it while ffmpeg runs.
	 */
	private int currentSection;
	
	private Step currentStep;
	
	/**
	 * 0 makes onProgressUpdate show the loading views and reset the bar.
	 */
	public void update() {
		publishProgress(new Integer[] {0});
	}

	/**
	 * Parses an ffmpeg progress line such as "time=00:01:02.50 bitrate=…". The text between time=
	 * and bitrate becomes 0 * 3600 + 1 * 60 + 2.5 = 62.5 seconds, which is 1562 frames at 25 fps.
	 * Lines without both markers, or with fewer than three time parts, are ignored.
	 */
	public void update(String progress) {
		
		if (progress.contains("time=") && progress.contains("bitrate=")) {			
			String matchTime = progress.substring(progress.indexOf("time="), progress.indexOf("bitrate"));
			String[] timeString = matchTime.replace("time=", "").trim().split(":");
			if (timeString.length >= 3) {
				try {
					double processedDuration = Double.parseDouble(timeString[0].trim()) 
							* 60 * 60 + Double.parseDouble(timeString[1].trim()) * 60 
									+ Double.parseDouble(timeString[2].trim());
					
					int processedFrames = (int) (processedDuration * framerateDouble);
					
					
					// Counts rise through the first pass. A count lower than the last one marks
					// the second pass, after which every report goes to the second counter.
					if (processedFramesFirstPass <= processedFrames && processedFramesSecondPass == 0) {
						processedFramesFirstPass = processedFrames;
					} else {
						processedFramesSecondPass = processedFrames;
					}
					
					if (currentStep == Step.GENERATE_VIDEO) {
						
						// Both passes cover the same frames: with 1000 frames, a finished first
						// pass plus 500 in the second give 1500 / 2000 = 75 percent.
						int progressInCurrentStep = (int) (1.0 * (processedFramesFirstPass + processedFramesSecondPass) / (2 * totalNumberOfFrames ) * 100);
						
						publishProgressInStepOfSection(progressInCurrentStep, currentStep, currentSection, sections.size());
						
					} else if (currentStep == Step.PROCESS_ONE_VIDEO_SECTION){
						
						VideoSection section = sections.get(currentSection);
						// Output length is the trim length adjusted for speed. A trim of 2000 to
						// 12000 ms is 10 seconds, 5 at "2x" and 20 at "0.5x"; 2.5 processed
						// seconds at "2x" report 50 percent.
						double totalDuration = (section.videoTrimEnd - section.videoTrimStart) / 1000.0;
						
						String speedString = section.videoSpeed;
						if (speedString == null || speedString.equals("1x")) {
							
						} else if (speedString.equals("2x")) {
							totalDuration = (totalDuration / 2);
						} else if (speedString.equals("4x")) {
							totalDuration = (totalDuration / 4);
						} else if (speedString.equals("0.5x")) {
							totalDuration = (totalDuration * 2);
						} else if (speedString.equals("0.25x")) {
							totalDuration = (totalDuration * 4);
						}					
						
						Log.d(TAG, "ffmpeg PROCESS_ONE_VIDEO_SECTION: processedDuration = "+processedDuration+"; videoDuration = "+totalDuration);
						publishProgressInStepOfSection((int) (processedDuration * 100 / totalDuration), currentStep, currentSection, sections.size());
						
					}
					
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
			}
			
			 
		}
	}

	/**
	 * Gives each section an equal share of 100 percent, or of 90 with several sections to leave
	 * room for concatenation. Each step maps to a slice of that share: 0–5, 5–15, 15–20 and 20–100
	 * percent. For section 1 of 3 during ADD_PADDING at 50, the base is 30, integer steps give a
	 * slice of 31 to 34, and the result is 32.
	 */
	private void publishProgressInStepOfSection(int progressInStep, Step currentStep, int sectionIndex, int n) {		
		int percentageForEntireVideo = 100;
		if (sections.size() > 1) {
			percentageForEntireVideo = 90;
		}
		
		int progressBase = sectionIndex * percentageForEntireVideo / n;

		if (currentStep == Step.COPY_FILE_TO_FOLDER) {
			currentLoadingText = act.appResources.getString(R.string.progress_text_preprocessing);
			publishProgressWithStartEnd(progressInStep, progressBase, progressBase + 5 * percentageForEntireVideo / 100 / n);
		}
		else if (currentStep == Step.ADD_PADDING) {
			currentLoadingText = act.appResources.getString(R.string.progress_text_add_padding);
			publishProgressWithStartEnd(progressInStep, progressBase + 5 * percentageForEntireVideo / 100 / n, progressBase + 15 * percentageForEntireVideo / 100 / n);
		}
		else if (currentStep == Step.PREPARE_FRAMES_AND_TRANSITION) {
			currentLoadingText = act.appResources.getString(R.string.progress_text_single_transition);
			publishProgressWithStartEnd(progressInStep, progressBase + 15 * percentageForEntireVideo / 100 /  n, progressBase + 20 * percentageForEntireVideo / 100 / n);
		}					
		else if (currentStep == Step.GENERATE_VIDEO) {
			currentLoadingText = act.appResources.getString(R.string.progress_text_generate_video);
			publishProgressWithStartEnd(progressInStep, progressBase + 20 * percentageForEntireVideo / 100 / n, progressBase + 100 * percentageForEntireVideo / 100 / n);
		}
		else if (currentStep == Step.PROCESS_ONE_VIDEO_SECTION) {
			currentLoadingText = act.appResources.getString(R.string.progress_text_generate_video);
			publishProgressWithStartEnd(progressInStep, progressBase + 20 * percentageForEntireVideo / 100 / n, progressBase + 100 * percentageForEntireVideo / 100 / n);
			
		}
	}
	
	/**
	 * Fixed slices for a single pass. Only CONCAT_VIDEOS sets a text here, and it maps to 95–99.
	 */
	private void publishProgressInStep(int progressInStep, Step currentStep) {
		

		if (currentStep == Step.COPY_FILE_TO_FOLDER) {
			publishProgressWithStartEnd(progressInStep, 0, 5);
		}
		else if (currentStep == Step.ADD_PADDING) {
			publishProgressWithStartEnd(progressInStep, 5, 15);
		}
		else if (currentStep == Step.PREPARE_FRAMES_AND_TRANSITION) {
			publishProgressWithStartEnd(progressInStep, 15, 20);
		}
		else if (currentStep == Step.GENERATE_VIDEO) {			
			publishProgressWithStartEnd(progressInStep, 20, 90);
		} else if (currentStep == Step.CONCAT_VIDEOS) {
			currentLoadingText = act.appResources.getString(R.string.progress_text_finishing);
			// 95%~99%
			publishProgressWithStartEnd(progressInStep, 95, 99);
		}		
	}

	/**
	 * Maps a 0–100 step value linearly into start..end and clamps at end. In 20..90, a value of 50
	 * gives 55, while 120 gives 104, which is clamped to 90.
	 */
	private void publishProgressWithStartEnd(int progressInStep, int start, int end) {		
		int progressPercentage = (int) (1.0 * (end - start) * progressInStep / 100) + start;
		publishProgress(new Integer[] {progressPercentage <= end ? progressPercentage : end});				
	}
	
	/**
	 * Positive values are normalised by adjustProgress, never shown lower than before, and
	 * animated over 100 ms where ObjectAnimator exists. 0 resets the bar, and a negative value is
	 * shown as its magnitude without those checks. In preview mode the loading views stay hidden.
	 */
	protected void onProgressUpdate(final Integer... progress) {
		try {
			act.runOnUiThread(new Runnable() {
				
				@SuppressLint({"NewApi"})
				@Override
				public void run() {
				if (preview != null)
				{
					act.loadingContainer.setVisibility(View.GONE);
					act.loadingStop.setVisibility(View.GONE);
				}
				else
				{
			        act.loadingContainer.setVisibility(View.VISIBLE);
					act.loadingStop.setVisibility(View.VISIBLE);
			        if (currentLoadingText != null) {
			        	act.loadingText.setVisibility(View.VISIBLE);
			        	act.loadingText.setText(currentLoadingText);
			        }
			        else {
			        	act.loadingText.setVisibility(View.VISIBLE);
			        	act.loadingText.setText(" ");
			        }

			        if (progress.length > 0) {
			        	act.loadingProgress.setVisibility(View.VISIBLE);
			        	if (progress[0] > 0) {
						    // normalize progress
			        		int p = act.Global().adjustProgress(progress[0]);
			        	    if (previousProgress > p) {
			        	        p = previousProgress;
			        	    }
			        	    act.loadingText.setText(currentLoadingText 
			        	    		+ "\n" 
			        	    		+ p + "%");
			        	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				        		ObjectAnimator progress_bar = ObjectAnimator.ofInt(act.loadingProgress, "progress", new int[]{p});
				        		progress_bar.setDuration(100);
				        		progress_bar.setInterpolator(new LinearInterpolator());
				        		progress_bar.start();
			        	    }
			        	    else {
			        	    	act.loadingProgress.setProgress(p);
			        	    }
			        		previousProgress = p;
			        	}
			        	else if (progress[0] == 0){
			        	    act.loadingProgress.setProgress(0);
			        	}
			        	else {
			        	    int p = -progress[0];
			        	    act.loadingText.setText(currentLoadingText + "\n" + p + "%");
			        	    act.loadingProgress.setProgress(p);
			        	}
			        }
				}
				}
			});
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
		
	}

	/**
	 * After the work, a preview run hides the preview views and shows dialog unless the activity
	 * is finishing. Otherwise an .mp4 opens ActivityAudioAndMusic with the file and sections, a
	 * .gif opens ActivityShareGif, and anything else shows a retry toast.
	 */
	protected void onPostExecute(Long result) {
		
		try {
			cleanup();
			
			act.runOnUiThread(new Runnable() {
	
				@Override
				public void run(){
		        act.loadingContainer.setVisibility(View.GONE);
		        act.loadingProgress.setVisibility(View.GONE);

		        // When nospace is set, finalVideoOrGif is null, so outside preview mode the retry
		        // toast follows this message.
		        if (nospace)
		        {
			        // Shows toast
					Resources resources = act.getResources();
		        	String toastMessage = resources.getString(tv.bellalia.cn.R.string.error_no_space);
		        	ToastCustomed toast = ToastCustomed.makeText(act, toastMessage, Toast.LENGTH_LONG);
		        	toast.show();
		        }

		        if (preview != null) {
		            act.slideshow_preview.setVisibility(View.GONE);
		            act.slideshow_preview_stop.setVisibility(View.GONE);
		            act.slideshow_preview_loading_container.setVisibility(View.GONE);
		            act.findViewById(tv.bellalia.cn.R.id.slideshow_preview_hint).setVisibility(View.GONE);
		            act.removeAdViewTop();

		            // stop the preview
		            preview.setImageBitmap(null);
		            preview.invalidate();

		            try{
		                if (false == act.isFinishing()) {
		                    dialog.show();
		                }
		            }catch(Exception e){}
		        } else {

		        	if (finalVideoOrGif != null && finalVideoOrGif.getName().endsWith(".mp4")) {
			            Intent intent = new Intent(act, ActivityAudioAndMusic.class);
			            intent.putExtra("uri", Uri.fromFile(finalVideoOrGif));
			            intent.putExtra("sections", sections);
			            act.startActivity(intent);
			            act.overridePendingTransition(tv.bellalia.cn.R.anim.fragment_slide_left_enter, tv.bellalia.cn.R.anim.fragment_slide_left_exit);
		        	} else 
			        	if (finalVideoOrGif != null && finalVideoOrGif.getName().endsWith(".gif")) {
			        		Intent intent = new Intent(act, ActivityShareGif.class);
			        		intent.putExtra("uri", Uri.fromFile(finalVideoOrGif));
				            act.startActivity(intent);
				            act.overridePendingTransition(tv.bellalia.cn.R.anim.fragment_slide_left_enter, tv.bellalia.cn.R.anim.fragment_slide_left_exit);
		        	    }
			        	else {
			                ToastCustomed.makeText(act, "Something wrong... Try again?", Toast.LENGTH_SHORT).show();
			        	}
		        }
				}
	
			});
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
	
	}
	
	/**
	 * Runs instead of onPostExecute after a cancel. It removes temporary files, hides the loading
	 * and preview views, and shows dialog when one was given.
	 */
	protected void onCancelled() {
		
		cleanup();
		
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
	        act.loadingContainer.setVisibility(View.GONE);
	        act.loadingProgress.setVisibility(View.GONE);
	        if (preview != null) {
	            act.slideshow_preview.setVisibility(View.GONE);
	            act.slideshow_preview_stop.setVisibility(View.GONE);
	            act.slideshow_preview_loading_container.setVisibility(View.GONE);
	            act.findViewById(tv.bellalia.cn.R.id.slideshow_preview_hint).setVisibility(View.GONE);

	            // stop the preview
	            preview.setImageBitmap(null);
	            preview.invalidate();
	        }

	        if (dialog != null) {
	        	dialog.show();
	        }
			}
			
		});
		
	}
	
	private float rotate1;
	private float rotate2;
}
