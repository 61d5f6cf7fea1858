/*
 * Collects a name, birthday, email and project name, checks them and posts the profile as JSON
 * through UrlAsynTask. findViews binds the views and starts the wheel date picker at today's date,
 * formatViews sizes each row through formatModule, and setListener wires the submit button and the
 * date panel that fills the birthday field. updateAppUser validates the fields and sends them.
 * afterPopulate reads the replies: a success result triggers a user-info request, and a reply with
 * request code 1009 saves the parsed info and moves on to DeviceActivity.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.EditLimitView;
import com.smile.applibrary.screenadapter.ActivityUtils;
import com.smile.applibrary.utils.Logger;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.TitleSecondActivity;
import com.obravia.tandablue.bean.MessageBean;
import com.obravia.tandablue.bean.PersonalInfoBean;
import com.obravia.tandablue.inter.PopulateResultInterface;
import com.obravia.tandablue.manager.TitleSecondManager;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.LayoutUtil;
import com.obravia.tandablue.utils.PersonalInfoUtils;
import com.obravia.tandablue.utils.PromptWindowUtil;
import com.obravia.tandablue.utils.ResFileUtil;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;
import com.obravia.tandablue.view.wheelView.WheelDatePicker;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请填写资料
 * 
 */
public class UserAddInfoActivity extends TitleSecondActivity implements PopulateResultInterface {

	private RelativeLayout nameContainer;// 姓名行
	private RelativeLayout register_name;// 姓名的功能区
	private ImageView nameTxt;// 姓名的图标
	private EditLimitView nameEdit;// 姓名

	private RelativeLayout birthdayContainer;// 生日行
	private RelativeLayout register_birthday;// 生日功能区
	private ImageView birthdayTxt;// 生日的图标
	private TextView birthdayEdit;// 生日

	private RelativeLayout mailContainer;// 邮箱行
	private RelativeLayout register_mail;// 邮箱功能区
	private ImageView mailTxt;// 邮箱的图标
	private EditLimitView mailEdit;// 您常用的邮箱

	private RelativeLayout projectContainer;// 项目名称
	private RelativeLayout register_project;// 项目名称功能区
	private ImageView projectTxt;// 项目名称图标
	private EditLimitView projectEdit;// 所属项目名称

	private Button matchBtn;// 立即匹配

	private Button data_cancel;// 取消
	private Button data_sure;// 完成
	private WheelDatePicker pop_date;// 选择生日
	private LinearLayout data_container;// 年月日选择器


	@Override
	protected String setTitle() {
		return ResFileUtil.getStringByResId(R.string.login_register);
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_user_addinfo;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return UserAddInfoActivity.class;
	}

	@Override
	protected TitleSecondManager getTitleStoreManager() {
		return new TitleSecondManager(getActivity());
	}

	@Override
	protected FrameBaseActivity getActivity() {
		return this;
	}

	@Override
	protected void findViews() {
		super.findViews();

		nameContainer = (RelativeLayout) findViewById(R.id.register_nameContainer);
		register_name = (RelativeLayout) findViewById(R.id.register_name);
		nameTxt = (ImageView) findViewById(R.id.register_nameIcon);
		nameEdit = (EditLimitView) findViewById(R.id.register_editPhone);

		birthdayContainer = (RelativeLayout) findViewById(R.id.register_birthdayContainer);
		register_birthday = (RelativeLayout) findViewById(R.id.register_birthday);
		birthdayTxt = (ImageView) findViewById(R.id.register_birthdayIcon);
		birthdayEdit = (TextView) findViewById(R.id.register_editbirthday);

		mailContainer = (RelativeLayout) findViewById(R.id.register_mailContainer);
		register_mail = (RelativeLayout) findViewById(R.id.register_mail);
		mailTxt = (ImageView) findViewById(R.id.register_mailIcon);
		mailEdit = (EditLimitView) findViewById(R.id.register_editmail);

		projectContainer = (RelativeLayout) findViewById(R.id.register_projectContainer);
		register_project = (RelativeLayout) findViewById(R.id.register_project);
		projectTxt = (ImageView) findViewById(R.id.register_projectIcon);
		projectEdit = (EditLimitView) findViewById(R.id.register_editproject);

		matchBtn = (Button) findViewById(R.id.register_match);

		mailEdit.setLimitLenght(50);

		//获取年月日
				//自定义年月日选择
				pop_date  = (WheelDatePicker) findViewById(R.id.pop_date);
				data_cancel = (Button) findViewById(R.id.data_cancel);
				data_sure = (Button) findViewById(R.id.data_sure);
				data_container = (LinearLayout) findViewById(R.id.data_container);
				// The date panel stays hidden until the birthday field is tapped, and the cancel
				// and confirm buttons hide it again.
				data_container.setVisibility(View.GONE);

				//初始化时间控件
				Calendar c = Calendar.getInstance();
		        int year = c.get(Calendar.YEAR);
		        // Calendar.MONTH counts from zero, so March reads as 2 and is passed to the picker
		        // as 3.
		        int month = c.get(Calendar.MONTH)+1;
		        int day = c.get(Calendar.DAY_OF_MONTH);
		        Log.i("TAG", "年月日"+year+"-"+month+"-"+day);
				pop_date.setCurrentDate(year, month, day);

	}

