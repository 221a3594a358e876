/*
 * Checks a fixed set of permissions and, if any is not granted, asks the system for the whole set
 * with request code 3892. Mode 1 picks the storage pair, and any other mode picks the core set.
 * The answer arrives later through the activity's permission-result callback. The method itself
 * only reports whether any checked permission was missing.
 */
package app.data;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

	public final static String[] corePermissions = { 

		Manifest.permission.CHANGE_NETWORK_STATE,
			
			Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.VIBRATE, 
			Manifest.permission.RECEIVE_BOOT_COMPLETED,
			Manifest.permission.WAKE_LOCK
			
		}; 
	public final static String[] storagePermissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public static boolean requestMissingPermissions(Activity activity, int mode) {
		boolean needRequestPerm = false;
		boolean needShowRationale = false;
		String[] toBeRequestedPermissions = null;
		switch (mode) {
		case 1:
			toBeRequestedPermissions = storagePermissions;
			break;
		default:
			toBeRequestedPermissions = corePermissions;
		}
		for (int i = 0; i < toBeRequestedPermissions.length; i++) {
			// Above API 27 the two storage permissions are skipped. In mode 1 on such systems
			// nothing is requested and false is returned.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1
					&& (toBeRequestedPermissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
							|| toBeRequestedPermissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
				// storage permissions are not checked on newer systems
			} else if (ContextCompat.checkSelfPermission(activity, toBeRequestedPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
				needRequestPerm = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& activity.shouldShowRequestPermissionRationale(toBeRequestedPermissions[i])) {
					needShowRationale = true;
				}
			}
		}

		if (needShowRationale || needRequestPerm) {
			for (int i = 0; i < toBeRequestedPermissions.length; i++) {
				if (TextUtils.isEmpty(toBeRequestedPermissions[i])) {
					throw new IllegalArgumentException("Permission request for permissions "
							+ Arrays.toString(toBeRequestedPermissions) + " must not contain null or empty values");
				}
			}
			// On API 23 and later the activity's own requestPermissions is used, after an activity
			// that validates request codes has checked 3892.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (activity instanceof ActivityCompat.RequestPermissionsRequestCodeValidator) {
					((ActivityCompat.RequestPermissionsRequestCodeValidator) activity).validateRequestPermissionsRequestCode(3892);
				}
				// The request names the whole set, already granted entries included, not only the
				// missing ones.
				activity.requestPermissions(toBeRequestedPermissions, 3892);
			} else if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
				// older systems grant at install time; report the result on the main thread
				ActivityCompat.requestPermissions(activity, toBeRequestedPermissions, 3892);
			}
		} // else all necessary permissions are already granted

		// True means at least one checked permission was not granted. False means every checked
		// permission was granted or skipped.
		return needRequestPerm;
	}


}
