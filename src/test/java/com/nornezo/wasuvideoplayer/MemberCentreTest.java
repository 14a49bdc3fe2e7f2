/*
 * Robolectric tests drive the login, registration, welcome and VIP screens against a stub server
 * that is started once for the class. Each flow is judged by what it leaves behind: keys in the
 * shared-preferences singleton, the latest toast or dialog, and whether a screen is finishing. The
 * singleton keeps its state from one test to the next, so the user keys are cleared before every
 * test, and a test that needs a signed-in user writes USERID itself first. Waits poll with waitFor
 * until a reply has arrived, while idleFor runs the main looper for a fixed time when the point is
 * that nothing should happen.
 */
package com.nornezo.wasuvideoplayer;

import static com.nornezo.wasuvideoplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** Login, registration, auto-login, logout, VIP products and orders, VIP card and the channel VIP offer. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {

    @BeforeClass
    public static void startServer() {
        // Started once per class; every network call the screens make in these tests goes to this
        // server.
        StubServer.start();
    }

    @Before
    public void noUser() {
        // Runs before every test so that a user stored by an earlier test cannot log the next one
        // in or make it a VIP.
        forgetUser();
    }

    @Test
    public void registerThenLogInWithTheSameAccount() throws Exception {
        // The suffix is taken from the clock so each run asks for a different name; for example,
        // nanoTime ending in ...4273901234 gives 4273901234 % 100000 = 1234, so the name is
        // "dave1234".
        String name = "dave" + System.nanoTime() % 100000;
        LoginUserActivity login = Robolectric.buildActivity(LoginUserActivity.class).setup().get();
        login.findViewById(R.id.btnRegist).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginRegistActivity.class.getName(), next.getComponent().getClassName());
        LoginRegistActivity regist = Robolectric.buildActivity(LoginRegistActivity.class, next).setup().get();
        type(regist, R.id.etName, name);
        type(regist, R.id.etPwd, "secret12");
        type(regist, R.id.etEmail, name + "@mail.test");
        regist.findViewById(R.id.btnLogin).performClick();
        // The register screen closing is the sign of success, and the login screen that opened it
        // must close along with it.
        waitFor(regist::isFinishing);
        assertTrue(login.isFinishing());
        // Kept so the later login can be checked to return the same account id.
        String id = prefs().get("USERID");
        assertEquals(name, prefs().get("USERNAME"));

        // Clearing the keys makes the second half a real login rather than a read of what
        // registration stored.
        forgetUser();
        LoginUserActivity again = Robolectric.buildActivity(LoginUserActivity.class).setup().get();
        type(again, R.id.etName, name);
        type(again, R.id.etPwd, "secret12");
        again.findViewById(R.id.btnLogin).performClick();
        waitFor(again::isFinishing);
        assertEquals(id, prefs().get("USERID"));
        assertEquals(name + "@mail.test", prefs().get("USEREMAIL"));
        assertEquals("登录成功", toast());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        LoginUserActivity login = Robolectric.buildActivity(LoginUserActivity.class).setup().get();
        // The empty name and empty password are refused at once, with no server round trip, so
        // these asserts need no waitFor; the name check comes before the password check.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入用户名", toast());
        type(login, R.id.etName, "bob");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入密码", toast());
        type(login, R.id.etPwd, "wrongpass");
        login.findViewById(R.id.btnLogin).performClick();
        // Only the server can reject the password, so the toast is polled for.
        waitFor(() -> "用户名或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(prefs().get("USERID"));
    }

    @Test
    public void aTwoLetterAccountIsNotRegistered() throws Exception {
        LoginRegistActivity regist = Robolectric.buildActivity(LoginRegistActivity.class).setup().get();
        // Two characters is one below the lower bound that the refusal message names; nothing is
        // stored and the screen stays open.
        type(regist, R.id.etName, "ab");
        type(regist, R.id.etPwd, "secret12");
        type(regist, R.id.etEmail, "ab@mail.example");
        regist.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入3-16个字符的账号", toast());
        assertFalse(regist.isFinishing());
        assertNull(prefs().get("USERID"));
    }

    @Test
    public void autoLoginAtStartRestoresTheStoredUser() throws Exception {
        // Only the id is stored, so the name and email checked below must be fetched from the
        // server by WelcomeActivity.
        prefs().put("USERID", "10001");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> "alice".equals(prefs().get("USERNAME")));
        assertEquals("alice@mail.example", prefs().get("USEREMAIL"));
        assertFalse(Tools.isVip());
    }

    @Test
    public void buyingAProductLeavesAnUnpaidOrderAndNoVip() throws Exception {
        prefs().put("USERID", "10002");
        VipProductsActivity vip = Robolectric.buildActivity(VipProductsActivity.class).setup().get();
        LinearLayout products = vip.findViewById(R.id.layout02);
        // Products load asynchronously; four is the number of rows the stub server's list
        // produces.
        waitFor(() -> products.getChildCount() == 4);
        assertEquals("VIP一月包", ((TextView) products.getChildAt(0).findViewById(R.id.txt_days)).getText().toString());
        products.getChildAt(0).findViewById(R.id.btn_vip).performClick();
        // No payment completes under the test, so the purchase ends in the cancel toast and leaves
        // no VIP status.
        String cancelled = vip.getString(R.string.vip_pay_cancel);
        waitFor(() -> cancelled.equals(toast()));
        assertFalse(Tools.isVip());

        VipProductsActivity reopened = Robolectric.buildActivity(VipProductsActivity.class).setup().get();
        LinearLayout records = reopened.findViewById(R.id.layout03);
        // A fresh screen lists orders in layout03, and the one order here is the unpaid one left
        // by the cancelled purchase.
        waitFor(() -> records.getChildCount() == 1);
        assertEquals("VIP一月包", ((TextView) records.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void anOrderTheServerRefusesStartsNoPayment() throws Exception {
        // An id for which the server refuses the order, so no payment or toast should follow.
        prefs().put("USERID", "99999");
        VipProductsActivity vip = Robolectric.buildActivity(VipProductsActivity.class).setup().get();
        LinearLayout products = vip.findViewById(R.id.layout02);
        waitFor(() -> products.getChildCount() == 4);
        products.getChildAt(0).findViewById(R.id.btn_vip).performClick();
        // Since nothing is expected, the looper runs for two seconds instead of waiting on a
        // condition, giving any late reply time to show a toast.
        idleFor(Duration.ofSeconds(2));
        assertNull(toast());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void anActivationCodeIsRefused() throws Exception {
        prefs().put("USERID", "10002");
        VipActivateCodeActivity card = Robolectric.buildActivity(VipActivateCodeActivity.class).setup().get();
        // Creating the activity registers it with PanelManage under 36.
        assertSame(card, PanelManage.getInstance().getPanel(36));
        type(card, R.id.et_activatecode, "VIP30DAYS0001");
        card.findViewById(R.id.btn_activatecode).performClick();
        String refused = card.getString(R.string.vip_activecode_failed);
        TextView msg = card.findViewById(R.id.txt_msg);
        // The refusal appears in txt_msg, not in a toast, so the text view is polled.
        waitFor(() -> refused.equals(msg.getText().toString()));
        assertFalse(Tools.isVip());
    }

    @Test
    public void theChannelOfferOpensAndIsNotGranted() throws Exception {
        prefs().put("USERID", "10002");
        prefs().put("USERNAME", "bob");
        // The static channel id is set before TabActivity is built so the offer can start; finally
        // puts back 10000 so later tests run with the usual value.
        Constants.wasu_channel = 10045;
        try {
            TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
            Intent[] offer = new Intent[1];
            // Each poll advances the looper by half a second and drains every activity started so
            // far, keeping only the GetVipActivity intent.
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Intent i;
                while ((i = shadowOf(tab).getNextStartedActivity()) != null) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(GetVipActivity.class.getName())) offer[0] = i;
                }
                return offer[0] != null;
            });
            GetVipActivity getVip = Robolectric.buildActivity(GetVipActivity.class, offer[0]).setup().get();
            getVip.findViewById(R.id.btn_get_vip).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("领取失败", ((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString());
            // "0" in VIP_STATUS is what the refused grant writes.
            assertEquals("0", prefs().get("VIP_STATUS"));
            assertFalse(Tools.isVip());
            // closed before the reply comes: no dialog is shown on the finished screen
            prefs().remove("VIP_STATUS");
            GetVipActivity closed = Robolectric.buildActivity(GetVipActivity.class, offer[0]).setup().get();
            closed.findViewById(R.id.btn_get_vip).performClick();
            closed.findViewById(R.id.btn_close).performClick();
            waitFor(() -> "0".equals(prefs().get("VIP_STATUS")));
            // The same dialog instance means the closed screen showed no dialog of its own when
            // the reply came.
            assertSame(dialog, ShadowDialog.getLatestDialog());
        } finally {
            Constants.wasu_channel = 10000;
        }
    }

    private static void forgetUser() {
        // Every key that login, registration or the VIP flows write, so that no user or VIP state
        // survives.
        for (String key : new String[]{"USERID", "USERNAME", "USEREMAIL", "VIP_DAYS", "VIP_STATUS", "ISGETVIP"}) {
            prefs().remove(key);
        }
    }

    private static SharedPreferencesUtils prefs() {
        return SharedPreferencesUtils.getInstance();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The latest toast's text, also for the custom-view toasts the login screens show. */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // The login screens' custom toasts carry their text in tvMessage; a toast without that
        // view falls back to the shadow's plain text.
        TextView custom = t.getView() == null ? null : t.getView().findViewById(R.id.tvMessage);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static void idleFor(Duration d) throws InterruptedException {
        // A wall-clock loop that idles the main looper every 50 ms, so replies posted to the main
        // thread from background work are handled during the window.
        long end = System.currentTimeMillis() + d.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
