package com.nordabex.meituan.mime;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {

	private Map<String, String> mMimeTypes = new HashMap<String, String>();
	private Map<String, Integer> mIcons = new HashMap<String, Integer>();

	public void put(String extension, String mimeType, int icon) {
		put(extension, mimeType);
		mIcons.put(mimeType, icon);
	}

	public void put(String extension, String mimeType) {
		mimeType = mimeType.toLowerCase();
		mMimeTypes.put(extension, mimeType);
	}

	public String getMimeType(String extension) {
		if (extension.length() > 0) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			// substring(1) drops the first character, so the extension must arrive with its
			// leading dot, as getSuffix returns it: ".pdf" is looked up as "pdf".
			String type = mime.getMimeTypeFromExtension(extension.substring(1));
			if (type != null)
				return type;

		}
		extension = extension.toLowerCase();
		String mimeType = mMimeTypes.get(extension);
		return mimeType == null ? "*/*" : mimeType;
	}

	public int getIcon(String mimeType) {
		Integer icon = mIcons.get(mimeType);
		return icon == null ? 0 : icon;
	}
}
