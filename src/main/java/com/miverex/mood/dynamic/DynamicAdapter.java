/*
 * Binds a list of Dynamic posts to recycled ListView rows and handles taps on them. getView resets
 * each recycled row and fills in the author, pictures, counters, forwarded-post card and replies.
 * It then hands the label beside the author to setDynamicType, which picks the text and icon from
 * the post's type code, while setMood and setContentLeftMood turn a score of 1 to 7 into a mood
 * icon. The star, collect, follow and delete listeners change the shared list, send a request on
 * an AsyncTask and call notifyDataSetChanged so the rows redraw. A broadcast receiver, active
 * between registerBroadcastReceiver and unregisterBroadcastReceiver, applies flag and counter
 * changes sent from other screens to the row at a given position.
 */
package com.miverex.mood.dynamic;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.Comment;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.Picture;
import com.miverex.mood.bean.ScoreTag;
import com.miverex.mood.diagnose.DoctorDetailActivity;
import com.miverex.mood.discovery.article.CommentListActivity;
import com.miverex.mood.discovery.fm.FMCommentListActivity;
import com.miverex.mood.discovery.live.LiveDetailActivity;
import com.miverex.mood.discovery.reading.ReadingDetailActivity;
import com.miverex.mood.discovery.video.VideoCommentListActivity;
import com.miverex.mood.dynamic.group.GroupDetailActivity;
import com.miverex.mood.home.PlanDetailActivity;
import com.miverex.mood.home.audiocourse.AudioCourseMainNewActivity;
import com.miverex.mood.home.consult.CounselorDetailActivity;
import com.miverex.mood.mine.PictureAdapter;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.ShareSDKUtils;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.MyGridView;
import com.miverex.mood.widget.TextViewFixTouchConsume;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Works on the caller's list directly rather than on a copy. The listeners and the broadcast
 * receiver change entries in place and remove them, so the caller's list always matches what the
 * rows show.
 */
