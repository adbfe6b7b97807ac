/*
 * Builds a library app's home screen from a JSON index fetched from the library server. onCreate
 * reads the stored login and sets up tabs, the settings drawer and the search box. If a network is
 * available, it compares app versions and starts a worker thread that parses menus, up to four
 * board posts and up to four new books into fields; cover images download through LoadBitmap. When
 * the fetch ends, the handler runs on the main thread and binds tabs, lists and grids to those
 * fields. Tab clicks load pages into a WebView built by doWebViewLoadRead, other actions open
 * SpongeWebView or other activities, and back presses close the drawer, step back in the WebView
 * or need a second press within two seconds to leave.
 */
package kr.elrivia.library;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.navdrawer.SimpleSideDrawer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {
	/**
	 * Static, so every Main instance shares it, and it is handed to LC.actLists in onCreate; each
	 * instance adds itself in onCreate and removes itself in onDestroy.
	 */
	public static ArrayList<Activity> actList = new ArrayList<Activity>(); // Activity 관리기
	// Login
	Login appLogin = new Login();
	LCCommon LC = new LCCommon();
	SharedPreference share = new SharedPreference();
	// Label
	TextView user, appVersion, randomTxt;
	LinearLayout errorCall, tab1, tab2, tab3, tab4, addViewLayout;
	View tabView1, tabView2, tabView3, tabView4;
	RelativeLayout verCheck, languageCheck;
	WebView otherView_wv;
	TextView[] tvArray = new TextView[4];
	/**
	 * Selected tab, 1 to 3; the tab2 and tab3 click handlers do nothing when their tab is already
	 * selected, and tab1 only acts when another tab is selected.
	 */
	int TabFlag = 1;
	//Slideing
	SimpleSideDrawer mSlidingMenu;
	//Setting
	Button setting, logoutBtn;
	CheckBox pushcheckbox, randomPushBtn;
	//Search
	EditText searchView;
	//GridView
	GridView newbookGrid;
	//ListView
	ListViewAdapter boardAdapter;
	/**
	 * columnNum is raised while CenterMenu entries are read and later passed to resizeGridView as
	 * the item count of the icon grid; it is not reset between fetches.
	 */
	int columnNum = 0, iconGridview_height = 0;
	ArrayList<Bitmap> NEW_BOOK_LIST_IMAGE;
	ArrayList<HashMap<String, Object>> boardArray, CenterMenuArray;
	GridView iconGridview;
	int columnCount = 4;
	/**
	 * Thirty slots shared by all instances because they are static; before each fill every slot is
	 * set to "false", so unused slots hold that marker and a CenterMenu longer than thirty entries
	 * throws inside the try block.
	 */
	static final String[] CENTER_MENU_TITLES = new String[30];
	static final String[] CENTER_MENU_NOTES  = new String[30];
	// CenterMemu string
	String introURL, noticeURL, bookingURL, myCollectionURL, wishListURL, msgURL, myfolderURL, subjectURL, ebookURL, kyoboURL, idCardURL, bestBookURL, idCardType;
	String introTitle, noticeTitle, bookStatusTitle, myCollectionTitle, wishBookTitle, myfolderTitle, subjectTitle, ebookTitle, kyoboTitle, idCardTitle, bestBookTitle, homeTitle;
	// Setting
	boolean settingFlag = true;
	// NewBook (Grid 보여줄 갯수 정해주는 곳임)
	String[] NEW_BOOK_LIST_No = { "", "", "", "" };
	/**
	 * The three NEW_BOOK_LIST arrays have four slots each; the new-book loop caps its count at
	 * four, which keeps newBookCount a valid index while filling them.
	 */
	String[] NEW_BOOK_LIST_URL = { "", "", "", "" };
	String[] NEW_BOOK_LIST_MAST = { "", "", "", "" };
	/**
	 * Number of new-book slots filled by the last fetch; NewBookImageAdapter reports it as its
	 * item count.
	 */
	int newBookCount = 0;
	/**
	 * Set before the icon grid is resized so the global layout listener resizes it only once per
	 * adapter binding.
	 */
	boolean gridViewResized;
	String strLoadUrl = "";
	Handler exitHandler;
	/**
	 * True for two seconds after a first back press that asks for confirmation; exitHandler clears
	 * it.
	 */
	boolean exitFlag = false;
	String userID, userPW, userName="";

	/**
	 * Reads the stored credentials, builds the static UI, then fetches server data only when LC
	 * reports a network, so with no network the tabs, board and grids are never bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/** Allow network access on the main thread */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		//Custom MenuBar 제작
		LC.MenuSetting(this);
		// The shared list is given to LC as well, so LC and every Main see the same list object.
		Main.actList.add(this);  // Activity 리스트
		LC.actLists = Main.actList;

		// Only message 0 is handled: it ends the two-second window that onKeyDown opens with
		// sendEmptyMessageDelayed.
		exitHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:  
					exitFlag = false;
					break;
				}
			}
		};
		// Empty strings mean no stored login; UIinit, the tabs and the grid click handlers all
		// test for "".
		userID = LC.GetUserRead(Main.this, "userid");
		userPW = LC.GetUserRead(Main.this, "userpassword");
		userName = LC.GetUserRead(Main.this, "username");
		// Must run before LibraryDataSetting, because the handler that runs after the fetch uses
		// the views and lists created here.
		UIinit();
		boolean networkCheck = LC.GetNetworkInfo(Main.this);
		if (!networkCheck) {
			Toast.makeText(Main.this, "WiFi 또는 LTE 연결 상태를 확인해주세요", Toast.LENGTH_LONG).show();
		} else{
			// Parses both version strings as integers, so a non-numeric version throws here on the
			// main thread.
			AndroidVersionCheck();
			LibraryDataSetting();
		}
	}

	@Override
	protected void onDestroy() {
		// Only the WebView from the most recent doWebViewLoadRead call is referenced here; earlier
		// ones were detached from addViewLayout when it was replaced.
		Main.actList.remove(this);
		if (otherView_wv != null) otherView_wv.destroy();
		super.onDestroy();
	}

	/**
	 * When the user returns from a search, any non-blank leftover text is cleared so the box shows
	 * the hint again.
	 */
	protected void onResume() {
		super.onResume();
		if(searchView != null) {
			String userSearchText = searchView.getText().toString().trim();
			if( !LC.isNullOrWhiteSpace(userSearchText) ) {
				searchView.setText("");
				searchView.setHint("검색어를 입력하세요");
			}
		}
	}

	/**
	 * Finds the fixed views, wires click listeners, picks a random notice and restores the
	 * random-notice and push settings from SharedPreference. The login-dependent parts are shown
	 * only when both the id and the password are stored.
	 */
	private void UIinit() {
		tab1 = findViewById(R.id.mainTab1); 
		tab2 = findViewById(R.id.mainTab2);
		tab3 = findViewById(R.id.mainTab3);
		tab4 = findViewById(R.id.mainTab4);
		tabView1 = findViewById(R.id.mainTabView1); 
		tabView2 = findViewById(R.id.mainTabView2);
		tabView3 = findViewById(R.id.mainTabView3);
		tabView4 = findViewById(R.id.mainTabView4);
		// The fourth tab stays hidden; the handler can only hide it again and never makes it
		// visible.
		tab4.setVisibility(View.GONE);
		searchView = findViewById(R.id.findTxt);
		searchView.setOnEditorActionListener( this );
		CenterMenuArray = new ArrayList<HashMap<String,Object>>();
		// The drawer holds the setting_menu layout, so the setting views found below belong to it.
		mSlidingMenu = new SimpleSideDrawer(this);		
		mSlidingMenu.setRightBehindContentView(R.layout.setting_menu);
		languageCheck = findViewById(R.id.selectLanguageLayout);
		verCheck = findViewById(R.id.upgradeLayout);
		errorCall = findViewById(R.id.callLayout);
		languageCheck.setOnClickListener(this);
		verCheck.setOnClickListener(this);
		errorCall.setOnClickListener(this);
		setting = findViewById(R.id.settihgBtn);
		logoutBtn = findViewById(R.id.logoutBtn);
		setting.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		user = findViewById(R.id.loginText);	
		boardArray = new ArrayList<HashMap<String, Object>>();
		NEW_BOOK_LIST_IMAGE = new ArrayList<Bitmap>();
		//Notify
		randomTxt = findViewById(R.id.txtRandom);
		String[] randomNotice = getResources().getStringArray(R.array.array_notice);
		Random rand = new Random();
		// nextInt needs a positive bound, so the string array must have at least one entry.
		int num = rand.nextInt(randomNotice.length);
		String choiceNotice = randomNotice[num];
		randomTxt.setText(choiceNotice);
		randomPushBtn = findViewById(R.id.randomCheck);
		// This listener is attached before the saved state is restored, so setChecked below also
		// runs it and writes the same "yes" or "no" back to the preference.
		randomPushBtn.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 if (buttonView.getId()== R.id.randomCheck) {
                     if (isChecked) {
                    	 randomTxt.setVisibility(View.VISIBLE);
                    	 share.putSharedPreference(Main.this, "random", "yes");
                     } else {
                    	 randomTxt.setVisibility(View.GONE);
                    	 share.putSharedPreference(Main.this, "random", "no");
                     }
                 }				
			}
		});

		String randomYN = share.getSharedPreference(Main.this, "random");
		// Any stored value other than "yes", including an empty one, leaves the notice hidden.
		if(randomYN.equals("yes")) {
			randomPushBtn.setChecked(true);
			randomTxt.setVisibility(View.VISIBLE);
		}else{
			randomPushBtn.setChecked(false);
			randomTxt.setVisibility(View.GONE);
		}
		// AppVersion
		appVersion = findViewById(R.id.txtVerNow);
		String mobileVersion = LC.GetMyPhoneVersion(Main.this);
		// Only an eight-character version is split into 4.2.2 groups, for example "12345678"
		// becomes "1234.56.78"; other lengths are shown as returned.
		if(mobileVersion.length() == 8) {
			mobileVersion = mobileVersion.substring(0, 4) + "." + mobileVersion.substring(4, 6) + "." + mobileVersion.substring(6, 8);
		}
		appVersion.append(" " + mobileVersion);
		//Push
		pushcheckbox = findViewById(R.id.PushCheck);
		// Without a stored user id the push box is disabled, and its checked state is left as in
		// the layout.
		if(!LC.GetUserRead(Main.this, "userid").equals("")){
			String pushYN = share.getSharedPreference(Main.this, "push");
			if(pushYN.equals("false")) {
				pushcheckbox.setChecked(false);
			}else{
				pushcheckbox.setChecked(true);
			}
		}else{
			pushcheckbox.setEnabled(false);
		}
		// Attached after the saved push state is applied, so restoring the box does not call
		// PushCheck; only a user toggle sends "add" or "cancle".
		pushcheckbox.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 if (buttonView.getId()== R.id.PushCheck) {
                     if (isChecked) {
                    	 appLogin.PushCheck(Main.this, "add");
                     } else {
                    	 appLogin.PushCheck(Main.this, "cancle");
                     }
                 }				
			}
		});
		addViewLayout = findViewById(R.id.otherLayout);
		LinearLayout pushLayout = findViewById(R.id.pushLayout);
		if( !userID.equals("") && !userPW.equals("")) {
			user.setText(userName + " 님");
			logoutBtn.setVisibility(View.VISIBLE);
			pushLayout.setVisibility(View.VISIBLE);
		}else{
			pushLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the dots and compares the results as integers, for example "1.2.3" gives 123 and
	 * "1.2.4" gives 124, and 123 < 124 shows the update popup; the strings must hold digits and
	 * dots only or parseInt throws.
	 */
	private void AndroidVersionCheck() {
		String curMobileVersion = LC.GetMyPhoneVersion(Main.this);
		String curMarketVersion = LC.GetAndroidVersion(Main.this);
		curMobileVersion = curMobileVersion.replace(".", "");
		int curMV = Integer.parseInt(curMobileVersion);
		curMarketVersion = curMarketVersion.replace(".", "");
		int curMT = Integer.parseInt(curMarketVersion);
		if(curMV < curMT ) {
			ShowUpdatePopup();
		}
	}

	//업데이트 팝업창 
	private void ShowUpdatePopup() {
		SpongeDialog.Builder builder = new SpongeDialog.Builder(this);
		builder
		.setTitle("최신버전이 있습니다.\n업데이트하시겠습니까?")
		.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The market: URI opens the store listing for this app's own package name.
				intent.setData(Uri.parse("market://details?id="+getPackageName()));    
				startActivity(intent); 
			}
		})
		.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){ 
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Shows the loading dialog, runs the network fetch on a worker thread, then posts message 0 so
	 * the UI binding happens on the main thread after every field has been filled.
	 */
	private void LibraryDataSetting() {
		CDialog.showLoading(Main.this);
		new Thread(new Runnable() {
			public void run() {
				GetLibraryInformation();
				// Sent whether or not the fetch succeeded, so the handler always hides the loading
				// dialog.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void GetLibraryInformation() {
		String LibraryURL = ((LibtechGlobal)this.getApplication()).GLOBAL_LIBRARY_URL + "/M/indexMobile";
		ReturnLibraryInformation(LibraryURL);
	}

	/**
	 * Downloads the index JSON and fills the app-wide flags, the tab and center-menu URLs and
	 * titles, boardArray and the new-book arrays. Any exception ends parsing at that point, and
	 * fields not reached keep their previous values.
	 */
	private void ReturnLibraryInformation(String libraryURL)  {
		try  {
			JSONObject jObject = new JSONmethod().downloadUrl(libraryURL, Main.this);			
			if(jObject != null) {
				// Stored on the application object, where other code can read it.
				if (!jObject.isNull("l_android_app_version"))  {					
					((LibtechGlobal)this.getApplication()).PlayStoreVersion = jObject.getString("l_android_app_version");
				}
				if (!jObject.isNull("userLoginParamEncrypt"))  {
					String userParam = jObject.get("userLoginParamEncrypt").toString();
					// Only the exact value "예" turns parameter encryption on; a missing key or any
					// other value turns it off.
					if( !LC.isNullOrWhiteSpace(userParam) && userParam.equals("예")) {
						((LibtechGlobal)this.getApplication()).g_user_login_parameter_encrypt = true;
					}else{
						((LibtechGlobal)this.getApplication()).g_user_login_parameter_encrypt = false;
					}
				}else{
					((LibtechGlobal)this.getApplication()).g_user_login_parameter_encrypt = false;
				}
				// getJSONObject and getJSONArray throw when the key is absent rather than
				// returning null, which ends parsing in the catch below.
				JSONObject newObj = jObject.getJSONObject("_ModelMobileMenu");
				JSONArray TopMenu = newObj.getJSONArray("TopMenu");
				if (TopMenu != null) {
					// 상단 메뉴 List initial
					for (int i = 0; i < TopMenu.length(); i++) {
						JSONObject evt = TopMenu.getJSONObject(i);
						String menuURL = evt.getString("l_menuurl").toLowerCase();
						if( menuURL.contains("m/indexmobile") ) { //홈 메뉴,'m/indexmobile'
							homeTitle = evt.getString("l_menutitle");
						}else if (menuURL.contains("search/bestbook50") || menuURL.contains("recommendation")) { //베스트북50, 'search/bestbook50'
							bestBookURL = evt.getString("l_menuurl");
							bestBookTitle = evt.getString("l_menutitle");
						}else if (menuURL.contains("myfolder") || menuURL.contains("mylibrary") ) { //마이스페이스 'mylibrary'
							myCollectionURL = evt.getString("l_menuurl");
							myCollectionTitle = evt.getString("l_menutitle");
						}else if (menuURL.contains("native") || evt.getString("l_menuurl").toLowerCase().contains("mobilebarcode") ) { //북밥카드
							idCardURL = evt.getString("l_menuurl");
							idCardType = evt.getString("l_note");
							idCardTitle = evt.getString("l_menutitle"); 
						}
					}
				}

				JSONArray CenterMenu = newObj.getJSONArray("CenterMenu");
				if (CenterMenu != null) {
					// 중간 메뉴 List initial				
					for (int i = 0; i < CENTER_MENU_TITLES.length; i++) {  
						CENTER_MENU_TITLES[i] = "false";
						CENTER_MENU_NOTES[i] = "false";
					}
					HashMap<String, Object> map = new HashMap<String, Object>();
					int j = 0;
					for (int i = 0; i < CenterMenu.length(); i++) {
						JSONObject evt = CenterMenu.getJSONObject(i);
						CENTER_MENU_TITLES[j] = evt.getString("l_menutitle");
						CENTER_MENU_NOTES[j] = evt.getString("l_note");					
						j++;
						// Compares references, not text, against the "false" literal; when it
						// differs, columnNum grows by one per entry.
						if(CENTER_MENU_TITLES[columnNum] != "false"){
							columnNum = columnNum + 1;
						}
						map.put("l_menutitle", evt.getString("l_menutitle"));
						map.put("l_menuurl", evt.getString("l_menuurl"));
						String menuType = evt.getString("l_note").toLowerCase();
						// The same map object is added on every pass, and each put overwrites the
						// previous entry's values.
						CenterMenuArray.add(map);
						// The lowercased l_note selects which URL and title field to fill; entries
						// matching none still count toward the grid.
						if (menuType.equals("intro_true")) {
							introURL = evt.getString("l_menuurl");
							introTitle = evt.getString("l_menutitle");
						} else if (menuType.equals("bookstatus_true")) {
							bookingURL = evt.getString("l_menuurl");
							bookStatusTitle = evt.getString("l_menutitle");
						} else if (menuType.equals("wishbook_true")) {
							wishListURL = evt.getString("l_menuurl");
							wishBookTitle = evt.getString("l_menutitle");
						} else if (menuType.equals("notice_true")) {
							noticeURL = evt.getString("l_menuurl");
							noticeTitle = evt.getString("l_menutitle");
						} else if(menuType.equals("msg_true")) {
							msgURL = evt.getString("l_menuurl");					
							// The message URL is also saved to SharedPreference so it outlives
							// this activity.
							share.putSharedPreference(Main.this, "msgURL", msgURL);
						} else if(evt.getString("l_menuurl").toLowerCase().contains("myfolder")) {
							myfolderURL = evt.getString("l_menuurl");
							myfolderTitle = evt.getString("l_menutitle");
						} else if(menuType.equals("search_true")) {
							subjectURL = evt.getString("l_menuurl");	
							subjectTitle = evt.getString("l_menutitle");
						} else if(menuType.equals("ebook_true")) {
							ebookURL = evt.getString("l_menuurl");
							ebookTitle = evt.getString("l_menutitle");
						} else if(menuType.equals("kyobo_true")) {			
							kyoboURL = evt.getString("l_menuurl");
							kyoboTitle = evt.getString("l_menutitle");
						}
					}
				}

				// Board
				JSONArray Board = jObject.getJSONArray("BoardDatas");
				// Cleared before refilling, so a failed Board read leaves the list empty rather
				// than stale.
				boardArray.clear();
				if (Board != null) {
					// At most four posts are kept; fewer are kept when the server sends fewer.
					int dataCount = 4;
					if (Board.length() < dataCount){
						dataCount = Board.length();
					}
					for (int i = 0; i < dataCount; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject evt = Board.getJSONObject(i);
						map.put("l_id", evt.getString("l_id"));
						map.put("l_title", evt.getString("l_title"));				
						boardArray.add(map);
					}
				}
				// New Book Item			
				LinearLayout newBookLayout = findViewById(R.id.newBookLayout);
				newbookGrid = findViewById(R.id.newBookGridview);
				JSONArray NewBook = jObject.getJSONArray("NewBooks");
				newBookCount = 0;	
				if (NewBook != null) {
					int newBookLimit = 4;
					if(NewBook.length() < newBookLimit) {
						newBookLimit = NewBook.length();
					}
					for (int i = 0; i < newBookLimit; i++) {
						JSONObject evt = NewBook.getJSONObject(i);
						// Stores the index as a string; NewBookImageAdapter compares it with
						// positions in NEW_BOOK_LIST_IMAGE to pick a bitmap.
						NEW_BOOK_LIST_No[newBookCount] = String.valueOf(i);
						NEW_BOOK_LIST_URL[newBookCount] = evt.getString("l_image_url");
						NEW_BOOK_LIST_MAST[newBookCount] = evt.getString("l_mast_id");
						String newImageURL = NEW_BOOK_LIST_URL[newBookCount];
						// Paths under /sponge/images are relative to the library server, so the
						// global base URL is put in front of them.
						if( newImageURL.toLowerCase().contains("/sponge/images") ) {
							newImageURL = ((LibtechGlobal)this.getApplication()).GLOBAL_LIBRARY_URL + NEW_BOOK_LIST_URL[newBookCount];
						}						
						// Each cover downloads in its own AsyncTask, so the bitmaps are appended
						// to NEW_BOOK_LIST_IMAGE in the order the downloads finish.
						new LoadBitmap().execute(newImageURL);
						newBookCount++;
					}
				}else{
					newBookLayout.setVisibility(View.GONE);
				}
			}
		} catch(Exception e) {
			// Only printed; the handler still runs afterwards with whatever was filled before the
			// failure.
			e.printStackTrace();
		}
	}	

	/**
	 * Shows board posts from a list of maps keyed l_id, l_mast_id and l_title; getItem and
	 * getItemId both return the position.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
		public ListViewAdapter(Context c, List<HashMap<String, Object>> arrSrc) {
			mData = arrSrc;
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			convertView = getLayoutInflater().inflate(R.layout.listview_item, parent, false);
			TextView listId = convertView.findViewById(R.id.listId);
			TextView listname = convertView.findViewById(R.id.listname);
			TextView listItem = convertView.findViewById(R.id.listItem);
			listId.setText((String)(mData.get(position).get("l_id")));
			listname.setText((String)(mData.get(position).get("l_mast_id")));
			listItem.setText((String)(mData.get(position).get("l_title")));
			return convertView;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Sums the measured row heights plus the dividers between rows and sets that as the list
	 * height, so the list shows all rows without scrolling. For example, three 50 px rows with a 2
	 * px divider give 150 + 2 × 2 = 154.
	 */
	public void listViewHeightSet(Adapter listAdapter, ListView lvItem) {
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, lvItem);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		android.view.ViewGroup.LayoutParams params = lvItem.getLayoutParams();
		params.height = totalHeight + (lvItem.getDividerHeight() * (listAdapter.getCount() - 1));
		lvItem.setLayoutParams(params);
	}

	/**
	 * Multiplies the grid's current height by the number of rows needed. For example, 7 items in 4
	 * columns give ceil(7 / 4) = 2 rows, and a grid 120 px tall becomes 240 px; it therefore
	 * assumes the grid is one row tall when called.
	 */
	private void resizeGridView(GridView mGridView, int mCount, int mColumnCount, String enterRow) {
		// Only when there are more than four items, that is more than one row at four columns, is
		// the fifth note saved as "enterRow"; otherwise the "empty" set in the handler stays.
		if (mCount > 4) {
			share.putSharedPreference(Main.this, "enterRow", enterRow);
		}
		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		int rows = (int) Math.ceil((double) mCount / mColumnCount);
		int totalHeight = mGridView.getHeight() * rows;
		params.height = totalHeight;
		mGridView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId())  {    
		case R.id.findBtn:
			String userSearchText = searchView.getText().toString().trim();
			intent = new Intent(Main.this, SpongeWebView.class);
			intent.putExtra("searchpoint", LC.TypeSearch);
			intent.putExtra("searchKey", userSearchText);
			startActivity(intent);
			break;
		case R.id.settihgBtn:
			// settingFlag false marks the drawer as open, so the next back press closes it instead
			// of exiting.
			mSlidingMenu.toggleRightDrawer();
			settingFlag = false;
			break;
		case R.id.callLayout:
			// app 개선사항 Email
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");

			// Among the apps that accept a plain-text send, picks the last one whose package ends
			// with ".gm" or whose class name contains "gmail"; if none matches, the system
			// chooses.
			List<ResolveInfo> matches = getPackageManager().queryIntentActivities(emailIntent, 0);
			ResolveInfo best = null;
			for (final ResolveInfo info : matches)
				if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
			if (best != null)
				emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "feedback@library.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ((LibtechGlobal)Main.this.getApplication()).GLOBAL_LIBRARY_NAME + " App에 대한 개선사항입니다.");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ((LibtechGlobal)Main.this.getApplication()).GLOBAL_LIBRARY_NAME + " App에 대한 개선사항을 입력해주세요.");
			startActivity(emailIntent);
			break;
		case R.id.upgradeLayout:
			Intent upgradeIntent = new Intent(Intent.ACTION_VIEW);
			upgradeIntent.setData(Uri.parse("https://market.android.com/details?id="+getPackageName()));
			startActivity(upgradeIntent);	
			break;		
		case R.id.newMoreGoTxt:
			intent = new Intent(Main.this, SpongeWebView.class);
			intent.putExtra("searchpoint", LC.TypeNewBookMore);
			startActivity(intent);
			break;
		case R.id.boardMoreGoTxt:
			intent = new Intent(Main.this, SpongeWebView.class);
			intent.putExtra("searchpoint", LC.TypeBoardMore); 
			intent.putExtra("title", "공지사항");
			startActivity(intent);
			break;
		case R.id.logoutBtn:
			Toast.makeText(Main.this, "[" + userName + "]님 로그아웃되었습니다", Toast.LENGTH_SHORT).show();
			// Clears the login through Login.LogOut and opens LoginPage; this activity is not
			// finished here.
			appLogin.LogOut(Main.this);
			intent = new Intent(this, LoginPage.class); 
			startActivity(intent);
			break;
		default: 
			break;
		}		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEARCH) {
			String userSearchText = searchView.getText().toString().trim();
			Intent searchIntent = new Intent(Main.this, SpongeWebView.class);
			searchIntent.putExtra("searchpoint", LC.TypeSearch);
			searchIntent.putExtra("searchKey", userSearchText);
			startActivity(searchIntent);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)  {
			// Consumes the press by returning false after closing the drawer, and resets the flag
			// so the next press takes the exit path.
			if(settingFlag == false ) {	
				settingFlag = true;
				mSlidingMenu.toggleRightDrawer();
				return false;
			}else {
				if( otherView_wv != null ) {
					if(otherView_wv.canGoBack()) {
						String nowUrl = otherView_wv.getUrl();
						// These URL checks are case-sensitive, unlike the lowercased matching in
						// ReturnLibraryInformation.
						if(nowUrl.contains("MobileBarcode") )  {
							if( !exitFlag ) {
								Toast.makeText(Main.this, "'뒤로' 버튼 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
								exitFlag = true;
								// Clears exitFlag after 2000 ms, so only a second press inside
								// that window exits.
								exitHandler.sendEmptyMessageDelayed(0, 2000);
								return false;
							}else{
								// After exiting, control falls through to super.onKeyDown below.
								moveTaskToBack( true );
								LC.Exit();
							}
						}else if( nowUrl.contains("BestBook50") || nowUrl.contains("MyFolder")) {
							if( !exitFlag ) {
								Toast.makeText(Main.this, "'뒤로' 버튼 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
								exitFlag = true;
								exitHandler.sendEmptyMessageDelayed(0, 2000);
								return false;
							}else{
								moveTaskToBack( true );
								LC.Exit();
							}	
						}else{
							otherView_wv.goBack();
							return false;
						}
					}else{
						if( !exitFlag ) {
							Toast.makeText(Main.this, "'뒤로' 버튼 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
							exitFlag = true;
							exitHandler.sendEmptyMessageDelayed(0, 2000);
							return false;
						}else{
							moveTaskToBack( true );
							LC.Exit();
						}
					}
				}else{
					if( !exitFlag ) {
						Toast.makeText(Main.this, "'뒤로' 버튼 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
						exitFlag = true;
						exitHandler.sendEmptyMessageDelayed(0, 2000);
						return false;
					}else{
						moveTaskToBack( true );
						LC.Exit();	
					}
				}
			}
		}	
		// Any key other than back reaches here, and a forward key moves the WebView forward when
		// it has forward history.
		if( otherView_wv != null ) {
			if(keyCode == KeyEvent.KEYCODE_FORWARD && otherView_wv.canGoForward()) {
				otherView_wv.goForward();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Downloads one cover image, scales it to 160 × 210 and appends it to NEW_BOOK_LIST_IMAGE on
	 * the main thread, then rebinds the new-book grid.
	 */
	public class LoadBitmap extends AsyncTask<String, Integer, Bitmap> {
		Bitmap bitmap = null;
		@Override
		protected Bitmap doInBackground(String... params) {
			URL u;
			HttpURLConnection connection = null;
			try {
				u = new URL(params[0]);
				connection = (HttpURLConnection) u.openConnection();
				connection.setDoInput(true);
				connection.connect();
				bitmap = BitmapFactory.decodeStream(connection.getInputStream());
				// If decoding yields null, createScaledBitmap throws, the catch logs it, and null
				// is returned.
				bitmap = Bitmap.createScaledBitmap(bitmap, 160, 210, true);		
			} catch (Exception e) {
				try {
					Log.e("log_bitmap","Error parsing data " + e.toString());
				} catch (Exception err) {
					Log.d("Background Task",err.toString());
				}
			}
			// Disconnects whether or not the download failed.
			if(connection != null) {
				connection.disconnect();
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			try {
				// Null results are appended too; the adapter skips null bitmaps, so that cell
				// keeps an empty image.
				NEW_BOOK_LIST_IMAGE.add(bitmap);
				if (NEW_BOOK_LIST_IMAGE.size() > 0) {  
					// A new adapter is set after every download, so the grid redraws as each cover
					// arrives.
					newbookGrid.setAdapter(new NewBookImageAdapter(Main.this, NEW_BOOK_LIST_No, NEW_BOOK_LIST_MAST));
				}
			} catch(Exception e) {
				Log.e("log_bitmap", e.toString());
			}
		}
	}

	/**
	 * Grid cells for new books: position p shows the bitmap at index p of NEW_BOOK_LIST_IMAGE and
	 * the mast id at p, and these are set only once that bitmap exists.
	 */
	public class NewBookImageAdapter extends BaseAdapter {
		private Context context;
		private final String[] newBookNo;
		private final String[] newBookMast;
		public NewBookImageAdapter(Context context, String[] newBookNo, String[] newBookMast) {
			super();
			this.context = context;
			this.newBookNo = newBookNo;
			this.newBookMast = newBookMast;
		}

		@Override
		public int getCount() {
			// Uses the activity's newBookCount, not the length of the arrays passed in, so slots
			// beyond it are never shown.
			return newBookCount;
		}
		@Override
		public Object getItem(int position) {
			return newBookNo[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a freshly inflated cell is filled; a recycled convertView is returned
			// unchanged.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				View gridView = inflater.inflate(R.layout.newbookitem, null);
				String newBookPosition = newBookNo[position];
				// Looks for the image index equal to this slot's stored number, so a cell stays
				// blank until that many downloads have finished.
				for(int numImg=0; numImg<NEW_BOOK_LIST_IMAGE.size(); numImg++) {
					if (newBookPosition != null && newBookPosition.equals(String.valueOf(numImg)) ) {
						if (NEW_BOOK_LIST_IMAGE.get(numImg) != null) {
							ImageView newbook = gridView.findViewById(R.id.newbookimg);
							newbook.setImageBitmap(NEW_BOOK_LIST_IMAGE.get(numImg));
							TextView mastID = gridView.findViewById(R.id.mastId);
							mastID.setText(newBookMast[position]);
						}
					}
				}	
				return gridView;
			}
			return convertView;
		}
	}

	/**
	 * Replaces addViewLayout's content with a new WebView layout, configures it and loads the URL;
	 * the result is always true.
	 */
	private Boolean doWebViewLoadRead(String urlString) {
		View inflaterLayout = this.getLayoutInflater().inflate(R.layout.add_other_view, null, false);
		addViewLayout.removeAllViews();
		addViewLayout.addView(inflaterLayout);
		// Found through the activity, so it resolves to the view just inflated into addViewLayout,
		// which replaced any earlier one.
		otherView_wv = findViewById(R.id.webview);
		final ProgressBar otherView_pro = findViewById(R.id.progressbar);
		otherView_wv.getSettings().setJavaScriptEnabled(true);
		otherView_wv.getSettings().setSupportZoom(false);	
		otherView_wv.getSettings().setUseWideViewPort(false);
		otherView_wv.getSettings().setLoadsImagesAutomatically(true);
		CookieManager cookieManager = CookieManager.getInstance();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On API 21 and later, session cookies are cleared before loading, and the empty
			// callback ignores the result.
			cookieManager.removeSessionCookies (new ValueCallback<Boolean>() {			
				@Override
				public void onReceiveValue(Boolean arg0) {
				}
			});
			otherView_wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); 
		}
		String existUserAgent = otherView_wv.getSettings().getUserAgentString();
		// Appends " spongeapp" to the default user agent string.
		otherView_wv.getSettings().setUserAgentString(existUserAgent + " spongeapp");
		otherView_wv.loadUrl(urlString);
		System.gc();
		otherView_wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				otherView_pro.setProgress(progress);
			}			
		});

		otherView_wv.setWebViewClient(new WebViewClient(){
			// http and https links load in this same WebView; returning true drops every other
			// scheme.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				}
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap icon) {
				super.onPageStarted(view, url, icon);
				otherView_pro.setVisibility(View.VISIBLE);
			}
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				otherView_pro.setVisibility(View.GONE);
			}
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Shows the error description from the old onReceivedError callback.
				Toast.makeText(Main.this, "인터넷 접속 에러" + description, Toast.LENGTH_SHORT).show();
			}		
		});
		return true;	
	}

	/**
	 * Created with the main looper because the activity is built on the main thread. After the
	 * fetch it binds the tab titles and listeners, search, new books, the board and the
	 * center-menu grid to the fields that ReturnLibraryInformation filled.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			CDialog.hideLoading();
			try {
				final int[] TVID = {R.id.txtMainTab1, R.id.txtMainTab2, R.id.txtMainTab3, R.id.txtMainTab4};
				String[] tabTitle = new String[4];
				// Tab order is home, best book, collection and card, matching txtMainTab1 to
				// txtMainTab4.
				tabTitle[0] = homeTitle; 	tabTitle[1] = bestBookTitle;	tabTitle[2] = myCollectionTitle;	tabTitle[3] = idCardTitle;
				for (int j = 0; j < tvArray.length; j++) {
					tvArray[j] = findViewById(TVID[j]);
				}
				for (int j = 0; j < tvArray.length; j++) {
					tvArray[j] = findViewById(TVID[j]);
					tvArray[j].setText(tabTitle[j]);
				}
				/////TAP/////
				tab1.setVisibility(View.VISIBLE);
				// Switching back to home restarts Main and finishes this instance, which fetches
				// the server data again.
				tab1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(TabFlag != 1) {
							setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);										
							tabView1.setVisibility(View.VISIBLE);
							tabView2.setVisibility(View.INVISIBLE);
							tabView3.setVisibility(View.INVISIBLE);
							tabView4.setVisibility(View.INVISIBLE);
							Intent tabIntent = new Intent(Main.this, Main.class);
							startActivity(tabIntent);
							finish();
							TabFlag = 1;
						}
					}
				});
				// The second tab is shown only when a best-book URL was found in TopMenu.
				if( !( bestBookURL == null || bestBookURL.equals(""))) {
					tab2.setVisibility(View.VISIBLE);
					tab2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(TabFlag != 2) {
								setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								// The tab's label decides its role: a label with "Book", "도서" or
								// "베스트" loads the best-book page, and any other label opens the
								// login-only collection page.
								if( tvArray[1].getText().toString().contains("Book") || tvArray[1].getText().toString().contains("도서") || tvArray[1].getText().toString().contains("베스트")) {
									tabView1.setVisibility(View.INVISIBLE);
									tabView2.setVisibility(View.VISIBLE);
									tabView3.setVisibility(View.INVISIBLE);
									tabView4.setVisibility(View.INVISIBLE);
									// The stored id and password are URL-encoded into the query
									// string.
									strLoadUrl = ((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_URL + bestBookURL + "?userid=" + Uri.encode(userID) + "&userpass=" + Uri.encode(userPW) ;
									doWebViewLoadRead(strLoadUrl);
								}else{
									if ( userID.equals("") || userPW.equals("")){
										Toast.makeText(Main.this, "로그인을 먼저 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
										mSlidingMenu.toggleRightDrawer();
										settingFlag = false;
									}else {
										tabView1.setVisibility(View.INVISIBLE);
										tabView2.setVisibility(View.INVISIBLE);
										tabView3.setVisibility(View.VISIBLE);
										tabView4.setVisibility(View.INVISIBLE);
										// Fills the @1 and @2 placeholders in place; since the
										// field is overwritten, later clicks find nothing to
										// replace and reuse the filled URL.
										myCollectionURL = myCollectionURL.replace("@1", Uri.encode(LC.GetUserRead(Main.this, "userid")));
										myCollectionURL = myCollectionURL.replace("@2", Uri.encode(LC.GetUserRead(Main.this, "userpassword")));
										strLoadUrl = ((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_URL + myCollectionURL;
										doWebViewLoadRead(strLoadUrl);
									}
								}
								TabFlag = 2;
							}
						}
					});
				}else{
					tab2.setVisibility(View.GONE);
				}

				// The third tab requires a collection URL, and its click handler requires a stored
				// user id.
				if(!LC.isNullOrWhiteSpace(myCollectionURL)) { // 마이페이지로 이동
					tab3.setVisibility(View.VISIBLE);
					tab3.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if ( !userID.equals("")){							
								myCollectionURL = myCollectionURL.replace("@1", Uri.encode(LC.GetUserRead(Main.this, "userid")));
								myCollectionURL = myCollectionURL.replace("@2", Uri.encode(LC.GetUserRead(Main.this, "userpassword")));
								strLoadUrl = ((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_URL + myCollectionURL;
								if(TabFlag != 3) {
									setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									tabView1.setVisibility(View.INVISIBLE);
									tabView2.setVisibility(View.INVISIBLE);
									tabView3.setVisibility(View.VISIBLE);
									tabView4.setVisibility(View.INVISIBLE);
									doWebViewLoadRead(strLoadUrl);
									TabFlag = 3;
								}
							}else{		
								Toast.makeText(Main.this, "로그인을 먼저 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
								mSlidingMenu.toggleRightDrawer();
								settingFlag = false;
							}
						}
					});
				}else{
					tab3.setVisibility(View.GONE);
				}

				// Without a card URL the fourth tab stays hidden, as UIinit already set it.
				if(LC.isNullOrWhiteSpace(idCardURL)) { //북밥 Card
					tab4.setVisibility(View.GONE);
				}

				/////////////////////////////////////////////////////////
				////////////////////////Search UI////////////////////////
				/////////////////////////////////////////////////////////
				Button btnSearch = findViewById(R.id.findBtn);
				searchView = findViewById(R.id.findTxt);
				btnSearch.setOnClickListener(Main.this);
				searchView.setOnEditorActionListener( Main.this );
				
				////////////////////New Book//////////////////
				LinearLayout newBookLayout = findViewById(R.id.newBookLayout);
				// The new-book section is shown only when the fetch filled at least one entry.
				if( newBookCount > 0){
					newBookLayout.setVisibility(View.VISIBLE);
				} else{
					newBookLayout.setVisibility(View.GONE);
				} 				
				newbookGrid = findViewById(R.id.newBookGridview);
				newbookGrid.setVerticalScrollBarEnabled(false);
				// Opens the detail page using the mast id text of the tapped cell, which is empty
				// if that cell's image had not arrived yet.
				newbookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						TextView mastId = v.findViewById(R.id.mastId);	
						Intent newBookDetailIntent = new Intent(Main.this, SpongeWebView.class);
						newBookDetailIntent.putExtra("searchpoint", LC.TypeNewBookDetail);
						newBookDetailIntent.putExtra("imgId", mastId.getText().toString());	
						startActivity(newBookDetailIntent);
					}
				});
				
				//New Book more intent
				TextView newMoreIntent = findViewById(R.id.newMoreGoTxt);
				newMoreIntent.setOnClickListener(Main.this);				
				
				//////////////////Board/////////////////////
				final ListView boardList = findViewById(R.id.boardList);
				// With no posts the whole board section is hidden.
				if (boardArray.size() > 0) {					
					boardAdapter = new ListViewAdapter(Main.this, boardArray);
					boardAdapter.notifyDataSetChanged();
					boardList.setAdapter(boardAdapter);
					// Called after the adapter is set, so the list can be sized to show all posts.
					listViewHeightSet(boardAdapter, boardList);
					boardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							TextView boardId = v.findViewById(R.id.listId);
							Intent newBoardIntent = new Intent(Main.this, SpongeWebView.class);
							newBoardIntent.putExtra("searchpoint", LC.TypeBoardDetail);
							newBoardIntent.putExtra("id", boardId.getText().toString());	
							startActivity(newBoardIntent);
						}
					});
				}else{
					LinearLayout boardLayout = findViewById(R.id.boardLayout);
					boardLayout.setVisibility(View.GONE);
				}
				//notice More intent
				TextView boardMoreIntent = findViewById(R.id.boardMoreGoTxt);
				boardMoreIntent.setOnClickListener(Main.this);
				//////////gridView/////////////
				iconGridview = findViewById(R.id.iconGridView);

				// Slot 0 is still null only if the CenterMenu reset never ran in this process, for
				// example when parsing failed earlier.
				if(CENTER_MENU_TITLES[0] != null) { // MENU 값이 없으면 표시 안함
					// "enterRow" is reset here, and resizeGridView may overwrite it with the fifth
					// note when there are more than four items.
					share.putSharedPreference(Main.this, "enterRow", "empty");
					iconGridview.setAdapter(new ImageAdapter(Main.this, CENTER_MENU_TITLES, CENTER_MENU_NOTES, "elrivia"));
					gridViewResized = false;
				}

				
				// Consuming ACTION_MOVE stops the icon grid from scrolling itself, since
				// resizeGridView sizes it to show every row.
				iconGridview.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							return true;
						}
						return false;
					}
				});
				
				ViewTreeObserver vto = iconGridview.getViewTreeObserver();
				// The resize needs the grid's laid-out height, so it waits for a layout pass; the
				// flag is set first because setLayoutParams triggers another layout that would
				// call this listener again.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (!gridViewResized) {
							gridViewResized = true;  // Rearrange 되기 전에 flag 값을 먼저 세팅해 준다
							resizeGridView(iconGridview, columnNum, columnCount, CENTER_MENU_NOTES[4]);
						}
					}
				});
				
				iconGridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
						// The tapped item's hidden grid_item_title_gone text is compared with the
						// note keys to pick the destination, and the comparison is case-sensitive.
						TextView gridUrl = v.findViewById(R.id.grid_item_title_gone);
						Intent gridIntent = new Intent(Main.this, SpongeWebView.class);
						if(gridUrl.getText().equals("intro_true")) {
							gridIntent.putExtra("searchpoint", LC.TypeIntroLibrary);
							gridIntent.putExtra("jsonUrl", introURL);	
							gridIntent.putExtra("title", introTitle);	
							startActivity(gridIntent);
						}else if(gridUrl.getText().equals("notice_true")) {
							gridIntent.putExtra("searchpoint", LC.TypeNotice);
							gridIntent.putExtra("jsonUrl", noticeURL);	
							gridIntent.putExtra("title", noticeTitle);	
							startActivity(gridIntent);
						}else if(gridUrl.getText().equals("bookStatus_true")) { 	
							// Each login-only entry opens the settings drawer and marks it open
							// instead of navigating when the id or password is missing.
							if((userID.equals("")) || (userPW.equals(""))){
								Toast.makeText(Main.this, "로그인을 먼저 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
								mSlidingMenu.toggleRightDrawer();
								settingFlag = false;
							}else{
								gridIntent.putExtra("searchpoint", LC.TypeBookStatus);
								gridIntent.putExtra("jsonUrl", bookingURL);	
								gridIntent.putExtra("title", bookStatusTitle);	
								startActivity(gridIntent);
							}
						}else if(gridUrl.getText().equals("myfolder_true")) {							
							if((userID.equals("")) || (userPW.equals(""))){
								Toast.makeText(Main.this, "로그인을 먼저 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
								mSlidingMenu.toggleRightDrawer();
								settingFlag = false;
							}else{
								gridIntent.putExtra("searchpoint", LC.TypeMyFolder); 
								gridIntent.putExtra("title", myfolderTitle);
								startActivity(gridIntent);
							}
						}else if(gridUrl.getText().equals("wishBook_true")) {
							if((userID.equals("")) || (userPW.equals(""))){
								Toast.makeText(Main.this, "로그인을 먼저 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
								mSlidingMenu.toggleRightDrawer();
								settingFlag = false;
							}else{
								gridIntent.putExtra("searchpoint", LC.TypeWishBook);
								gridIntent.putExtra("jsonUrl", wishListURL);	
								gridIntent.putExtra("title", wishBookTitle);	
								startActivity(gridIntent);
							}
						}else if(gridUrl.getText().equals("search_true")) {
							if((userID.equals("")) || (userPW.equals(""))){
								Toast.makeText(Main.this, "로그인을 먼저 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
								mSlidingMenu.toggleRightDrawer();
								settingFlag = false;
							}else{
								gridIntent.putExtra("searchpoint", LC.subjectSearch); 
								gridIntent.putExtra("jsonUrl", subjectURL);	
								gridIntent.putExtra("title", subjectTitle);	
								startActivity(gridIntent);	
							}
						}else if(gridUrl.getText().equals("msg_true")) {
							if((userID.equals("")) || (userPW.equals(""))){
								Toast.makeText(Main.this, "로그인을 먼저 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
								mSlidingMenu.toggleRightDrawer();
								settingFlag = false;
							}else{
								Intent pushIntent = new Intent(Main.this, MyPushList.class);
								pushIntent.putExtra("jsonUrl", msgURL);
								startActivity(pushIntent);								
							}
						}else if(gridUrl.getText().equals("ebook_true")) {
							if((userID.equals("")) || (userPW.equals(""))){
								Toast.makeText(Main.this, "로그인을 먼저 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
								mSlidingMenu.toggleRightDrawer();
								settingFlag = false;
							}else{
								// Decrypts the stored id and password with LC, Base64-encodes each
								// without line breaks and URL-encodes the result for the
								// DirectLogon query.
								String encodedId = LC.GetSpongeDecryptString(LC.GetUserRead(Main.this, "userid"));
								String encodedId_Byte = Uri.encode(Base64.encodeToString(encodedId.getBytes(), Base64.NO_WRAP));
								String encodedPass = LC.GetSpongeDecryptString(LC.GetUserRead(Main.this, "userpassword"));
								String encodedPass_Byte = Uri.encode(Base64.encodeToString(encodedPass.getBytes(), Base64.NO_WRAP));											
								String ebook_URL = ((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_URL + "/Account/DirectLogon?UserId="+ encodedId_Byte + "&UserPass=" + encodedPass_Byte + "&returnUrl=" + ((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_URL + Uri.encode(ebookURL);
								// Opened with ACTION_VIEW, so an external app handles the URL
								// rather than this app's WebView.
								Intent redirectEBookIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(ebook_URL)); 
								startActivity(redirectEBookIntent);
							}
						}else if(gridUrl.getText().equals("kyobo_true")) {
							if((userID.equals("")) || (userPW.equals(""))){
								Toast.makeText(Main.this, "로그인을 먼저 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
								mSlidingMenu.toggleRightDrawer();
								settingFlag = false;
							}else{								
								String encodedPass = LC.GetSpongeDecryptString(LC.GetUserRead(Main.this, "userpassword"));
								String encodedId = LC.GetSpongeDecryptString(LC.GetUserRead(Main.this, "userid"));
								String encodedId_Byte = Uri.encode(Base64.encodeToString(encodedId.getBytes(), Base64.NO_WRAP));
								String encodedPass_Byte = Uri.encode(Base64.encodeToString(encodedPass.getBytes(), Base64.NO_WRAP));
								String kyobo_URL = ((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_URL+ "/Account/DirectLogon?UserId=" +encodedId_Byte + "&UserPass=" + encodedPass_Byte + "&returnUrl=" + ((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_URL + Uri.encode(kyoboURL);
								Intent redirectKyoboIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(kyobo_URL));
								startActivity(redirectKyoboIntent);
							}
						}
					}
				});
			} catch (Exception e) {
				// Hides the loading dialog again, and leaves any bindings made before the failure
				// in place.
				CDialog.hideLoading();
				e.printStackTrace();
			}
		}
	};
}
