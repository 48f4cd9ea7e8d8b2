/*
 * Holds app-wide constants: broadcast action strings that senders and receivers must share,
 * request and result codes for activity results, numeric ids for the practice modules and refresh
 * kinds, and two methods that build the fixed classify groups. Nothing here keeps state except the
 * two key fields, which are not final.
 */
package com.miverex.mood.dynamic;

import com.miverex.mood.bean.Classify;

import java.util.ArrayList;
import java.util.List;

public class AppConstant {
	/**
	 * Action of the progress broadcast that DownloadService sends, with the extras "progress" and
	 * "md5code".
	 */
	public static final String DOWNLOAD_PROGRESS = "com.miverex.mood.home.mindfulness.download_progress";

	/**
	 * Not final, so other code can assign the key and secret at runtime.
	 */
	public static String APP_KEY = "YOUR_APP_KEY";
	public static String APP_SECRET = "YOUR_APP_SECRET";

	/**
	 * Actions are matched only by string equality, so it makes no difference that some are class
	 * names and others plain words, as long as both sides use the same constant.
	 */
	public static final String HOME_PAGE_REFRESH = "home_page_refresh";

	public static final String REFRESH_SPORT_DYNAMIC = "com.miverex.mood.home.sport.SportsFragement";

	public static final String REFRESH_SPORT_STAT = "com.miverex.mood.home.sport.stat";

	public static final String REFRESH_EXAM_TEST_RESULT = "com.miverex.mood.home.test.SelfExamTestStatisActivity";

	public static final String PLAN_LIST_REFRESH ="plan_list_refresh";

	public static final String CHANGE_TO_MY_TRAIN_TAB = "cbt_change_to_my_train_tab";

	public static final String REFRESH_CBT_TRAIN ="com.miverex.mood.home.cbt.MyTrainFragment";

	public static final String REFRESH_UN_READ_MSG="refreshUnReadMsg";

	public static final String STAR_COMMENT_ACTION = "star_comment_action";

	public static final String REFRESH_ROCORD_PAGE ="refresh_record_page";

	public static final String LOGIN_OUT_ACTION ="login_out_action";

	public static final String REFRESH_SOUL_DYNAMIC="com.miverex.mood.home.soul.SoulFragment";

	public static final String BROAD_CASET_REFRESH_DIAGNOSE_FRAGMENT = "broad_cast_refresh_diagnose_fragment";

	public static final String REFRESH_SOUL_STAT = "com.miverex.mood.home.soul.stat";

	public static final String REFRESH_MINDFULNESS_COMMENT = "com.miverex.mood.home.mindfulness.MindfulnessDetailActivity";

	public static final String REFRESH_MEDICINE_DYNAMIC = "com.miverex.mood.medicine.MedicineRecordsActivity";

	public static final String BROAD_CAST_FRESH_MINDNESSFULL_TRAIN_COUNT = "broad_cast_fresh_mindnessfull_train_count";

	public static final String REFRESH_COMMENT = "refresh_comment";

	public static final String REFRESH_DYNAMIC_LIST = "refresh_dynamic_list";

	public static final String REFRESH_HEAD = "refresh_head";
	/**
	 * 接收到融云消息
	 */
	public static final String BROAD_CAST_RECEIVE_RONG_IM_MSG = "broad_cast_receive_rong_im_msg";
	/**
	 * 机器人消息
	 */
	public static final String ROBOT_BROAD_UN_REAND_MSG = "robot_broad_unread_msg";

