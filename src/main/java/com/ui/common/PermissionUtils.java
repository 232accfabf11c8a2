package com.ui.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions by request code: 0 RECORD_AUDIO, 1 GET_ACCOUNTS, 2 READ_PHONE_STATE,
 * 3 CALL_PHONE, 4 CAMERA, 5 ACCESS_FINE_LOCATION.
 */
public class PermissionUtils {
	/**
	 * The index is the request code: code i asks for entry i, so reordering changes what every
	 * caller's code means.
	 */
	private static final String[] requestPermissions = {
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	public interface PermissionGrant {
		void onPermissionGranted(int requestCode);
	}

	/**
	 * Calls the grant at once when the permission is already held; otherwise asks Android, whose
	 * answer comes back to the activity's onRequestPermissionsResult with the same code.
	 */
	public static void requestPermission(Activity activity, int requestCode, PermissionGrant permissionGrant) {
		// A code outside 0..5 throws ArrayIndexOutOfBoundsException here, before any check.
		String permission = requestPermissions[requestCode];
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			permissionGrant.onPermissionGranted(requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		}
	}

	/**
	 * permissions is not read; the outcome depends only on grantResults and requestCode.
	 */
	public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, PermissionGrant permissionGrant) {
		// An empty result counts as denied, and so does any single entry that is not granted.
		boolean granted = grantResults.length > 0;
		for (int r : grantResults) {
			if (r != PackageManager.PERMISSION_GRANTED)
				granted = false;
		}
		if (granted) {
			permissionGrant.onPermissionGranted(requestCode);
		} else {
			// On denial only the toast shows; the grant callback is not called.
			Toast.makeText(activity, "Permission denied, please allow it in Settings > Apps > Permissions.",
					Toast.LENGTH_LONG).show();
		}
	}
}
