/*
 * Posts a fixed promotional message to the user's Facebook feed through the SDK's Session and
 * Request API. Start opens or reuses the active session with a callback that routes to
 * onSessionStateChange. Once the session is open, that method either posts through shareToWall or
 * requests publish_actions, and the grant comes back as another state change. The activity must
 * forward its onActivityResult here so the login and permission screens can complete. After the
 * post finishes, with or without an error, the session is closed and its token cleared, so each
 * share goes through Start again.
 */
package com.sollevo;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHandler
{

	/**
	 * Set by Start. Dialogs, session requests and the share notification all use it, so Start must
	 * run before any other method.
	 */
	IxvorioActivity mActivity;

	/**
	 * The only permission requested, and the one hasPublishPermission checks for.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");


	//--------------------------------------------------------------------------------------------
	public void Start(IxvorioActivity aActivity)
	{
		mActivity = aActivity;

		Session.StatusCallback callback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) 
			{
				onSessionStateChange(session, state, exception);
			}
		};

		Session session = Session.getActiveSession();

		// A session that exists but is neither opened nor closed is opened with a publish request.
		// Otherwise a new active session is opened with the login UI allowed.
		if (session != null 
				&& !session.isOpened() 
				&& !session.isClosed())
		{
			session.openForPublish(new Session.OpenRequest(
					mActivity)
					.setPermissions(PERMISSIONS)
					.setCallback(callback));
		}
		else 
		{
			// Passing true allows the login UI. Every resulting state change reaches
			// onSessionStateChange through the callback.
			Session.openActiveSession(
					mActivity,
					true, 
					callback
					);
		}
	}
	
	//--------------------------------------------------------------------------------------------
	public void closeSession(Session session) {
		// Clearing the token keeps a later Start from reusing a cached one.
		session.closeAndClearTokenInformation();
	}
	
	//--------------------------------------------------------------------------------------------
	public void shareToWall(Session session) {
		// Fields of the Graph API feed post sent to me/feed.
		Bundle postParams = new Bundle();
		
		postParams.putString("name", "Ixvorio FREE for Android");
		postParams.putString("caption", "Enjoy the colorful images Ixvorio can create and play with your friends!");
		postParams.putString("description", "Create and destroy galaxies with your fingertips. Ixvorio allows players to take control of particles by touching the screen of the phone.");
		postParams.putString("link", "https://play.google.com/store/apps/details?id=com.arashifree");
		postParams.putString("picture", "https://lh4.ggpht.com/m05PFK6y7sw5Z8cUagJl0zsv8FzVgWtiRVyrAMUh2mB-r_lNcc3_LkWy2xkNut8Zrg4=w124");

		Request.Callback callback = new Request.Callback() 
		{
			@Override
			public void onCompleted(Response response)
			{
				LogSomething("Post published on wall response!");

				GraphObject graphObject = response.getGraphObject();
				FacebookRequestError error = response.getError();
				// Success needs both a response object and no error.
				if (graphObject != null && error == null) 
				{
					JSONObject graphResponse = graphObject.getInnerJSONObject();
					// postId is only logged. A missing id is caught, and the share is still
					// reported to the activity.
					String postId = null;
					try 
					{
						postId = graphResponse.getString("id");
						LogSomething("Post ID: " + postId);
					} 
					catch (JSONException e) 
					{
						Log.i("Ixvorio", "JSON error " + e.getMessage());
					}
			         
					mActivity.IxvorioHasBeenShared();
					
					// The session is taken from the finished request, which is the one passed to
					// shareToWall.
					FacebookHandler.this.closeSession(response.getRequest().getSession());
				} 
				else 
				{
					showPublishError(error);
			         
					FacebookHandler.this.closeSession(response.getRequest().getSession());
				}
			}
		};

		Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);

		// The POST runs asynchronously, and the callback above handles its result.
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}
	
	//--------------------------------------------------------------------------------------------
	private void showPublishError(FacebookRequestError error) 
	{
		String title = "Error";
    
		String alertMessage = error.getErrorMessage();
		
		LogSomething("FB Error: " + alertMessage);

		new AlertDialog.Builder(mActivity).setTitle(title).setMessage(alertMessage).setPositiveButton(R.string.ok, null).show();
	}
	
	//--------------------------------------------------------------------------------------------
	private void showException(Exception exception) 
	{
		// The app's key hash is logged on every session exception.
		printHashKey();
		
		String title = "Exception";
   
		String alertMessage = exception.getLocalizedMessage();
		
		LogSomething("FB Exception: " + alertMessage);

		new AlertDialog.Builder(mActivity).setTitle(title).setMessage(alertMessage).setPositiveButton(R.string.ok, null).show();
	}

	//--------------------------------------------------------------------------------------------
	void LogSomething(String s) { Log.e("Ixvorio", s); } 
	
	//--------------------------------------------------------------------------------------------
	public void onSessionStateChange(Session session, 
			SessionState state, 
			Exception exception) 
	{	
		// The condition is true for any session not already closed, since an opened session is
		// never closed.
		if (exception != null)
		{
			showException(exception);
		
			if (session.isOpened() || !session.isClosed())
			{
				closeSession(session);
			}
			return;
		}
		
		// exception is always null here because the non-null case returned above.
		LogSomething("FB SESSION CB!" + state.toString() + " ex:" + exception);

		// Only opened states act; opening or closed states are just logged.
		if (session.isOpened()) 
		{
			LogSomething("FB SESSION OPENED!");

			if (hasPublishPermission(session)) 
			{
				LogSomething("Have publish permissions.");
				shareToWall(session);
			} 
			else 
			{
				LogSomething("No publish permissions, requesting permissions.");
				// When the grant arrives, this method runs again with the session opened, and the
				// check above then leads to shareToWall.
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mActivity, PERMISSIONS));
			}
		}
	}
	
	//--------------------------------------------------------------------------------------------
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) 
	{
		// Hands the login or permission result to the session, which then fires the status
		// callback.
		Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);
	}

	//--------------------------------------------------------------------------------------------
	private boolean hasPublishPermission(Session session)
	{
		// A null session counts as having no permission.
		return session != null && session.getPermissions().contains("publish_actions");
	}
	
	//--------------------------------------------------------------------------------------------
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void printHashKey() 
	{
		try 
		{
			// Each signing certificate of the named package is hashed with SHA-1 and logged in
			// Base64, one line per signature, which is the key hash format Facebook uses.
			PackageInfo info = mActivity.getPackageManager().getPackageInfo("com.arashifree", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("Ixvorio", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			Log.e("Ixvorio", "NameNotFoundException");
		} 
		catch (NoSuchAlgorithmException e) 
		{
			Log.e("Ixvorio", "NoSuchAlgorithmException");
		}
	}
}
