/*
 * Registers or clears this device's push token on the library server. sendRegistrationToServer
 * asks Firebase for the instance ID token asynchronously, then posts pushid, userid and phonename
 * to GLOBAL_LIBRARY_URL + "/PushService" on a ServerRequest thread. sendUnRegistrationToServer
 * posts the same fields with an empty pushid. mResHandler turns the trimmed reply body into a
 * "success" or "fail" bundle for mHandler, which interrupts the request thread and logs the
 * outcome.
 */
package kr.elrivia.library;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

public class MyFirebaseInstanceIDService {
    Context mContext;
    /**
     * Holds the most recent request. mHandler interrupts whichever request is stored here when a
     * reply message arrives.
     */
    public ServerRequest serverRequest_insert = null;
    LCCommon LC = new LCCommon();
    
    /**
     * Bound to the looper of the thread that creates this object; when created from a Login dialog
     * click, that is the main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();
            String result = msg.getData().getString("result");
            if (result.equals("success")) {
                Log.e("tag","메시지 서비스 등록 성공");

            }else {
                Log.e("tag","메시지 서비스 등록 실패");
            }
        }               
    };

    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        // Any body other than exactly "success" after trimming is reported as "fail". The result
        // travels only through mHandler, so the return value is null.
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            
            HttpEntity httpEntity = response.getEntity();
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            
            String result = EntityUtils.toString(httpEntity).trim();
            if (result.equals("success")) {
                bundle.putString("result", "success");
            } else {
                bundle.putString("result", "fail");
            }
            msg.setData(bundle);
            mHandler.sendMessage(msg);
            return null;
        }
    };
        
    //푸시 토큰을 발급받아 서버에 등록
    public void sendRegistrationToServer() {
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                String user_token = task.getResult().getToken();
                // Uses the application-wide context because this object holds no activity.
                mContext = LibtechGlobal.getAppContext();
                HashMap nameValues = new HashMap();               
                nameValues.put("pushid", user_token);
                nameValues.put("userid", LC.GetContextUserRead(mContext, "userid"));
                nameValues.put("phonename", "android");

                // Both registration and unregistration post to the same endpoint.
                String _queryString = ((LibtechGlobal) mContext).GLOBAL_LIBRARY_URL + "/PushService";
            serverRequest_insert = new ServerRequest(_queryString, nameValues, mResHandler, mHandler);
            serverRequest_insert.start();                
            }
        });
    }

    /**
     * Sends immediately without fetching a token, using the same userid and phonename as
     * registration.
     */
    public void sendUnRegistrationToServer(String token) {
        mContext = LibtechGlobal.getAppContext();
        HashMap nameValues = new HashMap();
        nameValues.put("pushid", "");
        nameValues.put("userid", LC.GetContextUserRead(mContext, "userid"));
        nameValues.put("phonename", "android");

        String _queryString = ((LibtechGlobal) mContext).GLOBAL_LIBRARY_URL + "/PushService";
        serverRequest_insert = new ServerRequest(_queryString, nameValues, mResHandler, mHandler);
        serverRequest_insert.start();
    }
}
