package com.zenlaren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenlaren.Activity.zbMainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: launches zbMainActivity under Robolectric as Android does, then plays the
 * native side's part, reading events as type|param1|param2 a line from the file that -Devents
 * names and handing each to zbNativeHelper.EventHandler, and prints each screen Android is asked
 * to open. -DluaLog=FILE stands for the Lua log that the game's last run left in files/gamedmp.
 * Run: mvn test -Dtest=GameStart -Devents=FILE [-DluaLog=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
    @Test
    public void run() throws Exception
    {
        ShadowLog.stream = System.out;
        if (System.getProperty("luaLog") != null)
        {
            // the Lua log that the game's last run left
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gamedmp");
            dir.mkdirs();
            Files.copy(Paths.get(System.getProperty("luaLog")), new File(dir, "luaLog.txt").toPath());
        }
        ShadowActivity activity = shadowOf(Robolectric.setupActivity(zbMainActivity.class));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("events"))))
        {
            if (line.trim().isEmpty())
                continue;
            String[] event = line.split("\\|", 3);
            System.out.println("event " + line);
            zbNativeHelper.EventHandler(Integer.parseInt(event[0].trim()), event.length > 1 ? event[1] : "",
                    event.length > 2 ? event[2] : "");
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = activity.getNextStartedActivity()) != null; )
                System.out.println("Android is asked to open " + started);
        }
    }
}
