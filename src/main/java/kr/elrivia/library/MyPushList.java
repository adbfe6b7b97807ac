/*
 * Shows the push messages for the logged-in user. onCreate reads the library URL, the saved user
 * id and the jsonUrl extra. When a network is available, it replaces "@1" with the encoded user id
 * and fetches JSON in an AsyncTask. onPostExecute fills mylist from "_MyPushData" and attaches a
 * ListViewAdapter over it. The home button finishes the activity, which is tracked in Main.actList
 * while it lives.
 */
package kr.elrivia.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPushList extends Activity  implements View.OnClickListener
{

	private ListView listview;
	private ListViewAdapter mAdapter;
	/**
	 * Backing data shared with the adapter. Each row is a map with the keys l_date, l_title and
	 * l_message.
	 */
	private ArrayList<HashMap<String, Object>> mylist;
	private Button home;
	String userID = "";
	String webviewURL = "";
	String Library_domain = "";
	LCCommon LC = new LCCommon();
	
	

	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		Library_domain = ((LibtechGlobal) getApplicationContext()).GLOBAL_LIBRARY_URL;
		userID = LC.GetUserRead(this, "userid");
		LC.MenuSetting(this);
		Main.actList.add(this);
		LC.actLists = Main.actList;
		
		listview = findViewById(android.R.id.list);
		mylist = new ArrayList<HashMap<String, Object>>();
		
		home = findViewById(R.id.homeBtn);
		home.setOnClickListener(this);		
		
		
	Intent intent = getIntent();
	// Normally supplied by the notification intent. ReadMyPushMessage needs it to be non-null.
	webviewURL = intent.getStringExtra("jsonUrl");


	// With no network only a toast is shown and the list stays empty.
	Boolean result = LC.GetNetworkInfo(this);			
	if(!result) 
	{
		Toast toast = Toast.makeText(this, "WiFi망 또는 3G, LTE 연결 상태를 확인해 주세요", Toast.LENGTH_LONG);
		toast.show();
	}
	else
	{
		ReadMyPushMessage();
	}

 
	// Taps on a row are received but do nothing.
	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v,
			int position, long id){
		}
	});
	}
    
    
	// 서버로부터 목록을 받아오기 위한 비동기 통신 시작
	private void ReadMyPushMessage() {


		// "@1" becomes the encoded user id, and the result is a path appended to Library_domain.
		webviewURL = webviewURL.replace("@1",LCCommon.TxtEncodeer(userID));
		
		String logUrl = Library_domain + webviewURL;
		
		new ReadMyPushMessage_AsyncTask().execute(logUrl);	

	}
	
	
    
    
    public class ListViewAdapter extends BaseAdapter {
        private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

        public ListViewAdapter(Context c, List<HashMap<String, Object>> data) {
            mData = data;
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int arg0) {
            return arg0;
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
			
			View item = getLayoutInflater().inflate(R.layout.pushmsglistview, parent, false);
			TextView text_date = item.findViewById(R.id.text_pushDate);
			TextView text_title = item.findViewById(R.id.text_pushtitle);
			TextView text_message = item.findViewById(R.id.text_pushmessage);
			
			// The casts hold because onPostExecute stores only Strings under these keys.
			text_date.setText((String) mData.get(position).get("l_date"));
			text_title.setText((String) mData.get(position).get("l_title"));
			text_message.setText((String) mData.get(position).get("l_message"));
               		

           return item;  
        }
    }

  	@Override
  	public void onClick(View view) {

  	   	switch(view.getId()) {
   		case R.id.homeBtn:
   			finish();
   			break;
    	}

  	}

	@Override
	protected void onDestroy() {
		Main.actList.remove(this);
		super.onDestroy();
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	/** A background task that does a possibly long running operation.*/
	private class ReadMyPushMessage_AsyncTask extends AsyncTask< String, Integer, JSONObject>
	{
		JSONObject jsonobject = null;
	
		protected JSONObject doInBackground(String... str)
		{
			try
			{
				
				// Any failure is logged and null is returned, so onPostExecute returns without a
				// message.
				jsonobject = new JSONmethod().downloadUrl(str[0], MyPushList.this);
	
	
			}
			catch (Exception e)
			{
				Log.d("Background Task", e.toString());
			}
	
			return jsonobject;
		}
	
		protected void onPostExecute(JSONObject json)
		{
			if(json == null) return;
			
			try
			{
				// A reply without "_MyPushData" throws JSONException and is reported by the toast
				// below.
				JSONArray body =json.getJSONArray("_MyPushData");
				if (body != null)
				{								
					for (int i = 0; i < body.length(); i++)
					{				
						HashMap<String, Object> item = new HashMap<String, Object>();					
						JSONObject list_dic = body.getJSONObject(i);
                        // PushStringId must be at least 16 characters, or substring throws. The
                        // first 16 characters are kept, with "시" replaced by ":".
                        item.put("l_date",list_dic.getString("PushStringId").substring(0, 16).replace("시",":"));
						item.put("l_title", list_dic.getString("PushStringTitle"));
						item.put("l_message", list_dic.getString("PushStringMessage"));
						mylist.add(item);
					}				
					// A new adapter is built over the full list after every row has been added.
					mAdapter = new ListViewAdapter(MyPushList.this, mylist);
					mAdapter.notifyDataSetChanged();
					listview.setAdapter(mAdapter);
					
				}
			}
			catch (JSONException e)
			{
				Log.e("log_tag", "Error parsing data " + e.toString());
				Toast.makeText(MyPushList.this, " 모바일 또는 서버 네트워크의 연결상태가 좋지 않습니다.", Toast.LENGTH_SHORT).show();
            }
		}
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
	
}
