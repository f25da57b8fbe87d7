/*
 * Drives the account screens under Robolectric against the local TestServer. Each test starts the
 * server, marks the user logged out and launches NavActivity, then clicks through screens,
 * launching each started activity from the intent it captured. BaseApplication.isLogin and
 * BaseApplication.user are static and shared by the screens, so tests reset them.
 * restartApplication clears them and reruns onCreate to check what survives a cold start. Picture
 * picking and cropping are played by hand: the test writes JPEG files where the app expects them
 * and feeds results back with receiveResult.
 */
package com.zenvobex.epma.product.zj.aqi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvobex.epma.product.common.http.handler.SimpleObjectHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.zj.aqi.activity.NavActivity;
import com.zenvobex.epma.product.zj.aqi.activity.SettingForgetPassword;
import com.zenvobex.epma.product.zj.aqi.activity.SettingLogin;
import com.zenvobex.epma.product.zj.aqi.activity.SettingModifyPersonalInfo;
import com.zenvobex.epma.product.zj.aqi.activity.SettingRegister;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.app.Constants;
import com.zenvobex.epma.product.zj.aqi.bean.User;
import com.zenvobex.epma.product.zj.aqi.fragment.NavMenuFragment;
import com.zenvobex.epma.product.zj.aqi.graph.ImageGridActivity;
import com.zenvobex.epma.product.zj.aqi.http.FpiAsyncHttpClientService;
import com.zenvobex.epma.product.zj.aqi.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Register, login, forgotten password, personal info, logout, the menu header. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The main screen, launched anew before each test.
	 */
	NavActivity nav;

	@Before
	public void setUp() {
		TestServer.start();
		// The static login flag outlives a test, so it is cleared before the menu is built, giving
		// the logged-out header.
		BaseApplication.isLogin = false;
		nav = TestServer.launch(NavActivity.class);
	}

	@After
	public void tearDown() {
		TestServer.end();
	}

	@Test
	public void registerChecksInOrderThenUploadsThePickedPortraitRegistersAndLogsIn() throws IOException {
		ImageView header = (ImageView) nav.findViewById(R.id.iv_background_nav_menu);
		Drawable unset = header.getDrawable();
		Activity login = open(nav.findViewById(R.id.tv_username_nav_menu), nav, SettingLogin.class);
		SettingRegister reg = open(login.findViewById(R.id.tv_register_setting_login), login, SettingRegister.class);
		// A name that differs between runs, so registration does not meet a name already taken on
		// the server.
		String name = "reg" + System.nanoTime() % 1000000000L;
		// Each row is username, password, repeat, phone, email and the expected toast. Every row
		// passes the checks earlier rows failed and breaks the next one; for example, the fourth
		// row has a valid name and passwords but a seven-digit phone. The toasts thus prove the
		// order in which the checks run.
		String[][] forms = { { "short", "123456", "123456", "", "a@b.cn", "用户名长度应在6到18位之间" },
				{ name, "12345", "12345", "", "a@b.cn", "密码长度应在6到18位之间" },
				{ name, "123456", "1234567", "", "a@b.cn", "两次输入的密码不一致" },
				{ name, "123456", "123456", "1380000", "a@b.cn", "请输入正确的手机号" },
				{ name, "123456", "123456", "13800000000", "ab.cn", "请输入正确的邮箱" } };
		for (String[] f : forms) {
			fillRegister(reg, f);
			reg.findViewById(R.id.btn_submit_setting_register).performClick();
			assertEquals(f[5], ShadowToast.getTextOfLatestToast());
		}

		reg.findViewById(R.id.iv_portrait_setting_register).performClick();
		// The portrait click opens a popup window on the application; its Photo item starts the
		// album screen for a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		IntentForResult album = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(Constants.SELECT_PHOTO, album.requestCode);
		// A real JPEG in the public Pictures directory, which the provider below reports as the
		// library's only picture.
		File picture = jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p.jpg"));
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new PicturesProvider(picture));
		// The album intent is launched for real; picking cell 0 must close the grid.
		ImageGridActivity grid = TestServer.launch(ImageGridActivity.class, album.intent);
		GridView gridView = (GridView) grid.findViewById(R.id.gridview);
		gridView.performItemClick(null, 0, 0);
		assertTrue(grid.isFinishing());
		// Delivers the album result to the register screen, which must then ask to crop the chosen
		// file.
		shadowOf(reg).receiveResult(album.intent, Activity.RESULT_OK, null);

		IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(Constants.PHOTO_REQUEST_CUT, crop.requestCode);
		assertEquals(Uri.fromFile(picture), crop.intent.getData());
		// Plays the cropper: writes a JPEG to the path in the crop intent's output extra.
		File cropped = jpeg(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()));
		shadowOf(reg).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// the cropped portrait the screen shows can still be drawn
		ImageView portrait = (ImageView) reg.findViewById(R.id.iv_portrait_setting_register);
		assertFalse(((BitmapDrawable) portrait.getDrawable()).getBitmap().isRecycled());

		fillRegister(reg, new String[] { name, "123456", "123456", "", "reg@example.com" });
		reg.findViewById(R.id.btn_submit_setting_register).performClick();
		// Registration, upload and login reply asynchronously, so the test waits until the screen
		// closes.
		TestServer.await(reg::isFinishing);
		assertTrue(BaseApplication.isLogin);
		assertEquals(name, BaseApplication.user.getUserName());
		// Downloads the icon through the same URL builder the app uses and compares bytes, proving
		// the uploaded portrait is the cropped file.
		try (InputStream served = new URL(Util.generalURLSingle(BaseApplication.user.getIconId())).openStream()) {
			assertArrayEquals(Files.readAllBytes(cropped.toPath()), served.readAllBytes());
		}
		assertEquals("你好，" + name, text(nav, R.id.tv_username_nav_menu));
		// the menu header's background is redrawn once the portrait is fetched
		TestServer.await(() -> header.getDrawable() != unset);
	}

	@Test
	public void cameraShotGoesToTheCropStep() throws IOException {
		Activity login = open(nav.findViewById(R.id.tv_username_nav_menu), nav, SettingLogin.class);
		SettingRegister reg = open(login.findViewById(R.id.tv_register_setting_login), login, SettingRegister.class);
		// as on a device, the public pictures dir lies in the external storage
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		reg.findViewById(R.id.iv_portrait_setting_register).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		IntentForResult camera = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(Constants.TAKE_PHOTO, camera.requestCode);
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera gets a content Uri from the app's file provider rather than a file Uri.
		assertEquals("com.zenvobex.epma.product.zj.aqi.fileprovider", out.getAuthority());
		// Plays the camera: writes a JPEG at Constants.PhotoPath before returning RESULT_OK.
		jpeg(new File(Constants.PhotoPath));
		shadowOf(reg).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
		// The crop step must read the shot from its file path.
		assertEquals(Uri.fromFile(new File(Constants.PhotoPath)), crop.intent.getData());
	}

	@Test
	public void loginRefusesAWrongPasswordThenRemembersTheUserAndReportsThePushFlag() {
		SettingLogin login = open(nav.findViewById(R.id.iv_portrait_nav_menu), nav, SettingLogin.class);
		login(login, "zhangsan", "wrong00");
		// The refusal arrives as a toast after the server replies, so the test polls for it
		// instead of reading it at once.
		TestServer.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		// The await below compares by identity, so any later report, even one with equal values,
		// counts as new.
		Map<String, String> before = TestServer.server().lastDevice();
		login(login, "zhangsan", "123456");
		TestServer.await(login::isFinishing);
		String id = BaseApplication.user.getId();
		// the device report is sent without awaiting its answer: await its arrival
		TestServer.await(() -> TestServer.server().lastDevice() != before);
		assertEquals("true", TestServer.server().lastDevice().get("isPush"));
		assertEquals(id, TestServer.server().lastDevice().get("userId"));
		assertTrue(text(nav, R.id.tv_username_nav_menu).startsWith("你好，"));

		// A cold start must restore the logged-in user from what the app persisted.
		restartApplication();
		assertTrue(BaseApplication.isLogin);
		assertEquals(id, BaseApplication.user.getId());
		assertEquals("zhangsan", BaseApplication.user.getUserName());
	}

	@Test
	public void forgottenPasswordAnswersWithTheAddress() {
		Activity login = open(nav.findViewById(R.id.tv_username_nav_menu), nav, SettingLogin.class);
		Activity forget = open(login.findViewById(R.id.tv_forget_password_setting_login), login,
				SettingForgetPassword.class);
		forget.findViewById(R.id.btn_submit_setting_forget_password).performClick();
		// An empty username is refused at once, without waiting for the server.
		assertEquals("请输入正确的用户名", ShadowToast.getTextOfLatestToast());
		((EditText) forget.findViewById(R.id.et_username_setting_forget_password)).setText("zhangsan");
		forget.findViewById(R.id.btn_submit_setting_forget_password).performClick();
		// String.valueOf guards against a null toast while the reply is pending; the server
		// answers with an email address.
		TestServer.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("@example.com"));
	}

	@Test
	public void personalInfoChangesTheNicknameThenLogoutClearsTheUser() {
		String name = "info" + System.nanoTime() % 1000000000L;
		// One-element arrays let the anonymous handler set a value the polling lambda can read.
		boolean[] done = { false };
		// Creates the account straight through the HTTP service, skipping the register screen.
		new FpiAsyncHttpClientService().registerUser(name, name, "info@example.com", "13800000000", "", "123456",
				new SimpleObjectHttpResponseHandler<User>(User.class) {
					@Override
					protected void OnResult(TaskResult<User> result) {
						done[0] = true;
					}
				});
		TestServer.await(() -> done[0]);
		SettingLogin login = open(nav.findViewById(R.id.tv_username_nav_menu), nav, SettingLogin.class);
		login(login, name, "123456");
		TestServer.await(login::isFinishing);

		Activity info = open(nav.findViewById(R.id.tv_username_nav_menu), nav, SettingModifyPersonalInfo.class);
		assertEquals(name, text(info, R.id.tv_username_setting_modify_personal_info));
		assertEquals("info@example.com", text(info, R.id.tv_email_setting_modify_personal_info));
		// Each invalid value is refused with a toast; the nickname 新昵称 has three characters, below
		// the six required.
		assertEquals("请输入正确的邮箱", edit(info, R.id.layout_email_setting_modify_personal_info, "info@"));
		assertEquals("请输入正确的手机号", edit(info, R.id.layout_phone_my_modify_personal_info, "123"));
		assertEquals("昵称长度应在6到18位之间", edit(info, R.id.layout_nickname_setting_modify_personal_info, "新昵称"));
		// Six characters pass; the save is asynchronous, so the test waits for the row to update.
		edit(info, R.id.layout_nickname_setting_modify_personal_info, "新的昵称六个");
		TestServer.await(() -> "新的昵称六个".equals(text(info, R.id.tv_nickname_setting_modify_personal_info)));
		assertEquals("你好，新的昵称六个", text(nav, R.id.tv_username_nav_menu));
		assertEquals("13800000000", text(info, R.id.tv_phone_setting_modify_personal_info));
		// An empty phone is accepted and clears the stored number.
		edit(info, R.id.layout_phone_my_modify_personal_info, "");
		TestServer.await(() -> text(info, R.id.tv_phone_setting_modify_personal_info).isEmpty());
		TaskResult<?>[] server = { null };
		// Logs in again through the service to read the user as the server now stores it.
		new FpiAsyncHttpClientService().userLogin(name, "123456",
				new SimpleObjectHttpResponseHandler<User>(User.class) {
					@Override
					protected void OnResult(TaskResult<User> result) {
						server[0] = result;
					}
				});
		TestServer.await(() -> server[0] != null);
		assertEquals("新的昵称六个", ((User) server[0].getData()).getNickName());
		assertEquals("", ((User) server[0].getData()).getPhone());

		// Logout finishes the info screen and returns to the main screen with
		// FLAG_ACTIVITY_CLEAR_TOP. After a cold start the user must stay logged out, and the
		// header offers login again.
		info.findViewById(R.id.btn_logout_setting_modify_personal_info).performClick();
		assertTrue(info.isFinishing());
		Intent home = shadowOf(info).getNextStartedActivity();
		assertEquals(NavActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		restartApplication();
		assertFalse(BaseApplication.isLogin);
		NavActivity again = TestServer.launch(NavActivity.class, home);
		assertEquals("点击登录", text(again, R.id.tv_username_nav_menu));
	}

	@Test
	public void menuHeaderFetchesThePortraitForItsBackgroundOffTheMainThread() throws Exception {
		// The app's own portrait resource serves as a real image for the held response.
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/portrait.png").toPath());
		CountDownLatch held = new CountDownLatch(1);
		// The handler passed to pointAt withholds its reply until the latch opens or five seconds
		// pass.
		try (AutoCloseable pictures = TestServer.pointAt(exchange -> {
			try {
				held.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		})) {
			BaseApplication.isLogin = true;
			BaseApplication.user.setIconId("portrait1");
			ImageView background = (ImageView) nav.findViewById(R.id.iv_background_nav_menu);
			Drawable before = background.getDrawable();
			// as after a login: the menu returns at once while the server still holds the picture
			NavMenuFragment.handler.handleMessage(NavMenuFragment.handler.obtainMessage(1));
			// assertSame, not equals: the very same drawable object must still be shown right
			// after the call.
			assertSame(before, background.getDrawable());
			held.countDown();
			// Opening the latch lets the held response through; the background then changes to the
			// fetched picture.
			TestServer.await(() -> background.getDrawable() != before);
		} finally {
			// Opening the latch again does no harm, and it keeps the server thread from waiting
			// the full five seconds if an assertion failed.
			held.countDown();
			BaseApplication.isLogin = false;
		}
	}

	/** Clicks {@code view} and opens the screen it started from {@code from}. */
	static <T extends Activity> T open(android.view.View view, Activity from, Class<T> cls) {
		// Drains every activity that from has started and keeps the last one of the wanted class,
		// since a click may start others too; fails when none matches.
		view.performClick();
		Intent found = null;
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			found = cls.getName().equals(i.getComponent().getClassName()) ? i : found;
		}
		assertNotNull(cls.getSimpleName() + " not started", found);
		return TestServer.launch(cls, found);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Cold start: the statics as a new process has them, then the application's onCreate. */
	static void restartApplication() {
		// The statics are wiped before onCreate, so only state the app persisted can come back.
		BaseApplication.isLogin = false;
		BaseApplication.user = null;
		((BaseApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	private static void login(Activity login, String name, String password) {
		((EditText) login.findViewById(R.id.et_username_setting_login)).setText(name);
		((EditText) login.findViewById(R.id.et_password_setting_login)).setText(password);
		login.findViewById(R.id.btn_login_setting_login).performClick();
	}

	private static void fillRegister(Activity reg, String[] f) {
		// The field order matches the first five entries of each form row.
		int[] ids = { R.id.et_username_setting_register, R.id.et_password_setting_register,
				R.id.et_passwordRe_setting_register, R.id.et_phone_num_setting_register,
				R.id.et_email_setting_register };
		for (int i = 0; i < ids.length; i++) {
			((EditText) reg.findViewById(ids[i])).setText(f[i]);
		}
	}

	/** Taps a row of the personal info screen, types into the dialog, saves; returns the toast. */
	private static String edit(Activity info, int row, String value) {
		// Clearing toasts first means a save that shows none returns null instead of an older
		// toast.
		ShadowToast.reset();
		info.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_Input_setting_modify_input_info)).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static File jpeg(File f) throws IOException {
		f.getParentFile().mkdirs();
		// A 40 by 40 RGB image with one red pixel, encoded by ImageIO, so the app gets a decodable
		// JPEG; parent directories are created first.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 40,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		img.setRGB(5, 5, 0xFF0000);
		try (FileOutputStream out = new FileOutputStream(f)) {
			javax.imageio.ImageIO.write(img, "jpg", out);
		}
		return f;
	}

	/** The device's picture library: one picture. */
	static class PicturesProvider extends ContentProvider {
		final File picture;

		PicturesProvider(File picture) {
			this.picture = picture;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the Uri, projection and selection, and always answers with one row holding
			// the picture's path in the DATA column.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picture.getPath() });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