	@Override
	protected void formatViews() {
		super.formatViews();

		// Every row gets the same sizes and hint handling, and only the name row also gets a top
		// margin of 90.
		formatModule(nameContainer, register_name, nameTxt, nameEdit, R.string.register_name);

		LayoutUtil.formatCommonMarginTop(nameContainer, 90);

		formatModule(birthdayContainer, register_birthday, birthdayTxt, birthdayEdit, R.string.register_birthday);

		formatModule(mailContainer, register_mail, mailTxt, mailEdit, R.string.register_mail);

		formatModule(projectContainer, register_project, projectTxt, projectEdit, R.string.register_project);

		// The submit button gets size 230 and top margin 95, in the units LayoutUtil uses.
		LayoutUtil.formatCommonSize(matchBtn, 230);
		LayoutUtil.formatCommonMarginTop(matchBtn, 95);
	}

	/**
	 * Gives one row's container, function area, icon and text field a shared set of sizes and
	 * margins, then sets the field's hint from resId; the TextView parameter lets the plain
	 * birthday TextView and the EditLimitView fields go through the same code.
	 */
	private void formatModule(RelativeLayout container, RelativeLayout funtion, ImageView icon, TextView edit,
			int resId) {
		LayoutUtil.formatCommonSize(icon, 32, 34);
		LayoutUtil.formatCommonSizeH(container, 101);
		LayoutUtil.formatCommonSizeH(edit, 101);
		LayoutUtil.formatCommonMarginBottom(icon, 23);
		LayoutUtil.formatCommonMargin(container, 45, 0, 103, 0);
		LayoutUtil.formatCommonMargin(funtion, 23, 0, 0, 23);
		LayoutUtil.formatCommonTextView(edit, 34);
		edit.setHint(ResFileUtil.getStringByResId(resId));
		
	}

	@Override
	protected void setListener() {
		super.setListener();

		matchBtn.setOnClickListener(new OnClickListener() {
			// Each listener keeps its own lastClick, so a click that comes less than
			// Constant.jumpLongTime milliseconds after the last accepted click on the same view is
			// ignored.
			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if ((System.currentTimeMillis() - lastClick) >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();

					{// 完成资料注册
						updateAppUser();
					}
				}
			}
		});
		
