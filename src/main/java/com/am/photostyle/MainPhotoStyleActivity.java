/*
 * Runs a photo editor screen. The user takes a photo or picks one from device folders, then drags,
 * pinches and rotates it under a frame overlay. The user can also apply numbered filters and add
 * typed text or cropped cutouts as movable stickers through PhotoSortrView. Frame menus, lists and
 * preview images come from a server as XML and PNG files; AsyncTasks do the network and filter
 * work in their background steps and update views in their post steps. Many fields carry state
 * from one step to the next, such as the frame details that FrameLoadTask sets and the download
 * and like handlers read. Saving captures the image container as a JPEG and opens ShareActivity.
 */
package com.am.photostyle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.am.adapter.FilterAdapter;
import com.am.adapter.FrameGridAdapter;
import com.am.adapter.FrameMenuAdapter;
import com.am.adapter.LocalFrameAdapter;
import com.am.data.DatabaseHelper;
import com.am.dialog.LoadingDialog;
import com.am.gallery.FolderAdapter;
import com.am.gallery.FolderImageAdapter;
import com.am.gallery.ImageFolder;
import com.am.listviewhorizontal.HorizontalListView;
import com.am.model.FrameCategory;
import com.am.model.FrameGroup;
import com.am.model.LocalFrame;
import com.am.model.OnlineFrame;
import com.am.popup.PopupActionMenu;
import com.am.popup.PopupItem;
import com.am.scan.FolderScanner;
import com.am.service.FrameUrls;
import com.am.service.XmlParser;
import com.am.util.BitmapUtils;
import com.am.util.FrameStorage;
import com.customview.PhotoSortrView;
import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.hsmobile.hsexitapp.device.DeviceInfo;
import com.hsmobile.photostyle.R;
import com.lightbox.android.photoprocessing.PhotoProcessing;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.startapp.android.publish.StartAppAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements FolderScanner.Listener so that the device folder scan started by setupGalleryView and
 * refreshGallery reports back through onFoldersLoaded. The many public handlers that take only the
 * clicked View are not called from this class itself.
 */
public class MainPhotoStyleActivity extends BaseActivity implements FolderScanner.Listener {

	/**
	 * These panels are toggled between VISIBLE and GONE and never flipped between children. They
	 * are static so the static animation helpers and other code can reach them.
	 */
	static ViewFlipper frameFlipper;
	static ViewFlipper filterFlipper;
	static ViewFlipper textFlipper;
	static ViewFlipper buttonFlipper;
	public static ImageView textImageView;
	public static String savedFileName;
	/**
	 * Set to this activity in onCreate. The static hide and show helpers load their animations
	 * through it, so they need onCreate to have run first.
	 */
	static Context appContext;

	public static ViewFlipper deleteTextFlipper;
	public static ImageButton deleteTextButton;

	public static ImageLoader imageLoader = ImageLoader.getInstance();
	private Bitmap processedBitmap;
	private FrameLayout imageContainer;
	private FrameLayout touchLayer;
	private String frameDownloadDir, frameCacheDir, photoDir;
	private ImageView frameImageView, photoImageView;
	private HorizontalListView filterHorizontalList;

	private ListView galleryListView;
	private ListView filterListView;

	private LocalFrameAdapter galleryAdapter;

	private EditText textInput;
	private TextView overlayText;

	private LoadingDialog processingDialog;

	private Bitmap filterSourceBitmap;

	/**
	 * Thumbnails for both filter lists. Index 0 is the unfiltered sample and index n holds filter
	 * n, so a tapped position is passed straight through as the filter number. It stays null until
	 * loadFilters runs, and btnFilter_Onclick treats null as nothing to filter yet.
	 */
	private List<Bitmap> filterBitmaps;
	private LoadingDialog filterDialog;

	private PhotoSortrView photoSortView;

	private LayoutInflater layoutInflater;

	/**
	 * Replaced by loadFrameGroup with the list of the chosen FrameGroup. FrameListTask fetches
	 * from the server only while this list is empty and then appends the parsed frames to it.
	 */
	private List<OnlineFrame> frameList;
	/**
	 * Holds one FrameGroup per menu category, in the same order as menuItems, so index i in both
	 * lists means the same category. Entries are added on the UI thread by the menu thread's
	 * hand-over.
	 */
	private List<FrameGroup> frameGroupList;

	private OnlineFrame currentFrame;

	private GridView frameGridView;
	private ViewFlipper downloadFlipper;
	private ViewFlipper moreFramesFlipper;
	private View downloadView;
	private View moreFramesView;
	private ImageView demoImageView;
	private TextView frameNameText;

	private TextView frameSizeText;
	private TextView downloadCountText;
	private TextView likeText;

	private FrameGridAdapter frameGridAdapter;

	/**
	 * Frames found on storage by loadFrames, followed by one last entry that stands for loading
	 * more frames. The gallery list click relies on that entry being last.
	 */
	private List<LocalFrame> filterFrameList;

	private String frameListDir;
	private String frameImageDir;
	private String saveDir;
	/**
	 * Action string of the selected frame category, sent to the server by FrameListTask. The menu
	 * thread sets it to the first category and a category tap changes it; it stays null until one
	 * of these happens.
	 */
	private String currentCategory;
	private Typeface defaultFont;
	private Typeface font2;
	private Typeface font3;
	private Typeface font4;
	private Typeface font5;
	private Typeface font6;
	private Typeface font7;
	private Typeface font8;
	private Typeface font9;
	private Typeface font10;
	private Typeface font11;
	private Typeface font12;
	private Typeface font13;
	private Bitmap spareBitmap;
	private FrameCategory menuCategory;
	private FrameGroup menuGroup;
	private LinearLayout toolLeftLayout;
	private List<ImageFolder> folderList;
	private FolderAdapter folderAdapter;
	private FolderImageAdapter imageAdapter;
	private ArrayList<String> imagePaths;
	private GridView folderGridView;
	private GridView imageGridView;
	private ViewFlipper chooseImageFlipper;
	private View galleryView;
	private InterstitialAd interstitialAd;

	private CropImageView cropImageView;

	private ImageView cropResultImageView;

	private ViewFlipper cropFlipper;

	private View cropView;
	/**
	 * Last font picked through applyFont. The text watcher and applyTextColor reapply it to
	 * overlayText so a new text or color keeps the chosen face. It is null until a font handler
	 * runs.
	 */
	private Typeface currentTypeface;
	private DatabaseHelper databaseHelper;

	private Button downloadButton;
	private Drawable downloadIcon;
	private Drawable openIcon;
	private LinearLayout moreMenuLayout;
	private ListView typeListView;
	/**
	 * Category list shown by frameMenuAdapter. It is changed only on the UI thread, from the menu
	 * thread's hand-over.
	 */
	private List<FrameCategory> menuItems;
	private int selectedTextColor;
	private PopupActionMenu cameraMenu;
	private PopupActionMenu galleryMenu;
	public PhotoProcessing photoProcessing;
	FrameMenuAdapter frameMenuAdapter;
	/**
	 * Crop panel state. cropSourceBitmap is the image being cut: first the sampled pick, then the
	 * region cut by CropImageOnclick. cropPreviewBitmap is the prepared and decorated result. Each
	 * new pick resets the preview to null, so DoneCropOnclick falls back to the source.
	 */
	Bitmap cropPreviewBitmap;
	Bitmap cropSourceBitmap;

	/**
	 * currentBitmap is the base photo as loaded. filteredBitmap is the last filter output, shown
	 * in its place without replacing it, so resetPhoto can bring back the unfiltered photo.
	 */
	private Bitmap currentBitmap;
	private Bitmap backupBitmap;
	private Bitmap filteredBitmap;

	/**
	 * Written by SaveImageTask's background step and read in its post step, where it picks between
	 * opening ShareActivity and showing an error toast.
	 */
	Boolean saveSucceeded = false;

	// ****************** XML Tags ************************************/
	private final String framesTag = "FRAMES";
	/**
	 * Tag names read from server XML. A menu document holds menu elements with name and action. A
	 * frame list holds one path element with the base URL and item elements with id, size, down
	 * and like.
	 */
	private final String pathTag = "path";
	private final String itemTag = "item";
	private final String idTag = "id";
	private final String sizeTag = "size";
	private final String downTag = "down";
	private final String likeTag = "like";
	private final String menuTag = "menu";
	private final String nameTag = "name";
	private final String actionTag = "action";
	/**
	 * Scratch values reused for each menu element that the menu thread parses.
	 */
	private String menuName = "";
	private String menuAction = "";

	// ***Touch and scale variables ***********************/
	private PointF touchStart = new PointF();
	private PointF zoomMidPoint = new PointF();
	private float oldDistance = 1f;
	/**
	 * Non-null only after a second finger came down more than 10 px from the first; the move
	 * handler applies rotation only then. ACTION_DOWN clears it back to null.
	 */
	private float[] zoomCoords = null;
	private float oldRotation = 0, newRotation = 0;
	/**
	 * currentMatrix is the live transform of the photo, and savedMatrix is a snapshot taken when a
	 * gesture starts. Each move rebuilds currentMatrix from the snapshot, so offsets and scales
	 * are measured from the gesture start and do not add up event by event.
	 */
	private Matrix currentMatrix = new Matrix();
	private Matrix matrixBuffer = new Matrix(), savedMatrix = new Matrix(), savedMatrix2 = new Matrix();
	private int touchMode = 0;// 0=none 1=drag 2=zoom

	/**
	 * URL segments placed between the server base path and the frame id, giving base + segment +
	 * id + ".png".
	 */
	private String smallPath = "/small/";
	private String largePath = "/large/";
	private String demoPath = "/demo/";
	/**
	 * Details of the frame being viewed. FrameLoadTask copies them from the chosen OnlineFrame,
	 * and the download and like handlers read them. FrameListTask also overwrites them while
	 * parsing, so after a list load they hold the last parsed item until a frame is tapped.
	 */
	private String frameFileName = "";
	private String frameSize = "";
	private String frameSmallUrl = "";
	private String frameLargeUrl = "";
	private String frameDemoUrl = "";
	private String frameDownloadCount = "";
	private String frameLikeCount = "";
	private String deviceId = "user@mail.example";
	private String framePath = "";
	/**
	 * Like total shown on the download panel. FrameLoadTask parses it from frameLikeCount, and
	 * toggleLike moves it by one.
	 */
	private int likeCount = 0;

