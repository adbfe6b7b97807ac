/*
 * Fetches a URL with an HTTP GET and parses the body as a JSON object, using LCCommon to extend
 * the user agent. On any failure it logs the error and posts a dialog on the activity's UI thread
 * that offers to restart that activity. In that case the caller gets a fixed fallback object
 * instead of parsed data. The call blocks for up to the timeouts set below.
 */
package kr.elrivia.library;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONObject;

public class JSONmethod {
	/**
	 * Fallback body parsed in the finally step; callers can test for the jsonerror key to tell a
	 * failed call from real data.
	 */
	String result = "{\"jsonerror\":\"error\"}";
	JSONObject errorJson = null, json=null;
	LCCommon LC = new LCCommon();
	public JSONObject downloadUrl(String strUrl, final Activity act) throws IOException {
		 
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000); //타임아웃 설정
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
        // Takes the client's default agent string and appends the suffix from SetUserAgent, which
        // begins with a space, so the two parts stay separated.
        String afteragent = client.getParams().getParameter(CoreProtocolPNames.USER_AGENT).toString();
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, afteragent + LC.SetUserAgent(act));
        HttpGet request = new HttpGet(strUrl);
        HttpResponse response = null;
 
        try {
            response = client.execute(request);
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inStream = entity.getContent();
                // A body that is not valid JSON makes the constructor throw, which lands in the
                // catch below just like a network failure.
                String body = convertStreamToString(inStream);
                // now you have the string representation of the HTML request
                this.json = new JSONObject(body);
                inStream.close();
                return this.json;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e("JSONmethod_error", e.toString());
            act.runOnUiThread(new Runnable() { public void run() { // 백그라운드 스레드에서 불려도 알림창은 UI 스레드에서
       	 	SpongeDialog.Builder alert = new SpongeDialog.Builder(act);
       	 	alert.setTitle("서버 네트워크에 연결상태가 좋지 않습니다.\n재실행하시겠습니까?")
       	 	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
       	 		public void onClick(DialogInterface dialog, int which) {
       	 			// Restarts by finishing the activity and launching the intent that started it,
       	 			// so it comes back with its original extras.
       	 			Intent intent = act.getIntent();
                    act.finish();
                    act.startActivity(intent);
               	}
       	 	})
       	 	.setNegativeButton("취소", new DialogInterface.OnClickListener() {
       	 		public void onClick(DialogInterface dialog, int which) {
       	 			dialog.cancel();
       	 		}
       	 	});
       	 	alert.create().show();
            } });
        } finally {
            // Runs after both success and failure; while json is still null, including when the
            // response had no entity, errorJson gets the fallback that the last line returns.
            try{if(this.json == null) this.errorJson = new JSONObject(result);}catch(Exception e) {Log.e("JsonMethod log_tag", "Error in http connection "+e.toString());}
        }
        return errorJson;
    }
	/**
	 * Reads line by line with the platform default charset, ends each line with a newline and
	 * closes the stream in every case; on a read error it returns what was read so far.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		 
		String line = null;
		try {
		while ((line = reader.readLine()) != null) {
		sb.append(line + "\n");
		}
		} catch (IOException e) {
		e.printStackTrace();
		} finally {
		try {
		is.close();
		} catch (IOException e) {
		e.printStackTrace();
		}
		}
		return sb.toString();
		}
	}
