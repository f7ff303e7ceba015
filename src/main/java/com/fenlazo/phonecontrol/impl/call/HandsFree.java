/*
 * Works out which audio route a call is using. getActiveDevice reads the current routing:
 * Bluetooth SCO or A2DP first, then a wired headset, else the handset. getBondedDevice instead
 * reports BLUETOOTH whenever any device is paired, whether or not it is connected. The receiver
 * records ACL connects and disconnects of audio/video Bluetooth devices in a static flag.
 */
package com.fenlazo.phonecontrol.impl.call;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.fenlazo.phonecontrol.rules.CallDevice;
import com.fenlazo.util.debug.Log;

public class HandsFree extends BroadcastReceiver 
{
	private static boolean bluetoothHeadsetConnected = false;

	public static CallDevice getActiveDevice(Context context) {
		if (isBluetoothAudioOn(context)) {
			return CallDevice.BLUETOOTH;
		}
		if (isWiredHeadsetOn(context)) {
			return CallDevice.WIRED;
		}
		return CallDevice.HANDSET;
	}

	/**
	 * Example: a paired Bluetooth device plus a plugged-in wired headset gives BLUETOOTH, because
	 * pairing is checked first.
	 */
	public static CallDevice getBondedDevice(Context context) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null && bluetoothAdapter.getBondedDevices() != null 
				&& bluetoothAdapter.getBondedDevices().size() > 0) {
			return CallDevice.BLUETOOTH;
		}
		if (isWiredHeadsetOn(context)) {
			return CallDevice.WIRED;
		}
		return CallDevice.HANDSET;
	}
	
	public static boolean isBluetoothAudioOn(Context context) {
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return audio.isBluetoothScoOn() || audio.isBluetoothA2dpOn();
	}
	
	public static boolean isWiredHeadsetOn(Context context) {
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return audio.isWiredHeadsetOn();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	    if ( intent != null && intent.getAction() != null ) 
	    {
	        // Set the device based on if a headset was connected/disconnected.
			BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
			if(bluetoothDevice != null) { // It is a bluetooth device and not a null extra
				BluetoothClass deviceClass = bluetoothDevice.getBluetoothClass();
				// Only the AUDIO_VIDEO major class is tracked; other Bluetooth devices are
				// ignored.
				if (deviceClass != null && (deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO)) { // audio/video device class
					if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) { 
						Log.i("Bluetooth headset has been connected!");
						bluetoothHeadsetConnected = true;
					}
					else if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
						Log.i("Bluetooth headset has been disconnected!");
						bluetoothHeadsetConnected = false;
					}
					else {
						Log.w("unknown action: " + intent.getAction());
					}
				}
			}
	    }
	}
}
