/*
 * Guards getUrl behind six runtime permissions. If all are held it calls getUrl at once; otherwise
 * it requests them with code 0. When the result comes back through LoginActivity, it calls getUrl
 * if every permission was granted, and otherwise calls showNeverAskAgain or showDenied.
 */
package com.teldeza.carcollect.ui.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LoginActivityPermissionsDispatcher {
  /**
   * The code passed to requestPermissions and matched in onRequestPermissionsResult.
   */
  private static final int REQUEST_GETURL = 0;

  private static final String[] PERMISSION_GETURL = new String[] {"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

  private LoginActivityPermissionsDispatcher() {
  }

  static void getUrlWithPermissionCheck(LoginActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETURL)) {
      target.getUrl();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETURL, REQUEST_GETURL);
    }
  }

  static void onRequestPermissionsResult(LoginActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETURL:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.getUrl();
      } else {
        // After a denial, a false rationale check is taken to mean the prompt is blocked, so the
        // settings dialog is shown instead of the plain toast.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETURL)) {
          target.showNeverAskAgain();
        } else {
          target.showDenied();
        }
      }
      break;
      default:
      break;
    }
  }
}
