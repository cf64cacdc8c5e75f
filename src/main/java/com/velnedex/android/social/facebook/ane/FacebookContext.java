/*
 * Exposes Facebook login, permission requests, link sharing and game requests to ActionScript
 * through an AIR native extension context, and runs them one at a time. Each perform method
 * appends an FBAction to a FIFO queue and calls executeNextAction. When the action type has
 * loginRequired set, a LOGIN entry is queued ahead of it, unless an equal entry is already in the
 * queue. executeNextAction starts the head of the queue only while currentAction is null. The SDK
 * reports results asynchronously to the callbacks registered in setCallbackManager; each callback
 * dispatches a status event and calls notifyActionDone, which clears currentAction and starts the
 * next entry. onActivityResult forwards activity results to the CallbackManager so that those
 * callbacks fire.
 */
package com.velnedex.android.social.facebook.ane;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREFunction;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialogException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.velnedex.android.common.tools.fwk.AbstractContext;
import com.velnedex.android.social.facebook.fwk.FBAction;
import com.velnedex.android.social.facebook.fwk.FBInterfaceAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Implements ActivityResultCallback so that the AIR activity wrapper can deliver results from SDK
 * login and dialog activities; the constructor registers this instance.
 */
public class FacebookContext extends AbstractContext implements ActivityResultCallback {

	private static final String TAG = FacebookContext.class.getSimpleName();

	/**
	 * Bundle key for the String array that executeActionLogin passes to LoginManager as the
	 * permission list.
	 */
	public static final String PARAM_KEY_PERMISSION = "com.velnedex.android.facebook.ane.PARAM_KEY_PERMISSION";
	
	public static final String FB_APP_ID_KEY = "com.velnedex.android.facebook.ane.FB_APP_ID_KEY";

	/**
	 * Set by executeAction before each action starts and cleared by notifyActionDone; while it is
	 * set, a new action only waits in the queue. The login callback reads it to decide
	 * whether to dispatch the access token, and executeActionLogin reads it to choose between
	 * publish and read permissions.
	 */
	public static FBInterfaceAction currentAction = null;
	
	/**
	 * FIFO queue: enqueueAction and addLoginIfNedded append at the end, and executeNextAction
	 * removes from index 0.
	 */
	private List<FBAction> actionsToDo = null;

	private AccessTokenTracker mAccessTokenTracker;
	private GameRequestDialog mRequestDialog;
	private ShareDialog mShareDialog;

	/**
	 * When non-null, notifyActionDone counts it down once for each finished action.
	 */
	private CountDownLatch cdl = null;

	private AndroidActivityWrapper mActivityWrapper;
	/**
	 * Stays null until setCallbackManager runs; onActivityResult ignores every result until then.
	 */
	private CallbackManager mCallbackManager;
	
	public FacebookContext(String extensionIdentifier) {
		super(extensionIdentifier);
		
		mActivityWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
		// Without this registration the results of SDK activities never reach onActivityResult,
		// and no login or dialog callback fires.
		mActivityWrapper.addActivityResultListener(this);

		actionsToDo = new ArrayList<FBAction>(3);
	}

