package com.nordabex.meituan.mime;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads a MIME type list written as
 * {@code <MimeTypes><type extension=".jpg" mimetype="image/jpeg" icon="@drawable/..."/></MimeTypes>};
 * icon is optional. Icon names are resolved in the resources of the package given.
 */
public class MimeTypeParser {
	public static final String TAG_TYPE = "type";
	public static final String ATTR_EXTENSION = "extension";
	public static final String ATTR_MIMETYPE = "mimetype";
	public static final String ATTR_ICON = "icon";

	private Resources mResources;
	private String mPackageName;

	public MimeTypeParser(Context context, String packageName) throws PackageManager.NameNotFoundException {
		mPackageName = packageName;
		mResources = context.getPackageManager().getResourcesForApplication(packageName);
	}

	public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
		MimeTypes mimeTypes = new MimeTypes();
		int eventType = in.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG && TAG_TYPE.equals(in.getName())) {
				String extension = in.getAttributeValue(null, ATTR_EXTENSION);
				String mimeType = in.getAttributeValue(null, ATTR_MIMETYPE);
				int icon = getIcon(in);
				if (icon != 0) {
					mimeTypes.put(extension, mimeType, icon);
				} else {
					mimeTypes.put(extension, mimeType);
				}
			}
			eventType = in.next();
		}
		in.close();
		return mimeTypes;
	}

	/**
	 * A compiled "@drawable/x" reference gives its id directly; a plain "@drawable/x" string is
	 * looked up by name. 0 when there is no icon.
	 */
	private int getIcon(XmlResourceParser in) {
		int icon = in.getAttributeResourceValue(null, ATTR_ICON, 0);
		String value = in.getAttributeValue(null, ATTR_ICON);
		if (icon == 0 && value != null && value.startsWith("@")) {
			icon = mResources.getIdentifier(value.substring(1), null, mPackageName);
		}
		return icon;
	}
}
