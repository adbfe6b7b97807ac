/*
 * Sends a form-encoded POST of the given name/value map to a URL on its own thread; the reply goes
 * to the supplied ResponseHandler, while any exception is logged and reported to the Handler as a
 * message whose data holds result "fail".
 */
package kr.elrivia.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

// 이름/값을 폼으로 서버에 보내고 응답을 ResponseHandler에 넘기는 스레드
public class ServerRequest extends Thread {
	String url;
	HashMap nameValues;
	ResponseHandler<String> resHandler;
	Handler handler;

	public ServerRequest(String url, HashMap nameValues, ResponseHandler<String> resHandler, Handler handler) {
		this.url = url;
		this.nameValues = nameValues;
		this.resHandler = resHandler;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (Object entry : nameValues.entrySet()) {
				Map.Entry e = (Map.Entry) entry;
				// Keys and values become strings through String.valueOf, so a null value is sent
				// as the text "null".
				params.add(new BasicNameValuePair(String.valueOf(e.getKey()), String.valueOf(e.getValue())));
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// On success the Handler gets no message from this class; the ResponseHandler alone
			// deals with the reply, on this background thread.
			new DefaultHttpClient().execute(post, resHandler);
		} catch (Exception e) {
			Log.e("ServerRequest", e.toString());
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("result", "fail");
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
