/*
 * Wraps the app's HTTP backend in one process-wide object. Each method builds a parameter set,
 * appends an endpoint path to a configurable base URL and returns the raw response text for the
 * caller to parse. getInstance must run first with a Context, because it also captures the shared
 * SharedPreferenceAPI that supplies the user id, token and stored credentials. Nearly every
 * request method ends in sendPostSync, which adds _token and _userId and posts synchronously
 * through one xUtils HttpUtils client. When the body's statusCode is 301, it logs in again with
 * the stored credentials and resends the request through sendPostSyncFailed. Methods that only
 * return a URL string build their query strings by hand, some carrying the token and user id, for
 * the caller to open.
 */
package com.miverex.mood.api;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.miverex.mood.bean.Clock;
import com.miverex.mood.bean.Picture;
import com.miverex.mood.bean.ThinkingTable;
import com.miverex.mood.bean.UserBasicInfo;
import com.miverex.mood.dynamic.group.bean.Group;
import com.miverex.mood.home.consult.CounselorListActivity;
import com.miverex.mood.home.consult.bean.OrderInfo;
import com.miverex.mood.home.mindfulness.TrainCampOrderInfo;
import com.miverex.mood.utils.DeviceUtil;
import com.miverex.mood.utils.MD5Util;
import com.miverex.mood.utils.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state beyond the shared client and the preferences accessor. Each public
 * method returns either a response body (possibly empty on failure) or a URL string; none of them
 * throws on network errors.
 */
public class ServerAPI {

    /**
     * Created lazily under lock by getInstance. Nothing in this class replaces or clears it
     * afterwards.
     */
    private static ServerAPI instance;

    /**
     * The single client shared by every request, configured once in the constructor. Both
     * sendPostSync and sendPostSyncFailed send through it, so its retry, pool and timeout settings
     * apply to all calls.
     */
    private HttpUtils httpUtils;

    /**
     * Monitor that guards creation of instance and sp together, so two threads making the first
     * getInstance call at once still build only one client.
     */
    private static Object lock = new Object();

    /**
     * Static preferences accessor assigned only on the first getInstance call, from that call's
     * Context. Every request reads the user id and token from it at send time, so a token saved
     * later is picked up without rebuilding anything.
     */
    private static SharedPreferenceAPI sp = null;

