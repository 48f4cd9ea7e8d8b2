package com.miverex.mood.widget;

/**
 * Its one user, other/SettingActivity, only declares a field of this type and never creates,
 * reads or calls it, so the class has no members.
 */
public class UploadPhotoView {
}