		//取消
		data_cancel.setOnClickListener(new OnClickListener() {
			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if ((System.currentTimeMillis() - lastClick) >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();

					// Cancel only hides the panel and leaves any birthday already in the field as
					// it is.
					data_container.setVisibility(View.GONE);
		
				}
			}
		});
		//确定
		data_sure.setOnClickListener(new OnClickListener() {
			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if ((System.currentTimeMillis() - lastClick) >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();

					data_container.setVisibility(View.GONE);
					// Whatever text pop_date.getDate() returns becomes the birthday, and
					// updateAppUser later sends it trimmed and unchanged.
					birthdayEdit.setText(pop_date.getDate());
		
				}
			}
		});
		
		//选择生日
		birthdayEdit.setOnClickListener(new OnClickListener() {
			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if ((System.currentTimeMillis() - lastClick) >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();

				
					// Showing the panel does not reset the picker, so it reopens at its last
					// position.
					data_container.setVisibility(View.VISIBLE);
		
				}
			}
		});
		
	}

	/**
	 * Builds the request body: userID is always present, while username, birthdate and email are
	 * added only when they are non-empty. If put throws JSONException, the trace is printed and
	 * the keys added so far are still returned.
	 */
	private String getJson(String username, String birthdate, String email, String userProjectName) {
		JSONObject jsonObj = new JSONObject();
		try {

			jsonObj.put("userID", Constant.userId);

			if (!TextUtils.isEmpty(username)) {
				Log.i("TAG", "注册名字：" + username);
				jsonObj.put("username", username);
			} else {
				Log.i("TAG", "注册名字为空啦");
			}

			if (!TextUtils.isEmpty(birthdate)) {
				jsonObj.put("birthdate", birthdate);
				Log.i("TAG", "注册生日：" + birthdate);
			} else {
				Log.i("TAG", "注册生日为空啦");
			}

			if (!TextUtils.isEmpty(email)) {
				jsonObj.put("email", email);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}

		return jsonObj.toString();
	}

	/*
	 * 完善APP用户信息，参数 userID：用户ID username：用户名字 birthdate：用户生日
	 * email：用户邮箱（可空）
	 */
	private void updateAppUser() {

		// All four values are trimmed, so a field holding only spaces counts as empty.
		String userName = nameEdit.getText().toString().trim();
		String birthdate = birthdayEdit.getText().toString().trim();
		String email = mailEdit.getText().toString().trim();
		String userProjectName = projectEdit.getText().toString().trim();

		// Checks run in order (name, then birthday, then email), and only the first failure is
		// toasted. The email is checked only when it was filled in, so an empty email is allowed.
		if (TextUtils.isEmpty(userName)) {
			PromptWindowUtil.toastContent("请填写姓名");
		} else if (TextUtils.isEmpty(birthdate)) {
			PromptWindowUtil.toastContent("请填写生日");
		} else if (!TextUtils.isEmpty(email) && !matchEmail(email)) {
			PromptWindowUtil.toastContent(R.string.personal_email_error);
		} else {
			// This task is built without a request code. Its reply reaches afterPopulate and is
			// handled by the default branch unless the code is 1009.
			UrlAsynTask task = new UrlAsynTask(this, this);
			task.execute(Urls.BASE + Urls.updateAppUser, getJson(userName, birthdate, email, userProjectName));
		}

	}
	
	private boolean matchEmail(String email){
		// An empty value returns false, though updateAppUser only calls this with a non-empty
		// email.
		if(TextUtils.isEmpty(email))
			return false;
		String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}

	@Override
	protected void onTitleSecondLeftListener() {
		super.onTitleSecondLeftListener();
		// The title's back button closes this screen.
		getActivity().finish();
	};

	@Override
	public void beforePopulate() {

	}

	@Override
	public void afterPopulate(ResponseResult result, int requestCode) {
		switch (requestCode) {
		case 1009:// 处理返回的用户信息
			if (result != null) {
				// The saved info only changes when the rows parse to a non-null bean. The jump to
				// DeviceActivity below runs even when result is null or parsing fails.
				PersonalInfoBean mPersonalInfoBean = PersonalInfoUtils.parserData(result.getRows());
				if (mPersonalInfoBean != null) {
					PersonalInfoUtils.savePersonalInfo(mPersonalInfoBean);
				}
			}
			ActivityUtils.jumpTo(getActivity(), DeviceActivity.class, true);
			break;
		default:
			// In this branch a null reply is dropped with no toast or log.
			if (result == null) {
				break;
			}
			// Only the first MessageBean is checked. A result of 1 means success, and any other
			// value or an empty list leaves the user on this screen with no message.
			List<MessageBean> values = JSON.parseArray(result.getRows(), MessageBean.class);
			if (values != null && values.size() > 0) {
				MessageBean messageBean = values.get(0);
				if (messageBean.getResult() == 1) {
					PromptWindowUtil.toastContent("添加信息成功");

					// The user-info request passes this activity as both arguments, so its reply
					// also comes back through afterPopulate.
					PersonalInfoUtils.getUserInfomation(this, this);

				}
			}
			Logger.i("netdata", "注册：" + result.toString());
			break;
		}
	}

}
