package com.zenlaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;
import com.zenlaren.Activity.LuaGLSurfaceView;
import com.zenlaren.Activity.zbMainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import dumpserver.DumpServer;

/** The game's jobs, each through zbMainActivity as Android starts it and EventHandler as native calls it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
    private final PrintStream mStdout = System.out;
    private final ByteArrayOutputStream mNative = new ByteArrayOutputStream();

    @Before
    public void captureNative() { System.setOut(new PrintStream(mNative, true)); }

    @After
    public void restore()
    {
        System.setOut(mStdout);
        BillingClient.setSelling(false);
    }

    /** What native has received since the last call. */
    private String received()
    {
        String lines = mNative.toString();
        mNative.reset();
        return lines;
    }

    private static zbMainActivity start() { return Robolectric.setupActivity(zbMainActivity.class); }

    private static File filesDir() { return RuntimeEnvironment.getApplication().getFilesDir(); }

    private static String logs(String tag)
    {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            text.append(item.msg).append('\n');
        return text.toString();
    }

    @Test
    public void startShowsTheGameFullScreenAndTellsNative()
    {
        zbMainActivity activity = start();
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof LuaGLSurfaceView);
        String lines = received();
        assertTrue(lines, lines.contains("SetInitPhoneInfo(\"\", \"" + Locale.getDefault().getLanguage() + "|" + Locale.getDefault() + "|\")"));
        assertTrue(lines, lines.contains("SetChannelName(\"googleplay\")"));

        int hidden = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        View decor = activity.getWindow().getDecorView();
        assertEquals(hidden, decor.getSystemUiVisibility());
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(hidden, decor.getSystemUiVisibility());
    }

    @Test
    public void startSendsTheLastLuaLog() throws Exception
    {
        Path received = Files.createTempDirectory("dumps");
        HttpServer server = DumpServer.start(received);
        try
        {
            new File(filesDir(), "gamedmp").mkdirs();
            Files.write(new File(filesDir(), "gamedmp/luaLog.txt").toPath(), "lua: attempt to call nil".getBytes());
            start();
            Path log = received.resolve("luaLog.txt");
            // the server may have created the file but not yet written all of it
            for (int i = 0; i < 100 && !(Files.exists(log) && Files.size(log) == 24); i++)
                Thread.sleep(100);
            assertEquals("lua: attempt to call nil", new String(Files.readAllBytes(log)));
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    public void startWithoutALuaLogSendsNothing() throws Exception
    {
        Path received = Files.createTempDirectory("dumps");
        HttpServer server = DumpServer.start(received);
        try
        {
            start();
            File dir = new File(filesDir(), "gamedmp");
            for (int i = 0; i < 100 && !dir.isDirectory(); i++)
                Thread.sleep(100);
            assertTrue(dir.isDirectory());
            Thread.sleep(300);
            assertEquals(0, received.toFile().list().length);
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    public void logInAnswersNativeWithTheAccountOrTheError()
    {
        ShadowActivity activity = shadowOf(start());
        zbNativeHelper.EventHandler(1002, "1", "");
        Intent signIn = activity.getNextStartedActivityForResult().intent;
        assertNotNull(signIn);
        activity.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("idToken", "tok-9").putExtra("id", "1077"));
        String lines = received();
        assertTrue(lines, lines.contains("SetLoginState(true)"));
        assertTrue(lines, lines.contains("SetLoginUserData(\"tok-9\", \"1077\", \"googleplay\")"));

        zbNativeHelper.EventHandler(1002, "1", "");
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(received().contains("CallJavaBack(\"LOGIN_ERROR\", \"Google Error: 12501\")"));

        zbNativeHelper.EventHandler(1002, "2", "");
        assertEquals(null, activity.getNextStartedActivityForResult());
    }

    @Test
    public void buyingAnItemAnswersNativeAndKeepsTheRecord() throws Exception
    {
        start();
        zbNativeHelper.EventHandler(1005, "1", "u1");
        BillingClient.setSelling(true);
        zbNativeHelper.EventHandler(1003, "1", "A1;0.99;gem");
        String lines = received();
        assertTrue(lines, Pattern.compile("SetPayOrderInfo\\(\"A1\", \"[^|\"]+\\|gem\\|[^|\"]+\\|0.99\\|\"\\)\nSetPayOrderState\\(1\\)").matcher(lines).find());
        String saved = new String(Files.readAllBytes(new File(filesDir(), "payinfos/u1.txt").toPath()));
        assertTrue(saved, saved.contains("\"gameOrderId\":\"A1\""));

        zbNativeHelper.EventHandler(1003, "2", "S1;4.99;vip");
        lines = received();
        assertTrue(lines, Pattern.compile("SetPayOrderInfo\\(\"S1\", \"[^|\"]+\\|vip\\|[^|\"]+\\|4.99\\|\"\\)\nSetPayOrderState\\(1\\)").matcher(lines).find());

        BillingClient.setSelling(false);
        zbNativeHelper.EventHandler(1003, "1", "A2;0.99;gem");
        assertEquals("SetPayOrderState(0)\n", received());
    }

    @Test
    public void queryingPurchasesRecoversTheUnrecordedOnes()
    {
        start();
        received();
        zbNativeHelper.EventHandler(1016, "queryPurchase", "");
        assertTrue(received().startsWith("SetPayOrderState(0)"));

        Purchase held = BillingClient.sell("gem", BillingClient.SkuType.INAPP);
        zbNativeHelper.EventHandler(1016, "queryPurchase", "");
        assertTrue(received().startsWith("SetPayOrderInfo(\"gem;" + held.getOrderId() + ";" + held.getPurchaseToken() + "\", \"\")\nSetPayOrderState(2)\n"));
        zbNativeHelper.EventHandler(1016, "queryPurchase", "");
        assertTrue(received().startsWith("SetPayOrderState(0)"));
    }

    @Test
    public void payRecordsAreReadBackForTheUserAndDeletedByGameOrderId() throws Exception
    {
        File file = new File(filesDir(), "payinfos/u2.txt");
        file.getParentFile().mkdirs();
        long now = System.currentTimeMillis();
        Files.write(file.toPath(), ("{\"gameOrderId\":\"A1\",\"goodsId\":\"gem\",\"purchaseToken\":\"t1\",\"orderId\":\"o1\",\"price\":\"0.99\",\"purchaseTm\":" + now + "}\n"
                + "{\"gameOrderId\":\"A2\",\"goodsId\":\"gem\",\"purchaseToken\":\"t2\",\"orderId\":\"o2\",\"price\":\"0.99\",\"purchaseTm\":" + now + "}\n").getBytes());
        start();
        zbNativeHelper.EventHandler(1005, "1", "u2");
        zbNativeHelper.EventHandler(1016, "deleteOrder", "A1");
        String saved = new String(Files.readAllBytes(file.toPath()));
        assertFalse(saved, saved.contains("\"A1\""));
        assertTrue(saved, saved.contains("\"gameOrderId\":\"A2\""));
    }

    @Test
    public void gameDataGoesToAnalytics()
    {
        start();
        zbNativeHelper.EventHandler(1005, "1001", "level_up");
        zbNativeHelper.EventHandler(1005, "1", "1077");
        zbNativeHelper.EventHandler(1005, "", "ignored");
        String logged = logs("FirebaseAnalytics");
        assertTrue(logged, logged.contains("logEvent level_up"));
        assertTrue(logged, logged.contains("setUserId 1077"));
        assertFalse(logged, logged.contains("ignored"));
    }

    @Test
    public void quitExitsTheProcessWithZero()
    {
        start();
        int[] status = { -1 };
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(Permission permission) { }

            @Override
            public void checkExit(int code)
            {
                status[0] = code;
                throw new SecurityException("exit trapped");
            }
        });
        try
        {
            zbNativeHelper.EventHandler(1004, "", "");
            fail("the game did not exit");
        }
        catch (SecurityException expected) { }
        finally
        {
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
    }

    @Test
    public void openingALinkStartsAView()
    {
        zbMainActivity activity = start();
        zbNativeHelper.EventHandler(1009, "https://example.com/news", "");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/news"), view.getData());
    }

    @Test
    public void clipboardOptionCopiesTheText()
    {
        zbMainActivity activity = start();
        zbNativeHelper.EventHandler(1016, "clipboard", "invite-7Q2");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-7Q2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void backKeyTellsNativeOncePerPress()
    {
        zbMainActivity activity = start();
        received();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 500, 1));
        assertEquals("CallJavaBack(\"click_back\", \"1\")\n", received());
    }

    @Test
    public void reviewIsLaunchedWhenItsRequestSucceeds()
    {
        start();
        zbMainActivity.getInstance().appReview();
        assertTrue(logs("ReviewManager").contains("review flow shown"));
    }
}