public class DynamicAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, read resources and preferences, start activities, and register the
	 * receiver. The same context must be used for unregistering.
	 */
	protected Context context;
	private List<Dynamic> list;

	/**
	 * Loader for avatars. It is configured to show the default head image both while loading and
	 * when loading fails.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Loader for sport tag icons in setDynamicType. No default images are configured on it.
	 */
	BitmapUtils sportBitmapUtils;
	/**
	 * Read only for type 24 posts. When false, setDynamicType hides their module layout instead of
	 * showing a label.
	 */
	private boolean showTag = true;
	/**
	 * Decides whether a non-blank post title is shown. It also decides whether the source title of
	 * comment-type posts (16, 17, 18, 22, 23) is shown and made clickable.
	 */
	private boolean showTile = true;
	/**
	 * Read only for type 25 posts. It controls the doctor name block and the click that opens the
	 * doctor or counselor page.
	 */
	private boolean showDoctorInfo = true;
	/**
	 * Read only for posts with a group id. While false, their type-specific icon and consult views
	 * stay hidden and only the group name shows.
	 */
	private boolean showToolsIcon = false;
	/**
	 * Stays null until setCallBack is called. It is invoked only after a delete request succeeds.
	 */
	private CallBack callBack;

	public static class ItemListView {
		@ViewInject(R.id.doctorInfoLayout)
		private LinearLayout doctorInfoLayout;
		@ViewInject(R.id.doctorNameLayout)
		private LinearLayout doctorNameLayout;
		@ViewInject(R.id.txt_doctorName)
		private TextView txt_doctorName;
		@ViewInject(R.id.txt_doctorInfo)
		private TextView txt_doctorInfo;
		@ViewInject(R.id.txt_title)
		private TextView txt_title;
		@ViewInject(R.id.txt_content)
		private TextViewFixTouchConsume txt_content;
		@ViewInject(R.id.myGridView)
		private MyGridView gridView;
		@ViewInject(R.id.txt_time)
		private TextView txt_time;
		@ViewInject(R.id.txt_commentCount)
		private TextView txt_commentCount;
		@ViewInject(R.id.txt_likeCount)
		private CheckBox txt_likeCount;
		@ViewInject(R.id.headImg)
		private CircularImage headImg;
		@ViewInject(R.id.txt_dailyModule)
		private TextView txt_dailyModule;
		@ViewInject(R.id.iconDailyModule)
		private ImageView iconDailyModule;
		@ViewInject(R.id.dailyModuleLayout)
		private LinearLayout dailyModuleLayout;
		@ViewInject(R.id.txt_postTitle)
		private TextView txt_postTitle;
		@ViewInject(R.id.commentLayout)
		private LinearLayout commentLayout;
		@ViewInject(R.id.txt_delete)
		private TextView txt_delete;
		@ViewInject(R.id.txt_attention)
		private TextView txt_attention;
		@ViewInject(R.id.collectCheckbox)
		private CheckBox collectCheckbox;
		@ViewInject(R.id.txt_nickName)
		private TextView txt_nickName;
		@ViewInject(R.id.txt_commentTag)
		private TextView txt_commentTag;
		@ViewInject(R.id.txt_consultProblem)
		private TextView txt_consultProblem;
		@ViewInject(R.id.imgLock)
		private ImageView imgLock;
		@ViewInject(R.id.btnForward)
		private TextView btnForward;
		@ViewInject(R.id.fowardLayout)
		private LinearLayout fowardLayout;
		@ViewInject(R.id.postImg)
		private ImageView postImg;
		@ViewInject(R.id.txt_forwardPostTitle)
		private TextView txt_forwardPostTitle;
		@ViewInject(R.id.forwardInfoLayout)
		private LinearLayout forwardInfoLayout;
		@ViewInject(R.id.txt_moreInfo)
		private TextView txt_moreInfo;
		@ViewInject(R.id.replyLayout)
		private LinearLayout replyLayout;
		@ViewInject(R.id.titleJiajing)
		private ImageView titleJiajing;
		@ViewInject(R.id.contentJiajing)
		private ImageView contentJiajing;
		@ViewInject(R.id.txt_city)
		private TextView txt_city;
		@ViewInject(R.id.imgLevel)
		private ImageView imgLevel;
		@ViewInject(R.id.txt_diamond)
		private TextView txt_diamond;

		public ItemListView(View view) {
			ViewUtils.inject(this, view);
		}
	}

	/**
	 * A value of 1 turns on follow mode, where each row shows a follow button instead of the
	 * module label; any other value keeps the label. Only the second constructor sets it, so the
	 * other two leave it at 0.
	 */
	private int attention = 0;

	/**
	 * Sets up the avatar and sport loaders. It also gives the shared xUtils image options a
	 * default picture for loading and failure, which the forwarded-post thumbnail uses. builder is
	 * a field initializer, so it already exists here even though it is declared at the end of the
	 * class.
	 */
	public DynamicAdapter(Context context, List<Dynamic> list, boolean showTag,
			boolean showTile) {
		this.context = context;
		this.list = list;
		this.showTag = showTag;
		this.showTile = showTile;

		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);

		sportBitmapUtils = new BitmapUtils(context);

		builder.setFailureDrawableId(R.drawable.image_default);
		builder.setLoadingDrawableId(R.drawable.image_default);
	}

	/**
	 * Same setup as the first constructor, plus the follow-mode value.
	 */
	public DynamicAdapter(Context context, List<Dynamic> list, boolean showTag,
			boolean showTile, int attention) {
		this.context = context;
		this.list = list;
		this.showTag = showTag;
		this.showTile = showTile;
		this.attention = attention;

		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);

		sportBitmapUtils = new BitmapUtils(context);

		builder.setFailureDrawableId(R.drawable.image_default);
		builder.setLoadingDrawableId(R.drawable.image_default);
	}

	/**
	 * Takes the doctor-info flag instead of the follow mode. Unlike the other two constructors, it
	 * leaves the image options builder without loading or failure drawables.
	 */
	public DynamicAdapter(Context context, List<Dynamic> list, boolean showTag,
			boolean showTile, boolean showDoctorInfo) {
		this.context = context;
		this.list = list;
		this.showTag = showTag;
		this.showTile = showTile;
		this.showDoctorInfo = showDoctorInfo;

		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);

		sportBitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Only changes the field. Rows already on screen pick up the new value the next time getView
	 * binds them.
	 */
	public void setShowToolsIcon(boolean showToolsIcon) {
		this.showToolsIcon = showToolsIcon;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a row is removed from the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemListView itemListView;
		// Inflates and wraps a new row only when the ListView has none to recycle; otherwise it
		// reuses the holder kept in the tag. Because rows are reused, every view below must be set
		// or reset on each call, or the previous post's state shows through.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dynamic_listview_item, parent, false);
			itemListView = new ItemListView(convertView);
			convertView.setTag(itemListView);
		} else {
			itemListView = (ItemListView) convertView.getTag();
		}
		final Dynamic dynamic = list.get(position);

		List<Picture> pictureList = dynamic.getImages();
		// A lock icon marks posts whose private flag is 1; any other value hides it.
		if (dynamic.getIsPrivate() == 1) {
			itemListView.imgLock.setVisibility(View.VISIBLE);
		} else {
			itemListView.imgLock.setVisibility(View.GONE);
		}

		// Calls isEmpty directly, so getImages must not return null. Each bind gives the grid a
		// new PictureAdapter for this post's pictures.
		if (pictureList.isEmpty()) {
			itemListView.gridView.setVisibility(View.GONE);
		} else {
			itemListView.gridView.setVisibility(View.VISIBLE);
			PictureAdapter pictureAdapter = new PictureAdapter(pictureList,
					context);
			itemListView.gridView.setAdapter(pictureAdapter);
		}
		itemListView.gridView.setClickable(false);
		itemListView.gridView.setPressed(false);
		itemListView.gridView.setEnabled(false);

		// Anonymous posts show a fixed label and remove the profile listeners a recycled row may
		// still carry, so tapping the name or avatar does nothing.
		if (dynamic.getIsAnonymous() == 1) {
			itemListView.txt_nickName.setText("匿名");
			itemListView.txt_nickName.setOnClickListener(null);
			itemListView.headImg.setOnClickListener(null);
			bitmapUtils.display(itemListView.headImg, null);
		} else {
			// A named author gets listeners on both the name and the avatar that open that user's
			// home page.
			itemListView.txt_nickName.setText(dynamic.getName());
			itemListView.txt_nickName
					.setOnClickListener(new UserHomeOnClickListener(dynamic));
			itemListView.headImg
					.setOnClickListener(new UserHomeOnClickListener(dynamic));
			bitmapUtils.display(itemListView.headImg, dynamic.getPhoto());

		}

		// Resets the post title, module layout and title to hidden or neutral defaults before the
		// type logic runs. Later steps then turn on only what this post needs.
		int score = dynamic.getScore();
		itemListView.txt_postTitle.setVisibility(View.GONE);
		itemListView.txt_postTitle.setOnClickListener(null);
		itemListView.txt_postTitle.setClickable(false);
		itemListView.dailyModuleLayout.setVisibility(View.VISIBLE);
		itemListView.dailyModuleLayout.setOnClickListener(null);
		itemListView.txt_title.setVisibility(View.GONE);
		itemListView.txt_title.setCompoundDrawables(null, null, null, null);
		setUserLevel(itemListView, dynamic);

		// 加精标记：有帖子标题时显示在标题旁，否则显示在内容旁
		if (itemListView.titleJiajing != null
				&& itemListView.contentJiajing != null) {
			// Both marks are hidden first so a recycled row never keeps the last post's mark. An
			// essence post then shows exactly one mark: beside the post title if there is one,
			// otherwise beside the content.
			itemListView.titleJiajing.setVisibility(View.GONE);
			itemListView.contentJiajing.setVisibility(View.GONE);
			if (dynamic.getIsEssence() == 1) {
				if (!StringUtils.isBlankOrNull(dynamic.getPostTitle())) {
					itemListView.titleJiajing.setVisibility(View.VISIBLE);
				} else {
					itemListView.contentJiajing.setVisibility(View.VISIBLE);
				}
			}
		}

		itemListView.txt_content.setMaxLines(3);
		itemListView.txt_content.setText(dynamic.getContent());
		itemListView.txt_content
				.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
						.getInstance());
		itemListView.txt_time.setText(dynamic.getSocialTime());
		// A count of zero or less shows as empty text rather than 0. The conditional yields either
		// the Integer or the empty string, and String.valueOf turns either into text; for example,
		// 5 shows as "5" and 0 shows as blank.
		itemListView.txt_commentCount
				.setText(String.valueOf(dynamic.getReplyNum() > 0 ? dynamic
						.getReplyNum() : ""));
		if (itemListView.txt_likeCount != null) {
			itemListView.txt_likeCount
					.setText(String.valueOf(dynamic.getStarNum() > 0 ? dynamic
							.getStarNum() : ""));
			// Binds a new StarOnClickListener for this post and sets the checked state from
			// isStar, so a recycled row shows this post's like state.
			itemListView.txt_likeCount
					.setOnClickListener(new StarOnClickListener(dynamic));
			itemListView.txt_likeCount.setChecked(dynamic.getIsStar() == 1);
		}

		if (itemListView.collectCheckbox != null) {
			itemListView.collectCheckbox
					.setText(String.valueOf(dynamic.getCollectNum() > 0 ? dynamic
							.getCollectNum() : ""));
			itemListView.collectCheckbox.setChecked(dynamic.getIsCollect() == 1);
			// The collect box follows the same pattern as the like box: blank for a zero count,
			// checked when isCollect is 1, and a listener bound to this post.
			itemListView.collectCheckbox
					.setOnClickListener(new CollectOnClickListener(dynamic));
		}

		if (itemListView.btnForward != null) {
			itemListView.btnForward
					.setText(String.valueOf(dynamic.getForwardCount() > 0 ? dynamic
							.getForwardCount() : ""));

			// A positive forwardId marks a repost. The card then shows the original post's
			// thumbnail and title through xUtils, using the options built from builder.
			if (dynamic.getForwardId() > 0) {
				itemListView.forwardInfoLayout.setVisibility(View.VISIBLE);

				x.image().bind(itemListView.postImg,
						dynamic.getForwardPhoto(), builder.build());
				itemListView.txt_forwardPostTitle.setText(dynamic
						.getForwardPostTitle());
				itemListView.forwardInfoLayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Builds a Dynamic that carries only the original post's id,
								// photo, title and user id. This is all the detail screen receives
								// from this tap.
								Dynamic forwardDynamic = new Dynamic();
								forwardDynamic.setId(dynamic.getForwardId());
								forwardDynamic.setPhoto(dynamic
										.getForwardPhoto());
								forwardDynamic.setPostTitle(dynamic
										.getForwardPostTitle());
								forwardDynamic.setUserId(dynamic
										.getForwardUserId());
								Intent intent = DynamicDetailActivity
										.getIntent(context, forwardDynamic, -1);
								context.startActivity(intent);
							}
						});
			} else {
				itemListView.forwardInfoLayout.setVisibility(View.GONE);
			}

			// 转发
			itemListView.btnForward.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "http://www.share.example/Water/share/tweet?tweetId="
							+ dynamic.getId();
					// Content longer than 20 characters is cut before sharing; for example, 25
					// characters become the first 19. The post id is also passed to the share
					// helper.
					String text = "";
					text = dynamic.getContent();
					if (text.length() > 20) {
						text = text.substring(0, 19);
					}
					ShareSDKUtils.shareDynamic(context, url,
							"健心家园－家园帖子", text, dynamic.getId());
				}
			});
		}
		// The city line shows only when the post has a non-blank city.
		if (itemListView.txt_city != null) {
			if (!StringUtils.isBlankOrNull(dynamic.getCity())) {
				itemListView.txt_city.setVisibility(View.VISIBLE);
				itemListView.txt_city.setText(dynamic.getCity());
			} else {
				itemListView.txt_city.setVisibility(View.GONE);
			}
		}

		// Clears any mood icon left on the content view by a previous bind. setContentLeftMood may
		// add one back further down.
		itemListView.txt_content.setCompoundDrawables(null, null, null, null);
		// Blank content hides the content view. A mood icon applied later makes the view visible
		// again.
		if (StringUtils.isBlankOrNull(dynamic.getContent())) {
			itemListView.txt_content.setVisibility(View.GONE);
		} else {
			itemListView.txt_content.setVisibility(View.VISIBLE);
		}

		// Author names longer than six characters narrow the module label to 5 ems; names of six
		// or fewer allow 8 ems. A blank name leaves the width as it was.
		if (!StringUtils.isBlankOrNull(dynamic.getName())) {
			if (dynamic.getName().length() > 6) {
				itemListView.txt_dailyModule.setMaxEms(5);
			} else {
				itemListView.txt_dailyModule.setMaxEms(8);
			}
		}

		// Follow mode. The button's text and background reflect isFollow, and both states bind the
		// same listener, which decides on tap whether the post's author becomes followed or
		// unfollowed.
		if (attention == 1) {
			itemListView.dailyModuleLayout.setVisibility(View.GONE);
			itemListView.txt_attention.setVisibility(View.VISIBLE);

			if (dynamic.getIsFollow() == 1) {
				itemListView.txt_attention.setText("已关注");
				itemListView.txt_attention
						.setBackgroundResource(R.drawable.gray_circle_rectange_bg_solid_30);
				itemListView.txt_attention
						.setOnClickListener(new AttentionOnClickListener(
								dynamic));
			} else {
				itemListView.txt_attention.setText("关注");
				itemListView.txt_attention
						.setBackgroundResource(R.drawable.blue_circle_rectange_solid_30);
				itemListView.txt_attention
						.setOnClickListener(new AttentionOnClickListener(
								dynamic));
			}

			// 自己的帖子不能关注自己
			int userId = SharedPreferenceAPI.getInstance(context).getUserId();
			// Compares the post's author with the signed-in user id from SharedPreferenceAPI. A
			// match hides the button, whichever follow state was set above.
			if (dynamic.getUserId() == userId) {
				itemListView.txt_attention.setVisibility(View.GONE);
			} else {
				itemListView.txt_attention.setVisibility(View.VISIBLE);
			}
		} else {
			// Outside follow mode the follow button is hidden, if the layout has one.
			if (itemListView.txt_attention != null) {
				itemListView.txt_attention.setVisibility(View.GONE);
			}

			// Posts with a group id show the group name as the label and open the group page on
			// tap. When showToolsIcon is set, setDynamicType runs first; its label text is then
			// replaced by the group name, but its icon and extra views stay.
			if (dynamic.getGroupId() > 0) {
				if (showToolsIcon) {
					itemListView.iconDailyModule.setVisibility(View.VISIBLE);
					setDynamicType(itemListView, dynamic, score);
				} else {
					itemListView.iconDailyModule.setVisibility(View.GONE);
					itemListView.txt_consultProblem.setVisibility(View.GONE);
					itemListView.txt_commentTag.setVisibility(View.GONE);
					itemListView.doctorInfoLayout.setVisibility(View.GONE);
				}

				// Type 26 posts in a group get a post title that opens the audio course page for
				// the post's sourceId.
				if (dynamic.getType() == 26) {
					itemListView.txt_postTitle
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = AudioCourseMainNewActivity
											.getIntent(context,
													dynamic.getSourceId());
									context.startActivity(intent);
								}
							});
				}
				itemListView.txt_dailyModule.setText(dynamic.getGroupName());
				itemListView.dailyModuleLayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = GroupDetailActivity
										.getIntent(context, dynamic.getGroupId());
								context.startActivity(intent);
							}
						});
			} else {
				// Posts outside a group get the full type-specific label and no click on the label
				// area.
				setDynamicType(itemListView, dynamic, score);
				itemListView.dailyModuleLayout.setOnClickListener(null);
			}

			// 查看title是否为空,若为空,则dailyModuleLayout也隐藏
			if (StringUtils.isBlankOrNull(itemListView.txt_dailyModule
					.getText().toString())) {
				// This check runs after setDynamicType and overrides whatever visibility it chose.
				// The layout shows exactly when the label text is non-blank.
				itemListView.dailyModuleLayout.setVisibility(View.GONE);
			} else {
				itemListView.dailyModuleLayout.setVisibility(View.VISIBLE);
			}
		}

		// Runs for every post after the type logic. A score of 1 to 7 therefore always puts the
		// mood icon left of the content, and it makes the content view visible even when the text
		// is blank.
		setContentLeftMood(dynamic.getScore(), itemListView);

		// 设置帖子标题
		if (!StringUtils.isBlankOrNull(dynamic.getPostTitle())) {
			itemListView.txt_postTitle.setVisibility(View.VISIBLE);
			itemListView.txt_postTitle.setText(dynamic.getPostTitle());
			itemListView.txt_postTitle.setTextColor(context.getResources()
					.getColor(R.color.app_blue));
			// showTile has the last word on a non-blank post title. A blank title keeps the state
			// left by the reset or by setDynamicType.
			if (showTile) {
				itemListView.txt_postTitle.setVisibility(View.VISIBLE);
			} else {
				itemListView.txt_postTitle.setVisibility(View.GONE);
			}
		}

		// 标题问号图标
		if (dynamic.getIsQuiz() == 1) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.ic_question);
			// setCompoundDrawables draws a drawable within its bounds, so the icon is given its
			// minimum size before it is attached.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			itemListView.txt_postTitle.setCompoundDrawables(drawable, null,
					null, null);
		} else {
			itemListView.txt_postTitle.setCompoundDrawables(null, null, null,
					null);
		}

		// 设置我的帖子删除按钮
		int userId = SharedPreferenceAPI.getInstance(context).getUserId();
		// Delete is offered only on the signed-in user's own posts. Other rows also lose any
		// delete listener left from recycling.
		if (dynamic.getUserId() == userId) {
			itemListView.txt_delete.setVisibility(View.VISIBLE);
			itemListView.txt_delete
					.setOnClickListener(new DeleteClickListener(dynamic));
		} else {
			itemListView.txt_delete.setVisibility(View.GONE);
			itemListView.txt_delete.setOnClickListener(null);
		}

		// 设置回复评论
		if (itemListView.commentLayout != null) {
			// Reply lines are rebuilt on every bind. Removing the old ones first keeps a recycled
			// row from stacking replies.
			itemListView.commentLayout.removeAllViews();
			if (dynamic.getReplyList() == null || dynamic.getReplyList().isEmpty()) {
				itemListView.replyLayout.setVisibility(View.GONE);
			} else {
				itemListView.replyLayout.setVisibility(View.VISIBLE);
			}
			if (dynamic.getReplyList() != null
					&& !dynamic.getReplyList().isEmpty()) {
				// Each reply becomes one inflated line of the form name, full-width colon, then
				// content, with only the name colored. For a name "abc", the span covers
				// characters 0 to 3.
				for (int i = 0; i < dynamic.getReplyList().size(); i++) {
					View commentView = LayoutInflater.from(context).inflate(
							R.layout.dynamic_listview_item_comment, null);
					TextView txt_comment = (TextView) commentView
							.findViewById(R.id.txt_comment);
					Comment comment = (Comment) dynamic.getReplyList().get(i);
					String name = comment.getName();
					String commentStr = name + "：" + comment.getContent();
					SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(
							commentStr);
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(
							Color.parseColor("#06C1AE"));
					spannableBuilder.setSpan(colorSpan, 0, name.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					txt_comment.setText(spannableBuilder);
					itemListView.commentLayout.addView(commentView);
				}
				// The "more" link shows when the post carries three or more replies. When there
				// are no replies, this block is skipped and the whole reply layout is already
				// hidden.
				if (dynamic.getReplyList().size() >= 3) {
					itemListView.txt_moreInfo.setVisibility(View.VISIBLE);
				} else {
					itemListView.txt_moreInfo.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	private void setUserLevel(ItemListView itemListView, Dynamic dynamic) {
		// Creates a new BitmapUtils on each call, so the level badge gets none of the default
		// images configured on bitmapUtils.
		new BitmapUtils(context).display(itemListView.imgLevel, dynamic.getIntegralLevelThumbImage());
	}

	/**
	 * 根据不同的类型，设置不同的标签
	 *
	 * @param itemListView
	 * @param dynamic
	 * @param score
	 */
	private void setDynamicType(ItemListView itemListView, Dynamic dynamic,
			int score) {

		// Hides the consult views and shows the module icon first. Each type branch then sets the
		// icon and label text and turns on only the extras it needs. Type codes not matched by any
		// branch fall to the last one, which shows a mood icon and the post title.
		itemListView.txt_consultProblem.setVisibility(View.GONE);
		itemListView.txt_commentTag.setVisibility(View.GONE);
		itemListView.doctorInfoLayout.setVisibility(View.GONE);
		itemListView.iconDailyModule.setVisibility(View.VISIBLE);
		itemListView.txt_title.setTextColor(context.getResources().getColor(
				R.color.black));

		if (dynamic.getType() == 1) {// 榜样
			itemListView.iconDailyModule.setImageResource(R.drawable.icon_model);
			itemListView.txt_dailyModule.setText("榜样");
		} else if (dynamic.getType() == 2) {// 运动
			// Uses the server's sport tag name and icon when the post has a tag name. Otherwise it
			// uses the built-in sports label and icon.
			if (!StringUtils.isBlankOrNull(dynamic.getSportTagName())) {
				itemListView.txt_dailyModule.setText(dynamic.getSportTagName());
				sportBitmapUtils.display(itemListView.iconDailyModule,
						dynamic.getSportTagThumbImage());
			} else {
				itemListView.txt_dailyModule.setText("运动");
				itemListView.iconDailyModule
						.setImageResource(R.drawable.icon_sports);
			}
			setContentLeftMood(score, itemListView);
		} else if (dynamic.getType() == 3) {// 服药反应
			itemListView.iconDailyModule
					.setImageResource(R.drawable.icon_medicine_small);
			itemListView.txt_dailyModule.setText("服药反应");
			// Only a positive score adds the content mood icon here. getView applies the score to
			// the content again regardless.
			if (score > 0) {
				setContentLeftMood(score, itemListView);
			}
		} else if (dynamic.getType() == 4) {
			itemListView.iconDailyModule.setImageResource(R.drawable.icon_grade);
			itemListView.txt_dailyModule.setText("成绩");
		} else if (dynamic.getType() == 5) {// 随录
			itemListView.iconDailyModule.setImageResource(R.drawable.icon_motto);
			itemListView.txt_dailyModule.setText("随录");
		} else if (dynamic.getType() == 6) {// 感恩
			itemListView.iconDailyModule
					.setImageResource(R.drawable.icon_thanksgiving);
			itemListView.txt_dailyModule.setText("感恩");
		} else if (dynamic.getType() == 7) {// 梦想
			itemListView.iconDailyModule.setImageResource(R.drawable.icon_dream);
			itemListView.txt_dailyModule.setText("梦想");
		} else if (dynamic.getType() == 10) {
			itemListView.iconDailyModule
					.setImageResource(R.drawable.icon_thinking_image);
			itemListView.txt_dailyModule.setText("平静想象图片");
		} else if (dynamic.getType() == 11) {// 阅读

			itemListView.iconDailyModule.setImageResource(R.drawable.icon_read);
			itemListView.txt_dailyModule.setText("阅读");
		} else if (dynamic.getType() == 12) {// 经典
			itemListView.iconDailyModule
					.setImageResource(R.drawable.icon_classic);
			itemListView.txt_dailyModule.setText("经典");
		} else if (dynamic.getType() == 13) {// 分心
			itemListView.iconDailyModule
					.setImageResource(R.drawable.icon_distracted);
			itemListView.txt_dailyModule.setText("分心");
		} else if (dynamic.getType() == 14) {
			itemListView.iconDailyModule.setImageResource(R.drawable.icon_wish);
			itemListView.txt_dailyModule.setText("许愿");
		} else if (dynamic.getType() == 15) {
			itemListView.iconDailyModule.setImageResource(R.drawable.icon_pray);
			itemListView.txt_dailyModule.setText("祈祷");
		} else if (dynamic.getType() == 19) {// 快乐账户
			itemListView.iconDailyModule
					.setImageResource(R.drawable.ic_linechart_soul);
			itemListView.txt_dailyModule.setText("快乐账户");
			setContentLeftMood(score, itemListView);
		} else if (dynamic.getType() == 20) {
			// Type 20 shows the post's title as the label and the score's mood icon in place of a
			// type icon.
			itemListView.txt_dailyModule.setText(dynamic.getTitle());
			setMood(score, itemListView);
		} else if (dynamic.getType() == 24) {
			// Type 24 uses the video title as the label when there is one, with no icon. Otherwise
			// it shows a fixed label and icon. With showTag off, the module layout is hidden here.
			if (showTag) {
				if (StringUtils.isBlankOrNull(dynamic.getVideoTitle())) {
					itemListView.iconDailyModule
							.setImageResource(R.drawable.ic_linechart_cbt);
					itemListView.txt_dailyModule.setText("CBT");
				} else {
					itemListView.iconDailyModule.setVisibility(View.GONE);
					itemListView.txt_dailyModule.setText(dynamic
							.getVideoTitle());
				}
			} else {
				itemListView.dailyModuleLayout.setVisibility(View.GONE);
			}
			setContentLeftMood(score, itemListView);
		} else if (dynamic.getType() == 21) {
			itemListView.iconDailyModule
					.setImageResource(R.drawable.ic_linechart_mindfulness);
			itemListView.txt_dailyModule.setText("正念");
			setContentLeftMood(score, itemListView);
		} else if (dynamic.getType() == 8) {
			// Type 8 shows no icon and uses its title as the label. It also shows the post title
			// when there is one, and hides the module layout when the title is blank.
			itemListView.iconDailyModule.setVisibility(View.GONE);
			itemListView.txt_dailyModule.setText(dynamic.getTitle());
			if (!StringUtils.isBlankOrNull(dynamic.getPostTitle())) {
				itemListView.txt_postTitle.setText(dynamic.getPostTitle());
				itemListView.txt_postTitle.setVisibility(View.VISIBLE);
			}

			if (StringUtils.isBlankOrNull(dynamic.getTitle())) {
				itemListView.dailyModuleLayout.setVisibility(View.GONE);
			} else {
				itemListView.dailyModuleLayout.setVisibility(View.VISIBLE);
			}
		} else if (dynamic.getType() == 9) {
			final String comment = dynamic.getComment();
			itemListView.iconDailyModule.setVisibility(View.GONE);
			if (!StringUtils.isBlankOrNull(comment)) {
				// Takes the text between the first pair of curly double quotes. For "ab“xy”z",
				// quoteStart is 3 and quoteEnd is 5, giving "xy". With no opening quote, indexOf
				// returns -1 and the start becomes 0. With no closing quote, the text runs to the
				// end.
				int quoteStart = comment.indexOf("“") + 1;
				int quoteEnd = comment.indexOf("”", quoteStart);
				String quote = comment.substring(quoteStart,
						quoteEnd < 0 ? comment.length() : quoteEnd);
				itemListView.txt_dailyModule.setText(quote);
				// Copied into a final local so the click listener can use it. The tap opens the
				// plan detail page for this training id.
				final int trainId = dynamic.getTrainId();
				itemListView.dailyModuleLayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								context.startActivity(PlanDetailActivity
										.getIntent(context, 0, trainId));
							}
						});
			} else {
				itemListView.dailyModuleLayout.setVisibility(View.GONE);
			}
		} else if (dynamic.getType() == 16 || dynamic.getType() == 17
				|| dynamic.getType() == 18 || dynamic.getType() == 22 || dynamic.getType() == 23) {// 评论
			// Types 16, 17, 18 and 23 show the source title in angle quotes, colored blue, with a
			// fixed label per type and no icon. Type 22 shows the plain title and keeps the module
			// layout hidden.
			itemListView.dailyModuleLayout.setVisibility(View.GONE);
			if (dynamic.getType() == 16 || dynamic.getType() == 17
					|| dynamic.getType() == 18
					|| dynamic.getType() == 23) {
				itemListView.txt_title.setText("《" + dynamic.getTitle() + "》");
				itemListView.txt_title.setTextColor(context.getResources()
						.getColor(R.color.app_blue));
				itemListView.dailyModuleLayout.setVisibility(View.VISIBLE);
				itemListView.iconDailyModule.setVisibility(View.GONE);
				if (dynamic.getType() == 16) {
					itemListView.txt_dailyModule.setText("文章评论");
				} else if (dynamic.getType() == 17) {
					itemListView.txt_dailyModule.setText("读书评论");
				} else if (dynamic.getType() == 18) {
					itemListView.txt_dailyModule.setText("视频评论");
				} else if (dynamic.getType() == 23) {
					itemListView.txt_dailyModule.setText("直播评论");
				}
			} else {
				itemListView.txt_title.setText(dynamic.getTitle());
			}

			// The title becomes visible and clickable only with showTile. TitleOnClickListener
			// then opens the source screen for the post's type.
			if (showTile) {
				itemListView.txt_title.setVisibility(View.VISIBLE);
				itemListView.txt_title
						.setOnClickListener(new TitleOnClickListener(dynamic));
			}
		} else if (dynamic.getType() == 25) { // 咨询
			// Type 25 turns on the consult question, tag line and doctor block that the start of
			// this method hid.
			itemListView.txt_consultProblem.setVisibility(View.VISIBLE);
			itemListView.txt_commentTag.setVisibility(View.VISIBLE);
			itemListView.doctorInfoLayout.setVisibility(View.VISIBLE);
			if (showDoctorInfo) {
				itemListView.doctorNameLayout.setVisibility(View.VISIBLE);
				itemListView.txt_doctorName
						.setText(dynamic.getConsulterName());
				itemListView.txt_doctorInfo.setText(dynamic
						.getConsulterHospital()
						+ " "
						+ dynamic.getConsulterTitle());

				itemListView.doctorInfoLayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Subject type 1 opens the counselor page; any other value opens
								// the doctor page. The fixed integer arguments are passed through
								// as they stand.
								if (dynamic.getConsulterSubjectType() == 1) {
									Intent intent = CounselorDetailActivity
											.getIntent(
													context,
													dynamic.getConsulterSubjectId(),
													1, 2);
									context.startActivity(intent);
								} else {
									Intent intent = DoctorDetailActivity
											.getIntent(context,
													dynamic.getConsulterSubjectId(),
													2, 1, 2);
									context.startActivity(intent);
								}
							}
						});
			} else {
				itemListView.doctorNameLayout.setVisibility(View.GONE);
			}

			StringBuilder sb = new StringBuilder();
			// Joins the score tags as "#name# " in list order; for example, tags a and b give "#a#
			// #b# ". The tag list is read without a null check.
			for (int i = 0; i < dynamic.getScoreTagList().size(); i++) {
				ScoreTag scoreTag = (ScoreTag) dynamic.getScoreTagList().get(i);
				sb.append("#" + scoreTag.getName() + "# ");
			}
			itemListView.txt_commentTag.setText(sb.toString());
			itemListView.txt_consultProblem.setText("咨询问题："
					+ (StringUtils.isBlankOrNull(dynamic.getProblemTitle()) ? ""
							: dynamic.getProblemTitle()));
			itemListView.iconDailyModule.setVisibility(View.GONE);
			StringBuilder dailyModyleStr = new StringBuilder();
			// Subject types 1 and 2 add the same prefix and type 3 adds another; consult type 1 or
			// 2 appends a mode. Any other values add nothing, so when both are unmatched the label
			// is empty, and getView then hides the module layout.
			if (dynamic.getSubjectType() == 1) {
				dailyModyleStr.append("咨询－");
			} else if (dynamic.getSubjectType() == 2) {
				dailyModyleStr.append("咨询－");
			} else if (dynamic.getSubjectType() == 3) {
				dailyModyleStr.append("倾诉－");
			}

			if (dynamic.getConsultType() == 1) {
				dailyModyleStr.append("语音");
			} else if (dynamic.getConsultType() == 2) {
				dailyModyleStr.append("视频");
			}
			itemListView.txt_dailyModule.setText(dailyModyleStr.toString());
		} else {
			// Type 0 and any other unmatched type show the score's mood icon with the title as the
			// label.
			setMood(score, itemListView);
			itemListView.txt_dailyModule.setText(dynamic.getTitle());
			// A score of -1 together with a blank title hides the label. Otherwise, type 0 swaps
			// the title for a fixed mood-record label even when the title is non-blank.
			if (score == -1 && StringUtils.isBlankOrNull(dynamic.getTitle())) {
				itemListView.dailyModuleLayout.setVisibility(View.GONE);
			} else if (dynamic.getType() == 0) {
				// 设置为"情绪记录"
				itemListView.txt_dailyModule.setText("情绪记录");
			}
		}
	}

	/**
	 * Maps scores 1 to 7 onto the seven mood drawables on the module icon. Any other score, such
	 * as -1, leaves the icon as it was.
	 */
	private void setMood(int score, ItemListView itemListView) {
		switch (score) {
		case 1:
			itemListView.iconDailyModule
					.setImageResource(R.drawable.ic_mood_color_01);
			break;
		case 2:
			itemListView.iconDailyModule
					.setImageResource(R.drawable.ic_mood_color_02);
			break;
		case 3:
			itemListView.iconDailyModule
					.setImageResource(R.drawable.ic_mood_color_03);
			break;
		case 4:
			itemListView.iconDailyModule
					.setImageResource(R.drawable.ic_mood_color_04);
			break;
		case 5:
			itemListView.iconDailyModule
					.setImageResource(R.drawable.ic_mood_color_05);
			break;
		case 6:
			itemListView.iconDailyModule
					.setImageResource(R.drawable.ic_mood_color_06);
			break;
		case 7:
			itemListView.iconDailyModule
					.setImageResource(R.drawable.ic_mood_color_07);
			break;

		default:
			break;
		}
	}

	/**
	 * 设置内容左边的图标是心情的图标
	 *
	 * @param score
	 * @param itemListView
	 */
	private void setContentLeftMood(int score, ItemListView itemListView) {
		// Uses the same 1-to-7 mapping as setMood but places the icon left of the content text.
		// Any other score leaves the content's drawables and visibility unchanged.
		Drawable drawable = null;
		switch (score) {
		case 1:
			drawable = context.getResources().getDrawable(
					R.drawable.ic_mood_color_01);
			break;
		case 2:
			drawable = context.getResources().getDrawable(
					R.drawable.ic_mood_color_02);
			break;
		case 3:
			drawable = context.getResources().getDrawable(
					R.drawable.ic_mood_color_03);
			break;
		case 4:
			drawable = context.getResources().getDrawable(
					R.drawable.ic_mood_color_04);
			break;
		case 5:
			drawable = context.getResources().getDrawable(
					R.drawable.ic_mood_color_05);
			break;
		case 6:
			drawable = context.getResources().getDrawable(
					R.drawable.ic_mood_color_06);
			break;
		case 7:
			drawable = context.getResources().getDrawable(
					R.drawable.ic_mood_color_07);
			break;

		default:
			break;
		}
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			itemListView.txt_content.setCompoundDrawables(drawable, null, null,
					null);
			itemListView.txt_content.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs the follow request for the row's author. The progress box stays up until the result
	 * arrives.
	 */
	class AttentionOnClickListener implements OnClickListener {
		private Dynamic dynamic;

		public AttentionOnClickListener(Dynamic dynamic) {
			super();
			this.dynamic = dynamic;
		}

		@Override
		public void onClick(View v) {
			// doInBackground runs off the main thread. onPreExecute and onPostExecute run on the
			// main thread, so the progress box, toasts and list changes all happen on the UI
			// thread.
			new AsyncTask<Void, Void, ResponseBean<String>>() {
				@Override
				protected void onPreExecute() {
					ProgressBox.show(context, "请稍后...");
				}

				@Override
				protected ResponseBean<String> doInBackground(Void... params) {
					String json = ServerAPI.getInstance(context).followUser(
							dynamic.getUserId());
					ResponseBean<String> response = null;
					try {
						// A response that cannot be parsed leaves null, which onPostExecute
						// reports as a network problem.
						response = new ResponseBean<String>(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return response;
				}

				@Override
				protected void onPostExecute(ResponseBean<String> result) {
					ProgressBox.disMiss();
					if (result == null || result.isNetProblem()) {
						ToastBox.show(context, R.string.net_problem);
					} else if (result.isFailure()) {
						ToastBox.show(context, result.getMsg());
					} else if (result.isSuccess()) {
						// The follow flag as it was before the tap decides the outcome: 0 becomes
						// followed, anything else becomes unfollowed. Every row by the same author
						// is updated, so all of their posts show the same button state after the
						// redraw.
						if (dynamic.getIsFollow() == 0) {
							ToastBox.show(context, "已关注");
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getUserId() == dynamic.getUserId()) {
									list.get(i).setIsFollow(1);
								}
							}
						} else {
							ToastBox.show(context, "已取消关注");
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getUserId() == dynamic.getUserId()) {
									list.get(i).setIsFollow(0);
								}
							}
						}
						notifyDataSetChanged();
					}
				}
			}.execute();
		}

	}

	/** True when a row's request succeeded; otherwise tells the user why it did not. */
	private boolean succeeded(ResponseBean<String> result) {
		if (result != null && result.isSuccess()) {
			return true;
		}
		// A null result covers both a failed request and a response that could not be parsed. Any
		// other non-success result shows the server's message.
		if (result == null || result.isNetProblem()) {
			ToastBox.show(context, R.string.net_problem);
		} else {
			ToastBox.show(context, result.getMsg());
		}
		return false;
	}

	class CollectOnClickListener implements OnClickListener {
		private Dynamic dynamic;

		public CollectOnClickListener(Dynamic dynamic) {
			super();
			this.dynamic = dynamic;
		}

		/** Flips the row's collect flag and moves its count by one. */
		private void toggle() {
			// Calling toggle twice restores both the flag and the count. onClick relies on this to
			// undo a failed request.
			if (dynamic.getIsCollect() == 0) {
				dynamic.setIsCollect(1);
				dynamic.setCollectNum(dynamic.getCollectNum() + 1);
			} else {
				dynamic.setIsCollect(0);
				dynamic.setCollectNum(dynamic.getCollectNum() - 1);
			}
		}

		@Override
		public void onClick(View v) {
			// The row is toggled and redrawn before the request is sent. If the request does not
			// succeed, the toggle is undone.
			toggle();
			ToastBox.show(context, dynamic.getIsCollect() == 1 ? "收藏成功" : "已取消收藏");
			notifyDataSetChanged();
			// No progress box is shown, because the row already shows the new state. The result is
			// checked only to undo the change on failure.
			new AsyncTask<Void, Void, ResponseBean<String>>() {
				@Override
				protected ResponseBean<String> doInBackground(Void... params) {
					String json = ServerAPI.getInstance(context).tweetCollect(
							dynamic.getId());
					ResponseBean<String> response = null;
					try {
						response = new ResponseBean<String>(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return response;
				}

				@Override
				protected void onPostExecute(ResponseBean<String> result) {
					if (!succeeded(result)) {
						toggle();
						notifyDataSetChanged();
					}
				}
			}.execute();
		}

	}

	class StarOnClickListener implements OnClickListener {
		private Dynamic dynamic;

		public StarOnClickListener(Dynamic dynamic) {
			super();
			this.dynamic = dynamic;
		}

		/** Flips the row's star flag and moves its count by one. */
		private void toggle() {
			// Same flip-and-count as the collect toggle. For example, 4 likes and unstarred become
			// 5 and starred, and a second call returns them to 4 and unstarred.
			if (dynamic.getIsStar() == 0) {
				dynamic.setIsStar(1);
				dynamic.setStarNum(dynamic.getStarNum() + 1);
			} else {
				dynamic.setIsStar(0);
				dynamic.setStarNum(dynamic.getStarNum() - 1);
			}
		}

		@Override
		public void onClick(View v) {
			// The local count changes by exactly one per tap. If the request does not succeed,
			// the change is undone.
			toggle();
			notifyDataSetChanged();
			// Unlike collect, a like shows no toast on tap. A failure toast from succeeded is the
			// only message.
			new AsyncTask<Void, Void, ResponseBean<String>>() {
				@Override
				protected ResponseBean<String> doInBackground(Void... params) {
					String json = ServerAPI.getInstance(context).tweetStar(
							dynamic.getId());
					ResponseBean<String> response = null;
					try {
						response = new ResponseBean<String>(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return response;
				}

				@Override
				protected void onPostExecute(ResponseBean<String> result) {
					if (!succeeded(result)) {
						toggle();
						notifyDataSetChanged();
					}
				}
			}.execute();
		}

	}

	class DeleteClickListener implements OnClickListener {
		private Dynamic dynamic;

		public DeleteClickListener(Dynamic dynamic) {
			super();
			this.dynamic = dynamic;
		}

		@Override
		public void onClick(View v) {
			// Asks for confirmation first. Cancel closes the dialog without sending anything.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示").setMessage("确定要删除吗？")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new AsyncTask<Void, Void, ResponseBean<String>>() {
								@Override
								protected void onPreExecute() {
									ProgressBox.show(context, "请稍后...");
								}

								@Override
								protected ResponseBean<String> doInBackground(
										Void... params) {
									String json = ServerAPI.getInstance(context)
											.tweetDelete(dynamic.getId(), false);
									ResponseBean<String> response = null;
									try {
										response = new ResponseBean<String>(json);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									return response;
								}

								@Override
								protected void onPostExecute(
										ResponseBean<String> result) {
									ProgressBox.disMiss();
									if (result == null || result.isNetProblem()) {
										ToastBox.show(context, R.string.net_problem);
									} else if (result.isFailure()) {
										ToastBox.show(context, result.getMsg());
									} else if (result.isSuccess()) {
										// Removes the post by object from the shared list, then
										// tells other screens through the home_page_refresh
										// broadcast and calls the callback if one is set.
										list.remove(dynamic);
										notifyDataSetChanged();
										Intent intent = new Intent("home_page_refresh");
										context.sendBroadcast(intent);

										if(callBack != null){
											callBack.delListener();
										}
									}
								}
							}.execute();
						}
					}).setNegativeButton("取消", null);
			builder.create().show();
		}

	}

	/**
	 * Applies changes made on another screen to one row. All changes are keyed by position, so the
	 * list must still be in the same order as when the position was sent.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			int commentNum = intent.getIntExtra("commentFlag", 0);
			int starFlag = intent.getIntExtra("starFlag", 0);
			int collectFlag = intent.getIntExtra("collectFlag", 0);
			int forwardFlag = intent.getIntExtra("forwardFlag",0);
			// The sender's position is one-based; for example, 3 targets index 2. A missing extra
			// gives -1, which the range check rejects along with anything past the end of the
			// list.
			int position = intent.getIntExtra("position", 0) - 1;

			int delFlag = intent.getIntExtra("delFlag",0);
			if (position < 0 || position > list.size() - 1) {// 防止下标越界
				return;
			}
			if (action.equals("star_comment_action")) {// 帖子评论以及赞的广播
				if (starFlag == 1) {
					list.get(position).setIsStar(1);
				} else if (starFlag == -1) {
					list.get(position).setIsStar(0);
				}
				// A collectFlag of 2 or -2 also sets or clears isCollect, and is then turned into
				// +1 or -1 so the count step below moves the count by one. A flag of 1 or -1 moves
				// only the count, and 0 changes nothing.
				if (collectFlag == 2) {
					list.get(position).setIsCollect(1);
					collectFlag = 1;
				} else if (collectFlag == -2) {
					list.get(position).setIsCollect(0);
					collectFlag = -1;
				}
				// A forwardFlag of 3 adds one to the forward count; other values leave it alone.
				if(forwardFlag == 3){
					list.get(position).setForwardCount(list.get(position).getForwardCount()+1);
				}
				// Removal returns early so that the counter steps below never touch the row that
				// shifted into this index.
				if(delFlag == 1){
					list.remove(position);
					notifyDataSetChanged();
					return;
				}
				// Each counter moves by its flag. For example, starFlag 1 and commentFlag 2 add
				// one like and two replies, and starFlag -1 removes a like after clearing isStar.
				list.get(position).setCollectNum(
						list.get(position).getCollectNum() + collectFlag);
				list.get(position).setStarNum(
						list.get(position).getStarNum() + starFlag);
				list.get(position).setReplyNum(
						list.get(position).getReplyNum() + commentNum);
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * Listens only for star_comment_action. Each call must be matched by
	 * unregisterBroadcastReceiver on the same context.
	 */
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("star_comment_action");
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Must follow registerBroadcastReceiver, because Android throws IllegalArgumentException for a
	 * receiver that is not registered.
	 */
	public void unregisterBroadcastReceiver() {
		context.unregisterReceiver(mBroadcastReceiver);
	}

	private class TitleOnClickListener implements OnClickListener {
		private Dynamic dynamic;

		private TitleOnClickListener(Dynamic dynamic) {
			super();
			this.dynamic = dynamic;
		}

		@Override
		public void onClick(View v) {
			// A sourceId of 0 means there is no source screen, so the tap does nothing. Types
			// other than the five listed also do nothing.
			if (dynamic.getSourceId() != 0) {
				int type = dynamic.getType();
				switch (type) {
				case 16:
					Intent intent = CommentListActivity.getIntent(context,
							dynamic.getSourceId());
					context.startActivity(intent);
					break;
				case 17:
					Intent intent1 = ReadingDetailActivity.getIntent(context,
							dynamic.getSourceId());
					context.startActivity(intent1);
					break;
				case 18:
					Intent intent2 = VideoCommentListActivity.getIntent(
							context, dynamic.getSourceId());
					context.startActivity(intent2);
					break;
				case 22:
					Intent intent3 = FMCommentListActivity.getIntent(
							context, dynamic.getSourceId());
					context.startActivity(intent3);
					break;
				case 23:
					Intent intent4 = LiveDetailActivity.getIntent(
							context, dynamic.getSourceId());
					context.startActivity(intent4);
					break;
				}

			}
		}
	}

	private class UserHomeOnClickListener implements OnClickListener {
		private Dynamic dynamic;

		private UserHomeOnClickListener(Dynamic dynamic) {
			super();
			this.dynamic = dynamic;
		}

		@Override
		public void onClick(View v) {
			// Opens the author's home page, passing the id, name and photo already in the row.
			context.startActivity(UserHomeActivity.getIntent(context,dynamic.getUserId(),dynamic.getName(),dynamic.getPhoto()));
		}
	}

	/**
	 * Options for the xUtils thumbnail of a forwarded post; each bind calls build on it. As a
	 * field initializer, it is created before any constructor body runs.
	 */
	ImageOptions.Builder builder = new ImageOptions.Builder();

	/**
	 * A null value turns the delete callback off.
	 */
	public void setCallBack(CallBack callBack){
		this.callBack = callBack;
	}

	/**
	 * Lets the owner react after a post is deleted from this adapter. delListener runs on the main
	 * thread after the list has already changed.
	 */
	public static interface CallBack{
		public void delListener();
	}
}
