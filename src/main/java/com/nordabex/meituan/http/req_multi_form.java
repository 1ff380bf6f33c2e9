package com.nordabex.meituan.http;

import java.util.Map;

/**
 * A multipart upload for FileHelper.uploadFile: the files by form name, the text fields and the URL.
 * fileField is a raw Map so that callers can hand in an IdentityHashMap<String, Any> and
 * FileHelper can read it back as Map<String, File>.
 */
public class req_multi_form {
    private Map fileField;
    private Map<String, String> normalField;
    private String action;

    public req_multi_form() {
        super();
    }

    public Map getFileField() {
        return fileField;
    }

    public void setFileField(Map fileField) {
        this.fileField = fileField;
    }

    public Map<String, String> getNormalField() {
        return normalField;
    }

    public void setNormalField(Map<String, String> normalField) {
        this.normalField = normalField;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
