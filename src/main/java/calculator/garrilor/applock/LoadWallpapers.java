/*
 * Fetches wallpaper image and thumbnail URL pairs from a web service with a Volley POST whose JSON
 * body holds the category. It then reports to an onListLoaded listener. The request is sent from
 * the constructor, so creating an instance starts the load, and with no connected network
 * loadFailed is called at once. The response listener fills the list field from the "applock"
 * array and calls gotList only if it is non-empty. A success value other than 1, any parse
 * exception or any Volley error calls loadFailed instead.
 */
package calculator.garrilor.applock;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.daltenia.AppLock.BgImageModel;
import com.daltenia.AppLock.onListLoaded;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadWallpapers {

	 private static final String TAG_SUCCESS = "success";
	 private static final String TAG_THUMBS = "thumburl";
	 private static final String TAG_IMAGEURL = "imageurl";
	 protected static final String TAG = "main";
	 private static String TAG_APPS="applock";
	 Context context;
	 String category="";
	 
     /**
      * Filled by the response listener and handed to gotList as this same instance.
      */
     ArrayList<BgImageModel> list=new ArrayList<BgImageModel>();
     onListLoaded listener;

	static private String url_all_products = "http://wallpapers.example/app/assets/android/stylishname/service.php";


	public LoadWallpapers(Context context,String category,onListLoaded mLoadListener)
	{
		this.context=context;
		this.category=category;
		this.listener=mLoadListener;
		// Connectivity is checked first so no request is queued when offline.
		if (isNetworkAvailable())
			Volley.newRequestQueue(context).add(new JsonObjectRequest(Request.Method.POST, url_all_products,
					new JSONObject(getParams()), new WallpaperResponseListener(), new ErrorResponseListener() {}));
		else
			listener.loadFailed();
	}
	
	/**
	 * The body holds the single key "category", which defaults to an empty string.
	 */
	private Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("category", category);
		return params;
	}
	// products JSONArray
	JSONArray products = null;

	class WallpaperResponseListener implements Response.Listener<JSONObject>
	{
		@Override
		public void onResponse(JSONObject json)
		{
			Log.d(TAG, json.toString());
			if (json != null)
			{
				try
				{
					// E.g. {"success":1,"applock":[{"imageurl":"a","thumburl":"b"}]} yields one
					// BgImageModel("a","b"), and gotList receives a list of one.
					if (json.getInt(TAG_SUCCESS) == 1)
					{
						JSONArray products = json.getJSONArray(TAG_APPS);

						for (int i = 0; i < products.length(); i++)
						{
							JSONObject c = products.getJSONObject(i);
							list.add(new BgImageModel(c.getString(TAG_IMAGEURL),c.getString(TAG_THUMBS)));
						}
						if (list!=null && !list.isEmpty())
							listener.gotList(list);
						else
							listener.loadFailed();
					}
					else
						listener.loadFailed();
				} catch (JSONException e) {
					listener.loadFailed();
				} 
				catch (Exception e) {
					listener.loadFailed();
				}
			}
		}
	}
	
	/**
	 * False when there is no active network or it is not connected.
	 */
	private boolean isNetworkAvailable()
	{
	    ConnectivityManager connectivityManager 
	            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Abstract without abstract methods, so the constructor creates it through an empty anonymous
	 * subclass; any Volley error calls loadFailed.
	 */
	abstract class ErrorResponseListener implements Response.ErrorListener
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			listener.loadFailed();
		}
	}
}
