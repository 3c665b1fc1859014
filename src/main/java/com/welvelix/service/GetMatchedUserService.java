/*
 * Sends the caller's "params" string array, turned into form pairs by Ultilities, as a POST to the
 * liked-users endpoint and broadcasts the reply text on GET_LIKE_MATCHED_DATA under
 * GET_MATCHED_RESPONSE. All work runs on the IntentService worker thread, one intent at a time.
 */
package com.welvelix.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.melletix.melletix.pojo.LikeMatcheddataForListview;
import com.melletix.melletix.pojo.LikedMatcheData;
import com.melletix.melletix.pojo.Likes;
import com.melletix.melletix.utility.AppLog;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.Ultilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GetMatchedUserService extends IntentService {

	
	String[] params;
	int match1;
	private ArrayList<LikeMatcheddataForListview> arryList;
	private Ultilities mUltilities;
	private boolean isResponseSuccess = true;
	private String TAG = "GetMatchedUserService";
	private List<NameValuePair> getuserparameter;
	private ArrayList<Likes> likesList;
	private LikedMatcheData matcheData;
	private String likedmatchedata;
	private LikeMatcheddataForListview matcheddataForListview;
	
	public GetMatchedUserService() {
		super("GetMatchedUserService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// The intent must carry a non-empty "params" array, since the next lines read params[0].
		params = intent.getStringArrayExtra("params");
		mUltilities = new Ultilities();
		Log.e("params", params[0]);
		getuserparameter = mUltilities.getUserLikedParameter(params);
		AppLog.Log(TAG,
				"BackgroundTaskForFindLikeMatched doInBackground   getuserparameter "
						+ getuserparameter);
		// Whatever makeHttpRequest returns is forwarded as is; this method inspects nothing about
		// it, so receivers decide whether it means success.
		likedmatchedata = mUltilities.makeHttpRequest(Constant.getliked_url, "POST", getuserparameter);
		Intent broadcastIntent = new Intent("GET_LIKE_MATCHED_DATA");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("GET_MATCHED_RESPONSE", likedmatchedata);
		sendBroadcast(broadcastIntent);
	}
	
	
}
