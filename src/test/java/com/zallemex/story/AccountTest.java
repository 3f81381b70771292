/*
 * Drives the account screens under Robolectric against the StubServer from StandIn.server(). The
 * tests click real views, then check what the screens, dialogs, toasts, ConfigManager and the
 * server's stored state show. setUp logs out before each test, so every test starts signed out and
 * signs in through StandIn.signIn or the login screen. The helpers look for text in a view tree,
 * click by label and read the latest dialog or toast. Asynchronous steps are awaited with
 * StandIn.settleUntil inside assertTrue, so a condition that never holds fails the test.
 */
package com.zallemex.story;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.zallemex.story.application.ApplicationActivity;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.manager.task.TaskSubmitter;
import com.zallemex.story.mycenter.account.ShopUnlockRequest;
import com.zallemex.story.mycenter.account.UserInfoRequest;
import com.zallemex.story.mycenter.controllers.AccountSecurityActivity;
import com.zallemex.story.mycenter.controllers.IdVerificationActivity;
import com.zallemex.story.mycenter.controllers.LoginActivity;
import com.zallemex.story.mycenter.controllers.PhoneBindActivity;
import com.zallemex.story.mycenter.controllers.SettingActivity;
import com.zallemex.story.mycenter.controllers.editInfo.EditInfoActivity;
import com.zallemex.story.mycenter.controllers.editInfo.EditInfoNickActivity;
import com.zallemex.story.mycenter.controllers.mytask.MyTaskActivity;
import com.zallemex.story.mycenter.widget.UseTimeLimitDialog;
import com.zallemex.story.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account: the "Me" tab, login, real-name check, profile and baby info, settings, tasks, use-time limit. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Fetched again in setUp for each test; smsCode and state read back what the app's requests
     * left on it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
        // ConfigManager is a shared instance, so the account a previous test signed in is cleared
        // here.
        ConfigManager.getInstance().logout();
    }

    private static boolean shows(Activity activity, String text) {
        // Searches the activity's whole window, so views in any tab or fragment count.
        return StandIn.texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static boolean dialogShows(String text) {
        // Only the most recent dialog is looked at, and only while it is showing, so a dismissed
        // dialog that holds the text gives false.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && StandIn.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    private static Activity meTab() {
        // Builds and runs the main activity through setup, then opens its Me tab; callers keep
        // this activity to watch the tab update.
        Activity home = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        home.findViewById(R.id.tv_tab_me).performClick();
        StandIn.settle(100);
        return home;
    }

    /** The last toast, once the main looper has shown it. */
    private static String toast() {
        StandIn.settle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the shown text view with this text under a root, or the clickable view that holds it. */
    private static boolean click(View root, String text) {
        // Hidden subtrees are skipped, so a label with the same text in a gone container is never
        // clicked.
        if (!root.isShown()) return false;
        // The label is trimmed before it is compared, so surrounding spaces still match, but part
        // of a label does not.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            View v = root;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            // The click goes to the nearest clickable ancestor found by the walk above, or to the
            // topmost view reached if none is clickable.
            return v.performClick();
        }
        if (root instanceof ViewGroup) {
            // Children are tried in order and the first match wins, so when two labels match, only
            // the earlier one is clicked.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Types a phone and the code that the stand-in issued for it (or another code) and taps login. */
    private void logIn(Activity login, String phone, boolean rightCode) {
        ((EditText) login.findViewById(R.id.et_phone_num)).setText(phone);
        // Asking for a code makes the server store one for this phone; the wait below fails the
        // test if none appears.
        login.findViewById(R.id.tv_get_captcha).performClick();
        assertTrue(StandIn.settleUntil(5000, () -> server.smsCode(phone) != null));
        // The code is read once here; a wrong code is typed as 000000, or as 111111 when the
        // issued code happens to be 000000, so it never matches.
        String code = server.smsCode(phone);
        ((EditText) login.findViewById(R.id.et_captcha)).setText(rightCode ? code : "000000".equals(code) ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void logInWithTheIssuedCodeShowsTheNicknameOnTheMeTab() {
        Activity home = meTab();
        // Signed out, the Me tab shows the login prompt where the nickname would be.
        assertTrue(shows(home, "立即登录"));
        home.findViewById(R.id.btn_user_nick).performClick();
        Activity login = StandIn.awaitStartedActivity(2000);
        assertTrue(login instanceof LoginActivity);
        // no WeChat or QQ here: no third-party login
        assertFalse(login.findViewById(R.id.v_third_party).isShown());
        logIn(login, "13800050001", true);
        // a new account passes the real-name check first
        Activity verify = StandIn.awaitStartedActivity(5000);
        assertTrue(verify instanceof IdVerificationActivity);
        // The sign-in is not kept until the real-name form is sent, so the user still counts as
        // logged out here.
        assertFalse(ConfigManager.getInstance().isLoggedIn());
        ((EditText) verify.findViewById(R.id.et_real_name)).setText("张小明");
        ((EditText) verify.findViewById(R.id.et_id_card)).setText("110101201001011234");
        verify.findViewById(R.id.btn_nav_finish).performClick();
        // The new account's default nickname and a zero coin balance appear once the tab reloads
        // the user.
        assertTrue(StandIn.settleUntil(5000, () -> shows(home, "用户0001")));
        assertTrue(shows(home, "0兔币"));
    }

    @Test
    public void wrongCodeShowsTheServersMessage() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "13800050002", false);
        // The server's error text appears in a dialog; the login screen stays open and no user is
        // stored.
        assertTrue(StandIn.settleUntil(5000, () -> dialogShows("验证码错误")));
        assertFalse(ConfigManager.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aShortPhoneKeepsLoginOffAfterTheCodeIsTyped() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_num)).setText("1380005");
        ((EditText) login.findViewById(R.id.et_captcha)).setText("123456");
        // Login stays disabled while the phone has 7 digits, even with a 6-digit code typed; at 11
        // digits it turns on.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        ((EditText) login.findViewById(R.id.et_phone_num)).setText("13800050003");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void savedBabyInfoShowsOnTheMeTab() {
        StandIn.signIn("13800050003");
        Activity home = meTab();
        assertTrue(shows(home, "未添加宝宝信息"));
        home.findViewById(R.id.ll_baby_info).performClick();
        Activity edit = StandIn.awaitStartedActivity(2000);
        assertTrue(edit instanceof EditInfoActivity);
        edit.findViewById(R.id.view_baby_info).performClick();
        StandIn.settle(100);
        // The baby form lives in the latest dialog's window, so its fields are looked up there and
        // not in the activity.
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.et_baby_nick)).setText("小兔");
        form.findViewById(R.id.rb_baby_girl).performClick();
        // the birthday page's picker starts at today; confirming fills the form
        form.findViewById(R.id.tv_baby_birthday).performClick();
        StandIn.settle(100);
        form.findViewById(R.id.btn_confirm).performClick();
        StandIn.settle(100);
        form.findViewById(R.id.btn_baby_save).performClick();
        assertTrue(StandIn.settleUntil(5000, () -> shows(home, "小兔")));
        // A birthday of today gives an age of zero months, which is the text checked here.
        assertTrue(shows(home, ": 0个月"));
        assertTrue(shows(edit, "小兔"));
        // the server holds it: the user info the tab reloads has the same child
        UserInfoRequest info = new UserInfoRequest();
        // A fresh UserInfoRequest must load with the value 100, and after that the stored child
        // must carry 2 for the girl button picked above.
        assertEquals(100, StandIn.load(info::loadData));
        assertEquals(2, ConfigManager.getInstance().getCurrentUser().getChild().getSex());
    }

    @Test
    public void unlockTasksAndSignInDaily() throws Exception {
        StandIn.signIn("13800050004");
        StoryNavigator.getInstance().openFromJson(StandIn.app(), new JSONObject("{\"router\":\"mycenter/task\"}"));
        Activity locked = StandIn.awaitStartedActivity(2000);
        assertTrue(locked instanceof MyTaskActivity);
        // the header is bound once the list has come (the layout already reads "locked" before)
        assertTrue(StandIn.settleUntil(5000, () -> shows(locked, "连续签到可领取更多兔币") && shows(locked, "点击解锁任务")));
        // Tapping the header's user area unlocks the tasks, after which the daily sign-in entry
        // appears.
        locked.findViewById(R.id.view_mytask_header_user).performClick();
        assertTrue(StandIn.settleUntil(5000, () -> shows(locked, "签到+1")));
        // the page opened again is unlocked (the first page's own reload could land after a sign-in)
        locked.finish();
        StoryNavigator.getInstance().openFromJson(StandIn.app(), new JSONObject("{\"router\":\"mycenter/task\"}"));
        Activity task = StandIn.awaitStartedActivity(2000);
        assertTrue(StandIn.settleUntil(5000, () -> shows(task, "连续签到可领取更多兔币") && shows(task, "签到+1")));
        task.findViewById(R.id.daily_sign_btn).performClick();
        // The first sign-in answers with a dialog, and then the button changes to its signed-in
        // text.
        assertTrue(StandIn.settleUntil(5000, () -> dialogShows("签到成功，+1兔币")));
        assertTrue(StandIn.settleUntil(5000, () -> shows(task, "已签到，明日+2")));
        // a second tap sends nothing
        task.findViewById(R.id.daily_sign_btn).performClick();
        // This is a fixed wait rather than a condition, because the check is that nothing changes.
        StandIn.settle(300);
        assertTrue(shows(task, "已签到，明日+2"));
    }

    @Test
    public void logOutFromSettings() {
        StandIn.signIn("13800050005");
        Activity home = meTab();
        home.findViewById(R.id.view_mycenter_setting).performClick();
        Activity settings = StandIn.awaitStartedActivity(2000);
        assertTrue(settings instanceof SettingActivity);
        // the tests run the develop build: its developer block shows
        assertTrue(settings.findViewById(R.id.view_test_dev).isShown());
        settings.findViewById(R.id.v_logout).performClick();
        // Logging out asks for confirmation in a dialog, and the helper clicks its confirm label.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertTrue(StandIn.settleUntil(5000, () -> shows(home, "立即登录")));
        assertFalse(ConfigManager.getInstance().isLoggedIn());
        // The settings screen is still open and now hides its logout entry.
        assertFalse(settings.findViewById(R.id.v_logout).isShown());
    }

    /** Asks for a code on a bind page, as the user does, and types the code that the stand-in sent to this phone. */
    private void typeCode(Activity page, String phone) {
        page.findViewById(R.id.tv_get_captcha).performClick();
        assertTrue(StandIn.settleUntil(5000, () -> server.smsCode(phone) != null));
        ((EditText) page.findViewById(R.id.et_captcha)).setText(server.smsCode(phone));
    }

    @Test
    public void changingToAnotherAccountsPhoneMergesThatAccount() {
        StandIn.signIn("13800130001");
        ConfigManager.getInstance().logout();
        StandIn.signIn("13800130002");
        StoryNavigator.getInstance().openAccountSecurity(StandIn.app(), null);
        Activity security = StandIn.followStartedActivity();
        assertTrue(shows(security, "13800130002"));
        // a bound phone is changed: the server confirms the binding, then the old phone's code
        security.findViewById(R.id.parent_bind_phone).performClick();
        // The bind-phone entry opens a choice dialog; picking the change option starts the page
        // that verifies the old phone.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更换绑定"));
        Activity verify = StandIn.awaitStartedActivity(5000);
        assertTrue(verify instanceof PhoneBindActivity);
        assertTrue(shows(verify, "13800130002"));
        typeCode(verify, "13800130002");
        verify.findViewById(R.id.btn_bind).performClick();
        Activity bind = StandIn.awaitStartedActivity(5000);
        // Verifying the old phone finishes that page and opens a second PhoneBindActivity for the
        // new phone.
        assertTrue(bind instanceof PhoneBindActivity && verify.isFinishing());
        // the new phone signs in the first account: binding it asks to merge
        ((EditText) bind.findViewById(R.id.et_phone_num)).setText("13800130001");
        typeCode(bind, "13800130001");
        bind.findViewById(R.id.btn_bind).performClick();
        assertTrue(StandIn.settleUntil(5000, () -> dialogShows("账号合并提示")));
        // The merge prompt names the other account by its nickname, which is checked over the
        // dialog's whole text.
        assertTrue(StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("账号“用户0001”"));
        // The click result is not asserted; the success dialog checked next shows that the merge
        // went through.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认合并");
        assertTrue(StandIn.settleUntil(5000, () -> dialogShows("绑定成功")));
        assertTrue(shows(security, "13800130001"));
        // the phone now signs in this account
        ConfigManager.getInstance().logout();
        StandIn.signIn("13800130001");
        // After the merge, the first phone signs in to the second account, which shows that
        // account's nickname.
        assertEquals("用户0002", ConfigManager.getInstance().getCurrentUser().getNickName());
    }

    @Test
    public void aSecondCodeWithinAMinuteAsksForTheRobotCheck() throws Exception {
        String phone = "13800130003";
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) first.get().findViewById(R.id.et_phone_num)).setText(phone);
        first.get().findViewById(R.id.tv_get_captcha).performClick();
        assertTrue(StandIn.settleUntil(5000, () -> server.smsCode(phone) != null));
        String code = server.smsCode(phone);
        // the login page is left and opened again, and a code asked for again
        first.pause().stop().destroy();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_num)).setText(phone);
        login.findViewById(R.id.tv_get_captcha).performClick();
        assertTrue(StandIn.settleUntil(5000, () -> dialogShows("安全验证")));
        Dialog check = ShadowDialog.getLatestDialog();
        android.webkit.WebView web = ((com.zallemex.story.webview.WebViewLayout) check.findViewById(R.id.v_login_pattern)).getWebView();
        String url = shadowOf(web).getLastLoadedUrl();
        // The id of the check page is the last path segment before .html; the regex below cuts it
        // out for the answer.
        assertTrue(url, url.matches("http://m\\.story\\.example/captcha/\\w+\\.html\\?app=1"));
        // Showing the check has not replaced the stored code yet.
        assertEquals(code, server.smsCode(phone));
        // the check page answers through the app's bridge: the code is sent and the check closes
        Object bridge = shadowOf(web).getJavascriptInterface("tuerStoryAPI");
        java.lang.reflect.Method answer = bridge.getClass().getMethod("onRobotVerification", String.class);
        answer.setAccessible(true);
        // replaceAll drops everything up to the last slash and everything from .html on, so
        // ".../captcha/abc.html?app=1" gives "abc".
        answer.invoke(bridge, new JSONObject().put("capt_id", url.replaceAll(".*/|\\.html.*", "")).put("token", "t").toString());
        // A new stored code shows that the request was sent again after the check passed.
        assertTrue(StandIn.settleUntil(5000, () -> !code.equals(server.smsCode(phone))));
        assertFalse(check.isShowing());
    }

    /** The address of the picture that an image view shows: the model of its finished image request. */
    private static String shownUrl(android.widget.ImageView view) {
        Object request = view.getTag();
        // The view's tag is expected to hold Glide's request; null is returned until that request
        // completes, so callers poll.
        if (!(request instanceof com.bumptech.glide.request.Request) || !((com.bumptech.glide.request.Request) request).isComplete()) {
            return null;
        }
        try {
            // The model field is private, so it is read by reflection; if the field is missing,
            // the test fails with an AssertionError.
            java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            Object url = model.get(request);
            return url instanceof com.bumptech.glide.load.model.GlideUrl ? ((com.bumptech.glide.load.model.GlideUrl) url).toStringUrl() : String.valueOf(url);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The accounts that the stand-in holds, by phone. */
    private Map<String, JSONObject> accounts() {
        // Keyed by phone; each value is the account JSON that the server holds.
        return server.state("users", HashMap::new);
    }

    @Test
    public void aPickedAvatarIsUploadedAndShown() throws Exception {
        StandIn.signIn("13800130004");
        java.io.File photo = new java.io.File(StandIn.app().getFilesDir(), "me.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // A real 120 by 80 JPEG is written, so the picked file can be decoded.
            android.graphics.Bitmap.createBitmap(120, 80, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        }
        Activity home = meTab();
        home.findViewById(R.id.img_user_icon).performClick();
        Activity edit = StandIn.awaitStartedActivity(2000);
        assertTrue(edit instanceof EditInfoActivity);
        edit.findViewById(R.id.view_header_image).performClick();
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        // the picker opens the gallery; the photo picked there comes back cropped
        assertTrue(StandIn.settleUntil(2000, () -> shadowOf(StandIn.app()).peekNextStartedActivity() != null));
        android.content.Intent toPicker = shadowOf(StandIn.app()).getNextStartedActivity();
        // The picker is started from the intent the edit screen sent, and the gallery result is
        // handed to it directly because no gallery app runs.
        Activity picker = Robolectric.buildActivity(com.zhihu.matisse.ui.MatisseActivity.class, toPicker).setup().get();
        android.content.Intent toGallery = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(toGallery, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        // The picker's result goes back to the edit screen under the original request, which
        // carries on to the upload.
        shadowOf(edit).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // the server holds the uploaded picture as the user's head image; both pages show it
        assertTrue(StandIn.settleUntil(10000, () -> accounts().get("13800130004").optString("headimgurl").contains("/upload/")));
        String url = accounts().get("13800130004").getString("headimgurl");
        // Both the Me tab's icon and the edit screen's image must have finished loading the
        // server's URL.
        assertTrue(StandIn.settleUntil(10000, () -> url.equals(shownUrl(home.findViewById(R.id.img_user_icon)))
                && url.equals(shownUrl(edit.findViewById(R.id.iv_image)))));
        assertEquals(url, ConfigManager.getInstance().getCurrentUser().getHeadImageUrl());
        // The server stores the file under /upload/ in a numeric folder with a .jpg ending.
        assertTrue(url, url.matches("http://res\\.story-server\\.example/upload/\\d+/.+\\.jpg"));
    }

    @Test
    public void aPhoneThatCannotBeBoundIsRefusedWithTheReason() {
        StandIn.signIn("13800130005");
        // the page that a sign-in without a phone opens: it can be skipped
        Bundle style = new Bundle();
        // The bind page reads this style extra; 2 is the value used for the variant whose skip
        // option is clicked at the end.
        style.putInt("intent.extra.bind.phone.style", 2);
        StoryNavigator.getInstance().openPhoneBind(StandIn.app(), style);
        Activity bind = StandIn.followStartedActivity();
        ((EditText) bind.findViewById(R.id.et_phone_num)).setText("13800130005");
        typeCode(bind, "13800130005");
        bind.findViewById(R.id.btn_bind).performClick();
        // Binding the phone that is already on this account is refused, with the server's reason
        // shown in a dialog.
        assertTrue(StandIn.settleUntil(5000, () -> dialogShows("当前账号已绑定该手机号")));
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了"));
        ((EditText) bind.findViewById(R.id.et_phone_num)).setText("13800130006");
        // The code typed for the first phone is reused for another phone, so the server rejects it
        // as wrong.
        bind.findViewById(R.id.btn_bind).performClick();
        assertTrue(StandIn.settleUntil(5000, () -> dialogShows("验证码错误")));
        // The stored binding is unchanged after both refusals.
        assertEquals("13800130005", accounts().get("13800130005").optString("bind_mobile"));
        assertFalse(bind.isFinishing());
        assertTrue(click(bind.getWindow().getDecorView(), "跳过"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void profileFieldsAreCheckedBeforeAnythingIsSent() {
        // real-name check: CJK name only, an 18-character ID
        ConfigManager.getInstance().setExtraUser(ConfigManager.getInstance().getCurrentUser());
        // The real-name screen is opened directly; both checks below fail before any request is
        // made.
        Activity verify = Robolectric.buildActivity(IdVerificationActivity.class).setup().get();
        ((EditText) verify.findViewById(R.id.et_real_name)).setText("Tom");
        ((EditText) verify.findViewById(R.id.et_id_card)).setText("110101201001011234");
        verify.findViewById(R.id.btn_nav_finish).performClick();
        // A Latin name is refused before the ID is checked.
        assertEquals("姓名只能填写中文", toast());
        ((EditText) verify.findViewById(R.id.et_real_name)).setText("张小明");
        ((EditText) verify.findViewById(R.id.et_id_card)).setText("11010120100101123");
        verify.findViewById(R.id.btn_nav_finish).performClick();
        // The second ID has 17 characters, one short of 18, so it is refused and the screen stays
        // open.
        assertEquals("请输入正确的身份证号", toast());
        assertFalse(verify.isFinishing());

        // nickname: 1-15 characters
        StandIn.signIn("13800050006");
        // the screen opens on an empty stored nickname too
        ConfigManager.getInstance().getCurrentUser().setNickName("");
        Activity nick = Robolectric.buildActivity(EditInfoNickActivity.class).setup().get();
        ((EditText) nick.findViewById(R.id.et_nick)).setText("一二三四五六七八九十一二三四五六");
        // Sixteen characters are typed, one over the limit of 15.
        nick.findViewById(R.id.btn_nav_finish).performClick();
        assertEquals("昵称需为1-15个字", toast());
        ((EditText) nick.findViewById(R.id.et_nick)).setText("兔兔妈妈");
        nick.findViewById(R.id.btn_nav_finish).performClick();
        // A valid nickname is saved, the screen finishes, and the stored user then holds it.
        assertTrue(StandIn.settleUntil(5000, nick::isFinishing));
        assertEquals("兔兔妈妈", ConfigManager.getInstance().getCurrentUser().getNickName());
    }

    @Test
    public void guardedRoutesOpenLoginUntilSignedIn() {
        StoryNavigator.getInstance().openAccountSecurity(StandIn.app(), null);
        // While signed out, the guarded route starts LoginActivity instead of the requested
        // screen.
        assertTrue(StandIn.followStartedActivity() instanceof LoginActivity);
        StandIn.signIn("13800050007");
        StoryNavigator.getInstance().openAccountSecurity(StandIn.app(), null);
        assertTrue(StandIn.followStartedActivity() instanceof AccountSecurityActivity);
    }

    @Test
    public void taskSubmitsAreOffWhileLockedAndOncePerDay() {
        StandIn.signIn("13800050008");
        TaskSubmitter submitter = TaskSubmitter.getInstance();
        // TaskSubmitter is a shared singleton, so each submit below starts from a reset.
        submitter.reset();
        // 101: the tasks are locked, so submitting stops
        submitter.submitTask("story/listen", 0);
        // The locked answer turns the submitter off; the unlock through ShopUnlockRequest is what
        // lets the next submit earn coins.
        assertTrue(StandIn.settleUntil(5000, () -> !submitter.getEnabled()));
        assertEquals(100, StandIn.load(new ShopUnlockRequest()::loadData));
        submitter.reset();
        submitter.submitTask("story/listen", 0);
        assertTrue(StandIn.settleUntil(5000, () -> "每日听一个故事，获得5个兔币".equals(ShadowToast.getTextOfLatestToast())));
        // 102: done today already; submitting stays on
        ShadowToast.reset();
        submitter.reset();
        submitter.submitTask("story/listen", 0);
        // This is a fixed wait, because the check is that no toast appears and the submitter stays
        // enabled.
        StandIn.settle(1000);
        assertTrue(submitter.getEnabled());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    public static class RunOut {
        /**
         * Holds each run-out event's flag in arrival order.
         */
        final List<Boolean> got = new ArrayList<>();

        @Subscribe(tags = {@Tag("tag.run.out.of.limited.use.time")})
        public void onRunOut(Bundle bundle) {
            got.add(bundle.getBoolean("is.run.out.of.limited.use.time"));
        }
    }

    @Test
    public void useTimeLimitStopsPlayUntilTheDialogCloses() {
        RunOut players = new RunOut();
        RxBus.get().register(players);
        // The limit is set on ConfigManager; the dialog is expected within 3 s of opening a
        // screen.
        ConfigManager.getInstance().setLimitedUseTime(300L);
        // the change reaches the timer while no screen is up (earlier tests' applications hold timers too)
        StandIn.settle(100);
        try {
            Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertTrue(StandIn.settleUntil(3000, () -> ShadowDialog.getLatestDialog() instanceof UseTimeLimitDialog));
            // Exactly one true event has been posted by the time the dialog shows.
            assertEquals(List.of(true), players.got);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_use_time_limit_ok).performClick();
            // Closing the dialog posts a second event, with false.
            assertTrue(StandIn.settleUntil(2000, () -> players.got.size() == 2));
            assertEquals(List.of(true, false), players.got);
            assertFalse(activity.isFinishing());
        } finally {
            RxBus.get().unregister(players);
            ConfigManager.getInstance().setLimitedUseTime(null);
        }
    }
}
