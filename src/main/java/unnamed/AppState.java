package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The session: the values that one screen hands to the next. AppController.init creates one
 * instance; most values are static and read as AppState.name.
 */
public final class AppState {
	// Account (AccountScreen); login and password are also the upload and WSSE credentials.
	// Empty, as logout leaves them, until a login is entered or restored.
	public static String login = "";
	public static String password = "";
	public static String displayName;
	public static String token;
	public static String email;
	public static boolean loggedIn;
	public static boolean offline;

	// Channel lists (MainMenuScreen, FeedScreen).
	public static Keys feed;
	public static String sortMode;
	public static String category;
	public static boolean isSearch;
	public static boolean isFavorites;
	public static boolean isHistory;
	public static boolean isDetail;
	public static String historyKey;
	public static String videoTitle;
	public static String selectedId;
	public static int selectedIndex;
	public static Hashtable selectedItem;
	public static String selectedTitle;
	public static Vector favorites;

	// Clips of one channel (ItemListScreen) and comments (FeedbackScreen).
	public static FeedPager feedPager;
	public static String listType;
	public static int currentRecord;
	public static int selectedSize;
	public static String selectedGuid;
	public static CommentList commentList;
	public static boolean useItemGuid;

	// Search (RssBrowserScreen).
	public static String searchQuery;
	public static Keys searchResults;
	public static FeedPager feedResults;
	public static Hashtable currentFeedItem;
	public static boolean adminMode;
	public static int feedItemIndex;
	public static String selectedDescription;
	public static Vector selectedEntries;

	// My items (MainMenuScreen, ContentScreen).
	public static Vector itemList;
	public static Vector records;
	public static boolean noItems;
	public static boolean localOnly;
	public static String dataDir;
	public static long hitInterval;
	// The item sort sent with the updated-items call: the one every item call starts with.
	public static String orderBy = UiResources.getString(254);
	public static String apiPath;
	public static boolean useSecure;
	public static boolean fromSearch;
	public static Object pendingSearch;

	// Schedule (ContentScreen 54). Until one is saved, the mode is the first choice (string 426).
	public static String timeMode = UiResources.getString(426);
	public static String intervalValue;
	public static String periodValue;
	public static int frequency;
	public static long nextAlarm;
	public static long defaultAlarm;
	public static long timeOffset;
	public static long periodMillis;

	// Capture and upload (VideoRecorder, VideoPostScreen, ComposeScreen, FileBrowserScreen).
	public static byte[] snapshotBytes;
	public static Keys clipStore;
	public static String clipTitle;
	public static String selectedClipId;
	public static String fileName;
	public static String thumbnail;
	public static String alias;
	public static Hashtable sessionData;
	public static String primaryItem;
	public static String primarySuffix;
	public static String primaryChoice;
	public static String primaryExtra;
	public static String secondaryItem;
	public static String secondarySuffix;
	public static String secondaryChoice;
	public static String secondaryExtra;
	public static String downloadRoot;
	public static String downloadFolder;

	// Pictures that BaseScreen draws: the header icon, the two progress-bar images and the
	// loading frames, which setRange loads.
	public static Image topIcon = UiResources.loadImage("/img/top.png");
	public static Image onIcon = UiResources.loadImage("/img/on.png");
	public static Image offIcon = UiResources.loadImage("/img/off.png");
	public static Vector frames = new Vector();
	public static int frameIndex;

	public Image avatar;
	public Vector channelNames = new Vector();
	public Vector itemCounts = new Vector();
	public int record;
	public boolean keyConsumed;

	public AppState() {
	}

	/**
	 * Loads the loading frames from index from up to, not including, to.
	 */
	public void setRange(int from, int to) {
		// Grows the Vector with null slots so that every index below to can be read and set. It
		// never shrinks here, so frames loaded beyond to stay.
		if (frames.size() < to)
			frames.setSize(to);
		// Only empty slots are loaded, so a repeated or overlapping range loads nothing twice.
		for (int i = from; i < to; i++)
			if (frames.elementAt(i) == null)
				frames.setElementAt(UiResources.loadImage("/animation.png"), i);
	}

	/**
	 * Resizes src to exactly width x height, picking the nearest source pixel for each target
	 * pixel and keeping transparency.
	 */
	public static Image scaleImage(Image src, int width, int height) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		// src must not be null. width and height must be positive, or createRGBImage throws
		// IllegalArgumentException.
		int[] srcPixels = new int[srcWidth * srcHeight];
		src.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Integer division maps each target row to a source row below srcHeight. For example,
			// with srcHeight 100 and height 40, row 39 reads source row 39*100/40 = 97.
			int srcRow = (y * srcHeight / height) * srcWidth;
			// The same mapping applies to columns. With srcWidth 80 and width 160, column 159
			// reads source column 79, so each source column is drawn twice.
			for (int x = 0; x < width; x++)
				pixels[y * width + x] = srcPixels[srcRow + x * srcWidth / width];
		}
		// true keeps the alpha bytes that getRGB returned, so transparent pixels stay transparent.
		return Image.createRGBImage(pixels, width, height, true);
	}
}