	@Override
	public void dispose() {
		FacebookExtension.logDebug(TAG, "dispose");
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		FacebookExtension.logDebug(TAG, "getFunctions");

		// The keys are the names the ActionScript side calls, and each call to getFunctions builds
		// a new map with new handler instances.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("init", new FBInitFunction());

		functionMap.put("login", new FBAuthenticateFunction());
		functionMap.put("logout", new FBLogoutFunction());

		functionMap.put("permissions.read.request", new FBRequestReadPermissionsFunction());
		functionMap.put("permissions.publish.request", new FBRequestPublishPermissionsFunction());
		functionMap.put("permissions.get", new FBGetPermissionsFunction());

		functionMap.put("state.isLogged", new FBIsLoggedInFunction());

		functionMap.put("dialog.feed", new FBShareDialogFunction());
		functionMap.put("dialog.request", new FBRequestDialogFunction());
		functionMap.put("is.fb.installed", new IsFBInstalledFunction());
		return functionMap;
	}
	
/**
 * Registers the login callbacks on the given {@link CallbackManager} and creates both the {@link ShareDialog} and the {@link GameRequestDialog} with their callbacks.
 * @param callbackManager
 */
	public final void setCallbackManager(CallbackManager callbackManager) {
		
		/* Cache the callbackManager for use in the onActivityResult method */
		Log.i(TAG, "Setting callback manager");
		mCallbackManager = callbackManager;
		
		/* Register for Callbacks in the Facebook Login */
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						FacebookExtension.logVerbose(TAG, "getToken(): " +loginResult.getAccessToken().getToken());
						FacebookExtension.logVerbose(TAG, "getPermissions(): " +loginResult.getAccessToken().getPermissions().toString());
						FacebookExtension.logVerbose(TAG, "getRecentlyDeniedPermissions(): " +loginResult.getRecentlyDeniedPermissions().toString());
						FacebookExtension.logVerbose(TAG, "getRecentlyGrantedPermissions(): " +loginResult.getRecentlyGrantedPermissions().toString());
						
						// Only LOGIN and the two permission actions dispatch the token and end the
						// action here; for any other currentAction, including null, this callback
						// sends no event and does not call notifyActionDone.
						if (currentAction == FBInterfaceAction.LOGIN) {
							/*
							 * If it's a Login call, we at least got a
							 * successful login.
							 */
							dispatchStatusEvent(
									loginResult.getAccessToken().getToken(),
									FacebookExtension.LEVEL_KEY_ACCES_TOKEN);
							
							FacebookContext.this.notifyActionDone();
						} else if (currentAction == FBInterfaceAction.REQUEST_READ_PERMISSIONS || currentAction == FBInterfaceAction.REQUEST_PUBLISH_PERMISSIONS) {
							dispatchStatusEvent(
									loginResult.getAccessToken().getToken(),
									FacebookExtension.LEVEL_KEY_ACCES_TOKEN);
							
							FacebookContext.this.notifyActionDone();
						}
					}

					@Override
					public void onCancel() {
						// A cancel is reported the same way and ends the action, whichever action
						// is current.
						dispatchStatusEvent(
									FacebookExtension.CODE_ERROR_USER_CANCEL,
									FacebookExtension.LEVEL_ERROR);

						FacebookContext.this.notifyActionDone();
					}