	/**
	 * Result handed from a task's background step to its post step. Each run sets it to null
	 * first, so a failed download shows nothing instead of an older image.
	 */
	private Bitmap downloadedBitmap = null;
	/**
	 * Output file of the last camera request; onActivityResult reads the photo back from it and
	 * requires it to exist.
	 */
	private File cameraImageFile = null;
	/**
	 * adLoaded follows the interstitial listener. adShown lets the interstitial appear at most
	 * once per activity instance, after a successful save.
	 */
	private boolean adShown = false;
	private boolean adLoaded = false;
	/**
	 * Chooses where a newly taken or picked photo goes. False makes it the base photo; true sends
	 * it to the crop panel so it is added as a sticker. The camera and gallery popup menus set it
	 * before acting.
	 */
	Boolean isGalleryMode = true;
	/**
	 * Position in frameList of the frame last tapped in the grid. FrameLoadTask and toggleLike
	 * read the frame at this index.
	 */
	int selectedFrameIndex = 0;
	/**
	 * Target width and height for sampling a picked image into the crop panel: the photo view
	 * height, capped at 500. A view 420 px high gives 420, and one 900 px high gives 500.
	 */
	int imageSize = 0;

	/**
	 * Builds the screen in an order later steps rely on. layoutInflater and appContext are set
	 * before setupGalleryView, setupDownloadView runs before typeListView gets its adapter, and
	 * loadFilters runs before setupCropView binds filterBitmaps. Exceptions in the main block are
	 * only printed, so a failure leaves the views after it unset, while the interstitial setup
	 * still runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		FrameStorage.init();
		StartAppAd.showSlider(this);
		// Set before any helper runs, because setupGalleryView builds its adapter with it and the
		// static animation helpers read it.
		appContext = this;
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		layoutInflater = LayoutInflater.from(appContext);
		setupGalleryView();
		toolLeftLayout = (LinearLayout) findViewById(R.id.main_ll_toolLeft);
		// Menu ids 2 and 4 make the chosen photo the base photo; ids 1 and 3 add it as a sticker.
		// The two listeners below set isGalleryMode from these ids and dismiss their menu
		// themselves.
		PopupItem capturePhoto = new PopupItem(2, "Capture Photo", getResources().getDrawable(R.drawable.ic_layer_below));
		PopupItem addCapturePhoto = new PopupItem(1, "Add capture photo", getResources().getDrawable(R.drawable.ic_layer_above));
		PopupItem photoGallery = new PopupItem(4, "Choose photo", getResources().getDrawable(R.drawable.ic_layer_below));
		PopupItem addPhotoGallery = new PopupItem(3, "Add photo", getResources().getDrawable(R.drawable.ic_layer_above));
		addCapturePhoto.setSticky(true);
		capturePhoto.setSticky(true);
		photoGallery.setSticky(true);
		addPhotoGallery.setSticky(true);
		cameraMenu = new PopupActionMenu(this, LinearLayout.VERTICAL);
		cameraMenu.addItem(capturePhoto);
		cameraMenu.addItem(addCapturePhoto);
		cameraMenu.setOnActionClickListener(new PopupActionMenu.OnActionClickListener() {
			@Override
			public void onActionClick(PopupActionMenu menu, int position, int menuId) {
				if (menuId == 2) {
					isGalleryMode = false;
					openCamera();
					cameraMenu.dismiss();
				} else if (menuId == 1) {
					isGalleryMode = true;
					openCamera();
					cameraMenu.dismiss();
				}
			}
		});
		galleryMenu = new PopupActionMenu(this, LinearLayout.VERTICAL);
		galleryMenu.addItem(photoGallery);
		galleryMenu.addItem(addPhotoGallery);
		galleryMenu.setOnActionClickListener(new PopupActionMenu.OnActionClickListener() {
			@Override
			public void onActionClick(PopupActionMenu menu, int position, int menuId) {
				if (menuId == 4) {
					isGalleryMode = false;
					refreshGallery();
					galleryMenu.dismiss();
				} else if (menuId == 3) {
					isGalleryMode = true;
					refreshGallery();
					galleryMenu.dismiss();
				}

			}
		});
		try {
			frameGroupList = new ArrayList<FrameGroup>();
			frameImageView = (ImageView) findViewById(R.id.imageviewFrame);
			photoImageView = (ImageView) findViewById(R.id.imageview);
			photoImageView.setOnTouchListener(new ImageTouchListener());
			textImageView = (ImageView) findViewById(R.id.imageviewText);
			textImageView.setOnTouchListener(new ImageTouchListener());
			imageContainer = (FrameLayout) findViewById(R.id.framelayout_Image);
			touchLayer = (FrameLayout) findViewById(R.id.frametestTouch);

			// Decides which layer each touch goes to. When PhotoSortrView reports an image at the
			// touch point, textImageView is disabled so the sticker can be moved; otherwise it is
			// enabled again. Returning false lets the same event continue to the views below.
			touchLayer.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (PhotoSortrView.isTouchingImage(event.getX(), event.getY())) {
						textImageView.setEnabled(false);
					} else {
						textImageView.setEnabled(true);
					}

					return false;
				}
			});

			deleteTextButton = (ImageButton) findViewById(R.id.main_ibt_deleteText);
			deleteTextFlipper = (ViewFlipper) findViewById(R.id.mainViewFDeleteText);

			frameFlipper = (ViewFlipper) findViewById(R.id.viewF_Frame);
			filterFlipper = (ViewFlipper) findViewById(R.id.viewF_Filter);
			filterFlipper.setVisibility(View.GONE);
			buttonFlipper = (ViewFlipper) findViewById(R.id.viewF_Button);

			// A touch on the image area closes the frame and text panels and may show the adjust
			// buttons. It returns false, so the image touch handlers still get the event.
			imageContainer.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (frameFlipper.getVisibility() == View.VISIBLE) {
						frameFlipper.setVisibility(View.GONE);
						frameFlipper.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.slide_out_left));
					}
					textFlipper.setVisibility(View.GONE);
					showAdjustButton();
					return false;
				}
			});

			textFlipper = (ViewFlipper) findViewById(R.id.vF_Text);
			textInput = (EditText) findViewById(R.id.photo_edittext);
			// The input and the overlay start with the same text, so the overlay matches before
			// any typing.
			textInput.setText("Photo Studio");
			photoDir = FrameStorage.photoDir;
			frameDownloadDir = FrameStorage.frameDownloadDir;
			frameCacheDir = FrameStorage.frameCacheDir;
			galleryListView = (ListView) findViewById(R.id.list_gallery);
			filterListView = (ListView) findViewById(R.id.main_lv_filter);
			filterFrameList = new ArrayList<LocalFrame>();
			frameListDir = FrameStorage.frameListDir;
			frameImageDir = FrameStorage.frameImageDir;
			saveDir = FrameStorage.saveDir;
			// loadFrames fills filterFrameList before the adapter is built over it, so the list
			// opens with any frames already on storage.
			loadFrames();
			galleryAdapter = new LocalFrameAdapter(this, filterFrameList);
			galleryListView.setAdapter(galleryAdapter);
			// The last row is the load-more entry added by loadFrames and fetches online frames.
			// Any other row decodes that frame from storage and lays it over the photo as the
			// frame view's background.
			galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					textFlipper.setVisibility(View.GONE);
					if (position == filterFrameList.size() - 1) {
						loadMoreFrames(currentCategory);
					} else {
						Bitmap bitmap = BitmapFactory.decodeFile(filterFrameList.get(position).getFramePath());
						frameImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				}
			});
			loadFonts();
			overlayText = (TextView) findViewById(R.id.main_tv_text);
			overlayText.setText("Photo Studio");
			overlayText.setDrawingCacheEnabled(true);
			overlayText.setTextColor(Color.BLACK);
			overlayText.setTypeface(defaultFont);
			textInput.setTypeface(defaultFont);
			photoSortView = (PhotoSortrView) findViewById(R.id.main_photoView);
			// Each callback copies the whole input into overlayText at size 50 with the current
			// font. beforeTextChanged still sees the old text, and afterTextChanged brings the
			// overlay up to date.
			textInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					overlayText.setText(textInput.getText());
					overlayText.setTextSize(50.0F);
					overlayText.setTypeface(currentTypeface);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					overlayText.setText(textInput.getText());
					overlayText.setTextSize(50.0F);
					overlayText.setTypeface(currentTypeface);
				}

				@Override
				public void afterTextChanged(Editable s) {
					overlayText.setText(textInput.getText());
					overlayText.setTextSize(50.0F);
					overlayText.setTypeface(currentTypeface);
				}
			});
			// Banner for the main layout. The same banner setup is repeated for each inflated
			// panel.
			LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewArea2);
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getString(R.string.ADMOBID));
			adViewLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
			adView.loadAd(adRequest);
			setupDownloadView();
			menuItems = new ArrayList<FrameCategory>();
			// Fetches the category menu off the UI thread, and only while frameGroupList is empty.
			// The results are handed over with runOnUiThread. A runnable posted from this thread
			// runs only after onCreate returns, so frameMenuAdapter, created further down, is set
			// by then.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (frameGroupList.size() == 0) {
							FrameUrls frameHSList = new FrameUrls();
							String menuUrl = frameHSList.menuUrl();
							XmlParser xmlParser = new XmlParser();
							Document menuDocument = xmlParser.getDocument(xmlParser.getXmlFromUrl(menuUrl));
							NodeList menuItemList = menuDocument.getElementsByTagName(menuTag);
							// The adapter's lists are only changed on the UI thread, so the menu is
							// built here first and handed over below.
							final List<FrameCategory> categories = new ArrayList<FrameCategory>();
							final List<FrameGroup> groups = new ArrayList<FrameGroup>();
							// A malformed menu element is skipped so the rest still load.
							for (int i = 0; i < menuItemList.getLength(); i++) {
								try {
									Element menuElement = (Element) menuItemList.item(i);
									menuName = xmlParser.getValue(menuElement, nameTag);
									menuAction = xmlParser.getValue(menuElement, actionTag);
									menuCategory = new FrameCategory(menuName, menuAction);
									categories.add(menuCategory);
									menuGroup = new FrameGroup(new ArrayList<OnlineFrame>());
									groups.add(menuGroup);
								} catch (Exception e) {
								}
							}
							// With an empty menu, get(0) throws. The outer catch then leaves
							// currentCategory unset, and nothing is handed over.
							currentCategory = categories.get(0).getAction();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										menuItems.addAll(categories);
										frameGroupList.addAll(groups);
										frameMenuAdapter.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			frameMenuAdapter = new FrameMenuAdapter(appContext, menuItems);
			// typeListView is found inside setupDownloadView, so that call has to stay before this
			// one.
			typeListView.setAdapter(frameMenuAdapter);
			databaseHelper = new DatabaseHelper(this);
			// Selecting position 0 matches the menu thread, which sets currentCategory to the
			// first category.
			frameMenuAdapter.setSelectedPosition(0);
			// loadFilters fills filterBitmaps, which setupCropView binds to the crop filter list,
			// so the two calls have to keep this order.
			loadFilters();
			setupCropView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ******************* ads **********//
		interstitialAd = new InterstitialAd(this);
		// Loaded once here. The listener keeps adLoaded current, and SaveImageTask shows the ad
		// only when it is ready.
		interstitialAd.setAdUnitId(getString(R.string.ADMOBIDFULL));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adLoaded = true;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				adLoaded = false;
			}
		});
		AdRequest adRequest2 = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest2);
		// ------- ads --------//
	};

	/**
	 * Opens the database again each time the activity comes forward, before any like lookup.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			databaseHelper.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Load Frames from SD card
	 */
	public void loadFrames() {
		// Builds filterFrameList from storage only when frameListDir holds more than 10 files;
		// with 10 or fewer it shows a toast. A file counts only if the same name exists in both
		// frameListDir and frameImageDir, and both paths are stored. For example, 12 files of
		// which 9 have a match give 9 frames plus the load-more entry. If the directory is
		// missing, listFiles returns null and the outer catch leaves the list as it was.
		try {
			File frameListFile = new File(frameListDir);
			File[] listF = frameListFile.listFiles();
			if (listF.length > 10) {
				for (int j = 0; j < listF.length; j++) {
					try {
						String fileName = listF[j].getName();
						String imageFramePath = frameImageDir + fileName;
						String framePath = frameListDir + fileName;
						File imageFrameFile = new File(imageFramePath);
						File frameFile = new File(framePath);
						if (imageFrameFile.exists() && frameFile.exists()) {
							LocalFrame filterFrame = new LocalFrame(framePath, imageFramePath);
							filterFrameList.add(filterFrame);
						}
					} catch (Exception fex) {
						fex.printStackTrace();
					}
				}
				// Appended last because the gallery list click treats the last position as load
				// more.
				LocalFrame moreFrames = new LocalFrame(R.drawable.fmore);
				filterFrameList.add(moreFrames);
			} else {
				showLongToast("Error frames Sd, Please use frames HD");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param path
	 * @param filename
	 * @return true if it exists or false if it doesn't
	 */
	public Boolean fileExists(String path, String filename) {
		// Joins path and filename by plain concatenation, so path must already end with a
		// separator. Callers pass directory fields with a frame id.
		File file = new File(path + filename);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resolves name inside dir and throws IOException when the canonical result falls outside it.
	 * A separator is added to the base so that a sibling such as framesX does not count as inside
	 * frames. For example, a name of ../x.png resolves to the parent directory and is refused.
	 * Both download tasks call this before writing a server-supplied id to disk.
	 */
	private static File fileInDirectory(String dir, String name) throws IOException {
		String basePath = new File(dir, ".").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		File file = new File(dir, name);
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("File name outside of directory: " + name);
		}
		return file;
	}

	/**
	 * Loads the thirteen asset fonts font1.ttf to font13.ttf and shows each in its sample
	 * TextView, so the picker displays every font in its own face. The font handlers pass these
	 * fields to applyFont. If a load fails, the fields after it stay null.
	 */
	public void loadFonts() {
		try {
			TextView tv1 = (TextView) findViewById(R.id.font_text_1);
			TextView tv2 = (TextView) findViewById(R.id.font_text_2);
			TextView tv3 = (TextView) findViewById(R.id.font_text_3);
			TextView tv4 = (TextView) findViewById(R.id.font_text_4);
			TextView tv5 = (TextView) findViewById(R.id.font_text_5);
			TextView tv6 = (TextView) findViewById(R.id.font_text_6);
			TextView tv7 = (TextView) findViewById(R.id.font_text_7);
			TextView tv8 = (TextView) findViewById(R.id.font_text_8);
			TextView tv9 = (TextView) findViewById(R.id.font_text_9);
			TextView tv10 = (TextView) findViewById(R.id.font_text_10);
			TextView tv11 = (TextView) findViewById(R.id.font_text_11);
			TextView tv12 = (TextView) findViewById(R.id.font_text_12);
			TextView tv13 = (TextView) findViewById(R.id.font_text_13);
			defaultFont = Typeface.createFromAsset(getAssets(), "fonts/font1.ttf");
			font2 = Typeface.createFromAsset(getAssets(), "fonts/font2.ttf");
			font3 = Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");
			font4 = Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");
			font5 = Typeface.createFromAsset(getAssets(), "fonts/font5.ttf");
			font6 = Typeface.createFromAsset(getAssets(), "fonts/font6.ttf");
			font7 = Typeface.createFromAsset(getAssets(), "fonts/font7.ttf");
			font8 = Typeface.createFromAsset(getAssets(), "fonts/font8.ttf");
			font9 = Typeface.createFromAsset(getAssets(), "fonts/font9.ttf");
			font10 = Typeface.createFromAsset(getAssets(), "fonts/font10.ttf");
			font11 = Typeface.createFromAsset(getAssets(), "fonts/font11.ttf");
			font12 = Typeface.createFromAsset(getAssets(), "fonts/font12.ttf");
			font13 = Typeface.createFromAsset(getAssets(), "fonts/font13.ttf");
			tv1.setTypeface(defaultFont);
			tv2.setTypeface(font2);
			tv3.setTypeface(font3);
			tv4.setTypeface(font4);
			tv5.setTypeface(font5);
			tv6.setTypeface(font6);
			tv7.setTypeface(font7);
			tv8.setTypeface(font8);
			tv9.setTypeface(font9);
			tv10.setTypeface(font10);
			tv11.setTypeface(font11);
			tv12.setTypeface(font12);
			tv13.setTypeface(font13);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	/**
	 * Each of the thirteen font handlers applies the matching field that loadFonts filled.
	 */
	public void font1Onclick(View v) {
		applyFont(defaultFont);
	}

	public void font2Onclick(View v) {
		applyFont(font2);
	}

	public void font3Onclick(View v) {
		applyFont(font3);
	}

	public void font4Onclick(View v) {
		applyFont(font4);
	}

	public void font5Onclick(View v) {
		applyFont(font5);
	}

	public void font6Onclick(View v) {
		applyFont(font6);
	}

	public void font7Onclick(View v) {
		applyFont(font7);
	}

	public void font8Onclick(View v) {
		applyFont(font8);
	}

	public void font9Onclick(View v) {
		applyFont(font9);
	}

	public void font10Onclick(View v) {
		applyFont(font10);
	}

	public void font11Onclick(View v) {
		applyFont(font11);
	}

	public void font12Onclick(View v) {
		applyFont(font12);
	}

	public void font13Onclick(View v) {
		applyFont(font13);
	}

	/**
	 * Builds the filter thumbnails once. Index 0 is the bm_filter sample as it is, and indices 1
	 * to 12 are that sample run through filters 1 to 12, so a tapped position is the filter
	 * number. Position 0 restores the unfiltered photo, and any other position runs
	 * PhotoFilterTask with that number. If the sample fails to decode, an empty list is still
	 * bound.
	 */
	public void loadFilters() {
		try {
			filterSourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bm_filter);
			if (filterBitmaps == null) {
				filterBitmaps = new ArrayList<Bitmap>();
				if (filterSourceBitmap != null) {
					filterBitmaps.add(filterSourceBitmap);
					for (int v = 1; v < 13; v++) {
						filterBitmaps.add(photoProcessing.filterPhoto(filterSourceBitmap, v, false));
					}
				}
				filterListView.setAdapter(new FilterAdapter(this, filterBitmaps));
				filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
						if (p == 0) {
							resetPhoto();
						} else {
							new PhotoFilterTask().execute(p);

						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the stored base photo again. filteredBitmap and the photo matrix are left as they are.
	 */
	public void resetPhoto() {
		try {
			photoImageView.setImageBitmap(currentBitmap);
		} catch (Exception e) {
		}
	}

	/**
	 * Releases sticker, adapter and bitmap resources, clears the lists and closes the database.
	 * Any exception is dropped so that super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			photoSortView.release();
			if (filterBitmaps != null) {
				filterBitmaps.clear();
				filterBitmaps = null;
			}
			if (currentBitmap != null) {
				currentBitmap.recycle();
				currentBitmap = null;
			}
			if (filteredBitmap != null) {
				filteredBitmap.recycle();
				currentBitmap = null;
			}
			if (filterSourceBitmap != null) {
				filterSourceBitmap.recycle();
				currentBitmap = null;
			}
			if (backupBitmap != null) {
				backupBitmap.recycle();
				backupBitmap = null;
			}
			if (spareBitmap != null) {
				spareBitmap.recycle();
				spareBitmap = null;
			}
			if (filterFrameList != null) {
				filterFrameList.clear();
				filterFrameList = null;
			}
			if (frameList != null) {
				frameList.clear();
				frameList = null;
			}
			if (frameGroupList != null) {
				frameGroupList.clear();
				frameGroupList = null;
			}
			if (folderAdapter != null) {
				folderAdapter.release();
				folderAdapter = null;
			}
			if (imageAdapter != null) {
				imageAdapter.release();
				imageAdapter = null;
			}
			if (frameGridAdapter != null) {
				frameGridAdapter.release();
				frameGridAdapter = null;
			}
			frameDemoUrl = "";
			frameLargeUrl = "";
			frameSmallUrl = "";
			frameDownloadCount = "";
			databaseHelper.close();
			if (zoomCoords != null)
				zoomCoords = null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Closes the frame, text and filter panels. The photo touch listener calls it on every touch.
	 */
	public void hideFrameMenus() {
		hideWithAnimation(frameFlipper, R.anim.slide_out_left);
		hideWithAnimation(textFlipper, R.anim.slide_out_top);
		hideWithAnimation(filterFlipper, R.anim.slide_out_right);
	}

	public void CameraOnclick(View v) {
		cameraMenu.show(toolLeftLayout);
	}

	/***
	 * Open camera
	 */
	public void openCamera() {
		// Asks a camera app to write into DCIM/image.jpg on external storage, so each capture
		// replaces the previous one. Request code 0 is the code onActivityResult checks.
		try {
			// create parameters for Intent with filename
			File folder = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/");
			folder.mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraImageFile = new File(folder.toString() + "/image.jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
			startActivityForResult(intent, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Handles only request 0 with RESULT_OK and an existing output file. With isGalleryMode false,
	 * the capture becomes the base photo and the chooser closes. With true, it is sampled to
	 * imageSize and opened in the crop panel with no preview yet.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 0 && resultCode == RESULT_OK && cameraImageFile.exists()) {

				if (currentBitmap != null) {
					currentBitmap = null;
				}
				if (!isGalleryMode) {
					loadPhotoFromPath(cameraImageFile.getPath());
					hideWithAnimation(chooseImageFlipper, R.anim.fade_out);
				} else {
					showWithAnimation(cropFlipper, R.anim.slide_in_right);
					if (photoImageView.getHeight() < 500) {
						imageSize = photoImageView.getHeight();
					} else {
						imageSize = 500;
					}
					Bitmap cameraBitmap = BitmapUtils.decodeSampledBitmap(cameraImageFile.getPath(), imageSize, imageSize);
					cropSourceBitmap = cameraBitmap;
					cropPreviewBitmap = null;
					cropImageView.setImageBitmap(cameraBitmap);
					cropResultImageView.setImageBitmap(cameraBitmap);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Loads the photo through FrameStorage.loadBitmap with the photo view passed in. It then
	 * starts the photo with an identity matrix so earlier drags and zooms do not carry over.
	 */
	private void loadPhotoFromPath(String path) {
		try {
			currentBitmap = FrameStorage.loadBitmap(path, photoImageView);
			if (backupBitmap != null)
				;
			photoImageView.setImageBitmap(currentBitmap);
			currentMatrix = new Matrix();
			photoImageView.setImageMatrix(currentMatrix);
			showAdjustButton();
		} catch (Exception e) {
			showToast("Please try again!");
		}

	}

	public void showToast(final String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void GalleryOnclick(View v) {
		galleryMenu.show(toolLeftLayout);
	}

	public void btnSave_Onclick(View v) {
		new SaveImageTask().execute();
	}

	/**
	 * Toggles the frame panel and closes the text and filter panels. With no frames listed, it
	 * retries loadFrames instead of opening an empty panel.
	 */
	public void btnframes_onclick(View v) {
		if (filterFrameList.size() != 0) {
			if (frameFlipper.getVisibility() == View.GONE) {
				showWithAnimation(frameFlipper, R.anim.slide_in_left);
			} else {
				hideWithAnimation(frameFlipper, R.anim.slide_out_left);
			}
			hideWithAnimation(textFlipper, R.anim.slide_out_top);
			hideWithAnimation(filterFlipper, R.anim.slide_out_right);
		} else {
			loadFrames();
		}
	}

	/**
	 * Opens the online frames for the first category: group 0 becomes frameList, and the category
	 * the menu thread stored is fetched.
	 */
	public void btnMoreFrames_onclick(View v) {
		loadFrameGroup(0);
		loadMoreFrames(currentCategory);
	}

	/**
	 * Toggles the filter panel and closes the other two. A null filterBitmaps means the thumbnails
	 * were never built, so only a toast is shown.
	 */
	public void btnFilter_Onclick(View v) {
		if (filterBitmaps == null) {
			showToast("Choose your photo");
		} else {
			if (filterFlipper.getVisibility() == View.GONE) {
				showWithAnimation(filterFlipper, R.anim.slide_in_right);
			} else {
				hideWithAnimation(filterFlipper, R.anim.slide_out_right);
			}
			hideWithAnimation(frameFlipper, R.anim.slide_out_left);
			hideWithAnimation(textFlipper, R.anim.slide_out_top);
		}
	}

	public void btnText_Onclick(View v) {
		if (textFlipper.getVisibility() == View.GONE) {
			showWithAnimation(textFlipper, R.anim.slide_in_top);
		} else {
			hideWithAnimation(textFlipper, R.anim.slide_out_top);
		}
		hideWithAnimation(frameFlipper, R.anim.slide_out_left);
		hideWithAnimation(filterFlipper, R.anim.slide_out_right);

	}

	/**
	 * Uses the large frame already in frameDownloadDir when one is present and closes both frame
	 * panels. Otherwise it starts FrameDownloadTask on frameLargeUrl, which FrameLoadTask set.
	 * Nothing happens offline except a toast.
	 */
	public void Download_Onclick(View v) {
		try {
			FrameStorage.clickFeedback(appContext, 40);
			if (FrameStorage.isOnline(appContext)) {
				if (fileExists(frameDownloadDir, frameFileName)) {
					frameImageView.setBackgroundDrawable(new BitmapDrawable(frameDownloadDir + frameFileName));
					hideWithAnimation(downloadFlipper, R.anim.fade_out);
					hideWithAnimation(moreFramesFlipper, 0);
				} else {
					showLoadingDialog("Download frame...", new FrameDownloadTask().execute(frameLargeUrl));
				}
			} else {
				showToast("Please check your connection internet");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Toggles the like of the frame shown on the download panel, named by frameFileName.
	 */
	public void LikeOnclick(View v) {

		toggleLike(frameFileName);
	}

	/**
	 * Open Frame Url
	 * 
	 * @param type
	 * @param frameFileName
	 */
	public void openFrameConnection(String type, String frameFileName) {
		try {
			URL frameUrl = null;
			// "dow" hits the download counter URL and any other type hits the like URL. Only the
			// response code is read: connect() alone need not send the request.
			if (type.equals("dow")) {
				frameUrl = new URL(FrameUrls.downloadUrl(frameFileName));
			} else {
				frameUrl = new URL(FrameUrls.likeUrl(frameFileName));
			}
			HttpURLConnection connection = (HttpURLConnection) frameUrl.openConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decode Bitmap from SD card
	 * 
	 * @param imgpath
	 * @return
	 */
	public Bitmap decodeBitmap(String imgpath) {
		// Returns null when the file is missing or is not an image, since decodeFile gives null in
		// both cases.
		Bitmap bitmap;
		bitmap = BitmapFactory.decodeFile(imgpath);
		if (bitmap == null) {
			return null;
		} else {
			return bitmap;
		}
	}

	/***
	 * Get current time to save photo to sd card
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private final static String currentTimestamp() {
		// Formats the current time in the PST zone as yyyy-MM-dd_HH:mm:ss. SaveImageTask strips
		// the separators to build a file name.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("PST"));
		return dateFormat.format(new Date());
	}

	/***
	 * Removes every occurrence of a char from the string, used with
	 * {@link #currentTimestamp()}. The result keeps the original length,
	 * padded with '\0' chars that the caller trims.
	 */
	public static String removeChar(String s, char c) {
		int r = 0;
		StringBuffer buf = new StringBuffer(s.length());
		// setLength fills the buffer with '\0', so tail slots that are never written keep that
		// value, and r counts the chars kept. Example: "1-2" with '-' writes '1' and '2' into
		// slots 0 and 1 and leaves one '\0'.
		buf.setLength(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch != c) {
				buf.setCharAt(r, ch);
				r++;
			}
		}
		return buf.toString();
	}

	/**
	 * Use to hide Android View with animations
	 * 
	 * @param vf
	 * @param s
	 */
	public static void hideWithAnimation(ViewFlipper vf, int s) {
		// Acts only on a visible view. The view is set GONE before the animation loads, so an id
		// that fails to load, such as 0, still hides the view; the exception is caught.
		try {
			if (vf.getVisibility() == View.VISIBLE) {
				vf.setVisibility(View.GONE);
				vf.setAnimation(AnimationUtils.loadAnimation(appContext, s));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * Use to show Android View with animations
	 * 
	 * @param vf
	 * @param s
	 */
	public static void showWithAnimation(ViewFlipper vf, int s) {
		// Acts only on a GONE view, so an INVISIBLE one is left as it is. Unlike
		// hideWithAnimation, it has no catch, so a bad animation id throws to the caller after the
		// view is already shown.
		if (vf.getVisibility() == View.GONE) {
			vf.setVisibility(View.VISIBLE);
			vf.setAnimation(AnimationUtils.loadAnimation(appContext, s));
		}
	}

	/**
	 * Shows the button bar only when both currentBitmap and backupBitmap are set.
	 */
	public void showAdjustButton() {
		if (currentBitmap != null && backupBitmap != null) {
			showWithAnimation(buttonFlipper, R.anim.slide_in_top);
		}
	}

	public void del_text_onclick(View v) {
		photoSortView.removeSelected();
	}

	/***
	 * Adds the typed text as an image to the photo view
	 */
	public void BtAddText_Ok_Click(View v) {
		// Renders overlayText as it is currently drawn and adds it to PhotoSortrView as a sticker.
		// It passes 0.4 for text under 13 chars and 0.6 otherwise, so the default "Photo Studio",
		// at 12 chars, gets 0.4. Empty input adds nothing, and errors show two toasts.
		try {
			hideWithAnimation(textFlipper, R.anim.slide_out_top);
			if (!textInput.getText().toString().equals("")) {
				if (overlayText.getText().length() < 13) {
					photoSortView.addImage(appContext, viewToBitmap(overlayText), 0.4);
				} else {
					photoSortView.addImage(appContext, viewToBitmap(overlayText), 0.6);
				}
			}
		} catch (Exception e) {
			showToast(e.toString());
			showToast("Error, please try again!");
		}

	}

	/**
	 * Convert TextView to Bitmap
	 * 
	 * @param textView
	 * @return
	 */
	public static Bitmap viewToBitmap(TextView textView) {
		// Draws the view at its laid-out size into a new ARGB_8888 bitmap. A view that has not
		// been laid out has zero size, so createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		textView.draw(canvas);
		return bitmap;
	}

	/**
	 * Stores the font so that later text edits and color changes keep it.
	 */
	private void applyFont(Typeface typeface) {
		currentTypeface = typeface;
		textInput.setTypeface(typeface);
		overlayText.setTypeface(typeface);
	}

	// ****************Change Text Color Onclick ***********************************///

	public void iv_color_black(View v) {
		// Each color handler stores its color and applies it to both the input and the overlay
		// through applyTextColor.
		selectedTextColor = Color.BLACK;
		applyTextColor(selectedTextColor);
	}

	public void iv_color_white(View v) {
		selectedTextColor = Color.WHITE;
		applyTextColor(selectedTextColor);
	}

	public void iv_color_blue(View v) {
		selectedTextColor = Color.BLUE;
		applyTextColor(selectedTextColor);
	}

	public void iv_color_gray(View v) {
		selectedTextColor = Color.GRAY;
		applyTextColor(selectedTextColor);
	}

	public void iv_color_green(View v) {
		selectedTextColor = Color.GREEN;
		applyTextColor(selectedTextColor);
	}

	public void iv_color_red(View v) {
		selectedTextColor = Color.RED;
		applyTextColor(selectedTextColor);
	}

	public void iv_color_yellow(View v) {
		selectedTextColor = Color.YELLOW;
		applyTextColor(selectedTextColor);
	}

	public void iv_color_orange(View v) {
		selectedTextColor = Color.parseColor("#ff8c00");
		applyTextColor(selectedTextColor);
	}

	public void color_navy(View v) {
		selectedTextColor = Color.parseColor("#000080");
		applyTextColor(selectedTextColor);
	}

	public void color_brown(View v) {
		selectedTextColor = Color.parseColor("#8b4513");
		applyTextColor(selectedTextColor);
	}

	public void color_light_slate_blue(View v) {
		selectedTextColor = Color.parseColor("#8470ff");
		applyTextColor(selectedTextColor);
	}

	public void color_deeppink(View v) {
		selectedTextColor = Color.parseColor("#ff1493");
		applyTextColor(selectedTextColor);
	}

	public Boolean isFlipperVisible(ViewFlipper vF) {
		Boolean isVisible = false;
		if (vF.getVisibility() == View.VISIBLE) {
			isVisible = true;
		} else {
			isVisible = false;
		}
		return isVisible;
	}

	/**
	 * Back is always consumed and closes one layer at a time. With any panel open, the frame, text
	 * and filter panels close, then the download panel, or else the category menu, or else the
	 * more-frames panel. In the image chooser, add mode closes the crop panel first; an open image
	 * grid returns to the folder grid, and only the folder grid closes the chooser. With nothing
	 * open, a dialog asks before finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFlipperVisible(textFlipper) || isFlipperVisible(filterFlipper) || isFlipperVisible(frameFlipper) || isFlipperVisible(moreFramesFlipper) || isFlipperVisible(downloadFlipper) || isFlipperVisible(chooseImageFlipper) || isFlipperVisible(cropFlipper)) {
				hideWithAnimation(textFlipper, R.anim.slide_out_top);
				hideWithAnimation(filterFlipper, R.anim.slide_out_right);
				hideWithAnimation(frameFlipper, R.anim.slide_out_left);
				if (isFlipperVisible(downloadFlipper)) {
					hideWithAnimation(downloadFlipper, R.anim.fade_out);
				} else if (moreMenuLayout.getVisibility() == View.VISIBLE) {
					hideMoreMenu();
				} else {
					hideWithAnimation(moreFramesFlipper, R.anim.fade_out);
				}
				if (isFlipperVisible(chooseImageFlipper)) {
					if (isGalleryMode) {
						if (isFlipperVisible(cropFlipper)) {
							hideWithAnimation(cropFlipper, R.anim.slide_out_right);
						} else {
							if (imageGridView.getVisibility() == View.VISIBLE) {
								folderGridView.setVisibility(View.VISIBLE);
								imageGridView.setVisibility(View.GONE);
								imageGridView.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.fade_out));
							} else {
								hideWithAnimation(chooseImageFlipper, R.anim.fade_out);
							}
						}

					} else {
						if (imageGridView.getVisibility() == View.VISIBLE) {
							folderGridView.setVisibility(View.VISIBLE);
							imageGridView.setVisibility(View.GONE);
							imageGridView.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.fade_out));
						} else {
							hideWithAnimation(chooseImageFlipper, R.anim.fade_out);
						}
					}

				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Photo Studio");
				builder.setIcon(R.drawable.main_home_selected);
				builder.setMessage("Do you want to back home?");
				builder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						MainPhotoStyleActivity.this.finish();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** Show an event in the LogCat view, for debugging */
	@SuppressLint("NewApi")
	private void logTouchEvent(MotionEvent event) {
		// The name table is indexed by the masked action code. For pointer down and up, the
		// pointer id is taken from the high bits of the action.
		String[] actionNames = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
		StringBuilder stringBuilder = new StringBuilder();
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		stringBuilder.append("event ACTION_").append(actionNames[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
			stringBuilder.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			stringBuilder.append(")");
		}
		stringBuilder.append("[");
		for (int i = 0; i < event.getPointerCount(); i++) {
			stringBuilder.append("#").append(i);
			stringBuilder.append("(pid ").append(event.getPointerId(i));
			stringBuilder.append(")=").append((int) event.getX(i));
			stringBuilder.append(",").append((int) event.getY(i));
			if (i + 1 < event.getPointerCount())
				stringBuilder.append(";");
		}
		stringBuilder.append("]");
		Log.d("Touch", stringBuilder.toString());
	}

	/**
	 * Distance between the first two pointers; for points (0,0) and (30,40) it is 50. It needs at
	 * least two pointers.
	 */
	@SuppressLint("NewApi")
	private float fingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the point halfway between the first two pointers into point. This is the pivot for
	 * pinch scaling.
	 */
	@SuppressLint("NewApi")
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Angle in degrees of the line between the first two pointers, from atan2. Differences of 10
	 * in both x and y give 45.
	 */
	@SuppressLint("NewApi")
	private float fingerRotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Reapplies the current font along with the color, so both views keep the face the user
	 * picked.
	 */
	private void applyTextColor(int color) {
		overlayText.setTypeface(currentTypeface);
		textInput.setTextColor(color);
		overlayText.setTextColor(color);
	}

	/**
	 * Attached to both the photo view and the text view, but it always transforms photoImageView.
	 * One finger drags. A second finger set down more than 10 px from the first switches to pinch
	 * mode, which scales and rotates. Returning true keeps the rest of the gesture coming to this
	 * listener.
	 */
	private class ImageTouchListener implements View.OnTouchListener {
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// recognition drag, scale and rotation
			hideFrameMenus();
			textImageView.setEnabled(true);
			ImageView view = photoImageView;
			logTouchEvent(event);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(currentMatrix);
				touchStart.set(event.getX(), event.getY());
				Log.d("Touch", "mode=DRAG");
				touchMode = 1;
				zoomCoords = null;
				break;
			// Lifting any finger ends the gesture. Later moves do nothing until the next
			// ACTION_DOWN.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// recognition event release finger
				touchMode = 0;
				Log.d("Touch", "mode=NONE");
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// recognition event press finger
				oldDistance = fingerSpacing(event);
				Log.d("Touch", "oldDist=" + oldDistance);
				// At 10 px apart or less, the gesture stays in drag mode. Otherwise the matrix,
				// midpoint, start coordinates and start angle are captured for scaling and
				// rotation.
				if (oldDistance > 10f) {
					savedMatrix.set(currentMatrix);
					midPoint(zoomMidPoint, event);
					touchMode = 2;
					Log.d("Touch", "mode=ZOOM");
					zoomCoords = new float[4];
					zoomCoords[0] = event.getX(0);
					zoomCoords[1] = event.getX(1);
					zoomCoords[2] = event.getY(0);
					zoomCoords[3] = event.getY(1);
					oldRotation = fingerRotation(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// recognition event finger move
				if (touchMode == 1) { // movement
					currentMatrix.set(savedMatrix);
					currentMatrix.postTranslate(event.getX() - touchStart.x, event.getY() - touchStart.y);
				} else if (touchMode == 2) { // pinch zooming
					float newDist = fingerSpacing(event);
					Log.d("Touch", "newDist=" + newDist);
					if (newDist > 10f) {
						currentMatrix.set(savedMatrix);
						// Scale is measured against the spacing when the second finger came down:
						// 100 px growing to 150 px gives 1.5 about the midpoint.
						float scale = newDist / oldDistance;
						currentMatrix.postScale(scale, scale, zoomMidPoint.x, zoomMidPoint.y);
					}
					if (zoomCoords != null) {
						newRotation = fingerRotation(event);
						Log.d("Degreeeeeeeeeee", "newRot=" + newRotation);
						// Rotation is the change in finger angle since the pinch began. It turns
						// around the view center, not the pinch midpoint.
						float r = newRotation - oldRotation;
						currentMatrix.postRotate(r, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);

					}

				}
				break;
			}
			// The matrix is applied after every event, including down and up.
			view.setImageMatrix(currentMatrix);
			return true; // indicate event was handled
		}

	}

	/**
	 * Returns the id from DeviceInfo and stores it in deviceId. If that fails, the field keeps its
	 * previous value. FrameListTask sends this id with each list request.
	 */
	public String readDeviceId() {
		try {
			DeviceInfo hsDevice = new DeviceInfo(this);
			deviceId = hsDevice.id;
		} catch (Exception e) {
		}
		return deviceId;
	}

	/**
	 * Inflates the more-frames panel (category menu, frame grid, banner) and the download panel
	 * (demo image, name, size, download count, like, banner) into their flippers and wires their
	 * lists. frameList starts empty here, and frameGridAdapter is built over it with the category
	 * known so far.
	 */
	public void setupDownloadView() {
		try {
			downloadIcon = getResources().getDrawable(R.drawable.bt_down);
			openIcon = getResources().getDrawable(R.drawable.bt_open);
			moreFramesFlipper = (ViewFlipper) findViewById(R.id.main_view_Gridview_frame);
			moreFramesView = layoutInflater.inflate(R.layout.view_more_frame_hd, null);
			moreFramesFlipper.addView(moreFramesView);
			moreMenuLayout = (LinearLayout) moreFramesView.findViewById(R.id.view_more_layout_menu);
			frameGridView = (GridView) moreFramesView.findViewById(R.id.main_gv_frame_sv);
			typeListView = (ListView) moreFramesView.findViewById(R.id.view_more_listview_typeframe);
			typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A category tap swaps frameList to that category's group before fetching, so
					// FrameListTask works on that group's list.
					try {
						frameMenuAdapter.setSelectedPosition(position);
						currentCategory = menuItems.get(position).getAction();
						loadFrameGroup(position);
						loadMoreFrames(currentCategory);
					} catch (Exception e) {
						e.toString();
					}
				}
			});
			LinearLayout adViewLayout = (LinearLayout) moreFramesView.findViewById(R.id.adViewArea);
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getString(R.string.ADMOBID));
			adViewLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
			adView.loadAd(adRequest);
			downloadFlipper = (ViewFlipper) findViewById(R.id.main_view_add_viewDownload);
			downloadView = layoutInflater.inflate(R.layout.view_download, null);
			downloadButton = (Button) downloadView.findViewById(R.id.view_download_bt_download);
			demoImageView = (ImageView) downloadView.findViewById(R.id.view_download_imageDemo);
			frameNameText = (TextView) downloadView.findViewById(R.id.viewDowload_id_frame_textview);
			frameSizeText = (TextView) downloadView.findViewById(R.id.viewDowload_id_frame_Size);
			downloadCountText = (TextView) downloadView.findViewById(R.id.viewDowload_id_frame_LuotDownload);
			likeText = (TextView) downloadView.findViewById(R.id.view_download_tv_like);
			downloadFlipper.addView(downloadView);
			frameList = new ArrayList<OnlineFrame>();
			LinearLayout adViewLayout2 = (LinearLayout) downloadView.findViewById(R.id.adViewArea);
			AdView adView2 = new AdView(this);
			adView2.setAdSize(AdSize.BANNER);
			adView2.setAdUnitId(getString(R.string.ADMOBID));
			adViewLayout2.addView(adView2);
			AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
			adView2.loadAd(adRequest2);
			frameGridAdapter = new FrameGridAdapter(appContext, frameList, currentCategory);
			frameGridView.setAdapter(frameGridAdapter);
			frameGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only the index is kept. FrameLoadTask reads frameList at that index itself
					// when it starts.
					try {
						OnlineFrame currentItem = frameList.get(position);
						selectedFrameIndex = position;
						hideMoreMenu();
						if (FrameStorage.isOnline(appContext)) {
							showLoadingDialog("", new FrameLoadTask().execute());
						} else {
							showToast("Error connection, please check your internet!");
						}
					} catch (Exception e) {
						showToast("Error Frame, please choose other type frame");
						e.printStackTrace();
					}
				}
			});
			// Any scroll state change closes the category menu.
			frameGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					hideMoreMenu();
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	public void ShowHideMenuOnclick(View v) {
		if (moreMenuLayout.getVisibility() == View.VISIBLE) {
			hideMoreMenu();
		} else {
			showMoreMenu();
		}
	}

	public void showMoreMenu() {
		if (moreMenuLayout.getVisibility() == View.GONE) {
			moreMenuLayout.setVisibility(View.VISIBLE);
			moreMenuLayout.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.slide_in_right));
		}
	}

	public void hideMoreMenu() {
		if (moreMenuLayout.getVisibility() == View.VISIBLE) {
			moreMenuLayout.setVisibility(View.GONE);
			moreMenuLayout.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.slide_out_right));
		}
	}

	/**
	 * Runs FrameListTask for the category action only when online; offline, a toast is shown
	 * instead.
	 */
	public void loadMoreFrames(String action) {
		try {
			if (FrameStorage.isOnline(appContext)) {
				showLoadingDialog("", new FrameListTask().execute(action));
			} else {
				showToast("Error connection, please check your internet!");
			}
		} catch (Exception e) {
			showToast("Error connection!");
			e.toString();
		}
	}

	/**
	 * An index with no group, such as one used before the menu has loaded, is caught and leaves
	 * frameList as it was.
	 */
	public void loadFrameGroup(int position) {
		try {
			frameList = frameGroupList.get(position).getFrames();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Doubles single quotes so a frame name cannot break out of an SQL string literal
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns the like value of the last row whose frame column contains frameName, or 0 when
	 * there is none or the query fails. FrameLoadTask treats 1 as liked.
	 */
	public int countLikes(String frameName) {
		int likeCount = 0;
		String query = "";
		try {
			databaseHelper.open();
			query = "SELECT * FROM tbl_wedding WHERE frame LIKE '%" + escapeSql(frameName) + "%'";
			Cursor c = databaseHelper.query(query);
			startManagingCursor(c);
			while (c.moveToNext()) {
				likeCount = c.getInt(c.getColumnIndex("like"));
			}
		} catch (Exception e) {
			e.toString();
		}
		return likeCount;

	}

	/**
	 * Reads the stored state of this frame: 2 means no row, 0 unliked, 1 liked. No row inserts it
	 * as liked and sends a like to the server on a separate thread; 0 becomes 1, and 1 becomes 0.
	 * Each change moves likeCount by one and copies it to the panel and the grid entry. A count of
	 * 7 shows 8 after a first like and 7 again after an unlike. The server hears only the first
	 * like.
	 */
	public void toggleLike(final String frameName) {
		String query = "";
		OnlineFrame currentFrame;
		try {
			currentFrame = frameList.get(selectedFrameIndex);
			databaseHelper.open();
			query = "SELECT * FROM tbl_wedding WHERE frame LIKE '%" + escapeSql(frameName) + "%'";
			Cursor c = databaseHelper.query(query);
			startManagingCursor(c);
			int likeType = 2; // 2: no row for this frame in the db yet
			while (c.moveToNext()) {
				likeType = c.getInt(c.getColumnIndex("like"));
			}
			if (likeType == 2) { // INSERT
				query = "INSERT INTO tbl_wedding(frame,like) VALUES('" + escapeSql(frameName) + "',1)";
				databaseHelper.execute(query);
				likeCount++;
				likeText.setText(likeCount + "");
				likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
				likeText.setTextColor(Color.RED);
				new Thread(new Runnable() {
					@Override
					public void run() {
						openFrameConnection("like", frameName);
					}
				}).start();
				currentFrame.setLikes(likeCount + "");
				frameGridAdapter.notifyDataSetChanged();

			} else if (likeType == 0) { // 0: Unlike || 1: Like
				query = "UPDATE tbl_wedding SET like=1 WHERE frame='" + escapeSql(frameName) + "'";
				databaseHelper.execute(query);
				likeCount++;
				likeText.setText(likeCount + "");
				likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
				likeText.setTextColor(Color.RED);
				currentFrame.setLikes(likeCount + "");
				frameGridAdapter.notifyDataSetChanged();
			} else if (likeType == 1) {
				query = "UPDATE tbl_wedding SET like=0 WHERE frame='" + escapeSql(frameName) + "'";
				databaseHelper.execute(query);
				likeCount--;
				likeText.setText(likeCount + "");
				likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_un_like, 0, 0, 0);
				likeText.setTextColor(Color.BLACK);
				currentFrame.setLikes(likeCount + "");
				frameGridAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * True when opening the URL yields a content stream, which is closed at once; any failure
	 * gives false. It does network I/O, so it is called from a background step.
	 */
	public Boolean isUrlReachable(String url) {
		Boolean reachable = false;
		try {
			URL contentUrl = new URL(url);
			InputStream imgStream = (InputStream) contentUrl.getContent();
			if (imgStream != null) {
				imgStream.close();
				reachable = true;
			} else {
				reachable = false;
			}
		} catch (Exception e) {
			reachable = false;
			e.printStackTrace();
		}
		return reachable;
	}

	/**
	 * Setup gallery view
	 */
	public void setupGalleryView() {
		// Inflates the chooser panel with a folder grid and an image grid. A folder tap switches
		// to the image grid for that folder. An image tap either makes the image the base photo
		// with a reset matrix or, in add mode, samples it to imageSize and opens the crop panel.
		// The first setup starts the asynchronous folder scan behind a loading dialog.
		try {
			folderList = new ArrayList<ImageFolder>();
			imagePaths = new ArrayList<String>();
			chooseImageFlipper = (ViewFlipper) findViewById(R.id.main_view_add_viewChooseImage);
			galleryView = layoutInflater.inflate(R.layout.view_sdcard_gallery, null);
			chooseImageFlipper.addView(galleryView);
			LinearLayout adViewLayout = (LinearLayout) galleryView.findViewById(R.id.view_sdcard_adview);
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getString(R.string.ADMOBID));
			adViewLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
			adView.loadAd(adRequest);
			folderGridView = (GridView) galleryView.findViewById(R.id.view_sdcard_gr_folder);
			imageGridView = (GridView) galleryView.findViewById(R.id.view_sdcard_gr_image);
			folderAdapter = new FolderAdapter(appContext, R.layout.item_folder, folderList);
			folderGridView.setAdapter(folderAdapter);
			folderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String folderPath = folderList.get(position).getPath();
					folderGridView.setVisibility(View.GONE);
					imageGridView.setVisibility(View.VISIBLE);
					loadGalleryImages(folderPath);
				}
			});
			imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String imagePath = imagePaths.get(position).toString();
					if (!isGalleryMode) {
						currentBitmap = FrameStorage.loadBitmap(imagePath, photoImageView);
						photoImageView.setImageBitmap(currentBitmap);
						currentMatrix = new Matrix();
						photoImageView.setImageMatrix(currentMatrix);
						hideWithAnimation(chooseImageFlipper, R.anim.fade_out);
					} else {
						showWithAnimation(cropFlipper, R.anim.slide_in_right);
						if (photoImageView.getHeight() < 500) {
							imageSize = photoImageView.getHeight();
						} else {
							imageSize = 500;
						}
						cropSourceBitmap = BitmapUtils.decodeSampledBitmap(imagePath, imageSize, imageSize);
						cropPreviewBitmap = null;
						cropImageView.setImageBitmap(cropSourceBitmap);
						cropResultImageView.setImageBitmap(cropSourceBitmap);
					}
				}
			});
			if (folderList.size() == 0) {
				showLoadingDialog();
				FolderScanner.scan(this, this);
			}
		} catch (Exception e) {
			e.toString();
		}

	}

	/**
	 * Builds the crop panel. Its horizontal list shares filterBitmaps: position 0 prepares and
	 * decorates the source without a filter, and other positions run CropFilterTask with the
	 * filter number. The 10 by 10 aspect ratio keeps the crop box square.
	 */
	public void setupCropView() {
		cropFlipper = (ViewFlipper) findViewById(R.id.main_view_add_viewCropImage);
		cropView = layoutInflater.inflate(R.layout.view_crop_photo, null);
		cropFlipper.addView(cropView);
		filterHorizontalList = (HorizontalListView) cropView.findViewById(R.id.view_crop_lvh_filter);
		filterHorizontalList.bindAdapter(new FilterAdapter(this, filterBitmaps));
		filterHorizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
				if (p == 0) {
					cropPreviewBitmap = BitmapUtils.prepareCropped(cropSourceBitmap);
					cropPreviewBitmap = BitmapUtils.decorateCropped(cropPreviewBitmap);
					cropResultImageView.setImageBitmap(cropPreviewBitmap);
				} else {
					new CropFilterTask().execute(p);
				}
			}
		});
		LinearLayout adViewLayout = (LinearLayout) cropView.findViewById(R.id.view_crop_adview);
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.ADMOBID));
		adViewLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
		adView.loadAd(adRequest);
		cropResultImageView = (ImageView) cropView.findViewById(R.id.view_crop_image_croped);
		cropImageView = (CropImageView) cropView.findViewById(R.id.viewcrop_CropImageView);
		cropImageView.setGuidelines(2);
		cropImageView.setAspectRatio(10, 10);
	};

	/**
	 * Replaces cropSourceBitmap with the region selected in the crop view, so later crop filters
	 * and DoneCropOnclick work on that region.
	 */
	public void CropImageOnclick(View v) {
		try {
			cropSourceBitmap = cropImageView.getCroppedImage();
			cropPreviewBitmap = BitmapUtils.prepareCropped(cropSourceBitmap);
			cropPreviewBitmap = BitmapUtils.decorateCropped(cropPreviewBitmap);
			cropResultImageView.setImageBitmap(cropPreviewBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds the preview when one was made, or else the source, as a sticker with 0.3. It then
	 * closes the crop and chooser panels; the chooser gets id 0, so it closes without animation.
	 */
	public void DoneCropOnclick(View v) {
		try {
			if (cropPreviewBitmap != null) {
				photoSortView.addImage(appContext, cropPreviewBitmap, 0.3);
			} else {
				photoSortView.addImage(appContext, cropSourceBitmap, 0.3);
			}
			hideWithAnimation(cropFlipper, R.anim.slide_out_right);
			hideWithAnimation(chooseImageFlipper, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the chooser at the folder grid. The scan runs only while no folders are known, so
	 * later calls reuse the first result.
	 */
	private void refreshGallery() {
		try {
			chooseImageFlipper.setVisibility(View.VISIBLE);
			if (folderList.size() == 0) {
				showLoadingDialog();
				imagePaths = new ArrayList<String>();
				FolderScanner.scan(this, this);
			}
			folderGridView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Queries the media store for images whose path contains folderPath, newest first by date
	 * added. It refills imagePaths in place, so the adapter built on that list once sees the new
	 * contents. Because the match is a substring match, images in subfolders of folderPath are
	 * listed too.
	 */
	public void loadGalleryImages(String folderPath) {
		try {
			Cursor imagecursor = null;
			imageGridView.setVisibility(View.VISIBLE);
			int image_column_index = 0;
			String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
			imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.Media.DATA + " like ? ", new String[] { "%" + folderPath + "%" }, MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (imagePaths == null) {
				imagePaths = new ArrayList<String>();
			}
			imagePaths.clear();
			for (int i = 0; i < imagecursor.getCount(); i++) {
				imagecursor.moveToPosition(i);
				image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
				imagePaths.add(imagecursor.getString(image_column_index));
			}
			if (imageAdapter == null) {
				imageAdapter = new FolderImageAdapter(this, R.layout.item_folder_image, imagePaths);
				imageGridView.setAdapter(imageAdapter);
			}
			imageAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.toString();
		}
	}

	// Called when the async sdcard folder scan finishes
	@Override
	public void onFoldersLoaded(List<ImageFolder> folders) {
		// Appends the scan result to the list the folder adapter shows and closes the loading
		// dialog opened before the scan.
		try {
			folderList.addAll(folders);
			folderAdapter.notifyDataSetChanged();
			dismissLoadingDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Prepares the download panel for the frame at selectedFrameIndex. It copies the frame's
	 * details into the activity fields, checks that the large image is reachable, and gets the
	 * demo image from the cache directory or the server before filling the panel. The available
	 * flag decides between showing the panel and an error toast.
	 */
	class FrameLoadTask extends AsyncTask<String, Void, Void> {
		OnlineFrame frame;
		Boolean available = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Runs on the UI thread before the background step, so the fields hold the tapped
				// frame's details while the network work runs.
				frame = frameList.get(selectedFrameIndex);
				frameFileName = frame.getId();
				frameDemoUrl = frame.getDemoUrl();
				frameLargeUrl = frame.getLargeUrl();
				frameSize = frame.getSize();
				frameDownloadCount = frame.getDownloads();
				frameLikeCount = frame.getLikes();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		};

		@Override
		protected Void doInBackground(String... params) {
			try {
				downloadedBitmap = null;
				// The reachability check opens a connection, so it runs here and not on the UI
				// thread. A non-numeric like count throws before it, available then stays false
				// and the task ends with the connection error toast.
				likeCount = Integer.parseInt(frameLikeCount);
				if (isUrlReachable(frameLargeUrl)) {
					available = true;
				} else {
					available = false;
				}
				if (available) {
					// The demo image is cached under the frame id, so a second look at the same
					// frame reads storage instead of the network.
					if (fileExists(frameCacheDir, frameFileName)) {
						downloadedBitmap = decodeBitmap(frameCacheDir + frameFileName);
					} else {
						File folder = new File(frameCacheDir);
						if (!folder.exists())
							folder.mkdirs();
						URL url = new URL(frameDemoUrl);

						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("GET");
						conn.setDoOutput(false);
						conn.connect();
						InputStream in = conn.getInputStream();
						byte[] buffer = new byte[1024];
						// Without storage, the demo image is decoded straight from the stream and
						// is not cached.
						if (FrameStorage.isSdCardAvailable()) {
							File file = fileInDirectory(frameCacheDir, frameFileName);
							if (file.createNewFile()) {
								file.createNewFile();
							}
							FileOutputStream fileOutput = new FileOutputStream(file);
							while (true) {
								int readFromStream = in.read(buffer);
								if (readFromStream <= 0) {
									break;
								}
								fileOutput.write(buffer, 0, readFromStream);
							}
							fileOutput.close();
							downloadedBitmap = decodeBitmap(frameCacheDir + frameFileName);
						} else {
							downloadedBitmap = BitmapFactory.decodeStream(in);
						}
						in.close();
						conn.disconnect();
					}

				}
			} catch (Exception e) {
				// A partial demo is not kept as the cached one.
				new File(frameCacheDir, frameFileName).delete();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showResult(result);
		}

		protected void showResult(Void result) {
			super.onPostExecute(result);
			try {
				dismissLoadingDialog();
				if (available) {
					// The like icon follows the local database, while the number shown comes from
					// the server list.
					if (countLikes(frameFileName) == 1) {
						likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
						likeText.setTextColor(Color.RED);
					} else {
						likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_un_like, 0, 0, 0);
						likeText.setTextColor(Color.BLACK);
					}
					// A frame already in frameDownloadDir is offered as Open, and Download_Onclick
					// then loads it from storage.
					if (fileExists(frameDownloadDir, frame.getId())) {
						downloadButton.setText("Open");
						downloadButton.setCompoundDrawablesWithIntrinsicBounds(null, openIcon, null, null);
					} else {
						downloadButton.setText("Download");
						downloadButton.setCompoundDrawablesWithIntrinsicBounds(null, downloadIcon, null, null);
					}
					frameSizeText.setText(frameSize);
					demoImageView.setImageBitmap(downloadedBitmap);
					frameNameText.setText(frameFileName);
					downloadCountText.setText(frameDownloadCount);
					likeText.setText(frameLikeCount);
					showWithAnimation(downloadFlipper, R.anim.fade_in);
				} else {
					showToast("Error connection, please try again!");
				}

			} catch (Exception e) {
			}
		};
	}

	/**
	 * Downloads the large frame at params[0] into frameDownloadDir under frameFileName, decodes it
	 * and reports the download to the server. The post step lays it over the photo and closes both
	 * frame panels. On failure, downloadedBitmap stays null.
	 */
	class FrameDownloadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		};

		@Override
		protected Void doInBackground(String... params) {
			try {
				downloadedBitmap = null;
				File folder = new File(frameDownloadDir);
				if (!folder.exists())
					folder.mkdirs();
				URL url = new URL(params[0]);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoOutput(false);
				conn.connect();
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[1024];
				if (FrameStorage.isSdCardAvailable()) {
					// Checked against the directory before writing, since the name comes from the
					// server list.
					File file = fileInDirectory(frameDownloadDir, frameFileName);
					if (file.createNewFile()) {
						file.createNewFile();
					}
					FileOutputStream fileOutput = new FileOutputStream(file);
					while (true) {
						int readFromStream = in.read(buffer);
						if (readFromStream <= 0) {
							break;
						}
						fileOutput.write(buffer, 0, readFromStream);
					}
					fileOutput.close();
					downloadedBitmap = decodeBitmap(frameDownloadDir + frameFileName);
				} else {
					downloadedBitmap = BitmapFactory.decodeStream(in);
				}
				in.close();
				conn.disconnect();
				// The download counter is reported only after the file has been written and
				// decoded.
				openFrameConnection("dow", frameFileName);
			} catch (Exception e) {
				// A partial frame is not kept to be opened as a downloaded one.
				new File(frameDownloadDir, frameFileName).delete();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showResult(result);
		};

		protected void showResult(Void result) {
			super.onPostExecute(result);
			try {
				moreFramesFlipper.setVisibility(View.GONE);
				hideWithAnimation(downloadFlipper, R.anim.fade_out);
				frameImageView.setBackgroundDrawable(new BitmapDrawable(downloadedBitmap));
				dismissLoadingDialog();
			} catch (Exception e) {
			}
		};
	}

	/**
	 * Fetches the frame list XML for the current category and device id while frameList is empty.
	 * The post step then builds one OnlineFrame per item and rebinds the grid. An empty result
	 * gives a toast whose text depends on whether the device is online.
	 */
	class FrameListTask extends AsyncTask<String, Void, Void> {
		NodeList items;
		XmlParser xmlParser;
		Boolean loaded = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadingDialog();
			frameGridView.setVisibility(View.VISIBLE);
			frameGridView.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.fade_in));
			showWithAnimation(moreFramesFlipper, R.anim.fade_in);
		};

		@Override
		protected Void doInBackground(String... params) {
			try {
				// When frameList already has items, nothing is fetched and items stays null, so
				// the post step only rebinds the grid.
				if (frameList.size() == 0) {
					FrameUrls frameUrls = new FrameUrls();
					String urlString = frameUrls.frameListUrl(readDeviceId(), params[0].toString());
					xmlParser = new XmlParser();
					String xml = xmlParser.getXmlFromUrl(urlString);
					Document doc = xmlParser.getDocument(xml);
					// The first path element gives the base URL for every item in the list.
					framePath = doc.getElementsByTagName(pathTag).item(0).getTextContent();
					items = doc.getElementsByTagName(itemTag);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showResult(result);
		};

		protected void showResult(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			try {
				if (items != null) {
					if (items.getLength() > 0) {
						for (int i = 0; i < items.getLength(); i++) {
							// A malformed item is skipped, and the rest are still added.
							try {

								Element e = (Element) items.item(i);
								frameFileName = xmlParser.getValue(e, idTag);
								frameSize = xmlParser.getValue(e, sizeTag);
								frameDownloadCount = xmlParser.getValue(e, downTag);
								frameLikeCount = xmlParser.getValue(e, likeTag);

								// With base B and id a1, this gives B/small/a1.png, B/large/a1.png
								// and B/demo/a1.png.
								frameSmallUrl = framePath + smallPath + frameFileName + ".png";
								frameLargeUrl = framePath + largePath + frameFileName + ".png";
								frameDemoUrl = framePath + demoPath + frameFileName + ".png";

								currentFrame = new OnlineFrame(frameFileName, frameSmallUrl, frameLargeUrl, frameDemoUrl, frameSize, frameDownloadCount, frameLikeCount);
								frameList.add(currentFrame);
							} catch (Exception ex) {
							}
						}

						frameGridAdapter = new FrameGridAdapter(appContext, frameList, currentCategory);
						frameGridView.setAdapter(frameGridAdapter);
						frameGridAdapter.notifyDataSetChanged();
					}

				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// set data
			try {
				// Runs whether or not a fetch happened, so a category that already has frames is
				// shown again without the network.
				if (frameList.size() != 0) {
					frameGridAdapter = new FrameGridAdapter(appContext, frameList, currentCategory);
					frameGridView.setAdapter(frameGridAdapter);
					frameGridAdapter.notifyDataSetChanged();
					frameGridView.setVisibility(View.VISIBLE);
					frameGridView.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.fade_in));
					showWithAnimation(moreFramesFlipper, R.anim.fade_in);
				} else {
					if (FrameStorage.isOnline(appContext)) {
						frameGridView.setVisibility(View.GONE);
						showToast("Error connection!, please check your internet and try again");
					} else {
						showToast("Please check internet");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	}

	/**
	 * Filters the base photo with the chosen filter number and shows the result. It always starts
	 * from currentBitmap, not the last result, so filters replace each other instead of stacking.
	 */
	private class PhotoFilterTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The dialog is shared with CropFilterTask and created only once.
				if (filterDialog == null) {
					filterDialog = new LoadingDialog(appContext, "");
				}
				filterDialog.show();
				filterDialog.setCancelable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			try {
				if (currentBitmap != null) {
					filteredBitmap = photoProcessing.filterPhoto(currentBitmap, params[0], false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected void showResult(String result) {
			super.onPostExecute(result);
			try {
				photoImageView.setImageBitmap(filteredBitmap);
				filterDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Filters cropSourceBitmap into processedBitmap, then prepares and decorates the result as the
	 * crop preview that DoneCropOnclick adds.
	 */
	private class CropFilterTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (filterDialog == null) {
					filterDialog = new LoadingDialog(appContext, "");
				}
				filterDialog.show();
				filterDialog.setCancelable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			try {
				if (cropSourceBitmap != null) {
					processedBitmap = photoProcessing.filterPhoto(cropSourceBitmap, params[0], false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected void showResult(String result) {
			super.onPostExecute(result);
			try {
				cropPreviewBitmap = BitmapUtils.prepareCropped(processedBitmap);
				cropPreviewBitmap = BitmapUtils.decorateCropped(cropPreviewBitmap);
				cropResultImageView.setImageBitmap(cropPreviewBitmap);
				filterDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Captures the image container's drawing cache, then writes it as a quality 100 JPEG into
	 * saveDir, named from the timestamp. It records the path in FrameStorage.lastSavedPath and
	 * asks the media scanner to index the file. On success, the post step opens ShareActivity and
	 * may show the interstitial.
	 */
	private class SaveImageTask extends AsyncTask<String, Void, Void> {
		Bitmap bitmap;
		Context context = MainPhotoStyleActivity.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			processingDialog = new LoadingDialog(context, "Processing...");
			processingDialog.show();
			try {
				imageContainer.setDrawingCacheEnabled(true);
				imageContainer.refreshDrawableState();
				// The drawing cache is read here on the UI thread; the background step only
				// compresses it and writes it out.
				bitmap = imageContainer.getDrawingCache();
			} catch (Exception e) {
			}

		}

		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(String... params) {
			try {
				File folder = new File(saveDir);
				if (!folder.exists())
					folder.mkdirs();
				// The pattern "yyyy-MM-dd_HH:mm:ss" gives 19 chars. Removing two '-', one '_' and
				// two ':' leaves 14 digits and five '\0'. trim() drops the '\0' padding, since it
				// strips every char up to ' ', so the name becomes 14 digits plus ".jpg".
				savedFileName = currentTimestamp();
				savedFileName = removeChar(savedFileName, '-');
				savedFileName = removeChar(savedFileName, '_');
				savedFileName = removeChar(savedFileName, ':').trim() + ".jpg";
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				File f = new File(folder, savedFileName);
				f.createNewFile();
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(bos.toByteArray());
				fos.close();
				String[] path = { saveDir + savedFileName };
				FrameStorage.lastSavedPath = saveDir + savedFileName;
				String[] mimeType = { "image/*" };
				MediaScannerConnection.scanFile(context, path, mimeType, null);
				saveSucceeded = true;
			} catch (Exception e) {
				saveSucceeded = false;
				e.toString();
			}
			try {
				// The pause keeps the processing dialog up for at least two seconds after the
				// write.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showResult(result);
		}

		protected void showResult(Void result) {
			super.onPostExecute(result);
			try {
				if (saveSucceeded) {
					// Frees the drawing cache captured in onPreExecute before leaving for
					// ShareActivity.
					imageContainer.destroyDrawingCache();
					processingDialog.dismiss();
					Intent i = new Intent(context, ShareActivity.class);
					startActivity(i);
					try {
						if (!adShown && adLoaded) {
							adShown = true;
							interstitialAd.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					processingDialog.dismiss();
					showToast("Image can't save, please check your sdcard");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
