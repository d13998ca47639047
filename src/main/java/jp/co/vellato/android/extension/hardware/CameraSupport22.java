/*
 * Wraps the android.hardware.Camera multi-camera calls (open by id, camera count, per-camera info)
 * in reflection, looking each method up by name at run time and logging plus returning a fallback
 * value when lookup or invocation fails. CameraInfo22 holds a reflectively created
 * Camera$CameraInfo instance. getCameraInfo fills that instance, and getDirectionOfCameraInfo then
 * reads its facing field, so that call order is needed. isFrontCameraEnable chains these calls
 * over each camera index.
 */
package jp.co.vellato.android.extension.hardware;

import android.hardware.Camera;

import com.minenia.voisnapcamera_android.VoisnapApplication;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CameraSupport22 {

	private static CameraSupport22 cSupport22;

	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static CameraSupport22 getInstance() {
		if(cSupport22 == null) {
			cSupport22 = new CameraSupport22();
		}
		return cSupport22;
	}

	private CameraSupport22() {
	}

	public CameraInfo22 createCameraInfo22() {
		return new CameraInfo22();
	}

	/**
	 * Reads the "facing" field of the wrapped Camera.CameraInfo via reflection.
	 * 
	 * @param obj
	 * @return the facing value, or -1 if it could not be read
	 */
	public int getDirectionOfCameraInfo(CameraInfo22 obj) {
		Class<? extends Object> objClass = obj.getObj().getClass();
		Field field = null;
		int value = -1;
		try {
			field = objClass.getField("facing");
		} catch (SecurityException e) {
			VoisnapApplication.log("SecurityException" + e.getMessage());
		} catch (NoSuchFieldException e) {
			VoisnapApplication.log("NoSuchFieldException" + e.getMessage());
		}
		try {
			// Field.get hands back the int field boxed as Integer; the -1 default remains when get
			// throws one of the caught exceptions.
			value = ((Integer) field.get(obj.getObj())).intValue();
		} catch (IllegalArgumentException e) {
			VoisnapApplication.log("IllegalArgumentException" + e.getMessage());
		} catch (IllegalAccessException e) {
			VoisnapApplication.log("IllegalAccessException" + e.getMessage());
		}

		return value;
	}

	/**
	 * Calls Camera.open(int) via reflection.
	 * 
	 * @return the opened camera, or null on failure
	 */
	public synchronized Camera openWithCameraID(int cameraID) {
		Method method = null;
		Camera camera = null;
		try {
			// When open(int) cannot be found, null is returned before any invoke is attempted.
			method = Camera.class.getMethod("open", int.class);
		} catch (SecurityException e) {
			VoisnapApplication.log("SecurityException" + e.getMessage());
			return camera;
		} catch (NoSuchMethodException e) {
			VoisnapApplication.log("NoSuchMethodException" + e.getMessage());
			return camera;
		}

		try {
			// open is static, so the receiver is null; an exception thrown inside open itself
			// arrives as InvocationTargetException and leaves the result null.
			camera = (Camera) method.invoke(null, new Integer(cameraID));
		} catch (IllegalArgumentException e) {
			VoisnapApplication.log("IllegalArgumentException" + e.getMessage());
		} catch (IllegalAccessException e) {
			VoisnapApplication.log("IllegalAccessException" + e.getMessage());
		} catch (InvocationTargetException e) {
			VoisnapApplication.log("InvocationTargetException");
		}

		return camera;
	}

	/**
	 * Calls Camera.getNumberOfCameras() via reflection; returns -1 on failure.
	 */
	public int getNumberOfCameras() {
		int ret = -1;
		Method method = null;
		try {
			method = Camera.class.getMethod("getNumberOfCameras");
		} catch (SecurityException e) {
			VoisnapApplication.log("SecurityException" + e.getMessage());
			return ret;
		} catch (NoSuchMethodException e) {
			VoisnapApplication.log("NoSuchMethodException" + e.getMessage());
			return ret;
		}

		try {
			// The -1 fallback makes isFrontCameraEnable's loop run zero times, since 0 < -1 is
			// false.
			ret = ((Integer) method.invoke(null)).intValue();
		} catch (IllegalArgumentException e) {
			VoisnapApplication.log(e.getMessage());
		} catch (IllegalAccessException e) {
			VoisnapApplication.log(e.getMessage());
		} catch (InvocationTargetException e) {
			VoisnapApplication.log(e.getMessage());
		}
		return ret;
	}

	/**
	 * @param cameraID
	 *            camera ID
	 * @param cInfo
	 *            receives the camera information
	 * @return
	 */
	public boolean getCameraInfo(int cameraID, CameraInfo22 cInfo) {
		boolean ret = false;
		Method method = null;
		Object obj;
		obj = cInfo.getObj();

		try {
			// The parameter type comes from the wrapped object's runtime class, so it is
			// Camera.CameraInfo only when the reflective creation in CameraInfo22 succeeded.
			method = Camera.class.getMethod("getCameraInfo", int.class,
					obj.getClass());
		} catch (SecurityException e) {
			VoisnapApplication.log(e.getMessage());
		} catch (NoSuchMethodException e) {
			VoisnapApplication.log(e.getMessage());
		}

		try {
			// getCameraInfo writes into obj in place; ret becomes true only when invoke returns
			// without one of the caught exceptions.
			method.invoke(null, new Integer(cameraID), obj);
			ret = true;
		} catch (IllegalArgumentException e) {
			VoisnapApplication.log(e.getMessage());
			ret = false;
		} catch (IllegalAccessException e) {
			VoisnapApplication.log(e.getMessage());
			ret = false;
		} catch (InvocationTargetException e) {
			VoisnapApplication.log(e.getMessage());
			ret = false;
		}
		return ret;
	}

	public class CameraInfo22 {
		/**
		 * Instance of android.hardware.Camera$CameraInfo, created via reflection.
		 */
		private Object obj = this.getCameraInfoInstance();

		protected CameraInfo22() {
			super();
		}

		/**
		 * @return
		 */
		private Object getCameraInfoInstance() {
			Class<?> infoClass;
			Object cInfo = null;
			try {
				infoClass = Class.forName("android.hardware.Camera$CameraInfo");
				cInfo = infoClass.newInstance();
			} catch (ClassNotFoundException e) {
				VoisnapApplication.log(e.getMessage());
			} catch (IllegalAccessException e) {
				VoisnapApplication.log(e.getMessage());
			} catch (InstantiationException e) {
				VoisnapApplication.log(e.getMessage());
			}
			return cInfo;

		}

		private Object getObj() {
			return obj;
		}
	}

	/**
	 * Not final, so reassigning it changes which facing value isFrontCameraEnable treats as front;
	 * it starts equal to CAMERA_FRONT.
	 */
	public static int FRONT_CAMERA = 1;
	public static final int CAMERA_FRONT = 1;
	public static final int CAMERA_BACK = 0;

	public static boolean isFrontCameraEnable() {
		boolean ret = false;
		// Uses a new instance rather than getInstance, and one CameraInfo22 is reused and refilled
		// for each index.
		CameraSupport22 s = new CameraSupport22();
		CameraInfo22 info = s.createCameraInfo22();

		int max = s.getNumberOfCameras();
		for (int i = 0; i < max; i++) {
			s.getCameraInfo(i, info);
			// Example: with two cameras where index 1 reports facing 1, the loop checks index 0,
			// then index 1, sets ret and breaks.
			if (s.getDirectionOfCameraInfo(info) == FRONT_CAMERA) {
				ret = true;
				break;
			}
		}
		if (ret)
			VoisnapApplication.log("Device support FrontCamer");
		else
			VoisnapApplication.log("Deveice not supported FrontCamera");
		return ret;
	}

}