    /**
     * Returns the singleton, building it and the preferences accessor on the first call only;
     * later calls ignore their context argument. The null check runs inside the lock, so
     * concurrent first calls cannot each create a client or overwrite sp.
     */
    public static ServerAPI getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new ServerAPI();
                sp = SharedPreferenceAPI.getInstance(context);
            }
        }
        return instance;
    }


    /**
     * Base for every endpoint, read once when the class loads from the system property
     * mood.server.url, with a built-in default otherwise. getUrl and the hand-built URL methods
     * append paths such as login/login directly, so an override needs its trailing slash.
     */
    public static final String SERVER_URL = System.getProperty("mood.server.url", "https://www.mood.example/Water/");//服务器地址


    /**
     * Configures the shared client: up to 5 retries per request, a pool of 20 threads, and a
     * socket read timeout of 60000 ms, which is 60 seconds. The GET switch is turned off on the
     * static cache shared by all HttpUtils instances; every request sent from this class uses
     * POST.
     */
    private ServerAPI() {
        httpUtils = new HttpUtils();
        httpUtils.configRequestRetryCount(5);
        httpUtils.configRequestThreadPoolSize(20);
        httpUtils.configSoTimeout(60000);
        HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
    }


    /**
     * Flattens any bean into form fields by serializing it with fastjson and parsing the text back
     * into a map. Each serialized property name becomes a parameter key and its value is sent as
     * its toString text; for example, an object with id 7 and name a yields id=7 and name=a.
     * doctorCreateOrder and tweetGroupAddGroup depend on this, so renaming a bean property changes
     * the field the server receives.
     */
    private static void parseData(Object t, RequestParamsBuilder builder) {
        String jsonStr = JSON.toJSONString(t);
        Map<String, Object> map = JSON.parseObject(jsonStr, new TypeReference<Map<String, Object>>() {
        });
        // Each entry is added as a string, so nested objects or lists arrive as their toString
        // form in a single field rather than being expanded into separate parameters.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            builder.add(key, value);
        }
    }


    public String commonGetQiniuToken() {
        // Posts no fields of its own; sendPostSync still attaches _token and _userId, and the raw
        // reply is handed back unparsed.
        String url = getUrl("common/getQiniuToken");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }


    /**
     * 登录
     *
     * @param userName
     * @param password
     * @return
     */
    public String login(String userName, String password) {
        // Builds the credential request. The password argument is hashed with MD5Util here, so
        // callers pass the unhashed text. loginAndReSendPost also calls this with the stored
        // credentials and reads statusCode and token from the reply.
        String url = getUrl("login/login");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("userName", userName).add("password", MD5Util.MD5(password));
        // devicePlatform is the fixed text Android and deviceVersion comes from
        // DeviceUtil.getVersionName; both go out with every login, including the automatic
        // re-login.
        builder.add("devicePlatform", "Android");
        builder.add("deviceVersion", DeviceUtil.getVersionName());
        return sendPostSync(url, builder.create());
    }


    /**
     * 登录绑定手机号
     *
     * @param tel
     * @param password
     */
    public String loginBindTel(String tel, String password, String code, String zone) {
        // Binds a phone number. The request always carries tel, zone, code and the two fixed
        // numeric codes, and carries a password only when one is supplied.
        String url = getUrl("login/bindTel");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("tel", tel);
        // A blank or null password is left out entirely, so a bind request can carry only the
        // number and code; a present password is hashed as in login.
        if (!StringUtils.isBlankOrNull(password)) {
            builder.add("password", MD5Util.MD5(password));
        }
        // platform and captchaType are fixed numeric codes sent unchanged; the same pair appears
        // in loginRegistOfTel and loginValidateCode, and loginResetPassword repeats the
        // captchaType.
        builder.add("platform", 2);
        builder.add("zone", zone);
        builder.add("code", code);
        builder.add("captchaType", 1);
        return sendPostSync(url, builder.create());
    }


    /**
     * 加载城市列表
     *
     * @return
     */
    public String loginCityList() {
        // Posts no fields of its own and returns the raw reply; only the auth fields from
        // sendPostSync go out.
        String url = getUrl("login/cityList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }


    /**
     * 设置用户所在城市
     *
     * @param cityId
     * @return
     */
    public String loginModifyUserCity(int cityId) {
        String url = getUrl("login/modifyUserCity");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        // The city id is sent as an int; no range check happens here.
        builder.add("cityId", cityId);
        return sendPostSync(url, builder.create());
    }

    /**
     * 第三方登陆
     *
     * @param openId
     * @param name
     * @param headImg
     * @param type
     * @return
     */
    public String loginThirdPartyLogin(String openId, String name, String headImg, int type) {
        // The four values are sent unconditionally, even when empty, and the name argument travels
        // under the key nickName.
        String url = getUrl("login/thirdPartyLogin");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("openId", openId).add("nickName", name).add("headImg", headImg).add("type", type);
        return sendPostSync(url, builder.create());
    }


    /**
     * 注册
     *
     * @param email
     * @param nickName
     * @param password
     * @return
     */
    public String regist(String email, String nickName, String password) {
        // The email argument travels as userName and nickName as name, while the password is added
        // exactly as passed in.
        String url = getUrl("login/regist");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("userName", email).add("name", nickName).add("password", password);
        return sendPostSync(url, builder.create());
    }


    /**
     * 手机注册
     *
     * @param tel
     * @param nickname
     * @param code
     * @return
     */
    public String loginRegistOfTel(String tel, String nickname, String password, String code,
                                   int cityId, String zone) {
        // Every field is sent unconditionally, including cityId as an int, together with the same
        // fixed platform and captchaType codes used by loginBindTel.
        String url = getUrl("login/registOfTel");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("platform", 2).add("zone", zone).add("tel", tel).add("name", nickname)
                .add("password", password).add("cityId", cityId).add("code", code);
        builder.add("captchaType", 1);
        return sendPostSync(url, builder.create());
    }


    /**
     * 获取手机验证码
     *
     * @param tel
     * @param codeType
     * @return
     */
    public String commonGetCaptcha(String tel, int codeType, String zone) {
        // The codeType argument is posted under the key type, next to tel.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("tel", tel).add("type", codeType);
        // Plus signs are stripped from the zone before sending, so a zone of +1 goes out as 1. A
        // null zone throws NullPointerException here, before any request is made.
        builder.add("zone", zone.replace("+", ""));
        return sendPostSync(getUrl("common/getCaptcha"), builder.create());
    }


    /**
     * 校验验证码是否一致
     *
     * @param tel
     * @param code
     * @param zone
     * @return
     */
    public String loginValidateCode(String tel, String code, String zone) {
        // The zone is sent as given here, with no plus stripping as in commonGetCaptcha, so the
        // caller chooses the format the server sees.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("tel", tel).add("code", code).add("platform", 2).add("zone", zone);
        builder.add("captchaType", 1);
        return sendPostSync(getUrl("login/validateCode"), builder.create());
    }


    /**
     * 修改密码
     *
     * @param oldPassword
     * @param newPassword
     * @param confirmPassword
     * @return
     */
    public String modifyPassword(String oldPassword, String newPassword, String confirmPassword) {
        // The three passwords go out unchanged under oldPass, newPass and confirmPass; this method
        // does not compare the new and confirm values.
        String url = getUrl("login/modifyPassword");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("oldPass", oldPassword).add("newPass", newPassword)
                .add("confirmPass", confirmPassword);
        return sendPostSync(url, builder.create());
    }

    /**
     * 上传头像
     *
     * @param file
     * @return
     */
    public String uploadPhoto(File file) {
        // Posts to login/setPhoto with the file attached under the key photo.
        String url = getUrl("login/setPhoto");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        // Uses the File overload of builder.add, the same one the image uploads in this class rely
        // on.
        builder.add("photo", file);
        return sendPostSync(url, builder.create());
    }


    /**
     * 发表心情
     *
     * @param title
     * @param content
     * @param level
     * @param isPrivate
     * @param images
     * @return
     */
    public String publishMood(String title, String content, int level, int isPrivate, List<Picture> images) {
        // Posts a new mood entry. The level argument is sent under the key score and isPrivate as
        // an int.
        String url = getUrl("tweet/add");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("title", title).add("content", content).add("score", level).add("isPrivate", isPrivate);
        // A null list sends no attachments. Otherwise image i goes out under key image_i, opened
        // from the path that getThumbUrl returns; two pictures become image_0 and image_1.
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                builder.add("image_" + i, new File(images.get(i).getThumbUrl()));
            }
        }
        return sendPostSync(url, builder.create());
    }


    /**
     * 加载动态列表
     *
     * @param filter
     * @param score
     * @param category
     * @param nextId
     * @param pageSize
     * @param keyword
     * @param isQuiz
     * @return
     */
    public String dynamicList(String filter, int score, int category, long nextId, int pageSize, String keyword, int isQuiz) {
        // nextId is sent only when positive, so 0 requests the first page; larger values go out as
        // text via String.valueOf. keyword is always sent, and isQuiz only when positive.
        String url = getUrl("tweet/newList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("filter", filter);
        builder.add("category", category);
        builder.add("score", score);
        builder.add("pageSize", pageSize);
        // Converting the long to a String keeps the full value, so a cursor such as 5000000000 is
        // sent intact.
        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }
        builder.add("keyword", keyword);
        if (isQuiz > 0) {
            builder.add("isQuiz", isQuiz);
        }
        return sendPostSync(url, builder.create());
    }

    /**
     * 加载收藏列表
     *
     * @param nextId
     * @return
     */
    public String tweetCollectGroupList(long nextId) {

        // With nextId 0 or less no cursor is added, so the request carries only the auth fields
        // added by sendPostSync.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }
        return sendPostSync(getUrl("tweet/collectGroupList"), builder.create());
    }

    /**
     * 加载动态列表
     *
     * @param filter
     * @param score
     * @param category
     * @param nextId
     * @param pageSize
     * @param keyword
     * @param isQuiz
     * @return
     */
    public String dynamicList(String filter, int score, int category, long nextId, int pageSize, String keyword, int isQuiz, int groupId, int isEssence) {
        // Sends the same fields as the shorter overload, plus groupId and isEssence, each added
        // only when positive. Passing 0 for both makes this request identical to the shorter form.
        String url = getUrl("tweet/newList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("filter", filter);
        builder.add("category", category);
        builder.add("score", score);
        builder.add("pageSize", pageSize);
        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }
        builder.add("keyword", keyword);
        if (isQuiz > 0) {
            builder.add("isQuiz", isQuiz);
        }
        if (groupId > 0) {
            builder.add("groupId", groupId);
        }
        if (isEssence > 0) {
            builder.add("isEssence", isEssence);
        }

        return sendPostSync(url, builder.create());
    }


    /**
     * 加载收藏列表
     *
     * @param nextId
     * @return
     */
    public String tweetCollectList(long nextId, int pageSize) {

        // Same positive-only cursor rule as the other list calls, but pageSize is always sent.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }
        builder.add("pageSize", pageSize);

        return sendPostSync(getUrl("tweet/collectList"), builder.create());
    }


    /**
     * 加载热门心情列表
     *
     * @param filter
     * @param level
     * @param category
     * @param nextId
     * @param pageSize
     * @return
     */
    public String hotList(String filter, int level, int category, int nextId, int pageSize) {
        // level goes out as score. nextId is an int here and is added as a number rather than as
        // text, unlike the long cursors in dynamicList.
        String url = getUrl("tweet/hotList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("filter", filter);
        builder.add("category", category);
        builder.add("score", level);
        builder.add("pageSize", pageSize);
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        return sendPostSync(url, builder.create());
    }


    /**
     * 根据传入的userId，加载用户心情分页列表
     *
     * @param userId
     * @param nextId
     * @param filter
     * @param level
     * @param category
     * @param pageSize
     * @return
     */
    public String dynamicUserList(int userId, long nextId, String filter, int level, int category,
                                  int pageSize) {
        // Targets user/newListOf. The level argument maps to score, and the cursor follows the
        // same positive-only rule as dynamicList.
        String url = getUrl("user/newListOf");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("userId", userId);
        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }
        builder.add("filter", filter);
        builder.add("score", level);
        builder.add("category", category);
        builder.add("pageSize", pageSize);
        return sendPostSync(url, builder.create());
    }


    /**
     * Concatenates the base and the path with no separator or encoding. login/login becomes the
     * base followed by login/login, and any query string inside the path is kept as is.
     */
    private String getUrl(String url) {
        return ServerAPI.SERVER_URL + url;
    }

    /**
     * 获取用户匹配的心灵拓展计划 || 获取计划列表
     */
    public String planList(int nextId, int pageSize) {
        // Unlike most list calls, nextId is always sent here, even when it is 0.
        String url = getUrl("plan/list");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("nextId", nextId);
        builder.add("pageSize", pageSize);
        return sendPostSync(url, builder.create());
    }

    /**
     * 参加心灵拓展计划
     */
    public String planJoin(int id, String name) {
        // The id goes under planId and the name argument under target.
        String url = getUrl("plan/join");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("planId", id);
        builder.add("target", name);
        return sendPostSync(url, builder.create());
    }


    /**
     * 获取训练营列表
     */
    public String trainList(int nextId) {
        // Sends the cursor only when positive; a first page sends nothing but the auth fields.
        String url = getUrl("train/list");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        return sendPostSync(url, builder.create());
    }

    /**
     * 获取计划详情
     */
    public String planDetail(int id) {
        // The id argument is posted under planId.
        String url = getUrl("plan/detail");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("planId", id);
        return sendPostSync(url, builder.create());
    }

    /**
     * 完成拓展计划中单项任务
     * <p/>
     * <p>
     * 参数
     * String planId 计划id
     * String trainId 任务id
     *
     * @param planId
     * @param trainId
     * @return
     */
    public String planFinish(int planId, int trainId) {
        // Both ids are posted as ints; the call does not check whether the plan contains the
        // train.
        String url = getUrl("plan/finish");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("planId", planId).add("trainId", trainId);
        return sendPostSync(url, builder.create());
    }


    /**
     * 修改帐号昵称
     *
     * @param name
     * @return
     */
    public String modifyUserInfo(String name) {
        // Only the new name is sent; the user is identified by the _userId and _token that
        // sendPostSync adds.
        String url = getUrl("login/modifyUserInfo");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("name", name);
        return sendPostSync(url, builder.create());
    }

    /**
     * 获取训练营信息|订阅训练营
     */
    public String trainDetail(int id) {
        // The id argument is posted under trainId.
        String url = getUrl("train/detail");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("trainId", id);
        return sendPostSync(url, builder.create());
    }

    /**
     * 获取用户评论过的训练营
     *
     * @param id
     * @param nextId
     * @return
     */
    public String trainCommentlist(int id, int nextId) {
        // The page size is fixed at 10 rather than taken from the caller. The id travels as
        // trainId, and the cursor is optional.
        String url = getUrl("train/tweetList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("trainId", id);
        builder.add("pageSize", 10);
        return sendPostSync(url, builder.create());
    }

    /**
     * 获取用户首页信息，根据返回信息更新首页，
     * 更新红点状态等等
     */
    public String userIndex() {
        // Posts no fields of its own; the reply is returned raw for the caller to parse.
        String url = getUrl("user/index");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }

    /**
     * 观看训练营的视频
     */
    public String trainWatchVideo(int id) {
        // The id argument is posted under trainId.
        String url = getUrl("train/watchVideo");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("trainId", id);
        return sendPostSync(url, builder.create());
    }

    /**
     * 评论训练营动态
     *
     * @param id
     * @param content
     * @return
     */
    public String trainComment(int id, String content) {
        // Posts the id as trainId together with the comment text.
        String url = getUrl("train/comment");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("trainId", id).add("content", content);
        return sendPostSync(url, builder.create());
    }

    //动态详情
    public String tweetDetail(int id) {
        // The id argument is posted under tweetId.
        String url = getUrl("tweet/detail");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("tweetId", id);
        return sendPostSync(url, builder.create());
    }

    //获取动态回复列表
    public String tweetReplyList(int tweetId, int nextId, int pageSize) {
        // All three values are sent even when nextId is 0, unlike most cursor calls in this class.
        String url = getUrl("tweet/newReplyList");

        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("tweetId", tweetId);
        builder.add("nextId", nextId);
        builder.add("pageSize", pageSize);

        return sendPostSync(url, builder.create());
    }

    //回复动态
    public String tweetReply(int tweetId, String content, int repliedUserId, int tweetCommentId) {
        // Always names the tweet, the content and the replied user.
        String url = getUrl("tweet/reply");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("tweetId", tweetId).add("content", content).add("repliedUserId", repliedUserId);
        // Only a positive tweetCommentId is sent; 0 or less leaves the reply unattached to any
        // comment id.
        if (tweetCommentId > 0) {
            builder.add("tweetCommentId", tweetCommentId);
        }
        return sendPostSync(url, builder.create());
    }

    //删除动态
    public String tweetDelete(int tweetId, boolean isAdmin) {
        String url = getUrl("tweet/delete");
        // Admins use a separate endpoint. The only parameter is tweetId in both cases, so the flag
        // changes the path and nothing else.
        if (isAdmin) {
            url = getUrl("tweet/deleteOfAdmin");
        }

        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("tweetId", tweetId);

        return sendPostSync(url, builder.create());
    }

    //点赞心情
    public String tweetStar(int tweetId) {
        // Posts only tweetId; no flag chooses between starring and unstarring.
        String url = getUrl("tweet/star");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("tweetId", tweetId);
        return sendPostSync(url, builder.create());
    }

    //获取用户的心情列表
    public String tweetListOf(int userId, int nextId) {
        // The user id is always sent; the cursor only when positive.
        String url = getUrl("user/listOf");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("userId", userId);
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        return sendPostSync(url, builder.create());
    }

    //关注用户时，获取用户信息
    public String userFollow(int userId) {
        // Posts the userId to user/tweetPageOf.
        String url = getUrl("user/tweetPageOf");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("userId", userId);
        return sendPostSync(url, builder.create());
    }

    //我的粉丝
    public String myFollowers(int nextId) {
        // Sends the cursor only when positive; the first page carries only the auth fields.
        String url = getUrl("follow/myFollowers");

        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        return sendPostSync(url, builder.create());
    }

    //我关注的
    public String myFolloweds(int nextId) {
        // Same positive-only cursor rule as myFollowers, against follow/myFolloweds.
        String url = getUrl("follow/myFolloweds");

        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        return sendPostSync(url, builder.create());
    }


    //取消关注|关注用户
    public String followUser(int followedId) {
        // Sends only followedId; no flag chooses between following and unfollowing.
        String url = getUrl("follow/follow");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("followedId", followedId);
        return sendPostSync(url, builder.create());
    }


    //系统消息分页列表
    public String messageList(int nextId) {
        // Same positive-only cursor as the other message lists.
        String url = getUrl("message/list");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        return sendPostSync(url, builder.create());
    }

    //系统消息分页列表
    public String messageaAllList(int nextId) {
        // Same request shape as messageList but against message/allList.
        String url = getUrl("message/allList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        return sendPostSync(url, builder.create());
    }

    //意见反馈
    public String feedBack(String content) {

        // Posts the feedback text under content.
        String url = getUrl("login/feedBack");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("content", content);

        return sendPostSync(url, builder.create());
    }


    //视频播放
    public String trainExercise(int planId, int trainId,  int isTrainTool) {

        // Performs no request. It returns a URL with _userId, planId, trainId, _token and
        // isTrainTool appended in that order, with the user id and token read from sp at call
        // time.
        return getUrl("train/exercise?_userId=" + sp.getUserId() + "&planId=" + planId + "&trainId=" + trainId + "&_token=" + sp.getToken()+"&isTrainTool="+isTrainTool);

    }

    //训练营工具
    public String trainExerciseModule(int trainId){
        // Returns a URL like trainExercise but without planId or isTrainTool; the token is read
        // from sp when the method runs.
        return getUrl("train/exerciseModel?_userId=" + sp.getUserId() +  "&trainId=" + trainId + "&_token=" + sp.getToken());

    }


    //呐喊
    public String trainAddTweet(int trainId, String content){
        // Posts trainId and the content text to train/addTweet.
        String url = getUrl("train/addTweet");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("trainId", trainId);
        builder.add("content", content);
        return sendPostSync(url, builder.create());
    }

    /**
     * Lists the user's train logs with a positive-only cursor.
     */
    public String userTrainLog(int nextId){
        String url = getUrl("user/trainLog");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if(nextId > 0){
            builder.add("nextId",nextId);
        }
        return sendPostSync(url, builder.create());
    }
    //训练营日志详情
    public String trainLogDetail(int trainLogId){
        // Returns a URL carrying _userId and trainLogId; unlike trainExercise it has no _token
        // parameter.
        return getUrl("user/trainLogDetail?_userId=" + sp.getUserId() + "&trainLogId=" + trainLogId );
    }
    //删除日志
    public String userDeleteTrainLog(int trainLogId){
        // Posts the log id under trainLogId.
        String url = getUrl("user/deleteTrainLog");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("trainLogId",trainLogId);
        return sendPostSync(url, builder.create());
    }

    //获取是否有未读消息
    public String unReadMsg(){
        // Posts no fields of its own; the caller reads the unread count from the raw reply.
        String url = getUrl("message/unReadNum");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }

    //修改计划目标
    public String modifyPlanTarget(int planId,String target){
        // Sends planId and the new target text together.
        String url = getUrl("user/modifyPlanTarget");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("planId",planId).add("target",target);
        return sendPostSync(url, builder.create());
    }
    //发送邮箱验证码
    public String sendCode(String email){
        // Starts the email code flow; verifyCode and setNewPassword send the same email together
        // with the code.
        String url = getUrl("login/sendCode");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("email",email);
        return sendPostSync(url, builder.create());
    }
    //验证验证码是否一致
    public String verifyCode(String email,String code){
        // Posts the email and code for the server to compare.
        String url = getUrl("login/verifyCode");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("email",email).add("code",code);
        return sendPostSync(url, builder.create());
    }


    //设置新密码
    public String setNewPassword(String email,String code,String password){
        // Sends the code again together with the new password, so the caller must keep the code
        // from the earlier step.
        String url = getUrl("login/setNewPassword");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("email",email).add("code",code).add("password",password);
        return sendPostSync(url, builder.create());
    }


    /**
     * 重新设置密码
     *
     * @param tel
     * @param code
     * @param password
     * @return
     */
    public String loginResetPassword(String tel, String code, String password) {
        // The code goes under validateCode rather than code, and captchaType is fixed at 1, as in
        // the phone registration calls.
        String url = getUrl("login/resetPassword");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("tel", tel).add("validateCode", code).add("password", password);
        builder.add("captchaType", 1);
        return sendPostSync(url, builder.create());
    }


    /**
     * 加载动态列表 关注的类型
     *
     * @param nextId
     * @return
     */
    public String tweetFollowList(int nextId, int type) {
        // type is added only when positive, so passing 0 omits it.
        String url = getUrl("tweet/newFollowList");

        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        if (type > 0) {
            builder.add("type", type);
        }


        return sendPostSync(url, builder.create());
    }


    /**
     * 加载动态列表 被关注的类型的时间线
     *
     * @param nextId
     * @param type
     * @return
     */
    public String tweetFollowedList(int nextId, int type) {
        // Mirrors tweetFollowList against tweet/newFollowedList, with the same positive-only rules
        // for nextId and type.
        String url = getUrl("tweet/newFollowedList");

        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        if (type > 0) {
            builder.add("type", type);
        }


        return sendPostSync(url, builder.create());
    }


    /**
     * trainId is always sent; the cursor only when positive.
     */
    public String v4_trainFollowTweetList(int nextId, int trainId) {

        String url = getUrl("v4_train/followTweetList");

        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("trainId", trainId);

        return sendPostSync(url, builder.create());
    }


    /**
     * Same shape as v4_trainFollowTweetList against v4_train/followedTweetList.
     */
    public String v4_trainFollowedTweetList(int nextId, int trainId) {

        String url = getUrl("v4_train/followedTweetList");

        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        builder.add("trainId", trainId);

        return sendPostSync(url, builder.create());

    }


    /**
     * 加载心情列表中的关注列表
     *
     * @param nextId
     * @return
     */
    public String tweetNewFollowList(long nextId) {
        // Posts to the same path as tweetFollowList but takes a long cursor sent as text and never
        // sends type.
        String url = getUrl("tweet/newFollowList");

        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }

        return sendPostSync(url, builder.create());
    }

    /**
     * 加载心情列表中的被关注列表
     *
     * @param nextId
     * @param type
     * @return
     */
    public String tweetNewFollowedList(long nextId, int type) {

        // Long cursor sent as text; type only when positive.
        String url = getUrl("tweet/newFollowedList");

        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }

        if (type > 0) {
            builder.add("type", type);
        }

        return sendPostSync(url, builder.create());
    }

    /**
     * 系统消息通知
     * @param sourceId
     * @return
     */
    public String systemNoticeMsg(int sourceId) {
        // The id is posted under sourceId.
        String url = getUrl("message/detail");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("sourceId", sourceId);
        return sendPostSync(url, builder.create());
    }

    /**
     * 心情名言获取父标签
     */
    public String trainTopicCategoryList(){

        // Posts no fields of its own.
        String url = getUrl("trainTopic/categoryList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());

    }


    /**
     * 心情名言获取标签内容
     */
    public String trainTopicList(int categoryId) {
        // The category id selects which topics come back.
        String url = getUrl("trainTopic/list");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("categoryId", categoryId);
        return sendPostSync(url, builder.create());
    }

    /**
     * 获取用户训练营的事件线
     */
    public String trainLogsOfUser(int trainId,int nextId) {
        // trainId is always sent; the cursor only when positive.
        String url = getUrl("train/trainLogsOfUser");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        builder.add("trainId", trainId);
        return sendPostSync(url, builder.create());
    }


    /**
     * 工具类型获取用户训练营的事件线
     */
    public String trainLogsOfUserTool(int trainId,int nextId) {
        // Same shape as trainLogsOfUser but against train/trainLogsOfUserTool.
        String url = getUrl("train/trainLogsOfUserTool");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        builder.add("trainId", trainId);
        return sendPostSync(url, builder.create());
    }

    /*********************************评测模块***********************************/

    public String examQuestions() {
        // Posts no fields of its own; the questions come back in the raw reply.
        String url = getUrl("exam/questions");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }

    /**
     * results is a pre-built string passed through untouched; this method does not format or check
     * it.
     */
    public String submitAnswer(String results) {
        String url = getUrl("exam/finish");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("results", results);
        return sendPostSync(url, builder.create());
    }


    /**
     * The path stays relative until the send, where getUrl adds the base, so the final URL matches
     * the other methods.
     */
    public String evaluationFinish(int evaluationId, String results) {
        String url = "evaluation/finish";
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("evaluationId", evaluationId);
        builder.add("results", results);
        return sendPostSync(getUrl(url), builder.create());
    }


    /**
     * Returns a URL with the token before the user id, both read from sp at call time; nothing is
     * sent.
     */
    public String testResult() {
        return getUrl("exam/result?_token=" + sp.getToken() + "&_userId=" + sp.getUserId());
    }

    /**
     * Posts no fields of its own.
     */
    public String examIndex() {
        String url = getUrl("exam/index");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }

    /**
     * Posts no fields of its own.
     */
    public String examCheck() {
        String url = getUrl("exam/check");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }


    /**
     * Posts no fields of its own.
     */
    public String examSkip() {
        String url = getUrl("exam/skip");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }


    /**
     * Sends both levels as ints; no range check happens here.
     */
    public String examDirectlyGenPlan(int depressedLevel, int anxiousLevel) {
        String url = getUrl("exam/directlyGenPlan");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("depressedLevel", depressedLevel);
        builder.add("anxiousLevel", anxiousLevel);
        return sendPostSync(url, builder.create());
    }

    /*********************************评测模块End*******************************/

    public String bannerDetail(int id){
        // Returns a URL carrying only the id, with no token or user id.
        return getUrl("banner/detail?id="+id);
    }


    /***********************************其他模块***********************************/

    /**
     * 1、 6个模块显示接口
     */
    public String dailyModuleList() {
        // Posts no fields of its own.
        String url = getUrl("dailyModule/list");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }

    /**
     * 2、 第二次必读列表
     */
    public String mustReadingList() {
        // Posts no fields of its own.
        String url = getUrl("mustReading/list");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }

    /**
     * 3、 自定义必读列表
     */
    public String mustReadingCustom(String mustReadingCatIds) {
        // The ids travel as one pre-joined string; this method does not split or check them.
        String url = getUrl("mustReading/custom");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("mustReadingCatIds", mustReadingCatIds);
        return sendPostSync(url, builder.create());
    }


    /**
     * 4、 自定义 daily srvice
     */
    public String dailyModulyCustom(String dailyModuleIds) {
        // Like mustReadingCustom, the id list is one string built by the caller.
        String url = getUrl("dailyModule/custom");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("dailyModuleIds", dailyModuleIds);
        return sendPostSync(url, builder.create());
    }


    /**
     * 5、 运动发表心情
     */
    public String dailyModuleSnsAdd(int dailyModuleId, String title, String content, int isPrivate, List<Picture> images) {
        // Posts the module id with title, content and privacy.
        String url = getUrl("dailyModule/snsAdd");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("title", title).add("content", content).add("dailyModuleId", dailyModuleId).add("isPrivate", isPrivate);
        // Attaches pictures under image_ keys, like publishMood, each opened from its getThumbUrl
        // path.
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                builder.add("image_" + i, new File(images.get(i).getThumbUrl()));
            }
        }
        return sendPostSync(url, builder.create());
    }


    /**
     * 6、 运动首页接口
     */
    public String dailyModuleSportIndex(int dailyModuleId, int nextId, int pageSize) {
        // The module id and pageSize are always sent; the cursor only when positive.
        String url = getUrl("dailyModule/sportIndex");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("dailyModuleId", dailyModuleId);
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        return sendPostSync(url, builder.create());
    }

    /**
     * 7、 运动统计
     */
    public String dailyModuleSportStats(int dailyModuleId, String date) {
        // The date string is passed through as given, with no parsing or format check.
        String url = getUrl("dailyModule/sportStats");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("dailyModuleId", dailyModuleId).add("date", date);
        return sendPostSync(url, builder.create());
    }

    /**
     * 8、 运动日标注
     */
    public String dailyModuleSportMark(int dailyModuleId, String date) {
        // Same fields as dailyModuleSportStats, posted to dailyModule/sportMark.
        String url = getUrl("dailyModule/sportMark");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("dailyModuleId", dailyModuleId).add("date", date);
        return sendPostSync(url, builder.create());
    }


    /**
     * 9、 实例首页
     */
    public String dailyModuleSampleIndex(int dailyModuleId, int nextId) {
        // Posts to dailyModule/exampleIndex, with the cursor only when positive.
        String url = getUrl("dailyModule/exampleIndex");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("dailyModuleId", dailyModuleId);
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        return sendPostSync(url, builder.create());
    }

    /**
     * 9a、 社会支持接口
     */
    public String dailyModuleSocialSupportAdd(int dailyModuleId, String name) {
        // Sends the module id and the name of the person to add.
        String url = getUrl("dailyModule/socialSupportAdd");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("dailyModuleId", dailyModuleId).add("name", name);
        return sendPostSync(url, builder.create());
    }

    /**
     * 9b、 社会支持首页
     */
    public String dailyModulesSoialSupportIndex(int dailyModuleId) {
        // Only the module id is posted.
        String url = getUrl("dailyModule/socialSupportIndex");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("dailyModuleId", dailyModuleId);
        return sendPostSync(url, builder.create());
    }


    /**
     * 9c、 删除社会支持人
     */
    public String dailyModuleSocialSupportDel(int id) {
        // The id is posted under id.
        String url = getUrl("dailyModule/socialSupportDel");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("id", id);
        return sendPostSync(url, builder.create());
    }


    /**
     * 10、平静分类列表
     */
    public String dailyModuleCalmImgList(int dailyModuleId) {
        // Only the module id is posted.
        String url = getUrl("dailyModule/calmImgList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("dailyModuleId", dailyModuleId);
        return sendPostSync(url, builder.create());
    }


    /**
     * 11、添加平静图
     */
    public String dailyModuleCalmImgAdd(int dailyModuleId, String img, int orderNo) {
        String url = getUrl("dailyModule/calmImgAdd");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        // The img argument is treated as a local file path and attached as a File; orderNo is sent
        // as an int.
        builder.add("dailyModuleId", dailyModuleId).add("orderNo", orderNo).add("img", new File(img));
        return sendPostSync(url, builder.create());
    }

    /**
     * 12、删除平静图
     */
    public String dailyModuleCalmImgDel(int id) {
        // The id is posted under id.
        String url = getUrl("dailyModule/calmImgDel");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("id", id);
        return sendPostSync(url, builder.create());
    }


    /**
     * 13、平静视频列表
     */
    public String dailyModuleVideoList(int dailyModuleId) {
        // Only the module id is posted.
        String url = getUrl("dailyModule/videoList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("dailyModuleId", dailyModuleId);
        return sendPostSync(url, builder.create());
    }

    //14、 添加医生信息

    public String medicationDocAdd(String doctor, String hospital, String medicines) {
        // All three strings are sent as given; medicines is one string.
        String url = getUrl("medication/docAdd");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("doctor", doctor).add("hospital", hospital).add("medicines", medicines);
        return sendPostSync(url, builder.create());
    }


    //15、获取医疗单列表

    public String medicationDocPage(int pageNum, int pageSize) {
        // Uses page numbers rather than a cursor; both values are always sent.
        String url = getUrl("medication/docPage");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("pageNum", pageNum).add("pageSize", pageSize);
        return sendPostSync(url, builder.create());
    }

    //16、 删除医疗单列表
    public String medicationDocDel(int id) {
        // The id is posted under id.
        String url = getUrl("medication/docDel");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("id", id);
        return sendPostSync(url, builder.create());
    }

    //17、 发表服药记录
    public String medicationTweetAdd(String title, String content, int isPrivate, List<Picture> images, int level) {
        // The level argument goes out as score, and pictures are attached under image_ keys, as in
        // publishMood.
        String url = getUrl("medication/tweetAdd");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("title", title).add("content", content).add("score", level).add("isPrivate", isPrivate);
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                builder.add("image_" + i, new File(images.get(i).getThumbUrl()));
            }
        }
        return sendPostSync(url, builder.create());
    }

    //18、 服药记录列表

    public String medicationTweetPage(int nextId, int pageSize) {
        // The cursor is sent only when positive, and pageSize is always sent.
        String url = getUrl("medication/tweetPage");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        return sendPostSync(url, builder.create());
    }


    //19、 添加服药提醒
    public String medicationRemindAdd(String remindTime, String weekRemindPeriod, String remark) {
        // remindTime is sent as given.
        String url = getUrl("medication/remindAdd");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("remindTime", remindTime);
        // A blank or null weekRemindPeriod is left out, while remark is always sent, even when
        // empty.
        if (!StringUtils.isBlankOrNull(weekRemindPeriod)) {
            builder.add("weekRemindPeriod", weekRemindPeriod);
        }

        builder.add("remark", remark);
        return sendPostSync(url, builder.create());
    }

    //20、 删除服药闹钟
    public String medicationRemindDel(int id) {
        // The id is posted under id.
        String url = getUrl("medication/remindDel");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("id", id);
        return sendPostSync(url, builder.create());
    }


    //21、 闹钟列表
    public String medicationRemindList() {
        // Posts no fields of its own.
        String url = getUrl("medication/remindList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }

    //22、 修改闹钟
    public String medicationRemindModify(Clock clock) {
        String url = getUrl("medication/remindModify");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        // Copies all five Clock fields. Any other field added to Clock will not be sent unless it
        // is added here too.
        builder.add("id", clock.getId())
                .add("isDisabled", clock.getIsDisabled())
                .add("remindTime", clock.getRemindTime())
                .add("weekRemindPeriod", clock.getWeekRemindPeriod())
                .add("remark", clock.getRemark());
        return sendPostSync(url, builder.create());
    }


    //23、 提交目标接口

    public String trainChangeGoal(String target) {
        // The target argument is sent under the key goal.
        String url = getUrl("train/changeGoal");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("goal", target);
        return sendPostSync(url, builder.create());
    }

    /***********************************其他模块end***********************************/

    /**
     * 其他模块
     *
     * @return
     */
    public String guestbookLatest() {
        // Posts no fields of its own.
        String url = getUrl("guestbook/latest");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }

    /**
     * Posts no fields of its own.
     */
    public String trainMindfulnessList() {

        String url = getUrl("train/mindfulnessList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }


    /**
     * Posts no fields of its own.
     */
    public String examResultData() {
        String url = getUrl("exam/resultData");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }


    /**
     * Posts no fields of its own.
     */
    public String moodTypes() {
        String url = getUrl("mood/moodTypes");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }

    /**
     * Posts no fields of its own.
     */
    public String moodThinkingErrorTypes() {
        String url = getUrl("mood/thinkingErrorTypes");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }

    /**
     * 添加心情步骤
     * @param step
     * @param content               心情内容
     * @param isPrivate             是否私密
     * @param score                 心情分值
     * @param moodFeelings          心情标签
     * @param whatDoYouThinkAtThatMoment  当时的想法
     * @param selfCorrectDistortion
     * @param distinguishBetweenIdeasAndFacts
     * @param findAndCheckTheEvidence
     * @param lookingForAlternativeIdeas
     * @param whatActionToTake
     * @param thinkingErrorTypes     思维错误
     * @param images                 图片
     * @return
     */
    public String moodAdd(int step, String content, int isPrivate, int score,
                          List<Map<String,Object>> moodFeelings, String whatDoYouThinkAtThatMoment,
                          String selfCorrectDistortion, String distinguishBetweenIdeasAndFacts,
                          String findAndCheckTheEvidence, String lookingForAlternativeIdeas,
                          String whatActionToTake, String thinkingErrorTypes, List<Picture> images) {
        // Every step field is sent on each call, whichever step is being saved, so unfilled steps
        // go out as whatever the caller passes.
        String url = getUrl("mood/add");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("content", content).add("step", step).add("isPrivate", isPrivate).add("score", score);
        builder.add("whatDoYouThinkAtThatMoment", whatDoYouThinkAtThatMoment).add("selfCorrectDistortion", selfCorrectDistortion);
        builder.add("distinguishBetweenIdeasAndFacts", distinguishBetweenIdeasAndFacts).add("findAndCheckTheEvidence", findAndCheckTheEvidence);
        // moodFeelings is serialized by Gson into one JSON string under a single key, not expanded
        // into separate fields.
        builder.add("lookingForAlternativeIdeas",lookingForAlternativeIdeas).add("whatActionToTake",whatActionToTake)
                .add("thinkingErrorTypes",thinkingErrorTypes).add("moodFeelings",new Gson().toJson(moodFeelings));
        // Pictures use keys img0, img1 and so on, unlike the image_ keys of publishMood, so the
        // two families of endpoints expect different names.
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                builder.add("img" + (i), new File(images.get(i).getThumbUrl()));
            }
        }

        return sendPostSync(url, builder.create());
    }

    /**
     * 添加心情步骤（带心情类型、日期、运动标签等）
     * @param moodType
     * @param date
     * @param sportTagId
     * @param trainId
     * @param videoTitle
     * @return
     */
    public String moodAdd(int step, String content, int isPrivate, int score,
                          List<Map<String, Object>> moodFeelings, String whatDoYouThinkAtThatMoment,
                          String selfCorrectDistortion, String distinguishBetweenIdeasAndFacts,
                          String findAndCheckTheEvidence, String lookingForAlternativeIdeas,
                          String whatActionToTake, String thinkingErrorTypes, List<Picture> images,
                          int moodType, String date, int sportTagId, int trainId, String videoTitle) {
        // Sends every field of the shorter overload.
        String url = getUrl("mood/add");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("content", content).add("step", step).add("isPrivate", isPrivate).add("score", score);
        builder.add("whatDoYouThinkAtThatMoment", whatDoYouThinkAtThatMoment).add("selfCorrectDistortion", selfCorrectDistortion);
        builder.add("distinguishBetweenIdeasAndFacts", distinguishBetweenIdeasAndFacts).add("findAndCheckTheEvidence", findAndCheckTheEvidence);
        builder.add("lookingForAlternativeIdeas",lookingForAlternativeIdeas).add("whatActionToTake",whatActionToTake)
                .add("thinkingErrorTypes",thinkingErrorTypes).add("moodFeelings",new Gson().toJson(moodFeelings));
        // moodType, date, videoTitle and sportTagId are always sent, even when 0 or empty.
        builder.add("moodType", moodType).add("date", date).add("videoTitle", videoTitle).add("sportTagId", sportTagId);
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                builder.add("img" + (i), new File(images.get(i).getThumbUrl()));
            }
        }
        // 没有有效的trainId时传 -1
        if (trainId <= 0) {
            // trainId 0 or -5 goes out as -1, while trainId 12 goes out as 12.
            builder.add("trainId", -1);
        } else {
            builder.add("trainId", trainId);
        }

        return sendPostSync(url, builder.create());
    }

    /**
     * 修改心情步骤
     * @param step
     * @param moodId
     * @param content
     * @param isPrivate
     * @param score
     * @param moodFeelings
     * @param whatDoYouThinkAtThatMoment
     * @param selfCorrectDistortion
     * @param distinguishBetweenIdeasAndFacts
     * @param findAndCheckTheEvidence
     * @param lookingForAlternativeIdeas
     * @param whatActionToTake
     * @param thinkingErrorTypes
     * @param images
     * @return
     */
    public String moodModify(int step,int moodId, String content, int isPrivate, int score,
                          List<Map<String, Object>> moodFeelings, String whatDoYouThinkAtThatMoment,
                          String selfCorrectDistortion, String distinguishBetweenIdeasAndFacts,
                          String findAndCheckTheEvidence, String lookingForAlternativeIdeas,
                          String whatActionToTake, String thinkingErrorTypes, List<Picture> images) {
        // moodId travels under the key tweetId, the same key moodDetail uses; the rest of the
        // fields and the img keys match the shorter moodAdd.
        String url = getUrl("mood/modify");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("content", content).add("step", step).add("tweetId", moodId)
                .add("isPrivate", isPrivate).add("score", score);
        builder.add("whatDoYouThinkAtThatMoment", whatDoYouThinkAtThatMoment).add("selfCorrectDistortion", selfCorrectDistortion);
        builder.add("distinguishBetweenIdeasAndFacts", distinguishBetweenIdeasAndFacts).add("findAndCheckTheEvidence", findAndCheckTheEvidence);
        builder.add("lookingForAlternativeIdeas",lookingForAlternativeIdeas).add("whatActionToTake",whatActionToTake)
                .add("thinkingErrorTypes",thinkingErrorTypes).add("moodFeelings",new Gson().toJson(moodFeelings));
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                builder.add("img" + (i), new File(images.get(i).getThumbUrl()));
            }
        }

        return sendPostSync(url, builder.create());
    }



    /**
     * The mood id is posted under tweetId.
     */
    public String moodDetail(int moodId) {
        String url = getUrl("mood/detail");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("tweetId", moodId);
        return sendPostSync(url, builder.create());
    }


    /**
     * An int cursor, sent as text and only when positive.
     */
    public String moodList(int nextId) {
        String url = getUrl("mood/list");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }

        return sendPostSync(url, builder.create());
    }

    /**
     * Same shape as moodList against mood/newList.
     */
    public String newMoodList(int nextId) {
        String url = getUrl("mood/newList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }

        return sendPostSync(url, builder.create());
    }

    /**
     * Like the single-argument moodList but always sends pageSize.
     */
    public String moodList(int nextId,int pageSize) {
        String url = getUrl("mood/list");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }
        builder.add("pageSize",pageSize);

        return sendPostSync(url, builder.create());
    }

    /**
     * The day string is passed through as given.
     */
    public String moodDayDatas(String day) {
        String url = getUrl("mood/dayDatas");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("day", day);
        return sendPostSync(url, builder.create());
    }



    /**
     * Posts no fields of its own.
     */
    public String moodHourDatas() {
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("mood/hourDatas"), builder.create());
    }


    /**
     * 社区是否有更新
     *
     * @param lastTweetId
     * @return
     */

    public String communityHasNew(int lastTweetId) {
        // The last seen tweet id is always sent, even 0.
        String url = getUrl("community/hasNew");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("lastTweetId", lastTweetId);
        return sendPostSync(url, builder.create());
    }


    //获取发帖标签
    public String communityPostTagList() {
        // Posts no fields of its own.
        String url = getUrl("community/postTagList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }

    //发帖
    public String communityPostAdd(int postTagId, String postTitle, String content,
                                   List<Picture> images, int groupId, int isQuiz, int forwardId, int isPrivate) {
        // Several optional fields use different sentinels, traced below.
        String url = getUrl("community/postAdd");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        // The check is greater than -1, so a tag id of 0 is sent and only negatives such as -1
        // leave it out.
        if (postTagId > -1) {
            builder.add("postTagId", postTagId);
        }

        // The title is omitted when blank or null.
        if (!StringUtils.isBlankOrNull(postTitle)) {
            builder.add("postTitle", postTitle);
        }

        builder.add("content", content);

        // groupId is always sent, even 0.
        builder.add("groupId", groupId);

        // Same -1 sentinel as postTagId, so isQuiz 0 is sent.
        if (isQuiz > -1) {
            builder.add("isQuiz", isQuiz);
        }

        // Only a positive forwardId is sent.
        if (forwardId > 0) {
            builder.add("forwardId", forwardId);
        }
        // Pictures go under img0, img1 and so on.
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                builder.add("img" + i, new File(images.get(i).getThumbUrl()));
            }
        }
        builder.add("isPrivate", isPrivate);

        return sendPostSync(url, builder.create());
    }

    //训练营发布心情
    public String trainingCampTweetAdd(int postTagId, String postTitle, String content,
                                   List<Picture> images, int groupId, int isQuiz, int forwardId, int isPrivate ,int courseId) {
        // Sends content, privacy and courseId, plus the optional title, quiz flag, forward id and
        // pictures.
        String url = getUrl("trainingCamp/tweetAdd");
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        // The title is omitted when blank or null.
        if (!StringUtils.isBlankOrNull(postTitle)) {
            builder.add("postTitle", postTitle);
        }

        builder.add("content", content);


        // Same -1 sentinel as in communityPostAdd, so isQuiz 0 is sent.
        if (isQuiz > -1) {
            builder.add("isQuiz", isQuiz);
        }

        if (forwardId > 0) {
            builder.add("forwardId", forwardId);
        }
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                builder.add("img" + i, new File(images.get(i).getThumbUrl()));
            }
        }
        builder.add("isPrivate", isPrivate);

        builder.add("courseId",courseId);

        return sendPostSync(url, builder.create());
    }




    //删除评论
    public String tweetDelReply(int replyId) {
        // The reply id is posted under replyId.
        String url = getUrl("tweet/delReply");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("replyId", replyId);
        return sendPostSync(url, builder.create());

    }


    /**
     * platform is the fixed text Android, so the reply is checked against Android builds.
     */
    public String versionLatest() {
        String url = getUrl("version/latest");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("platform", "Android");
        return sendPostSync(url, builder.create());
    }


    //获取口碑列表
    public String measurementList() {

        // Posts no fields of its own.
        String url = getUrl("measurement/list");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(url, builder.create());
    }

    //记录运动|科普|必读的阅读量
    public String dailyModuleRead(int id) {

        // The id is posted as dailyModuleId.
        String url = getUrl("dailyModule/read");

        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("dailyModuleId", id);
        return sendPostSync(url, builder.create());
    }


    //记录 名言的阅读量
    public String trainTopicRead(int id) {

        // The id is sent as text rather than as an int.
        String url = getUrl("trainTopic/read");

        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("id", String.valueOf(id));

        return sendPostSync(url, builder.create());
    }


    //快速入门
    public String dailyModulePositiveNegativeList(int id) {

        // The id is posted as dailyModuleId.
        String url = getUrl("dailyModule/positiveNegativeList");

        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("dailyModuleId", id);

        return sendPostSync(url, builder.create());
    }

    //搜索历史
    public String findSearchHistory() {

        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        return sendPostSync(getUrl("find/searchHistory"), builder.create());
    }


    //搜索接口
    public String findSearch(String keyword) {

        // The keyword is sent as given, even when empty.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("keyword", keyword);

        return sendPostSync(getUrl("find/search"), builder.create());
    }

    /**
     * 直播列表
     *
     * @param nextId
     * @param pageSize
     * @param keyword
     * @return
     */

    public String liveList(int nextId, int pageSize, String keyword) {
        // pageSize is converted to text, and the cursor is sent only when positive.
        String url = getUrl("live/list");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }
        builder.add("pageSize", String.valueOf(pageSize));
        builder.add("keyword", keyword);
        return sendPostSync(url, builder.create());
    }


    /**
     * Same fields as liveList against live/searchList.
     */
    public String liveSearchList(int nextId, int pageSize, String keyword) {
        String url = getUrl("live/searchList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }
        builder.add("pageSize", String.valueOf(pageSize));
        builder.add("keyword", keyword);
        return sendPostSync(url, builder.create());

    }

    /**
     * Numbers are sent as ints here rather than text.
     */
    public String liveCollectList(int nextId, int pageSize) {
        String url = getUrl("live/collectList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        return sendPostSync(url, builder.create());
    }

    /**
     * 文章列表
     *
     * @param nextId
     * @param pageSize
     * @param categoryId
     * @param keyword
     * @return
     */
    public String articleList(int nextId, int pageSize, int categoryId, String keyword) {
        // All three numbers go out as text; categoryId is always sent, even 0.
        String url = getUrl("article/list");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }
        builder.add("pageSize", String.valueOf(pageSize));
        builder.add("categoryId", String.valueOf(categoryId));
        builder.add("keyword", keyword);
        return sendPostSync(url, builder.create());
    }


    //干货文章列表
    public String materialArticleList(int nextId, int pageSize, int categoryId) {
        // categoryId is sent under the key type.
        String url = getUrl("material/articleList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        builder.add("type", categoryId);
        return sendPostSync(url, builder.create());
    }

    //干货故事列表
    public String materialStoryList(int nextId, int pageSize, int categoryId) {
        // Same shape as materialArticleList against material/storyList.
        String url = getUrl("material/storyList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        builder.add("type", categoryId);
        return sendPostSync(url, builder.create());
    }

    /**
     * 文章详情
     *
     * @param articleId
     * @return
     */
    public String articleDetail(int articleId) {
        // Returns a URL carrying only articleId, with no auth parameters.
        return getUrl("article/detail?articleId=" + articleId);
    }

    /**
     * Returns a URL carrying only fmId.
     */
    public String fmDetail(int fmId) {
        return getUrl("fm/detail?fmId=" + fmId);
    }


    /**
     * 文章数据详情
     *
     * @param articleId
     * @return
     */
    public String articleDataDetail(int articleId) {
        // The article id is posted under articleId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("articleId", articleId);
        return sendPostSync(getUrl("article/dataDetail"), builder.create());
    }


    /**
     * 收藏文章
     *
     * @param articleId
     * @return
     */
    public String articleCollect(int articleId) {
        // Posts only articleId; no flag chooses between collecting and uncollecting.
        String url = getUrl("article/collect");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("articleId", articleId);
        return sendPostSync(url, builder.create());
    }


    /**
     * 收藏列表
     *
     * @param nextId
     * @param pageSize
     * @return
     */
    public String articleCollectList(int nextId, int pageSize) {
        // The cursor is sent only when positive.
        String url = getUrl("article/collectList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        return sendPostSync(url, builder.create());
    }


    /**
     * All four fields are always sent.
     */
    public String articleTweetAdd(int articleId, String title, String content, int isPrivate) {
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("articleId", articleId);
        builder.add("title", title);
        builder.add("content", content);
        builder.add("isPrivate", isPrivate);
        return sendPostSync(getUrl("article/tweetAdd"), builder.create());
    }

    /**
     * The cursor is sent only when positive; pageSize and articleId are always sent.
     */
    public String articleTweetPage(int nextId, int pageSize, int articleId) {
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        builder.add("articleId", articleId);
        return sendPostSync(getUrl("article/tweetPage"), builder.create());
    }

    /**
     * 直播详情
     *
     * @param liveId
     * @return
     */
    public String liveDetail(int liveId) {
        // The live id is posted under liveId.
        String url = getUrl("live/detail");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("liveId", liveId);
        return sendPostSync(url, builder.create());
    }


    /**
     * 根据直播Id，获取直播的图文详情
     *
     * @param liveId
     * @return
     */
    public String liveContentDetail(int liveId) {
        // Returns a URL carrying only liveId.
        return getUrl("live/contentDetail?liveId=" + liveId);
    }


    /**
     * 点赞直播
     *
     * @param liveId
     * @return
     */
    public String liveStar(int liveId) {
        // Posts only liveId.
        String url = getUrl("live/star");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("liveId", liveId);
        return sendPostSync(url, builder.create());
    }

    /**
     * 参加直播
     *
     * @param liveId
     * @return
     */
    public String liveAttend(int liveId) {
        // Posts only liveId.
        String url = getUrl("live/attend");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("liveId", liveId);
        return sendPostSync(url, builder.create());
    }


    /**
     * 直播加入收藏
     *
     * @param liveId
     * @return
     */
    public String liveCollect(int liveId) {
        // Posts only liveId.
        String url = getUrl("live/collect");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("liveId", liveId);
        return sendPostSync(url, builder.create());
    }


    /**
     * 分享图书
     */
    public String shareBook(int id) {
        // Returns a URL with the id appended, no auth fields.
        return getUrl("share/book?id=" + id);
    }


    /**
     * 我要学习模块start
     *
     * @return
     */
    //图书列表
    public String bookList(int categoryId, int nextId, int pageSize, String keyword) {
        // categoryId and keyword are always sent; the cursor only when positive.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("categoryId", categoryId);
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        builder.add("keyword", keyword);
        return sendPostSync(getUrl("book/list"), builder.create());
    }

    //干货书籍列表
    public String materialBookList(int nextId, int pageSize, int categoryId) {
        // categoryId travels under type.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        builder.add("type", categoryId);
        return sendPostSync(getUrl("material/bookList"), builder.create());
    }


    //图书详情
    public String bookDetail(int bookId) {
        // Posts bookId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("bookId", bookId);
        return sendPostSync(getUrl("book/detail"), builder.create());
    }

    //想读
    public String bookWantRead(int bookId) {
        // Posts only bookId, with no flag for undoing.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("bookId", bookId);
        return sendPostSync(getUrl("book/wantRead"), builder.create());
    }

    //书单列表
    public String bookWantReadList(int nextId, int pageSize) {
        // The cursor is sent only when positive.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        return sendPostSync(getUrl("book/wantReadList"), builder.create());
    }


    //阅读图书评价
    public String bookEvaluate(int bookId, float score, String title, String content) {
        // score is a float sent as text, so 4.5f goes out as 4.5.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("bookId", bookId);
        builder.add("score", String.valueOf(score));
        builder.add("title", title);
        // isPrivate is fixed at 0 for every evaluation.
        builder.add("isPrivate", 0);
        builder.add("content", content);
        return sendPostSync(getUrl("book/evaluate"), builder.create());
    }

    //图书的口碑分页
    public String bookTweetPage(int bookId, int nextId, int pageSize) {
        // bookId is always sent, and the cursor only when positive.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("bookId", bookId);
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        return sendPostSync(getUrl("book/tweetPage"), builder.create());
    }


    //音乐 /music/list
    public String musicList(int categoryId, String keyword, int pageNum, int pageSize, int previewType) {

        // Uses page numbers rather than a cursor; previewType travels under the key type.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("categoryId", categoryId);
        builder.add("keyword", keyword);
        builder.add("pageNum", pageNum);
        builder.add("type", previewType);
        builder.add("pageSize", pageSize);
        return sendPostSync(getUrl("music/list"), builder.create());
    }


    //音乐播放 /music/play
    public String musicPlay(int musicId) {
        // Posts musicId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("musicId", musicId);
        return sendPostSync(getUrl("music/play"), builder.create());
    }

    //喜欢
    public String musicLove(int musicId) {
        // Posts only musicId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("musicId", musicId);
        return sendPostSync(getUrl("music/love"), builder.create());
    }


    //电台列表
    public String fmList(int nextId, int pageSize, int categoryId, String keyword) {

        // categoryId and keyword are always sent; the cursor only when positive.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        builder.add("categoryId", categoryId);
        builder.add("keyword", keyword);

        return sendPostSync(getUrl("fm/list"), builder.create());
    }

    //音频数据详情：
    public String fmDataDetail(int fmId) {
        // Posts fmId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("fmId", fmId);

        return sendPostSync(getUrl("fm/dataDetail"), builder.create());
    }

    //音频口碑列表： /fm/tweetPage
    public String fmTweetPage(int fmId, int nextId, int pageSize) {
        // fmId is always sent, and the cursor only when positive.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("fmId", fmId);
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        return sendPostSync(getUrl("fm/tweetPage"), builder.create());

    }


    //发表音频口碑：/fm/tweetAdd
    public String fmTweetAdd(int fmId, String title, String content, int isPrivate) {
        // All four fields are always sent.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("fmId", fmId);
        builder.add("title", title);
        builder.add("content", content);
        builder.add("isPrivate", isPrivate);
        return sendPostSync(getUrl("fm/tweetAdd"), builder.create());
    }

    //收藏音频：/fm/collect
    public String fmCollect(int fmId) {
        // Posts only fmId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("fmId", fmId);
        return sendPostSync(getUrl("fm/collect"), builder.create());
    }

    //收藏列表：/fm/collectList
    public String fmCollectList(int nextId, int pageSize) {
        // The cursor is sent only when positive.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        return sendPostSync(getUrl("fm/collectList"), builder.create());

    }

    /**
     * 视频列表
     *
     * @param nextId
     * @param pageSize
     * @param categoryId
     * @param keyword
     * @return
     */
    public String videoList(int nextId, int pageSize, int categoryId, String keyword) {
        // categoryId and keyword are always sent; the cursor only when positive.
        String url = getUrl("video/list");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        builder.add("categoryId", categoryId);
        builder.add("keyword", keyword);
        return sendPostSync(url, builder.create());
    }


    /**
     * categoryId travels under type.
     */
    public String materialVideoList(int nextId, int pageSize, int categoryId) {
        String url = getUrl("material/videoList");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        builder.add("type", categoryId);

        return sendPostSync(url, builder.create());
    }


    /**
     * 获取视频信息
     *
     * @param videoId
     * @return
     */
    public String videoDetail(int videoId) {
        // Returns a URL carrying only videoId.
        return getUrl("video/detail?videoId=" + videoId);
    }


    /**
     * 视频数据
     *
     * @param videoId
     * @return
     */
    public String videoDataDetail(int videoId) {
        // Posts videoId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("videoId", videoId);
        return sendPostSync(getUrl("video/dataDetail"), builder.create());
    }

    /**
     * 收藏视频
     *
     * @param videoId
     * @return
     */
    public String videoCollect(int videoId) {
        // Posts only videoId.
        String url = getUrl("video/collect");
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("videoId", videoId);
        return sendPostSync(url, builder.create());
    }


    /**
     * The cursor is sent only when positive.
     */
    public String videoCollectList(int nextId, int pageSize) {
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        return sendPostSync(getUrl("video/collectList"), builder.create());
    }

    /**
     * 视频口碑列表
     *
     * @param videoId
     * @return
     */
    public String videoTweetPage(int videoId, int nextId, int pageSize) {
        // videoId is always sent, and the cursor only when positive.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("videoId", videoId);
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);
        return sendPostSync(getUrl("video/tweetPage"), builder.create());
    }


    /**
     * 添加视频口碑
     *
     * @param videoId
     * @param title
     * @param content
     * @param isPrivate
     * @return
     */
    public String videoTweetAdd(int videoId, String title, String content, int isPrivate) {
        // All four fields are always sent.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("videoId", videoId);
        builder.add("title", title);
        builder.add("content", content);
        builder.add("isPrivate", isPrivate);
        return sendPostSync(getUrl("video/tweetAdd"), builder.create());
    }

    /**
     * 搜索模块start
     */
    //推荐分类
//    find/category
    public String findCategory() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("find/category"), builder.create());
    }

    //热门词
//    find/keywords
    public String findKeywords() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("find/keywords"), builder.create());
    }

    //清空历史
