/*
 * Static helpers that turn a dotted version string into one comparable integer and report the
 * screen size as a "WIDTHxHEIGHT" string. getResolution reads the display metrics, tries the raw
 * size getters by reflection, then orders the two sides to fit the current orientation.
 * getResolutionFlipped calls it and swaps the sides. No state is kept between calls.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CoreUtils {
	
	
	/**
	 * Each dot-separated part is weighted by a power of 100 counted from the right, so "1.2.3"
	 * gives 1*10000 + 2*100 + 3 = 10203. Returns null for a null input or when any part is not an
	 * integer.
	 */
	public static Integer parseVersion(String ver) {
		int count = 0;
		Integer intver = null;
		
		if (ver!=null) {
			String[] ssplit = ver.split("\\.");
			try {
				while (count<ssplit.length) {
					if (intver==null)
						intver = 0;
					intver += Integer.parseInt(ssplit[count])*(int)(Math.pow(100,(ssplit.length-(count+1))));
					count++;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				intver = null;
			}
		}
		return intver;
	}

	@SuppressWarnings( "deprecation" )
	public static String getResolution(Context context) {
		WindowManager windowManager = null;
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		DisplayMetrics dispMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dispMetrics);
		
		int width = dispMetrics.widthPixels;
		int height = dispMetrics.heightPixels;
		
		
		
		// The raw getters are looked up by reflection; if either is absent or its call fails, the
		// values from the display metrics stay in place.
		try {
			Method pMethod = Display.class.getMethod("getRawWidth");
			Method mMethod = Display.class.getMethod("getRawHeight");
			
			width = (Integer)mMethod.invoke(windowManager.getDefaultDisplay());
			height = (Integer)pMethod.invoke(windowManager.getDefaultDisplay());
			
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		// Make the reported size match the current orientation
		int currentOrientation = context.getResources().getConfiguration().orientation;
	    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
	        if (width > height) {
	        	int i = width;
	        	width = height;
	        	height = i;
	        }
	    } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
	        if (width < height) {
	        	int i = width;
	        	width = height;
	        	height = i;
	        }
	    }
		
		
		Log.i("SCREEN RESOLUTION", "RESOLUTION = " + String.valueOf(width) + "x" + String.valueOf(height));
		return String.valueOf(width) + "x" + String.valueOf(height);
	}
	/**
	 * Swaps the two sides of getResolution's result, so "1080x1920" becomes "1920x1080"; any
	 * exception gives null.
	 */
	public static String getResolutionFlipped(Context context) {
		String valueres = null;
		try {
			String res = getResolution(context);
			String[] spres = res.split("x");
			valueres = spres[1] + "x" + spres[0];
			
			Log.i("SCREEN RESOLUTION FLIPPED", "RESOLUTION FLIPPED = " + valueres);
		} catch(Exception e) {}
		
		return valueres;
	}

}
