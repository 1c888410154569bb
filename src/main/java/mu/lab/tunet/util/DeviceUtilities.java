/*
 * Detects two vendor Android builds once, when the class loads, and caches the answers in flags
 * that the getters return.
 */
package mu.lab.tunet.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class DeviceUtilities {
	private static boolean flymeFlag = false;
	private static boolean miuiFlag = false;
	
	static{
		try {
			// getMethod throws when Build has no hasSmartBar method, so the flag becomes true only
			// where that method exists.
			Method method = Build.class.getMethod("hasSmartBar");
			flymeFlag = method != null;
		} catch (Exception e) {
			// no hasSmartBar method: not a Flyme device
		}
		
		FileInputStream ips = null;
		Properties prop = new Properties();
		try {
			// Reads build.prop under the system root directory; any one of the three keys being
			// present marks MIUI, and a read failure leaves it false.
			ips = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
			prop.load(ips);
			miuiFlag =  (prop.getProperty("ro.miui.ui.version.code", null) != null)
						|| (prop.getProperty("ro.miui.ui.version.name", null) != null)
						|| (prop.getProperty("ro.miui.internal.storage", null) != null);
		} catch (IOException e) {
			miuiFlag = false;
		} finally {
			if (ips != null) {
				try {
					ips.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
	}
	
	public static boolean isFlyme() {
		return flymeFlag;
	}
	
	public static boolean isMiui() {
		return miuiFlag;
	}
}