	public static final String REFRESH_THINKING_TABLE = "com.miverex.mood.home.cbt.ThinkingTabFragment";
	/**
	 * 打卡训练营
	 */
	public static final String REFRESH_TRAIN_CAMP_LIST = "com.miverex.mood.home.mindfulness.TrainCampListActivity";
	/**
	 * 分组
	 */
	public static List<Classify> getClassifyOne() {
		// Each call builds a new list, so callers may change it; it holds ids 1 to 3, and
		// ClassifyAdapter draws ids 2 and 3 as icons instead of names.
		List<Classify> list = new ArrayList<Classify>();
		Classify classify = new Classify(1, "全部");
		list.add(classify);
		classify = new Classify(2, "开心");
		list.add(classify);
		classify = new Classify(3, "伤心");
		list.add(classify);
		return list;
	}
	public static List<Classify> getClassifyTwo() {
		// Ids 4 to 6 continue from the first group, so an id names one entry across both groups;
		// ClassifyAdapter shows these as text.
		List<Classify> list = new ArrayList<Classify>();
		Classify classify = new Classify(4, "全部");
		list.add(classify);
		classify = new Classify(5, "认知");
		list.add(classify);
		classify = new Classify(6, "行为");
		list.add(classify);
		return list;
	}
	public static final String REFRESH_USER_FOLLOW_NUM = "refresh_user_follow_num";

	public static final String GET_MONEY_BROAD_CAST = "get_money_broad_cast";

	public static final String  EXIT_LOGIN_ACTIVITY ="exit_login_activity";

	public static final String  EXIT_RESET_PASSWORD = "exit_reset_password";

	public static final String COMMUNITY_HAS_NEW ="community_has_new";

	/**
	 * Each request code goes to startActivityForResult, and the started activity sets the matching
	 * result code; all six values differ, so onActivityResult can tell the pairs apart.
	 */
	public static final int REQUEST_CODE_EMOTION = 30001;
	public static final int RESULT_CODE_EMOTION = 20001;

	public static final int	REQUEST_CODE_WRONG_THINK_TYPE = 10002;
	public static final int RESULT_CODE_WRONG_THINK_TYPE = 20002;

	/**
	 * 练习模块
	 */
	public static final int MODULE_MODEL = 1;
	/**
	 * Module ids run from 1 for MODULE_MODEL through 24 with no gaps or repeats.
	 */
	public static final int MODULE_SOCIAL_SUPPORT = 2;// 寻找社会支持
	public static final int MODULE_THINK_IMAGE = 3;
	public static final int MODULE_SMILE = 4;// 微笑冥想
	public static final int MODULE_SPORTS = 5;// 运动练习
	public static final int MODULE_RELAX = 6;// 放松练习
	public static final int MODULE_BREATH = 7;// 呼吸练习
	public static final int MODULE_DECLARE_CARD = 8;// 申述卡
	public static final int MODULE_THINKING_CHECK = 9;// 思想核查
	public static final int MODULE_COST_BENEFIT = 10;// 成本效益法
	public static final int MODULE_POSITIVE_NAVITVE_THINKING = 11;// 积极自动化思维
	public static final int MODULE_HAPPY_ACTIVITY = 12;// 愉悦活动和掌控活动
	public static final int MODULE_DISTRACTED = 13;
	public static final int MODULE_GRADE = 14;// 评分
	public static final int MODULE_MOTTO = 15;// 座右铭
	public static final int MODULE_DREAM = 16;
	public static final int MODULE_THANKS_GIVING = 17;// 感恩
	public static final int MODULE_READ_LIST = 18;// 阅读
	public static final int MODULE_CLASSIC_LIST = 19;// 经典片段
	public static final int MODULE_NEGATIVE_POSITIVE_TABLE = 20;// 负性想法记录表反面
	public static final int MODULE_WISH = 21;// 美好愿望
	public static final int MODULE_PRAY = 22;
	public static final int MODULE_EVERY_DAY_ACTIVITY = 23;
	public static final int MODULE_FAITH = 24;//坚定信念
	/**
	 * These refresh kinds reuse the values 1 to 3 of the module ids, so they only mean something
	 * where a refresh kind is expected; 3 is named for both refreshes together.
	 */
	public static final int REFRESH_DAILY_MODULES = 1;
	public static final int REFRESH_MUST_READING = 2;
	public static final int REFRESH_DAILY_MODULES_AND_MUSTING_READINGS = 3;
	public static final int REQUEST_CODE_ADJUST_EMOTION = 10003;
	public static final int RESULT_CODE_ADJUST_EMOTION = 20003;
}
