/*
 * Runs the user-registration screen: it checks the form, may upload a cropped portrait, registers
 * the account and then logs in with the same credentials. Control passes through chained async
 * callbacks: submit → uploadFile → uploadFileHandler → registerUser → registerUserHandler →
 * userLogin → userLoginHandler, which stores the user in static BaseApplication fields and
 * finishes the screen. Portraits come from camera or gallery results in onActivityResult and go
 * through the system crop action, which writes to one fixed file on external storage. The fields
 * uplodPath, fileId and isPortraitChanged are shared between these steps, and the static Bimp
 * lists are cleared after a successful registration or on back.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.zenvobex.epma.product.common.http.handler.SimpleObjectHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComDialogTools;
import com.zenvobex.epma.product.common.tools.StringTool;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.app.Constants;
import com.zenvobex.epma.product.zj.aqi.bean.User;
import com.zenvobex.epma.product.zj.aqi.fragment.NavMenuFragment;
import com.zenvobex.epma.product.zj.aqi.graph.Bimp;
import com.zenvobex.epma.product.zj.aqi.graph.PublishPopwindow;
import com.zenvobex.epma.product.zj.aqi.util.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingRegister extends BaseActivity {
	Context CONTEXT = this;

	ImageLoader imageLoader;
	DisplayImageOptions optionsIcon;
	/**
	 * Set only by a successful upload; registerUser sends whatever value it holds at that moment.
	 */
	String fileId = "";
	/**
	 * Set only by the crop result: true when the cropped image differs from rawBitmap in more than
	 * 10 pixels.
	 */
	Boolean isPortraitChanged = false;

	User user;
	/**
	 * The crop output file as it was when the screen was created, or null if it could not be read;
	 * it is the baseline for deciding whether a crop produced a new portrait.
	 */
	Bitmap rawBitmap;
	// 成员变量
	EditText etUsername;
	EditText etPassword;
	EditText etPasswordRe;
	EditText etEmail;
	EditText etPhoneNum;
	Button btnSubmit;
	ImageView iv_portrait;

	String strUsername;
	String strPassword;
	String strPasswordRe;
	String strEmail;
	String strPhoneNum;
	// 路径参数
	String uplodPath;
	File tempFile;
	// 拍照参数
	private static final String IMAGE_FILE_LOCATION = "file://"
			+ Environment.getExternalStorageDirectory() + "/temp.jpg";// 用来存储照相的文件
	/**
	 * Serves both as the crop action's output target and as the file read back when the crop
	 * returns.
	 */
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_register);
		tvTitle.setText("用户注册");
		btnLeft.setBackgroundResource(R.drawable.arrow_left);
		btnRight.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);
		// Read before any crop runs, so a file left from an earlier session becomes the baseline;
		// cropping the same picture again leaves isPortraitChanged false.
		rawBitmap = decodeUriAsBitmap(imageUri);
		preWidget();
		setListener();
		preParam();

	}

	private void preWidget() {
		iv_portrait = (ImageView) findViewById(R.id.iv_portrait_setting_register);
		etUsername = (EditText) findViewById(R.id.et_username_setting_register);
		etPassword = (EditText) findViewById(R.id.et_password_setting_register);
		etPasswordRe = (EditText) findViewById(R.id.et_passwordRe_setting_register);
		etEmail = (EditText) findViewById(R.id.et_email_setting_register);
		etPhoneNum = (EditText) findViewById(R.id.et_phone_num_setting_register);
		btnSubmit = (Button) findViewById(R.id.btn_submit_setting_register);
	}

	private void setListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				strUsername = etUsername.getText().toString();
				strPassword = etPassword.getText().toString();
				strPasswordRe = etPasswordRe.getText().toString();
				strEmail = etEmail.getText().toString();
				strPhoneNum = etPhoneNum.getText().toString();
				// Checks run in order and only the first failure is shown; for example username
				// "abc" (3 characters) shows the username message even if the passwords also
				// differ.
				if (!judgeUsername(strUsername)) {
					showToastMsg(CONTEXT, "用户名长度应在6到18位之间");
				} else if (!judgePassword(strPassword)) {
					showToastMsg(CONTEXT, "密码长度应在6到18位之间");
				} else if (!strPassword.equals(strPasswordRe)) {
					showToastMsg(CONTEXT, "两次输入的密码不一致");
				} else if (!strPhoneNum.isEmpty()
						&& !StringTool.mobileFormat(strPhoneNum)) {
					showToastMsg(CONTEXT, "请输入正确的手机号");
				} else if (!StringTool.emailFormat(strEmail)) {
					showToastMsg(CONTEXT, "请输入正确的邮箱");
				}
				// 传文件注册
				else if (uplodPath != null) {
					if (isPortraitChanged) {
						uploadFile();
					} else {
						registerUser();
					}

				} else {
					registerUser();
				}

			}
		});
		iv_portrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View parent) {
				new PublishPopwindow(CONTEXT, parent, false);
			}
		});
	}

	/**
	 * Display options fall back to the portrait drawable for loading, empty and failed images, and
	 * use RGB_565 to hold two bytes per pixel.
	 */
	private void preParam() {
		imageLoader = ImageLoader.getInstance();
		optionsIcon = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.portrait)
				.showImageForEmptyUri(R.drawable.portrait)
				.showImageOnFail(R.drawable.portrait).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Valid when the length is 6 to 18 inclusive: 6 and 18 pass, 5 and 19 fail, null fails.
	 */
	private boolean judgeUsername(String strUsername) {
		if (strUsername == null || strUsername.length() < 6
				|| strUsername.length() > 18) {
			return false;
		}
		return true;
	}

	private boolean judgePassword(String strPassword) {
		if (strPassword == null || strPassword.length() < 6
				|| strPassword.length() > 18) {
			return false;
		}
		return true;
	}

	/**
	 * Asks the server whether the name is free; the handler below then continues to upload or
	 * registration.
	 */
	private void judgeUserNameIsRepeat(String userName) {
		ComDialogTools.showWaittingDialog(CONTEXT);
		fpiAsyncHttpClientService.judgeUserNameIsRepeat(userName,
				judgeUserNameIsRepeatHanlder);
		StatService.onEvent(CONTEXT, "judgeUserNameIsRepeat", "eventLabel", 1);
	}

	SimpleObjectHttpResponseHandler<String> judgeUserNameIsRepeatHanlder = new SimpleObjectHttpResponseHandler<String>(
			String.class) {
		protected void OnResult(TaskResult result) {
			try {
				if (result.getCode() == 1) {
					String res = (String) result.getData();
					// Only the exact string "true" counts as available; unlike the submit path,
					// this branch uploads whenever uplodPath is set, without checking
					// isPortraitChanged.
					if ("true".equals(res)) {// 用户名可用
						if (uplodPath != null) {
							uploadFile();
						} else {
							registerUser();
						}
					} else {
						showToastMsg("用户名已存在");
						ComDialogTools.closeWaittingDialog();
					}
				} else {
					String error = result.getErrorMsg();
					if (error != null)
						showToastMsg(CONTEXT, error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * If the file cannot be opened the exception is only logged and no handler runs, so the
	 * registration chain stops here.
	 */
	private void uploadFile() {
		try {
			fpiAsyncHttpClientService.uploadFile(uplodPath, uploadFileHandler);
			StatService.onEvent(CONTEXT, "uploadFile", "eventLabel", 1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	SimpleObjectHttpResponseHandler<String> uploadFileHandler = new SimpleObjectHttpResponseHandler<String>(
			String.class) {
		protected void OnResult(TaskResult result) {
			try {
				if (result.getCode() == 1) {
					// Stored before registerUser so the registration request carries the server's
					// id for the uploaded file.
					fileId = (String) result.getData();

					registerUser();

				} else {
					String error = result.getErrorMsg();
					if (error != null)
						showToastMsg(CONTEXT, error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// Closed even on success; userLogin shows the dialog again once registration
				// succeeds.
				ComDialogTools.closeWaittingDialog();
			}
		};
	};

	public void registerUser() {

		try {
			// strUsername is passed in both of the first two positions.
			fpiAsyncHttpClientService.registerUser(strUsername, strUsername,
					strEmail, strPhoneNum, fileId, strPassword,
					registerUserHandler);
			StatService.onEvent(CONTEXT, "registerUser", "eventLabel", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	SimpleObjectHttpResponseHandler<User> registerUserHandler = new SimpleObjectHttpResponseHandler<User>(
			User.class) {
		protected void OnResult(TaskResult result) {
			try {
				if (result.getCode() == 1) {
					// Logs in with the credentials kept from submit, then empties the static Bimp
					// image cache so a later picker starts empty.
					userLogin(strUsername, strPassword);
					Bimp.max = 0;// 清空缓存图片
					Bimp.drr.clear();
					Bimp.bmp.clear();

				} else {
					String error = result.getErrorMsg();
					if (error != null)
						showToastMsg(CONTEXT, error);
					// The dialog is closed here only on failure; on success it stays open until
					// userLoginHandler's finally block.
					ComDialogTools.closeWaittingDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		};
	};

	/**
	 * Sends the Baidu push channel and user ids with the account id and push flag; the handler is
	 * null, so the response is not processed.
	 */
	private void saveAndroidDevice(String isPush, String userId) {
		fpiAsyncHttpClientService.saveAndroidDevice(BaseApplication.channelID_Baidu,
				BaseApplication.userId_Baidu, isPush, userId, null);
		StatService.onEvent(CONTEXT, "saveAndroidDevice", "eventLabel", 1);
	}

	// 返回上一页
	@Override
	public void onBackPressed() {
		// Clears the static picker state so images picked here do not remain in the shared Bimp
		// lists.
		Bimp.max = 0;
		Bimp.drr.clear();
		Bimp.bmp.clear();

		finish();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// TAKE_PHOTO handles a camera shot at Constants.PhotoPath and SELECT_PHOTO the first picked
		// image. Both send the image to the crop step, which comes back as PHOTO_REQUEST_CUT. A
		// cancelled camera is ignored, so an older photo at the path is not taken for a new shot.
		switch (requestCode) {
		case Constants.TAKE_PHOTO:
			if (resultCode == RESULT_OK && FileUtils.isFileExistForPath(Constants.PhotoPath)) {
				uplodPath = Constants.PhotoPath;// 上传路径
				tempFile = new File(uplodPath);
				// Crops to a 200×200 square.
				startPhotoZoom(Uri.fromFile(tempFile), 200);
			}
			break;
		case Constants.SELECT_PHOTO:
			// The result code is not checked here; this relies on Bimp.drr already holding the
			// picked paths and takes the first one.
			if (Bimp.drr.size() != 0) {
				uplodPath = Bimp.drr.get(0);
				tempFile = new File(uplodPath);
				startPhotoZoom(Uri.fromFile(tempFile), 200);
			}

			break;

		case Constants.PHOTO_REQUEST_CUT:
			if (imageUri != null) {
				Bitmap bitmap;
				try {
					// 读取uri所在的图片
					bitmap = decodeUriAsBitmap(imageUri);
					if (bitmap == null)
						return;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				// Example: if no file existed at startup, rawBitmap is null, isBitmapEqual returns
				// false and the portrait counts as changed. rawBitmap is never updated, so every
				// later crop is compared with the startup image.
				if (!isBitmapEqual(rawBitmap, bitmap)) {
					isPortraitChanged = true;
					uplodPath = imageUri.getPath();// 上传路径
					iv_portrait.setImageBitmap(bitmap);
					// Deletes and rewrites the same file as JPEG at quality 100, so the uploaded
					// file is the bitmap shown in iv_portrait.
					File f = new File(uplodPath);
					if (f.exists()) {
						f.delete();
					}
					try {
						FileOutputStream out = new FileOutputStream(f);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					isPortraitChanged = false;
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Opens the uri through the content resolver; returns null if the file is missing or cannot be
	 * decoded, and an IOException on close is only logged, keeping any decoded bitmap.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 截图
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// The crop result is written to imageUri instead of being returned in the intent
		// ("return-data" false), and it comes back as PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		// 图片保存到存储空间的头像位置
		intent.putExtra("output", imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, Constants.PHOTO_REQUEST_CUT);
	}

	private void userLogin(String strUsername, String strPassword) {
		// The waiting dialog opened here is closed in userLoginHandler's finally block, on success
		// or failure.
		ComDialogTools.showWaittingDialog(CONTEXT);
		fpiAsyncHttpClientService.userLogin(strUsername, strPassword,
				userLoginHandler);

		StatService.onEvent(CONTEXT, "userLogin", "eventLabel", 1);
	}

	// 登录的特殊回调
	SimpleObjectHttpResponseHandler<User> userLoginHandler = new SimpleObjectHttpResponseHandler<User>(
			User.class) {

		@Override
		protected void OnResult(TaskResult<User> result) {

			try {
				if (result.getCode() == 1) {
					user = result.getData();
					if (user != null) {
						// The logged-in user is kept in two static fields and isLogin is set, so
						// other screens read the session from BaseApplication.
						BaseApplication.user = user;
						BaseApplication.mCommonUser = user;
						BaseApplication.isLogin = true;

						// 通知Menufragment更新头部
						Message msg = new Message();
						// what = 1 is posted to NavMenuFragment's static handler after the static
						// user fields are set.
						msg.what = 1;
						NavMenuFragment.handler.sendMessage(msg);

						svaeUserConfig();// 保存用户配置信息
						// The push preference is stored per user under the key
						// "<id>useristuisong"; when no value is stored it defaults to true.
						BaseApplication.isTuisong = BaseApplication
								.getApplication()
								.getCurrentConfig()
								.getBoolean(BaseApplication.user.getId()+ "useristuisong",
										true);
						// 分析推送消息
						if (BaseApplication.isTuisong) {
							saveAndroidDevice("true", user.getId());
						} else {
							saveAndroidDevice("false", user.getId());
						}
						BaseApplication.isLogin = true;
						// 结束当前页面
						SettingRegister.this.finish();
					}

				} else {
					String error = result.getErrorMsg();
					if (error != null)
						showToastMsg(CONTEXT, error);

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ComDialogTools.closeWaittingDialog();
			}

		}
	};

	/**
	 * The function only compares two bitmaps' pixels and if at most
	 * MAX_COMPARE_PIXEL_INEQUAL_NUMBER pixels are different, they should be
	 * equal
	 * 
	 * @param expectedBitmap
	 *            : The excepted bitmap to be compared
	 * @param actualBitmap
	 *            : The actual bitmap to be compared
	 * @return true if both bitmaps are non-null, have the same pixel count
	 *         and differ in at most MAX_COMPARE_PIXEL_INEQUAL_NUMBER pixels
	 */
	public static boolean isBitmapEqual(Bitmap expectedBitmap,
			Bitmap actualBitmap) {

		// Flattens both bitmaps into int arrays and counts differing pixels, allowing at most 10.
		// Only the total pixel count has to match, so 100×200 and 200×100 are still compared index
		// by index. A 200×200 crop allocates two arrays of 40,000 ints.
		boolean result = false;
		int unEqualNumber = 0;
		int MAX_COMPARE_PIXEL_INEQUAL_NUMBER = 10;

		if (expectedBitmap != null && actualBitmap != null) {
			int[] expectedBmpPixels = new int[expectedBitmap.getWidth()
					* expectedBitmap.getHeight()];
			expectedBitmap.getPixels(expectedBmpPixels, 0,
					expectedBitmap.getWidth(), 0, 0, expectedBitmap.getWidth(),
					expectedBitmap.getHeight());
			int[] actualBmpPixels = new int[actualBitmap.getWidth()
					* actualBitmap.getHeight()];
			actualBitmap.getPixels(actualBmpPixels, 0, actualBitmap.getWidth(),
					0, 0, actualBitmap.getWidth(), actualBitmap.getHeight());

			// Different pixel counts leave result false.
			if (expectedBmpPixels.length == actualBmpPixels.length) {
				// compare pixel by pixel
				for (int i = 0; i < expectedBmpPixels.length; i++) {
					if (expectedBmpPixels[i] != actualBmpPixels[i]) {
						unEqualNumber++;
					}
				}
				// at most MAX_COMPARE_PIXEL_INEQUAL_NUMBER pixels are
				// different, they should be equal
				if (unEqualNumber <= MAX_COMPARE_PIXEL_INEQUAL_NUMBER) {
					result = true;
				}
			}
		}
		return result;
	}

}
