/*
 * Turns a file name into a MIME type: getMimeType lowercases the name, cuts its suffix with
 * getSuffix, then builds a MimeTypes table by parsing the R.xml.mimetypes resource with
 * MimeTypeParser and asks that table. An empty or null name returns null before any parsing.
 */
package com.nordabex.meituan.mime;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nordabex.meituan.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MimeTypesTools {

	private static boolean hasLoadMimeType = false;

	/**
	 * 根据文件名获取 MIME 类型
	 * 
	 * @param context
	 * @param filename
	 */
	public static String getMimeType(Context context, String filename) {

		if (TextUtils.isEmpty(filename)) {
			return null;
		}

		filename = filename.toLowerCase();
		return getMimeTypes(context).getMimeType(getSuffix(filename));
	}

	public static String getSuffix(String filename) {
		if (filename == null)
			return null;
		// lastIndexOf keeps only the final extension, dot included: "a.tar.gz" gives ".gz". A name
		// without a dot gives "", so MimeTypes skips the platform lookup.
		int dotPosition = filename.lastIndexOf(".");
		if (dotPosition >= 0) {
			return filename.substring(dotPosition);

		}
		return "";
	}

	private static MimeTypes getMimeTypes(Context context) {
		return loadMimeTypes(context);
	}

	/**
	 * The flag is set only when parsing throws; after a successful parse it stays false, so every
	 * call parses the resource again.
	 */
	private static MimeTypes loadMimeTypes(Context context) {
		if (!hasLoadMimeType) {
			try {
				MimeTypeParser mtp = new MimeTypeParser(context, context.getPackageName());
				return mtp.fromXmlResource(context.getResources().getXml(R.xml.mimetypes));

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			hasLoadMimeType = true;
		}
		return null;
	}

}