					@Override
					public void onError(FacebookException exception) {
						// The level depends on the error type. A service error whose request error
						// code is 100 is sent with its message as the code and "100" as the level,
						// and a dialog error uses its own error code the same way. Authorization
						// errors get a fixed level, and a canceled operation is reported like
						// onCancel.
						if (exception instanceof FacebookServiceException) {
							FacebookServiceException serviceException = (FacebookServiceException) exception;
							dispatchStatusEvent(exception.getMessage(),
									String.valueOf(serviceException
											.getRequestError().getErrorCode()));
						} else if (exception instanceof FacebookDialogException) {
							FacebookDialogException dialogException = (FacebookDialogException) exception;

							dispatchStatusEvent(exception.getMessage(),
									String.valueOf(dialogException.getErrorCode()));
						} else if (exception instanceof FacebookAuthorizationException) {
							dispatchStatusEvent(exception.getMessage(), FacebookExtension.LEVEL_ERROR_AUTHORIZATION);
						} else if (exception instanceof FacebookOperationCanceledException) {
							dispatchStatusEvent(FacebookExtension.CODE_ERROR_USER_CANCEL, FacebookExtension.LEVEL_ERROR);
						} else {
							// A null message falls back to CODE_ERROR_UNEXPECTED, so the event
							// code is never null.
							dispatchStatusEvent(exception.getMessage() != null ? exception.getMessage() : FacebookExtension.CODE_ERROR_UNEXPECTED, FacebookExtension.LEVEL_ERROR);
						}
						
						Log.e(TAG, "Unable to perform session operation", exception);
						
						// Every error branch above ends the action, so the queue moves on.
						FacebookContext.this.notifyActionDone();
					}
				});

				/* Initialize the Share Dialog and register for Callbacks */
				mShareDialog = new ShareDialog(getActivity());
				mShareDialog.registerCallback(callbackManager,
						new FacebookCallback<Sharer.Result>() {
							  @Override
							  public void onSuccess(Sharer.Result result) {
								  // A success without a post id is reported as a cancel with the
								  // button code, the same event onCancel sends.
								  if (result.getPostId() != null) {
									  Log.i(TAG, "Share dialog success");
									  dispatchStatusEvent(
										    result.getPostId(),
											FacebookExtension.LEVEL_DIALOG_FEED_SUCCESS);
								  } else {
									  Log.w(TAG, "Share dialog success but no post_id");
									  dispatchStatusEvent(
										FacebookExtension.CODE_DIALOG_FEED_REQUEST_ERROR_USER_CANCEL_BTN,
										FacebookExtension.LEVEL_DIALOG_FEED_ERROR);
								  }
								  
								  FacebookContext.this.notifyActionDone();
							  }
							  
							  @Override
							  public void onCancel() {
								  Log.i(TAG, "Share dialog cancelled");
								  dispatchStatusEvent(
											FacebookExtension.CODE_DIALOG_FEED_REQUEST_ERROR_USER_CANCEL_BTN,
											FacebookExtension.LEVEL_DIALOG_FEED_ERROR);
								  
								FacebookContext.this.notifyActionDone();
							}
									
							@Override
							public void onError(FacebookException e) {
								Log.w(TAG, "Share dialog onError", e);
								dispatchStatusEvent(
												FacebookExtension.CODE_DIALOG_FEED_REQUEST_ERROR_GENERIC,
												FacebookExtension.LEVEL_DIALOG_FEED_ERROR);
								
								FacebookContext.this.notifyActionDone();
							}
						});

				/* Initialize the Request Dialog and register for Callbacks */
				mRequestDialog = new GameRequestDialog(getActivity());
				mRequestDialog.registerCallback(callbackManager,
						new FacebookCallback<GameRequestDialog.Result>() {
							@Override
							public void onSuccess(GameRequestDialog.Result result) {
								String requestId = result.getRequestId();
								List<String> recipientsList = result.getRequestRecipients();

								// With a request id, the event body is the JSON text built from
								// the id and the recipients. Without one, a cancel-button error is
								// sent, while onCancel below uses the X cancel code.
								if (requestId != null) {
									Log.w(TAG, "Request dialog success");
									// Here we create something we'll return as raw JSON
									String bodyValue = createEventBodyfromRequestBundle(
											requestId, recipientsList);

									dispatchStatusEvent(
											bodyValue,
											FacebookExtension.LEVEL_DIALOG_REQUEST_SUCCESS);
								} else {
									Log.w(TAG, "Request dialog success but no requestId");
									dispatchStatusEvent(
											FacebookExtension.CODE_DIALOG_FEED_REQUEST_ERROR_USER_CANCEL_BTN,
											FacebookExtension.LEVEL_DIALOG_REQUEST_ERROR);
								}
								
								FacebookContext.this.notifyActionDone();
							}

							@Override
							public void onCancel() {
								Log.i(TAG, "Request dialog cancelled");
								dispatchStatusEvent(
											FacebookExtension.CODE_DIALOG_FEED_REQUEST_ERROR_USER_CANCEL_X,
											FacebookExtension.LEVEL_DIALOG_REQUEST_ERROR);
								
								FacebookContext.this.notifyActionDone();
							}

							@Override
							public void onError(FacebookException error) {
								Log.w(TAG, "Request dialog onError", error);
								dispatchStatusEvent(
										FacebookExtension.CODE_DIALOG_FEED_REQUEST_ERROR_GENERIC,
										FacebookExtension.LEVEL_DIALOG_REQUEST_ERROR);
								
								FacebookContext.this.notifyActionDone();
							}
						});
	}
	
	/**
	 * Will be called when ANE receives "onActivityResult" callback
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Forwarding lets the CallbackManager route the result to the login, share or request
		// callback that is waiting for it.
		if (mCallbackManager != null) {
			FacebookExtension.logVerbose(TAG, "Passing 'onActivityResult' on to CallbackManager");
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Adds a true flag keyed by the action's value to the bundle, records the action as current,
	 * then hands the bundle to the matching executor.
	 */
	private void executeAction(Bundle parametersChecked,
			FBInterfaceAction action) {

		// Dummy check, just to be sure
		if (parametersChecked == null) {
			// Replacing a null bundle gives the executors below a bundle to read and the flag a
			// place to go.
			parametersChecked = new Bundle();
		}

		parametersChecked.putBoolean(action.value, true);
		// Must be set before the switch, because executeActionLogin reads currentAction to choose
		// between publish and read permissions.
		currentAction = action;

		switch (action) {
		case LOGIN:
		case REQUEST_READ_PERMISSIONS:
		case REQUEST_PUBLISH_PERMISSIONS:
			executeActionLogin(parametersChecked);
			break;
		case REFRESH_TOKEN:
			executeActionRefreshAccessToken(parametersChecked);
			break;
		case FEED_DIALOG:
			executeActionFeedDialog(parametersChecked);
			break;
		case REQUEST_DIALOG:
			executeActionRequestDialog(parametersChecked);
			break;
		default:
		}
	}

	/**
	 * Every perform method follows the same pattern: queue, then try to run. If another action is
	 * running, executeNextAction returns at once and the entry waits until notifyActionDone.
	 */
	public void performRefreshAccessToken(Bundle parametersChecked) {
		enqueueAction(parametersChecked,
				FBInterfaceAction.REFRESH_TOKEN);

		executeNextAction();
	}

	public void performLoginAction(Bundle parametersChecked) {
		enqueueAction(parametersChecked, FBInterfaceAction.LOGIN);
		executeNextAction();
	}

	public void performRequestReadPermissionsAction(Bundle parametersChecked) {
		enqueueAction(parametersChecked,
				FBInterfaceAction.REQUEST_READ_PERMISSIONS);
		executeNextAction();
	}

	public void performRequestPublishPermissionsAction(
			Bundle parametersChecked) {
		enqueueAction(parametersChecked,
				FBInterfaceAction.REQUEST_PUBLISH_PERMISSIONS);
		executeNextAction();
	}

	public void performFeedDialogAction(Bundle parametersChecked) {

		enqueueAction(parametersChecked,
				FBInterfaceAction.FEED_DIALOG);
		executeNextAction();
	}

	public void performRequestDialogAction(Bundle parametersChecked) {

		enqueueAction(parametersChecked,
				FBInterfaceAction.REQUEST_DIALOG);

		executeNextAction();
	}

	/**
	 * The duplicate check goes through contains, so what counts as an equal login entry is decided
	 * by FBAction's equality. The entry is appended before the caller's own action, so it runs
	 * first.
	 */
	private void addLoginIfNedded(Bundle parametersChecked) {
		if (parametersChecked == null) {
			// Only this local reference is replaced; enqueueAction still queues the main action
			// with the caller's null, which executeAction later swaps for an empty bundle.
			parametersChecked = new Bundle();
		}

		FBAction loginAction = new FBAction(
				FBInterfaceAction.LOGIN, parametersChecked);
		if (!actionsToDo.contains(loginAction)) {
			FacebookExtension.logVerbose(TAG, "Enqueuing extra " + FBInterfaceAction.LOGIN.value + " action");
			actionsToDo.add(loginAction);
		}
	}

	/**
	 * Pops entries until one is started or the queue is empty. An entry that is not needed or
	 * cannot run is dropped, and the loop moves on to the next one. Nothing starts while an action
	 * is still running.
	 */
	private void executeNextAction() {
		if (currentAction != null) {
			return;
		}

		boolean perform = false;
		// Example: with the queue [LOGIN, FEED_DIALOG], no current action and a valid token, LOGIN
		// is popped and dropped (perform false), the loop repeats, and FEED_DIALOG is started. If
		// there is no token, LOGIN starts and FEED_DIALOG waits for notifyActionDone.
		do {
			FBAction actionToConsume = null;

			if (actionsToDo.size() > 0) {
				actionToConsume = actionsToDo.remove(0);
			}

			// An empty queue leaves perform true, which ends the loop.
			perform = true;

			if (actionToConsume != null) {

				AccessToken accessToken = AccessToken
						.getCurrentAccessToken();

				// Do we have permissions / token ?
				if (FBInterfaceAction.LOGIN == actionToConsume.actionToDo) {
					// LOGIN runs only when there is no token or the token has expired; otherwise
					// it is dropped.
					perform = accessToken == null || accessToken.isExpired();
				} else{
					if (!actionToConsume.actionToDo.loginRequired) {
						perform = true;
					} else {
						// An action that needs login is dropped without a valid token. For
						// example, after a canceled login, a queued FEED_DIALOG with loginRequired
						// set is discarded.
						perform = accessToken != null
								&& !accessToken.isExpired();
					}
				}

				if (perform){ 
					FacebookExtension.logVerbose(TAG, "Performing : " + actionToConsume.actionToDo.value);
					executeAction(actionToConsume.parameters,
							actionToConsume.actionToDo);
				} else {
					FacebookExtension.logVerbose(TAG, "No Need/Impossible to perform : " + actionToConsume.actionToDo.value);
				}
			}

		} while (!perform);
	}

	private void enqueueAction(Bundle parametersChecked,
			FBInterfaceAction action) {

		FacebookExtension.logVerbose(TAG, "Enqueuing : " + action.value);
		
		// Queuing the login first puts it ahead of this action in the queue.
		if (action.loginRequired) {
			addLoginIfNedded(parametersChecked);
		}

		actionsToDo.add(new FBAction(action,
				parametersChecked));
	}

	/**
	 * Sends the internal done event, counts down the latch if one is set, then clears the current
	 * action and starts the next queued one.
	 */
	@Override
	public void notifyActionDone() {
		FacebookExtension.logVerbose(TAG, "Context notified : action is over");
		
		// This internal event is sent before the next action starts, so the ActionScript side sees
		// the end of each action.
		dispatchStatusEvent("com.velnedex.android.ane.CODE_INTERNAL_ACTION_DONE", "com.velnedex.android.ane.LEVEL_INTERNAL");

		if (cdl != null) {
			cdl.countDown();
		}

		// currentAction must be cleared before executeNextAction, or its guard would return at
		// once and the queue would stall.
		currentAction = null;
		executeNextAction();
	}

	/**
	 * The result arrives through the tracker, not a return value. Tracking stops on the first
	 * change, so only one response is handled. A null token queues a full login with the same
	 * parameters. Either way the refresh is then reported done.
	 */
	private void executeActionRefreshAccessToken(final Bundle parametersChecked) {
		mAccessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken) {
				/*
				 * Here we might receive a currentAccessToken == null, which
				 * means we need to log-in
				 */
				mAccessTokenTracker.stopTracking();

				if (currentAccessToken == null) {
					// Here currentAction is still REFRESH_TOKEN, so the call only queues the
					// login. The login starts when notifyActionDone below clears the current
					// action.
					performLoginAction(parametersChecked);
				} else {
					dispatchStatusEvent(
							currentAccessToken.getToken(),
							FacebookExtension.LEVEL_KEY_ACCES_TOKEN);
				}
				notifyActionDone();
			}
		};

		// The tracker above receives the outcome when the current token changes.
		AccessToken.refreshCurrentAccessTokenAsync();
	}

	/**
	 * A null permission array is only logged, no login is started and the action is reported
	 * done. Only REQUEST_PUBLISH_PERMISSIONS asks for publish permissions; LOGIN and read requests
	 * ask for read permissions.
	 */
	private void executeActionLogin(Bundle parametersChecked) {
		final String[] permissions = parametersChecked.getStringArray(PARAM_KEY_PERMISSION);

		if (permissions == null) {
			Log.e(TAG, "Permissions is null");
			notifyActionDone();
		} else if (currentAction == FBInterfaceAction.REQUEST_PUBLISH_PERMISSIONS) {
			Log.i(TAG, "Requesting publish permissions");
			// Publish and read logins both report to the login callback registered in
			// setCallbackManager, which dispatches the token or an error and ends the action.
			LoginManager.getInstance().logInWithPublishPermissions(getActivity(), Arrays.asList(permissions));
		} else {
			Log.i(TAG, "Requesting read permissions");
			LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList(permissions));
		}
	}

	private void executeActionFeedDialog(final Bundle parametersChecked) {
			FacebookExtension.logVerbose(TAG, "Opening feed dialog...");
			// A null link or picture, which the share function allows, is left unset.
			String link = parametersChecked.getString("link");
			String picture = parametersChecked.getString("picture");

			// Reads the keys link, name, description and picture; link and picture are parsed as
			// URIs.
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(link != null ? Uri.parse(link) : null)
					.setContentTitle(parametersChecked.getString("name"))
					.setContentDescription(parametersChecked.getString("description"))
					.setImageUrl(picture != null ? Uri.parse(picture) : null)
					.build();
			
			// The outcome arrives in the share dialog callback, which ends the action.
			mShareDialog.show(content);

	}

	/**
 * Opens a {@link GameRequestDialog} built from the given parameters.
 * @param parametersChecked
 */
	private void executeActionRequestDialog(final Bundle parametersChecked) {
		FacebookExtension.logVerbose(TAG, "Opening request dialog...");
		
		parametersChecked.putInt("frictionless", 1);
		
		// Reads the keys title, message, to, filters and exclude_ids. data is optional and defaults
		// to null.
		// mRequestDialog exists only after setCallbackManager.
		GameRequestContent content = new GameRequestContent.Builder()
			  .setTitle(parametersChecked.getString("title"))
			  .setMessage(parametersChecked.getString("message"))
			  .setTo(parametersChecked.getString("to"))
			  .setFilters(parametersChecked.getString("filters"))
			  .setExcludeIds(parametersChecked.getString("exclude_ids"))
			  .setData(parametersChecked.getString("data", null))
			  .build();
		
		// The outcome arrives in the request dialog callback, which ends the action.
		mRequestDialog.show(content);
	}

	/**
	 * Builds the JSON text by concatenation; to must not be null, since its size is read. Example:
	 * "r1" with ["a","b"] gives {"request": "r1", "to": ["a","b"]}, and an empty list gives "to":
	 * [].
	 */
	private String createEventBodyfromRequestBundle(String requestIdValue, List<String> to) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"request\": \""
				+ requestIdValue + "\", ");
		sb.append("\"to\": [");

		for (int i = 0; i < to.size(); i++) {
			String recipientId = to.get(i);

			if (i > 0) {
				sb.append(",");
			}

			sb.append("\"" + recipientId + "\"");
		}

		sb.append("]");
		sb.append("}");

		return sb.toString();
	}

	@Override
	public String getTAG() {
		return TAG;
	}
}
