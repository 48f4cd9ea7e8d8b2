/*
 * Keeps one process-wide store of user and screen state in a private preferences file named
 * "mood", with a save/get pair for each key. Every save goes through apply, which updates the
 * in-memory values at once and writes to disk asynchronously. A getter returns a fixed default
 * when its key was never saved: an empty string for text, 0 for ints, and true or false for the
 * boolean flags as noted below.
 */
package com.miverex.mood.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.miverex.mood.utils.StringUtils;

public class SharedPreferenceAPI {

    private static SharedPreferenceAPI instance;
    /**
     * Guards the lazy creation so that two threads calling getInstance at once cannot each build a
     * separate instance.
     */
    private static Object lock = new Object();
    private SharedPreferences sp;

    private SharedPreferenceAPI(Context context) {
        sp = context.getSharedPreferences("mood", Context.MODE_PRIVATE);
    }

    /**
     * Only the context passed on the first call is used to open the file. Later calls ignore their
     * argument and return the existing instance.
     */
    public static SharedPreferenceAPI getInstance(Context context) {
        synchronized (lock) {
            if (null == instance) {
                instance = new SharedPreferenceAPI(context);
            }
        }
        return instance;
    }

    /**
     * Each save opens its own editor for a single key, so saving several fields means several
     * separate writes.
     */
    public void saveOpenId(String openId) {
        sp.edit().putString("openId", openId).apply();
    }

    public String getOpenId() {
        return sp.getString("openId", "");
    }

    public void saveRongToken(String rongToken) {
        sp.edit().putString("rongToken", rongToken).apply();
    }

    public String getRongToken() {
        return sp.getString("rongToken", "");
    }

    public void saveLastTweetId(int lastTweetId) {
        sp.edit().putInt("lastTweetId", lastTweetId).apply();
    }

    /**
     * 0 comes back both when nothing was saved and when 0 was saved, so callers cannot tell these
     * apart.
     */
    public int getLastTweetId() {
        return sp.getInt("lastTweetId", 0);
    }


    public void saveTel(String tel) {
        sp.edit().putString("tel", tel).apply();
    }

    public String getTel() {
        // Any value that StringUtils.isBlankOrNull flags is replaced with "" before it is
        // returned.
        String tel = sp.getString("tel", "");
        if (StringUtils.isBlankOrNull(tel)) {
            tel = "";
        }
        return tel;
    }

    public void saveToken(String token) {
        sp.edit().putString("token", token).apply();
    }

    public String getToken() {
        return sp.getString("token", "");
    }

    public void savePhoto(String photo) {
        sp.edit().putString("photo", photo).apply();
    }

    public String getPhoto() {
        return sp.getString("photo", "");
    }

    public void saveName(String name) {
        sp.edit().putString("name", name).apply();
    }

    public String getName() {
        return sp.getString("name", "");
    }


    /**
     * Each consulter or group id below has its own key and reads back as 0 until a value is saved.
     */
    public void saveQuestioningExpertConsulterId(int questioningExpertConsulterId) {
        sp.edit().putInt("questioningExpertConsulterId", questioningExpertConsulterId).apply();
    }

    public int getQuestioningExpertConsulterId() {
        return sp.getInt("questioningExpertConsulterId", 0);
    }

    public void saveEmotionalRecordGroupId(int emotionalRecordGroupId) {
        sp.edit().putInt("emotionalRecordGroupId", emotionalRecordGroupId).apply();
    }

    public int getEmotionalRecordGroupId() {
        return sp.getInt("emotionalRecordGroupId", 0);
    }

    public void saveFamilyMembersConsulterId(int familyMembersConsulterId) {
        sp.edit().putInt("familyMembersConsulterId", familyMembersConsulterId).apply();
    }

    public int getFamilyMembersConsulterId() {
        return sp.getInt("familyMembersConsulterId", 0);
    }


    public void saveRehabilitationConsulterId(int rehabilitationConsulterId) {
        sp.edit().putInt("rehabilitationConsulterId", rehabilitationConsulterId).apply();
    }

    public int getRehabilitationConsulterId() {
        return sp.getInt("rehabilitationConsulterId", 0);
    }


    /**
     * Stored under the plain key "type" and read back as 0 until saved.
     */
    public void saveType(int type) {
        sp.edit().putInt("type", type).apply();
    }

    public int getType() {
        return sp.getInt("type", 0);
    }

    public void saveUserId(int userId) {
        sp.edit().putInt("userId", userId).apply();
    }

    public int getUserId() {
        return sp.getInt("userId", 0);
    }

    /**
     * The date string is stored as given under "friday"; it is neither parsed nor checked for
     * format.
     */
    public void saveFriday(String date) {
        sp.edit().putString("friday", date).apply();
    }

    public String getFriday() {
        return sp.getString("friday", "");
    }

    /**
     * Both values go into one editor and are applied together. The nickname argument is the value
     * getUserName later reads from the "username" key.
     */
    public void saveUsernameAndPassword(String nickname, String password) {
        sp.edit().putString("username", nickname).putString("password", password).apply();
    }

    public String getUserName() {
        String userName = sp.getString("username", "");
        return userName;
    }

    public String getPassword() {
        String password = sp.getString("password", "");
        return password;
    }

    public void saveCity(String city) {
        sp.edit().putString("city", city).apply();
    }

    public String getCity() {
        String city = sp.getString("city", "");
        return city;
    }

    /**
     * This permission and the tweet-admin value below are plain ints that read back as 0 until
     * saved.
     */
    public void saveUnBindTelPermission(int unBindTelPermission) {
        sp.edit().putInt("unBindTelPermission", unBindTelPermission).apply();
    }

    public int getUnBindTelPermission() {
        int unBindTelPermission = sp.getInt("unBindTelPermission", 0);
        return unBindTelPermission;
    }

    public void saveTweetAdmin(int isTweetAdmin) {
        sp.edit().putInt("isTweetAdmin", isTweetAdmin).apply();
    }

    public int getTweetAdmin() {
        int isTweetAdmin = sp.getInt("isTweetAdmin", 0);
        return isTweetAdmin;
    }

    /**
     * Stored under the key "isHide". getShowMidicineLayout reads the same key and returns true
     * until a value is saved.
     */
    public void saveShowMidicineLayout(boolean isHide) {
        sp.edit().putBoolean("isHide", isHide).apply();
    }

    public boolean getShowMidicineLayout() {
       return sp.getBoolean("isHide", true);
    }

    /**
     * Writes the key "cbtTab", which getCbtTab reads back, defaulting to 0.
     */
    public void saveCbtTba(int tab){
        sp.edit().putInt("cbtTab",tab).apply();
    }

    public int getCbtTab(){
        return sp.getInt("cbtTab",0);
    }

    /**
     * Stored under the key "active" and read back as false until saved.
     */
    public void saveRongImConversationActive(boolean active){
        sp.edit().putBoolean("active",active).apply();
    }

    public boolean getRomgImConversationActivie(){
        return sp.getBoolean("active",false);
    }
    /**
     * Stored under the key "policy". It reads as false until saved, so acceptance counts as not
     * given until then.
     */
    public void saveAccepPolicy(boolean accept){
        sp.edit().putBoolean("policy",accept).apply();
    }

    public boolean getAcceptPolicy(){
        return sp.getBoolean("policy",false);
    }

    /**
     * Stored under "practiseTab" and read back as 0 until saved.
     */
    public void savePractiseTab(int tab) {
        sp.edit().putInt("practiseTab", tab).apply();
    }

    public int getPractiseTab() {
        return sp.getInt("practiseTab", 0);
    }
}
