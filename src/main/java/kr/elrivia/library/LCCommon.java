/*
 * Shared helpers for the app's activities: a user store in the private preferences file
 * LibtechUser, version lookups, network and phone queries, per-screen layout setup, a confirm
 * dialog and a reversible string scrambler. GetSpongeEncryptString and GetSpongeDecryptString are
 * inverses built on the two marker strings. SetUserAgent feeds a scrambled timestamp into the user
 * agent that JSONmethod sends. Exit finishes every activity collected in actLists, and MenuSetting
 * records the last activity it set up in act.
 */
package kr.elrivia.library;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LCCommon {
	public SpongeDialog ShowAlert;
	public String TypeBoardDetail = "1";
	public String TypeBoardMore = "2";
	public String TypeNewBookDetail = "3";
	public String TypeNewBookMore = "4";
	public String TypeIntroLibrary = "5";
	public String TypeNotice = "6";
	public String TypeBookStatus = "7";
	public String TypeWishBook = "8";
	public String TypeSearch = "9";
	public String TypeMyFolder = "10";
	public String subjectSearch = "11";
	
    /**
     * Exit finishes every activity in this list; nothing in this class adds or removes entries.
     */
    public ArrayList<Activity> actLists = new ArrayList<Activity>();
    /**
     * Markers wrapped around each scrambled string; IsSpongeEncrypted looks for the start marker
     * at index 0, and the decoder strips both.
     */
    public static String SpongeEncryptIdStart = "AiZdoAGnNMyVmibRH";
    public static String SpongeEncryptIdStop = "HvEDbxxKwrtyHTJLbxzu";
    public Activity act = null;
	
	/**
	 * Writes five keys in a single synchronous commit to the same file that GetUserRead and
	 * GetContextUserRead read.
	 */
	public void LocalFileSave(Activity act, String userid, String userpassword, 
								String username, String userphonenumber, String strLoginUserLevel) {
		SharedPreferences stditemFile = act.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = stditemFile.edit();
		edit.putString("userid", userid);
		edit.putString("userpassword", userpassword);
		edit.putString("username", username);
		edit.putString("userphonenumber", userphonenumber);
		edit.putString("strLoginUserLevel", strLoginUserLevel);
		edit.commit();
	}
	/**
	 * Reads every key up front and returns the one named by type; an unknown name or a key never
	 * stored gives the empty string, and a null type throws on equals.
	 */
	public String GetUserRead(Activity act, String type) {
		String username, userid, userpassword, deptName, sLoginUserLevel, systemLevel, usertype, deptCode, info;
		SharedPreferences stditemFile = act.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);
		username = stditemFile.getString("username", "");
		userid = stditemFile.getString("userid", "");
		userpassword = stditemFile.getString("userpassword", "");
		usertype = stditemFile.getString("usersystemstatuscode", "");
		deptCode = stditemFile.getString("userdepart", "");
		sLoginUserLevel = stditemFile.getString("strLoginUserLevel", "");
		systemLevel = stditemFile.getString("usersystemlevel", "");
		deptName = stditemFile.getString("userdepartname", "");
		info = stditemFile.getString("userInfoAgree", "");
		if(type.equals("username")) 								return username;
		else if(type.equals("userid")) 								return userid;
		else if(type.equals("userpassword")) 						return userpassword;
		else if(type.equals("usersystemstatuscode")) 				return usertype;
		else if(type.equals("userdepart")) 							return deptCode;
		else if(type.equals("strLoginUserLevel")) 					return sLoginUserLevel;
		else if(type.equals("usersystemlevel")) 					return systemLevel;
		else if(type.equals("userdepartname")) 						return deptName;
		else if(type.equals("userInfoAgree")) 						return info;
		else return "";
	}
	/**
	 * Same lookup as GetUserRead, but it accepts any Context, so code without an activity can call
	 * it.
	 */
	public String GetContextUserRead(Context act, String type) {
		String username, userid, userpassword, deptName, sLoginUserLevel, systemLevel, usertype, deptCode, info;
		SharedPreferences stditemFile = act.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);
		username = stditemFile.getString("username", "");
		userid = stditemFile.getString("userid", "");
		userpassword = stditemFile.getString("userpassword", "");
		usertype = stditemFile.getString("usersystemstatuscode", "");
		deptCode = stditemFile.getString("userdepart", "");
		sLoginUserLevel = stditemFile.getString("strLoginUserLevel", "");
		systemLevel = stditemFile.getString("usersystemlevel", "");
		deptName = stditemFile.getString("userdepartname", "");
		info = stditemFile.getString("userInfoAgree", "");
		if(type.equals("username")) 								return username;
		else if(type.equals("userid")) 								return userid;
		else if(type.equals("userpassword")) 						return userpassword;
		else if(type.equals("usersystemstatuscode")) 				return usertype;
		else if(type.equals("userdepart")) 							return deptCode;
		else if(type.equals("strLoginUserLevel")) 					return sLoginUserLevel;
		else if(type.equals("usersystemlevel")) 					return systemLevel;
		else if(type.equals("userdepartname")) 						return deptName;
		else if(type.equals("userInfoAgree")) 						return info;
		else return "";
	}
	
	/**
	 * Encodes as UTF-8 form data, so a space becomes a plus sign; if encoding throws, the message
	 * is logged and the empty string is returned.
	 */
	public static String TxtEncodeer(String str) {
	    String encodedata = "";
		try {
			encodedata =  URLEncoder.encode(str,"utf-8");
		} catch (Exception e) {
			Log.d("TxtEncodeer:", e.getMessage());
		}
		return encodedata;
	}
	/**
	 * Blocks on a network fetch of the app's store page and takes the text of the eighth element
	 * with class htlgb; eq(7) yields at most one element, and a missing element or failed fetch
	 * leaves the eight-zero default.
	 */
	public String GetAndroidVersion(Activity act) {
		String androidmarketversion="00000000";
		try {
			Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id="+act.getPackageName()).get();
		    Elements title = doc.select(".htlgb");
		    for (Element i : title.eq(7)) {
		        androidmarketversion=i.text().trim();
		    }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return androidmarketversion;
	}
	/**
	 * If the package is not found, the exception text is returned in place of the version name.
	 */
	public String GetMyPhoneVersion(Activity act) {
		String version="";
		try {
			PackageInfo i = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_META_DATA);
	        version=i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version=e.toString();
		}
		return version;
	}
	public String GetUsimRead(Activity act) {
		String strUserPhoneNumber = "";
		TelephonyManager telManager = (TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE);
		try {
		  strUserPhoneNumber = telManager.getLine1Number();
		  // Keeps the last ten digits and adds a leading zero, so 821000000000 becomes
		  // 01000000000; shorter values pass through, a null from the manager is returned as null,
		  // and a SecurityException leaves the empty string.
		  if(strUserPhoneNumber!=null&&strUserPhoneNumber.length()>=10) strUserPhoneNumber = "0"+strUserPhoneNumber.substring(strUserPhoneNumber.length()-10,strUserPhoneNumber.length());					  
		} catch(SecurityException e) {}
		return strUserPhoneNumber;
	}
	public void Exit() {
		for(int i=0; i<actLists.size(); i++) {
			Activity acti = actLists.get(i);
			acti.finish();
		}
	}
	public void MenuSetting(Activity act) {
		this.act = act;
		// The lowercased class name relative to the app package picks the layout, so Main matches
		// main; a name with no branch gets no content view.
		String actname = getDataConvertLower(act.getLocalClassName());
	    if(actname.equals("main")) {										
	    	act.setContentView(R.layout.main);
	    	ImageView logo = act.findViewById(R.id.librarylogo);
	    	// Logo address is the base URL, /users/, the library code and a fixed image path; the
	    	// cast needs the application class to be LibtechGlobal.
	    	String logoImage = ((LibtechGlobal)act.getApplication()).GLOBAL_LIBRARY_URL+"/users/"+((LibtechGlobal)act.getApplication()).GLOBAL_LIBRARY_CODE+"/images/main/sponge-logo.png";
	    	Glide.with(act).load(logoImage).into(logo);
	    }
		else if(actname.equals("startbg")) { act.setContentView(R.layout.startbg); }
		else if(actname.equals("mypushlist")) { act.setContentView(R.layout.mypushlist); }
		else if(actname.equals("spongewebview")) { act.setContentView(R.layout.webviews); }
		else if(actname.equals("loginpage")) {
			act.setContentView(R.layout.loginpage);
			ImageView logo = act.findViewById(R.id.logoImg);
	    	String logoImage = ((LibtechGlobal)act.getApplication()).GLOBAL_LIBRARY_URL+"/users/"+((LibtechGlobal)act.getApplication()).GLOBAL_LIBRARY_CODE+"/images/main/sponge-logo.png";
	    	Glide.with(act).load(logoImage).into(logo);
		}
		else if(actname.equals("nativeidcard")) {
			act.setContentView(R.layout.idcard);
			ImageView logo = act.findViewById(R.id.idcardLogoImg);
	    	String logoImage = ((LibtechGlobal)act.getApplication()).GLOBAL_LIBRARY_URL+"/users/"+((LibtechGlobal)act.getApplication()).GLOBAL_LIBRARY_CODE+"/images/main/sponge-logo.png";
	    	Glide.with(act).load(logoImage).into(logo);
		}
	}
	public Boolean isNullOrWhiteSpace(String str) {
		// Only null, the empty string and the literal text null count as empty here.
		return str==null||str.equals("")||str.equals("null");
	}
	
	/**
	 * Reverses the input, then appends each character followed by filler from stPadding starting
	 * at a random index from 1 to 50: three filler characters after even positions, two after odd
	 * ones. For abc, the reversed cba becomes c plus 3, b plus 2, a plus 3, eleven characters, and
	 * then the markers are added. Null or empty input gives the empty string.
	 */
	public String GetSpongeEncryptString(String stringData)
	{
		String stResult = "";
		String stSaveString = "";
		
		// filler characters inserted after every real character
		String stPadding = "HvEDbxxKwrtyHTJLbxzuAiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyVmibRHKwrtyHiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGn";
		
		int ir = 0;
		
		int ib = 1;
		int ie = 50;
		
		int iStep = 2;
		
		if(stringData != null && stringData.length() > 0)
		{
			stringData = reverseString(stringData);
			
			for(int i =0 ; i < stringData.length(); i++)
			{
				stSaveString = stResult + stringData.substring(i, i+1);
				
				ir = (int)(Math.random() * ie + ib);
				
				if(i % 2 == 0)
				{
					stResult = stSaveString + stPadding.substring(ir, ir+iStep+1);
				}
				else
				{
					stResult = stSaveString + stPadding.substring(ir, ir+iStep);
				}
			}
			
			return SpongeEncryptIdStart + stResult + SpongeEncryptIdStop;
			
		}
		else return "";
		
	}
	
	/**
	 * After the markers are removed, each step keeps the first character and drops it with its
	 * filler, four characters on even steps and three on odd ones; the kept characters are then
	 * reversed. The eleven-character body for abc yields c, b and a and returns abc. Input without
	 * the start marker comes back unchanged.
	 */
	public String GetSpongeDecryptString(String libID)
	{
		if(libID != null && libID.length() > 0)
		{
			if(IsSpongeEncrypted(libID))
			{
				String libArg = libID.replace(SpongeEncryptIdStart, "");
				libArg = libArg.replace(SpongeEncryptIdStop, "");
				
				String libResult = "";
				
				if(libArg != null)
				{
					// At most 100 characters are recovered; because the body holds the text
					// reversed, a longer original comes back as its last 100 characters.
					for(int i =0 ; i < 100; i++)
					{
						if(libArg == null || libArg.length() <= 0) break;
						
						libResult = libResult + libArg.substring(0, 1);
						
						if(i % 2 != 0)
						{
							libArg = libArg.substring(3);
						}
						else
						{
							libArg = libArg.substring(4);
						}
					}
					
					return reverseString(libResult);
				}
				else return libID;
			}
			else return libID;
		}
		else return "";	
	}
	
	private static boolean IsSpongeEncrypted(String sData)
	{
		if(sData != null && sData.length() > 0)
		{
			if(sData.indexOf(SpongeEncryptIdStart) == 0) return true;
			else return false;
		}
		else return false;
	}
	
	public static String reverseString(String s)
	{
		return new StringBuffer(s).reverse().toString();
	}
	private String getDataConvertLower(String data)
	{
		char[] array 	= data.toCharArray();
		
		for(int i=0; i<data.length(); i++) {
			array[i] 	= Character.toLowerCase(data.charAt(i));
			}		
		return String.valueOf(array);
	}
	/**
	 * Builds the user agent suffix: a space, spongeapp with the version name, spongeandroid, and
	 * the local time as yyyyMMddHHmmss scrambled by GetSpongeEncryptString, which turns the 14
	 * digits into 49 characters between the markers. Returns the empty string if the package is
	 * not found.
	 */
	public String SetUserAgent(Activity act) {
		try {
			PackageInfo packageInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
			String appVersionName = packageInfo.versionName;
			long now = System.currentTimeMillis();
			Date nowdate = new Date(now);
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
			String nowdateyyyymmdd = dateformat.format(nowdate);
			return " spongeapp"+appVersionName+" spongeandroid "+GetSpongeEncryptString(nowdateyyyymmdd);
		} catch (PackageManager.NameNotFoundException e){ e.printStackTrace(); }
		return "";
	}
	/**
	 * True only when an active network exists and its state is CONNECTED; a missing manager or no
	 * active network gives false.
	 */
	public boolean GetNetworkInfo(Activity act){
		NetworkInfo.State networkState = NetworkInfo.State.DISCONNECTED;
		ConnectivityManager connectivity = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected=false;
		if (connectivity != null) {
			if(connectivity.getActiveNetworkInfo() == null) return false;
		    networkState = connectivity.getActiveNetworkInfo().getState();
		    if(networkState == NetworkInfo.State.CONNECTED) connected=true;
		}
		return connected;
	}
	/**
	 * Shows a one-button dialog unless the activity is finishing, and keeps it in ShowAlert so
	 * callers can reach the dialog on screen.
	 */
	public void ConfirmDialog(Activity act,String smessage) {
		if(!act.isFinishing()) {
			ShowAlert = new SpongeDialog.Builder(act)
			.setTitle(smessage)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
	    			}
	    		})
	    		.create();
			ShowAlert.show();
		}
	}
}