//    find/clearSearchHistory
    public String findClearSearchHistory() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("find/clearSearchHistory"), builder.create());
    }

    /**
     * 搜索模块end
     */
    /*********************有奖模块******************************/
    //每日签到
//    integral/check
    public String integralCheck() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("integral/check"), builder.create());
    }

    //每日积分
//    integral/add

    public String integralAdd(int type) {
        // Posts the type code as given.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("type", type);
        return sendPostSync(getUrl("integral/add"), builder.create());
    }

    //积分详情

//    integral/detail
    public String integralDetail() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("integral/detail"), builder.create());
    }

    /**
     * 积分统计
     *
     * @param type
     * @return
     */
    public String integralStatistics(int type) {
        // Posts the type code as given.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("type", type);
        return sendPostSync(getUrl("integral/statistics"), builder.create());
    }


    /**
     * 测评统计
     *
     * @param type
     * @return
     */
    public String examStatistics(int type) {
        // Posts to evaluation/statistics.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("type", type);
        return sendPostSync(getUrl("evaluation/statistics"), builder.create());
    }


    /***********************训练营模块**************************/
    public String trainingCampIndex(int trainingCampType) {
        // trainingCampType is sent under the key type.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("type", trainingCampType);
        return sendPostSync(getUrl("trainingCamp/index"), builder.create());
    }

    /**
     * Uses page numbers; all three values are always sent.
     */
    public String trainingCampList(int type, int pageNum, int pageSize) {
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("type", type);
        builder.add("pageNum", pageNum);
        builder.add("pageSize", pageSize);
        return sendPostSync(getUrl("trainingCamp/list"), builder.create());
    }

    //"evaluation/recordList"
    public String examList(int nextId, int pageSize) {
        // Posts to evaluation/recordList with the positive-only cursor.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("pageSize", pageSize);

        return sendPostSync(getUrl("evaluation/recordList"), builder.create());
    }

    /**
     * Returns a URL carrying only the camp id.
     */
    public String trainingCampContentDetail(int trainingCampId) {
        return getUrl("trainingCamp/contentDetail?trainingCampId=" + trainingCampId);
    }

    /**
     * Returns a URL carrying only the camp id.
     */
    public String trainingCampInstructionDetail(int trainingCampId) {
        return getUrl("trainingCamp/instructionDetail?trainingCampId=" + trainingCampId);
    }

    /**
     * 训练营支付
     *
     * @param trainCampOrderInfo
     * @return
     */
    public String trainingCampPay(TrainCampOrderInfo trainCampOrderInfo) {
        // Copies ten fields of the order one by one. A field added to TrainCampOrderInfo is not
        // sent until a line is added here, unlike doctorCreateOrder, which uses parseData.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("trainingCampId", trainCampOrderInfo.getTrainingCampId());
        builder.add("name", trainCampOrderInfo.getName());
        builder.add("tel", trainCampOrderInfo.getTel());
        builder.add("wxid", trainCampOrderInfo.getWxid());
        builder.add("qq", trainCampOrderInfo.getQq());
        builder.add("email", trainCampOrderInfo.getEmail());
        builder.add("channel", trainCampOrderInfo.getChannel());
        builder.add("energyCurrency", trainCampOrderInfo.getEnergyCurrency());
        builder.add("wxname", trainCampOrderInfo.getWxname());
        builder.add("couponId", trainCampOrderInfo.getCouponId());
        return sendPostSync(getUrl("trainingCamp/pay"), builder.create());
    }


    /***************************我要学习**************************/

    public String materialIndex(int type) {
        // Posts the type code as given.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("type", type);
        return sendPostSync(getUrl("material/index"), builder.create());
    }


    //太靠谱二级列表接口
    public String materialContent(int type) {
        // Returns a URL carrying only the type.
        return getUrl("material/content?type=" + type);
    }


    /**
     * The no-argument form; the overload below adds trainId.
     */
    public String v4_trainMindfulnessList() {
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("v4_train/mindfulnessList"), builder.create());
    }


    //正念训练(获取老师列表)
    public String mindfulnesTrainTeacherList() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("mindfulnes/trainTeacherList"), builder.create());
    }


    //获取老师列表的下一层(培训列表) or (获取训练专辑详情)
    public String mindfulnesTrainOfTeacher(int teacherId, int trainCollectionId) {
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        String url = "";

        // A collection id of 0 selects the teacher's list. Any other value, including a negative
        // one, selects the collection detail, and then teacherId is not sent; for example, (3, 0)
        // asks for teacher 3, while (3, 8) asks for collection 8.
        if (trainCollectionId == 0) {
            builder.add("teacherId", String.valueOf(teacherId));
            url = getUrl("mindfulnes/trainOfTeacher");
        } else {
            builder.add("trainCollectionId", String.valueOf(trainCollectionId));
            url = getUrl("mindfulnes/trainCollectionDetail");
        }

        return sendPostSync(url, builder.create());
    }


    //获取ManyIdea VIP的详细信息
    public String mindfulnesMindfulnessTrainVipSetMeal() {

        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        return sendPostSync(getUrl("mindfulnes/mindfulnessTrainVipSetMeal"), builder.create());
    }

    //购买ManyIdea VIP的接口
    public String mindfulnesBuyMindfulnessTrainVip(String payType, int setMealId, int couponId) {

        RequestParamsBuilder builder = RequestParamsBuilder.build();

        // payType goes out as channel and setMealId as text.
        builder.add("channel", payType);

        builder.add("setMealId", String.valueOf(setMealId));

        // A coupon is sent only when its id is positive.
        if (couponId > 0) {
            builder.add("couponId", couponId);
        }


        return sendPostSync(getUrl("mindfulnes/buyMindfulnessTrainVip"), builder.create());
    }


    //获取ManyIdea药片统计接口
    public String mindfulnesStatistics() {

        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        return sendPostSync(getUrl("mindfulnes/statistics"), builder.create());
    }


    //获取当前的来访人数
    public String v4_trainVisitors(int trainId, int type, int nextId) {

        RequestParamsBuilder builder = RequestParamsBuilder.build();

        // trainId and nextId are each sent only when positive, while type is always sent.
        if (trainId > 0) {
            builder.add("trainId", trainId);
        }

        if (nextId > 0) {
            builder.add("nextId", nextId);
        }
        builder.add("type", type);


        return sendPostSync(getUrl("v4_train/visitors"), builder.create());
    }


    //训练详情
    public String v4_trainDetail(int trainId) {

        // Posts trainId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("trainId", trainId);

        return sendPostSync(getUrl("v4_train/detail"), builder.create());
    }


    //记录训练营的关闭|闹钟
    public String v4_trainFinishTrain(int trainId, int type, int duration) {

        // All three values are always sent.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("trainId", trainId);
        builder.add("type", type);
        builder.add("duration", duration);

        return sendPostSync(getUrl("v4_train/finishTrain"), builder.create());
    }


    //删除积极消极记录
    public String v4_trainDeletePositiveNegative(int id, int isBase) {

        // The id goes under pnId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("pnId", id);
        builder.add("isBase", isBase);

        return sendPostSync(getUrl("v4_train/deletePositiveNegative"), builder.create());
    }

    //测试历史统计数据接口(一条记录)
    public String examExamHistoryResultData(int id) {

        // The id goes under examHistoryId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("examHistoryId", id);

        return sendPostSync(getUrl("exam/examHistoryResultData"), builder.create());
    }


    //测试历史统计web接口(一条记录)
    public String examExamHistoryResult(int id) {

        // Builds the URL from SERVER_URL directly, which gives the same result as getUrl; the
        // token, user id and history id are read or passed at call time.
        return ServerAPI.SERVER_URL + "exam/examHistoryResult?_token=" + sp.getToken()
                + "&_userId=" + sp.getUserId() + "&examHistoryId=" + id;
    }

    //删除测试历史记录
    public String examDeleteExamHistory(int id) {

        // The id goes under examHistoryId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("examHistoryId", id);

        return sendPostSync(getUrl("exam/deleteExamHistory"), builder.create());
    }



    //正念训练列表
    public String v4_trainMindfulnessList(int trainId) {
        // Overload with trainId on the same path as the no-argument form.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("trainId", trainId);

        return sendPostSync(getUrl("v4_train/mindfulnessList"), builder.create());
    }

    //模块动态最新积极消极获取接口
    public String v4_trainPositiveNegativeList() {

        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        return sendPostSync(getUrl("v4_train/positiveNegativeList"), builder.create());
    }

    //模块动态最新积极消极获取接口(分页)
    public String v4_trainNewPositiveNegativeList(int nextId, int pageSize) {

        // The cursor is sent only when positive.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        builder.add("pageSize", pageSize);

        return sendPostSync(getUrl("v4_train/newPositiveNegativeList"), builder.create());
    }

    //获取运动记录列表接口
    public String sportIndex(int nextId, int pageSize) {

        // The cursor is sent only when positive.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        builder.add("pageSize", pageSize);

        return sendPostSync(getUrl("sport/index"), builder.create());
    }


    //获取运动折线图记录接口
    public String sportStats(String date) {

        // The date string is passed through as given.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("date", date);

        return sendPostSync(getUrl("sport/stats"), builder.create());
    }


    //获取运动的日历记录接口
    public String sportMark(String date) {

        // Same shape as sportStats against sport/mark.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("date", date);

        return sendPostSync(getUrl("sport/mark"), builder.create());
    }

    //获取补给站列表接口
    public String nourishIndex(int nextId, int pageSize) {

        // The cursor is sent only when positive.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        builder.add("pageSize", pageSize);

        return sendPostSync(getUrl("nourish/index"), builder.create());
    }


    //获取补给站日历记录接口
    public String nourishStats(String date) {

        // The date string is passed through as given.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("date", date);

        return sendPostSync(getUrl("nourish/stats"), builder.create());
    }


    //名言故事板块列表
    public String trainTopicStoryList() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("trainTopic/storyList"), builder.create());
    }


    //抑郁、焦虑自测板块列表
    public String trainTopicDepressedList() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("trainTopic/depressedList"), builder.create());
    }

    //缓解情绪板块列表
    public String trainTopicInterveneHotLineList() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("trainTopic/interveneHotLineList"), builder.create());
    }


    //抑郁、焦虑干预板块列表
    public String trainTopicAnxiousList() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("trainTopic/anxiousList"), builder.create());
    }


    //获取运动tag标签列表
    public String sportTagList() {

        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        return sendPostSync(getUrl("sport/tagList"), builder.create());

    }


    //获取心情的标签列表

    public String tweetTopic() {

        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        return sendPostSync(getUrl("tweet/topic"), builder.create());


    }

    //获取训练营的分享心情列表
    public String v4_trainTweetList(int trainId, long nextId, int isPrivate) {

        // Long cursor sent as text; trainId and isPrivate are always sent.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("trainId", trainId);

        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }

        builder.add("isPrivate", isPrivate);

        return sendPostSync(getUrl("v4_train/tweetList"), builder.create());
    }


    /**
     * Sends the record id as pnId along with its texts and isBase.
     */
    public String v4_trainModifyPositiveNegative(ThinkingTable data) {

        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("pnId", data.getId());

        builder.add("positive", data.getPositive());

        builder.add("negative", data.getNegative());

        builder.add("isBase", data.getIsBase());

        return sendPostSync(getUrl("v4_train/modifyPositiveNegative"), builder.create());
    }


    /**
     * Only the two texts are sent, since the new record has no id yet.
     */
    public String v4_trainAddPositiveNegative(ThinkingTable data) {


        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("positive", data.getPositive());

        builder.add("negative", data.getNegative());

        return sendPostSync(getUrl("v4_train/addPositiveNegative"), builder.create());



    }

    //我的训练任务
    public String v4_trainMyTrainList(long nextId, int pageSize, int isPrivate) {
        // Long cursor sent as text; pageSize and isPrivate are always sent.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }
        builder.add("pageSize", pageSize);

        builder.add("isPrivate", isPrivate);

        return sendPostSync(getUrl("v4_train/myTrainList"), builder.create());
    }


    /*******************************训练营*********************************/

    public String trainingCampDetail(int trainingCampId) {
        // Posts trainingCampId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("trainingCampId", trainingCampId);

        return sendPostSync(getUrl("trainingCamp/detail"), builder.create());
    }

    //干货介绍页
    public String materialResearchDetail(int type) {
        // Returns a URL carrying only the type.
        return getUrl("material/researchDetail?type=" + type);
    }

    //用户订单
    public String userOrderList() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("user/orderList"), builder.create());
    }

    //分享直播
    public String shareLive(int id) {
        // Returns a URL carrying only the id.
        return getUrl("share/live?id=" + id);
    }


    /**
     * The cursor is sent only when positive.
     */
    public String liveTweetPage(int nextId, int pageSize, int liveId) {
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        builder.add("pageSize", pageSize);
        builder.add("liveId", liveId);
        return sendPostSync(getUrl("live/tweetPage"), builder.create());

    }


    /**
     * All four fields are always sent.
     */
    public String liveTweetAdd(int liveId, String title, String content, int isPrivate) {

        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("liveId", liveId);
        builder.add("title", title);
        builder.add("content", content);
        builder.add("isPrivate", isPrivate);

        return sendPostSync(getUrl("live/tweetAdd"), builder.create());

    }


    /**********************************************1v1咨询***********************************************/
    //1、 咨询师列表|医生列表
    //v5_consult/consultantList
    public String consultConsultantList(int pageNum, int pageSize, String keyword, int problemIds, int role, int doctorType) {
        // Uses page numbers; keyword is always sent.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("pageNum", pageNum);
        builder.add("pageSize", pageSize);
        builder.add("keyword", keyword);
        // problemIds is a single int, sent only when positive.
        if (problemIds > 0) {
            builder.add("problemIds", problemIds);
        }

        String url;

        // ROLE_CONSULT selects the consultant list, and doctorType is then ignored. Any other role
        // selects the doctor list and adds doctorType as type.
        if (role == CounselorListActivity.ROLE_CONSULT) {
            url = getUrl("v5_consult/consultantList");
        } else {
            builder.add("type", doctorType);
            url = getUrl("v5_consult/doctorList");
        }

        return sendPostSync(url, builder.create());
    }

    //咨询师详情
    public String consultConsultantDetail(int consultantId) {
        // Posts to consult/consultantDetail; consultantDetail below takes the same id to the
        // v5_consult path.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("consultantId", consultantId);
        return sendPostSync(getUrl("consult/consultantDetail"), builder.create());
    }


    //咨询师详情
    public String consultantDetail(int consultantId) {
        // Same field as consultConsultantDetail, on the v5_consult path.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("consultantId", consultantId);
        return sendPostSync(getUrl("v5_consult/consultantDetail"), builder.create());
    }


    /**
     * 备选听者详情
     */
    public String v5_consultAudientDetail(int consultId) {

        // The consultId argument goes out under the key audientId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("audientId", consultId);


        return sendPostSync(getUrl("v5_consult/audientDetail"), builder.create());
    }


    //支付获取数据
    public String consultPayDetail(int consultantId) {
        // Posts consultantId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("consultantId", consultantId);
        return sendPostSync(getUrl("consult/payDetail"), builder.create());
    }

    //咨询支付
    public String consultPay(OrderInfo orderInfo) {
        // Copies eleven order fields by hand; the order bean is not serialized as a whole here.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("consultantId", orderInfo.getConsultantId()).add("modeId", orderInfo.getModeId())
                .add("problemId", orderInfo.getProblemId()).add("name", orderInfo.getName())
                .add("tel", orderInfo.getTel()).add("wxid", orderInfo.getWxid())
                .add("wxname", orderInfo.getWxname()).add("qq", orderInfo.getQq())
                .add("email", orderInfo.getEmail())
                .add("energyCurrency", orderInfo.getEnergyCurrency()).add("channel", orderInfo.getChannel());
        return sendPostSync(getUrl("consult/pay"), builder.create());
    }


    /**
     * Sends the confirmation code only.
     */
    public String loginCloseAccount(String code) {
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("code", code);
        return sendPostSync(getUrl("login/closeAccount"), builder.create());
    }

    //"consult/readme"
    public String consultReadme() {
        // Returns a URL; no request is made.
        return getUrl("consult/readme");
    }

    //服务须知
    public String readmeService() {
        // Returns a URL; no request is made.
        return getUrl("readme/service");
    }

    //隐私条款
    public String readPrivePolicy() {
        // Appends a static page path to the base directly, which gives the same result as getUrl.
        return SERVER_URL + "protocols/privacy.html";
    }

    //注销条款
    public String readCloseAccountPolicy() {
        // Same pattern as readPrivePolicy.
        return SERVER_URL + "protocols/close_account.html";
    }


    //能量币单位说明
    public String energyCurrencyReadme() {
        // Returns a URL; no request is made.
        return getUrl("energyCurrency/readme");
    }

    //优惠券说明
    //"readme/coupon"
    public String readmeCoupon() {
        // Returns a URL; no request is made.
        return getUrl("readme/coupon");
    }


    //问题列表
    public String consultProblems(int type) {
        // Posts the type code as given.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("type", type);
        return sendPostSync(getUrl("consult/problems"), builder.create());
    }


    /**
     * The order number is sent as text.
     */
    public String orderCheckPayResult(String orderNo) {
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("orderNo", orderNo);
        return sendPostSync(getUrl("order/checkPayResult"), builder.create());
    }


    /**
     * Posts no fields of its own.
     */
    public String userEnergyCurrency() {
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("user/energyCurrency"), builder.create());

    }


    //原口碑分页列表
    public String nourishSnsPage(long nextId, int isPrivate) {

        // Long cursor sent as text; isPrivate is always sent.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }

        builder.add("isPrivate", isPrivate);

        return sendPostSync(getUrl("nourish/snsPage"), builder.create());
    }


    //运动口碑分页列表
    public String sportSnsPage(long nextId, int isPrivate) {

        // Same shape as nourishSnsPage against sport/snsPage.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if (nextId > 0) {
            builder.add("nextId", String.valueOf(nextId));
        }

        builder.add("isPrivate", isPrivate);

        return sendPostSync(getUrl("sport/snsPage"), builder.create());
    }

    //"energyCurrency/mayUseEnergyCurrency" 或许可以使用的能量币数量
    public String energyCurrencyMayUseEnergyCurrency(int type, int sourceId) {

        // The two-argument form; the overload below adds consultCount on the same path.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("type", type).add("sourceId", sourceId);

        return sendPostSync(getUrl("energyCurrency/mayUseEnergyCurrency"), builder.create());
    }


    /**
     * Posts groupId.
     */
    public String tweetGroupDetail(int groupId) {


        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("groupId", groupId);


        return sendPostSync(getUrl("tweetGroup/detail"), builder.create());

    }


    /**
     * Posts groupId.
     */
    public String tweetGroupJoin(int groupId) {

        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("groupId", groupId);
        return sendPostSync(getUrl("tweetGroup/join"), builder.create());


    }


    /**
     * Posts groupId.
     */
    public String tweetGroupQuit(int groupId) {

        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("groupId", groupId);
        return sendPostSync(getUrl("tweetGroup/quit"), builder.create());

    }

    /**
     * @param type         能量源的类型
     * @param sourceId
     * @param consultCount
     * @return
     */
    public String energyCurrencyMayUseEnergyCurrency(int type, int sourceId, int consultCount) {

        // Sends the same fields as the two-argument overload plus consultCount.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("type", type).add("consultCount", consultCount).add("sourceId", sourceId);

        return sendPostSync(getUrl("energyCurrency/mayUseEnergyCurrency"), builder.create());
    }


    //"readme/integral"
    public String readmeIntegral() {
        // Returns a URL; no request is made.
        return getUrl("readme/integral");
    }

    /**
     * Returns a URL carrying only the id.
     */
    public String shareConsultant(int id) {
        return getUrl("share/consultant?id=" + id);
    }

    /**
     * Returns a URL on share/audient carrying only the id.
     */
    public String sharePour(int id) {
        return getUrl("share/audient?id=" + id);
    }


    /**
     * The id is appended as doctorId.
     */
    public String shareDoctor(int doctorId) {
        return getUrl("share/doctor?doctorId=" + doctorId);
    }


    //找同路人banner列表
    //findBanner/list
    public String findBannerList() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("findBanner/list"), builder.create());
    }

    //findBanner/detail
    public String findBannerDetail(int id) {
        // Returns a URL carrying only the id.
        return getUrl("findBanner/detail?id=" + id);
    }

    //分享咨询师列表

    public String shareConsultantList() {
        // Returns a URL; no request is made.
        return getUrl("share/consultantList");
    }

    /**
     * Returns a URL; no request is made.
     */
    public String shareDoctorList() {
        return getUrl("share/doctorList");
    }

    /**
     * Posts no fields of its own.
     */
    public String userMyMedicalRecord() {

        RequestParamsBuilder builder = RequestParamsBuilder.build();

        return sendPostSync(getUrl("user/myMedicalRecord"), builder.create());
    }


    /**
     * Copies nine fields of the record by hand. A field added to UserBasicInfo is not sent until a
     * line is added here.
     */
    public String updateMedicalRecord(UserBasicInfo userBasicInfo) {

        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("name", userBasicInfo.getName());
        builder.add("gender", userBasicInfo.getGender());
        builder.add("age", userBasicInfo.getAge());

        builder.add("birthday", userBasicInfo.getBirthday());
        builder.add("isMarried", userBasicInfo.getIsMarried());

        builder.add("tel", userBasicInfo.getTel());
        builder.add("wxid", userBasicInfo.getWxid());
        builder.add("history", userBasicInfo.getHistory());
        builder.add("cityId", userBasicInfo.getCityId());

        return sendPostSync(getUrl("user/updateMedicalRecord"), builder.create());
    }


    //根据擅长领域获取医生列表
    public String doctorList(String problems) {

        // The problem ids arrive as one string and go out under problemIds.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("problemIds", problems);

        return sendPostSync(getUrl("doctor/list"), builder.create());

    }


    //获取医生详情
    public String doctorDetail(int doctorId) {

        // Posts doctorId to v5_consult/doctorDetail.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("doctorId", doctorId);

        return sendPostSync(getUrl("v5_consult/doctorDetail"), builder.create());
    }

    //获取医生时间
    public String doctorDoctorTime(int doctorId) {

        // Posts doctorId to v5_consult/doctorTime.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("doctorId", doctorId);

        return sendPostSync(getUrl("v5_consult/doctorTime"), builder.create());
    }


    /**
     * 获取咨询师名下的tweet列表
     * or
     * 获取医生名下的tweet列表
     *
     * @param subjectId
     * @param nextId
     * @param type
     * @return
     */
    public String doctorTweetPage(int subjectId, int nextId, int type) {

        // subjectId and type are always sent; the cursor only when positive.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("subjectId", subjectId);
        builder.add("type", type);

        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        return sendPostSync(getUrl("v5_consult/tweetPage"), builder.create());

    }


    //咨询师tweet"consultant/tweetPage"
    public String consultantTweetPage(int doctorId, int nextId) {

        // The doctorId argument goes out under the key consultantId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("consultantId", doctorId);

        if (nextId > 0) {
            builder.add("nextId", nextId);
        }

        return sendPostSync(getUrl("consultant/tweetPage"), builder.create());

    }

    //"consult/scoreTagList"
    //获取评论标签
    public String consultScoreTagList() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("consult/scoreTagList"), builder.create());
    }

    /**
     * 咨询完成评论
     *
     * @param score           评分
     * @param consultRecordId 医生咨询记录id
     * @param scoreTagIds     标签id
     * @param content         评价内容
     * @param isAnonymous     是否匿名
     * @param subjectId         id
     * @return
     */
    public String doctorScore(int consultRecordId, int subjectId, float score, String scoreTagIds, String content, int isAnonymous) {

        // score and consultRecordId are sent as text, so 4.5f goes out as 4.5, while isAnonymous
        // and subjectId are ints.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("score", String.valueOf(score)).add("consultRecordId", String.valueOf(consultRecordId))
                .add("scoreTagIds", scoreTagIds).add("content", content)
                .add("isAnonymous", isAnonymous).add("subjectId", subjectId);

        return sendPostSync(getUrl("v5_consult/score"), builder.create());
    }


    //医生下单
    public String doctorCreateOrder(OrderInfo orderInfo) {

        // Sends whatever fields parseData extracts from the order, so the order bean's property
        // names decide the parameter names.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        parseData(orderInfo, builder);

        return sendPostSync(getUrl("v5_consult/createOrder"), builder.create());
    }

    //energyCurrenty/mayUseEnergyCurrency

    public String energyCurrentyMayUseEnergyCurrency(int type, int consultId, int consultCount) {
        // Posts to energyCurrenty/mayUseEnergyCurrency with consultId, a different path and key
        // from energyCurrencyMayUseEnergyCurrency.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("type", type).add("consultId", consultId).add("consultCount", consultCount);
        return sendPostSync(getUrl("energyCurrenty/mayUseEnergyCurrency"), builder.create());
    }


    //v5_consult/index
    //v5_consult 模块 index(红点)
    public String v5_consultIndex() {

        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        return sendPostSync(getUrl("v5_consult/index"), builder.create());
    }


    //v5_consult/orderList
    // 获取订单列表
    public String v5_consultOrderList(int type) {


        // Posts the type code as given.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("type", type);

        return sendPostSync(getUrl("v5_consult/orderList"), builder.create());
    }


    //v5_consult/consultList
    //互动交流模块
    public String v5_consultConsultList(int type) {


        // Posts the type code as given.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("type", type);

        return sendPostSync(getUrl("v5_consult/consultList"), builder.create());
    }


    //v5_consult/consultOrderList
    //互动交流的的已完成的订单列表
    public String v5_consultConsultOrderList(int type, int pageNum, int pageSize) {

        // All three values are always sent.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("type", type);
        builder.add("pageNum", pageNum);
        builder.add("pageSize", pageSize);

        return sendPostSync(getUrl("v5_consult/consultOrderList"), builder.create());
    }


    //mindfulnes/orderList
    //我要学习的已完成的订单列表
    public String mindfulnesOrderList(int pageNumber, int pageSize) {


        // Uses the key pageNumber, where other paged calls use pageNum.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("pageNumber", pageNumber);
        builder.add("pageSize", pageSize);
        return sendPostSync(getUrl("mindfulnes/orderList"), builder.create());
    }


    //v5_consult/deleteConsulterHistory
    //删除历史订单接口
    public String v5_consultDeleteConsulterHistory(int orderId) {
        // The orderId argument goes out as subjectUserId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("subjectUserId", orderId);
        return sendPostSync(getUrl("v5_consult/deleteConsulterHistory"), builder.create());

    }

    //v5_consult/search
    //搜索接口
    public String v5_consultSearch(String text, int pageNum, int pageSize) {

        // The text goes out as keyword, with page numbers.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("keyword", text);
        builder.add("pageNum", pageNum);
        builder.add("pageSize", pageSize);

        return sendPostSync(getUrl("v5_consult/search"), builder.create());

    }

    //consulter/getConsulterInfoOfId
    //获取咨询用户的个人信息
    public String consulterGetConsulterInfoOfId(int id) {

        // The id goes out as subjectId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("subjectId", id);

        return sendPostSync(getUrl("consulter/getConsulterInfoOfId"), builder.create());

    }


    //consulter/getCallOfCallId
    //根据callId获取咨询和与服务器时间比较
    public String consulterGetCallOfCallId(String consultId) {

        // The consultId argument goes out as callId, as text.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("callId", consultId);

        return sendPostSync(getUrl("consulter/getCallOfCallId"), builder.create());

    }

    //tweet/todayStars
    //获取首页今日星星
    public String tweetTodayStars() {

        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        return sendPostSync(getUrl("tweet/todayStars"), builder.create());

    }


    public String loginUnBindTel() {

        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        return sendPostSync(getUrl("login/unBindTel"), builder.create());

    }


    //获取自测列表（最新量表）
    public String evaluationList() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("evaluation/list"), builder.create());
    }

    //获取自测试题
    public String evaluationQuestions(int id) {

        // The id goes out as evaluationId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("evaluationId", id);

        return sendPostSync(getUrl("evaluation/questions"), builder.create());

    }

    /**
     * 获取备选听者列表
     *
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public String v5_consultAudientList(int pageNumber, int pageSize) {


        // pageNumber goes out under pageNum.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("pageNum", pageNumber);
        builder.add("pageSize", pageSize);

        return sendPostSync(getUrl("v5_consult/audientList"), builder.create());
    }


    /**
     * 全部训练营列表
     *
     * @return
     */
    public String trainingCampAllList() {

        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("trainingCamp/allList"), builder.create());
    }


    /**
     * "v5_consult/applyAudient"
     *
     * @return
     */
    public String v5_consultApplyAudient() {

        // Returns a URL; no request is made.
        return getUrl("v5_consult/applyAudient");
    }


    /**
     * 训练专辑列表
     *
     * @return
     */
    public String mindfulnesTrainCollectionList() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        return sendPostSync(getUrl("mindfulnes/trainCollectionList"), builder.create());
    }


    //分享量表

    public String shareQuestion(int id) {
        // The id is appended as evaluationId.
        return getUrl("share/questions?evaluationId=" + id);
    }


    //累积打卡
    //  mindfulnes/lastInfo 上次写口碑的时间
    public String mindfulnesLastInfo(int type) {

        // Posts the type code as given.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("type", type);

        return sendPostSync(getUrl("mindfulnes/lastInfo"), builder.create());

    }


    //  mindfulnes/tweetList  口碑列表
    public String mindfulnesTweetList(int pageNum, int pageSize) {

        // Uses page numbers; both values are always sent.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("pageNum", pageNum);
        builder.add("pageSize", pageSize);

        return sendPostSync(getUrl("mindfulnes/tweetList"), builder.create());

    }


    /**
     * 同步与北京好友的聊天记录
     */
    public String chatSyncChat(int userId) {

        // The user id goes out as sourceUserId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        builder.add("sourceUserId", userId);

        return sendPostSync(getUrl("chat/syncChat"), builder.create());
    }


    /**
     * 退出或者开启北京与其他用户的聊天
     * <p/>
     *
     * @param friendId
     * @return
     */
    public String chatExitChat(int friendId) {

        RequestParamsBuilder builder = RequestParamsBuilder.build();


        // The friend id goes out as sourceUserId, the same key chatSyncChat uses.
        builder.add("sourceUserId", friendId);

        return sendPostSync(getUrl("chat/exitChat"), builder.create());
    }


    /**
     * 获取首页接口
     *
     * @return
     */

    public String chatIndex() {

        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        return sendPostSync(getUrl("chat/index"), builder.create());
    }


    /**
     * 获取帖子大门类
     *
     * @param isOnlyByJoin
     * @return
     */

    public String tweetGroupCategory(int isOnlyByJoin) {

        RequestParamsBuilder builder = RequestParamsBuilder.build();

        // The argument goes out under isOnlyViewJoin.
        builder.add("isOnlyViewJoin", isOnlyByJoin);

        return sendPostSync(getUrl("tweetGroup/category"), builder.create());
    }


    /**
     * Uses the same isOnlyViewJoin key as tweetGroupCategory, with page numbers.
     */
    public String tweetGroupList(int categoryId, int isOnlyByJoin, int pageNum, int pageSize) {
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("categoryId", categoryId);
        builder.add("isOnlyViewJoin", isOnlyByJoin);
        builder.add("pageNum", pageNum);
        builder.add("pageSize", pageSize);

        return sendPostSync(getUrl("tweetGroup/list"), builder.create());


    }


    public String tweetGroupAddGroup(Group group) {
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        // Field names come from the Group bean through parseData.
        parseData(group, builder);

        return sendPostSync(getUrl("tweetGroup/addGroup"), builder.create());
    }


    //"readme/createTweetGroup"
    public String readmeCreateTweetGroup() {

        // Returns a URL; no request is made.
        return getUrl("readme/createTweetGroup");
    }


    /**
     * 获取帖子我加入的列表
     *
     * @param pageNum
     * @param pageSize
     * @return
     */
    public String tweetGroupMyList(int pageNum, int pageSize) {
        // Uses page numbers; both values are always sent.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("pageNum", pageNum);
        builder.add("pageSize", pageSize);

        return sendPostSync(getUrl("tweetGroup/myList"), builder.create());

    }


    /**
     * All three values are always sent.
     */
    public String tweetGroupUserList(int groupId, int pageNum, int pageSize) {
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("groupId", groupId);
        builder.add("pageNum", pageNum);
        builder.add("pageSize", pageSize);
        return sendPostSync(getUrl("tweetGroup/userList"), builder.create());
    }


    /**
     * 心情模块的信息
     *
     * @return
     */
    public String tweetIndex() {
        // Posts no fields of its own.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        return sendPostSync(getUrl("tweet/index"), builder.create());
    }


    /**
     * Posts no fields of its own.
     */
    public String tweetGroupLately() {

        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("tweetGroup/lately"), builder.create());

    }

    /**
     * Posts no fields of its own.
     */
    public String userLately() {

        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("user/lately"), builder.create());

    }

    /**
     * Posts no fields of its own.
     */
    public String tweetGroupSelectList() {
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        return sendPostSync(getUrl("tweetGroup/selectList"), builder.create());
    }

    /**
     * Posts only tweetId, with no flag for undoing.
     */
    public String tweetCollect(int tweetId) {

        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("tweetId", tweetId);
        return sendPostSync(getUrl("tweet/collect"), builder.create());
    }



    /**
     * Posts tweetId.
     */
    public String tweetForwardInfo(int tweetId){
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("tweetId", tweetId);
        return sendPostSync(getUrl("tweet/forwardInfo"), builder.create());
    }


    /**
     * Posts only tweetId.
     */
    public String tweetSetEssence(int tweetId){
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("tweetId", tweetId);
        return sendPostSync(getUrl("tweet/setEssence"), builder.create());
    }

    /**
     * Posts only tweetId.
     */
    public String tweetSetTop(int tweetId){
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("tweetId", tweetId);
        return sendPostSync(getUrl("tweet/setTop"), builder.create());
    }

    /**
     * The id goes out as tweetReplyId.
     */
    public String tweetStarReply(int tweetReplyId){
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("tweetReplyId", tweetReplyId);
        return sendPostSync(getUrl("tweet/starReply"), builder.create());
    }

    /**
     * Returns a URL; no request is made.
     */
    public String readmeTweetGroupRank(){

        return getUrl("readme/tweetGroupRank");
    }



    /**
     * 这个方法是和关于Apps
     * @return
     */
    public String readMeAbout(){

        // Returns a URL; no request is made.
        return getUrl("readme/about");
    }

    /************************训练迷弟迷妹*****************************/

    /**
     * 获取训练课程列表
     */
    public String trainingCampCourseList(int trainingCampId) {

        // Posts trainingCampId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("trainingCampId", trainingCampId);


        return sendPostSync(getUrl("trainingCamp/courseList"), builder.create());
    }



    /**
     *  获取训练课程
     */
    public String trainingCampCourseDetail(int courseId) {

        // Posts courseId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("courseId", courseId);

        return sendPostSync(getUrl("trainingCamp/courseDetail"), builder.create());

    }


    /**
     *  记录日程
     */
    public String trainingCampFinishRecord(int courseId) {

        // Posts courseId.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("courseId", courseId);

        return sendPostSync(getUrl("trainingCamp/finishRecord"), builder.create());
    }


    /**
     * 训练营心情列表
     *
     * @param trainingCampId
     * @return
     */
    public String trainingCampTweetList(int trainingCampId,int type,long nextId) {

        // The camp id goes out as sourceId, with a long cursor sent as text and only when
        // positive.
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        builder.add("sourceId", trainingCampId);
        builder.add("type", type);

        if(nextId > 0){
            builder.add("nextId", String.valueOf(nextId));
        }

        return sendPostSync(getUrl("trainingCamp/tweetList"), builder.create());
    }


    /***********************电子优惠券***********************/

    /**
     * 获取优惠券列表
     * @param nextId
     * @return
     */

    public String couponList(int nextId){

        // The cursor is sent only when positive.
        RequestParamsBuilder builder = RequestParamsBuilder.build();

        if(nextId > 0){
            builder.add("nextId", nextId);
        }

        return sendPostSync(getUrl("coupon/list"), builder.create());
    }


    // 将本地的refType映射为服务端的refType
    public String couponMayUseCouponList(int refType, int refId) {
        RequestParamsBuilder builder = RequestParamsBuilder.build();
        // Logs the incoming refType at error level on every call.
        Log.e("refType=",String.valueOf(refType));
        // Local 1 is sent as 2 and 5 as 1, while 3 and 4 pass through unchanged. Any other value,
        // such as 2, sends no refType at all, so only refId goes out.
        if (refType == 1)
            builder.add("refType", 2);
        else if (refType == 5)
            builder.add("refType", 1);
        else if (refType == 3)
            builder.add("refType", 3);
        else if (refType == 4)
            builder.add("refType", 4);
        builder.add("refId", refId);
        return sendPostSync(getUrl("coupon/mayUseCouponList"), builder.create());
    }


    /**
     * 同步获取数据
     *
     * @param url
     * @param params
     * @return
     */
    public String sendPostSync(String url, RequestParams params) {
        // Stays empty if the send itself throws, so callers get an empty string rather than an
        // exception.
        String response = "";
        try {
            int userId = sp.getUserId();
            // The token goes in the query string and the user id in the body. loginAndReSendPost
            // depends on this split, because it clears only the query parameters to swap in a new
            // token.
            params.addQueryStringParameter("_token", sp.getToken());
            params.addBodyParameter("_userId", String.valueOf(userId));

            // Blocks the calling thread until the reply arrives or the configured retries and
            // 60-second read timeout run out.
            ResponseStream rs = httpUtils.sendSync(HttpRequest.HttpMethod.POST,
                    url, params);

            response = rs.readString();

            // A body that is not a JSON object throws here. response already holds the raw text,
            // so that text is what gets returned.
            JSONObject jsonObject = new JSONObject(response);
            // A statusCode of 301 in the JSON body, not the HTTP status, triggers a fresh login
            // and resend, and the result replaces the original response. A missing statusCode
            // reads as 0 through optInt.
            if (jsonObject.optInt("statusCode") == 301) {
                response = loginAndReSendPost(url, params);
            }

        } catch (Exception e) {
            // Failures are only printed; the exception does not reach the caller.
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 自动登录，并且重新发送post请求
     *
     * @param url
     * @param params
     * @return
     */
    public String loginAndReSendPost(String url, RequestParams params) {
        // Logs in with the stored user name and password. login hashes that password through
        // MD5Util and is sent through sendPostSync like any other request.
        String result = login(sp.getUserName(), sp.getPassword());
        try {
            // If the login reply is not JSON, the catch leaves result as the login reply, so the
            // caller receives that instead of the original response.
            JSONObject jsonObject = new JSONObject(result);
            // Only statusCode 200 leads to a resend; any other code returns the login reply
            // itself.
            if (jsonObject.optInt("statusCode") == 200) {
                String token = jsonObject.optString("token");
                // Saving the token lets every later request pick it up from sp.
                sp.saveToken(token);

                // The old _token sits in the query parameters, so clearing them before re-adding
                // keeps a single token. _userId stays in the body and is reused by the resend.
                params.getQueryStringParams().clear();
                params.addQueryStringParameter("_token", sp.getToken());
                // Resends through sendPostSyncFailed, which adds no auth fields and does not check
                // statusCode, so this resend cannot start another login.
                result = sendPostSyncFailed(url, params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 同步获取数据
     *
     * @param url
     * @param params
     * @return
     */
    public String sendPostSyncFailed(String url, RequestParams params) {
        // Plain synchronous POST. In this class it is called only from loginAndReSendPost, so the
        // params must already carry _token and _userId, and the reply is returned with no
        // statusCode handling.
        String response = "";
        try {
            ResponseStream rs = httpUtils.sendSync(HttpRequest.HttpMethod.POST,
                    url, params);
            response = rs.readString();
            // Logs every reply at debug level under the tag test.
            Log.d("test", "response====:" + response);

        } catch (Exception e) {
            e.printStackTrace();
            // Logs the exception message under a separate tag, after the stack trace.
            Log.d("test error:", e.getMessage());
        }
        return response;
    }
}
