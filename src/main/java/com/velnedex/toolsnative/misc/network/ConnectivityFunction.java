package com.velnedex.toolsnative.misc.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.toolsnative.ToolsContext;

/**
 * Dispatches the signal strength of the active network: the Wi-Fi RSSI (dBm) at the Wi-Fi level,
 * or the GSM signal strength (ASU) at the GSM level once the telephony service reports it.
 */
public class ConnectivityFunction extends AbstractAneFunction {

	/** The tag used for the traces of this class. */
	private static final String TAG = ConnectivityFunction.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		final ToolsContext tCtx = (ToolsContext) context;
		final Context aCtx = context.getActivity().getApplicationContext();
		final ConnectivityManager connMgr = (ConnectivityManager) aCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo active = connMgr.getActiveNetworkInfo();

		// Without a connected network there is no strength to report.
		if (active == null || !active.isConnected()) {
			Log.i(TAG, "No active network");
		} else if (active.getType() == ConnectivityManager.TYPE_WIFI) {
			final WifiManager wifiMgr = (WifiManager) aCtx.getSystemService(Context.WIFI_SERVICE);
			tCtx.dispatchStatusEvent(String.valueOf(wifiMgr.getConnectionInfo().getRssi()), "com.velnedex.android.ane.tools.LEVEL_SIGNAL_STRENGTH_WIFI");
		} else if (active.getType() == ConnectivityManager.TYPE_MOBILE) {
			final TelephonyManager telMgr = (TelephonyManager) aCtx.getSystemService(Context.TELEPHONY_SERVICE);
			// The strength comes with the first report of the listener, which then stops listening.
			telMgr.listen(new PhoneStateListener() {
				@Override
				public void onSignalStrengthsChanged(SignalStrength signalStrength) {
					telMgr.listen(this, PhoneStateListener.LISTEN_NONE);
					tCtx.dispatchStatusEvent(String.valueOf(signalStrength.getGsmSignalStrength()), "com.velnedex.android.ane.tools.LEVEL_SIGNAL_STRENGTH_GSM");
				}
			}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} else {
			Log.i(TAG, "No signal strength for the network type " + active.getTypeName());
		}
		return null;
	}

	@Override
	public boolean trackMe() {
		return false;
	}

}
