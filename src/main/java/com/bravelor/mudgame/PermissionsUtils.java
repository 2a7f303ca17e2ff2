/*
 * Wraps RxPermissions so callers get permission outcomes through CallBack as integers: 1 for
 * granted and 2 for denied. The single-permission form reports once, and the varargs form reports
 * once for each permission requested.
 */
package com.bravelor.mudgame;

import android.Manifest;
import android.app.Activity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class PermissionsUtils {
	public static final String PER_EXTERNAL_STORAGE=Manifest.permission.READ_EXTERNAL_STORAGE;      //存储权限
	public static final String PER_FINE_LOCATION=Manifest.permission.ACCESS_FINE_LOCATION;    //当前精确地址
	public static final String PER_LOCATION=Manifest.permission.ACCESS_COARSE_LOCATION;   //操作方式地址
	public static final String PER_READPHONESTATE=Manifest.permission.READ_PHONE_STATE;
	public static final String PER_CALL_PHONE=Manifest.permission.CALL_PHONE;
	public static final String PER_CAMERA=Manifest.permission.CAMERA;

	/**
	 * Subscribes immediately; the Boolean arrives only after the system answers the request.
	 */
	public static void requestSinglePermissions(Activity ac, String per, final CallBack callBack){
		RxPermissions rxPermission = new RxPermissions(ac);
		rxPermission.request(per).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean granted) throws Exception {
				if (granted) {
					callBack.callBack(1);
				} else {
					callBack.callBack(2);
				}
			}
		});
	}

	public static void requestPermissions(Activity ac, final CallBack callBack, String ...item){
		RxPermissions rxPermission = new RxPermissions(ac);
		// requestEach emits one Permission per name, so callBack fires item.length times, with
		// nothing to show which permission each result belongs to.
		rxPermission.requestEach(item).subscribe(new Consumer<Permission>() {
			@Override
			public void accept(@NonNull Permission permission) throws Exception {
				// Both denial branches report 2, so callers cannot tell a permanent denial from
				// one that can be asked again.
				if (permission.granted) {
					// 用户已经同意该权限
					callBack.callBack(1);
				} else if (permission.shouldShowRequestPermissionRationale) {
					// 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
					callBack.callBack(2);
				} else {
					// 用户拒绝了该权限，并且选中『不再询问』
					callBack.callBack(2);
				}
			}
		});
	}
}
