package com.zenlaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules of the pay records that buying, the purchase query and the user's records rest on. */
@RunWith(RobolectricTestRunner.class)
public class zbPayInfoMgrTest
{
    private static final long DAY = 24 * 3600 * 1000L;

    private zbPayInfoMgr mMgr;

    @Before
    public void createForAUser()
    {
        mMgr = new zbPayInfoMgr(Robolectric.buildActivity(Activity.class).get());
        mMgr.setUserId("u7");
    }

    private static zbPayInfo info(String gameOrderId, String orderId, long purchaseTm)
    {
        zbPayInfo info = new zbPayInfo();
        info.gameOrderId = gameOrderId;
        info.orderId = orderId;
        info.purchaseToken = orderId.isEmpty() ? "" : "t-" + orderId;
        info.goodsId = "gem";
        info.price = "0.99";
        info.purchaseTm = purchaseTm;
        return info;
    }

    @Test
    public void aRepeatedGameOrderIdIsDroppedAndOldRecordsAreNotSaved()
    {
        long now = System.currentTimeMillis();
        mMgr.insertPayInfo(info("A1", "o1", now));
        mMgr.insertPayInfo(info("A1", "o2", now));
        mMgr.insertPayInfo(info("A2", "o3", now - 6 * DAY));
        assertEquals(2, mMgr.payInfos.size());
        assertEquals("o1", mMgr.payInfos.get(0).orderId);

        mMgr.savePayInfos();
        mMgr.readLocalPayInfos();
        assertEquals(1, mMgr.payInfos.size());
        assertEquals("A1", mMgr.payInfos.get(0).gameOrderId);
        assertEquals(now, mMgr.payInfos.get(0).purchaseTm);
    }

    @Test
    public void aMalformedLineEndsTheReadKeepsTheLinesBeforeAndClosesTheFile() throws Exception
    {
        long now = System.currentTimeMillis();
        mMgr.insertPayInfo(info("A1", "o1", now));
        mMgr.insertPayInfo(info("A2", "o2", now));
        mMgr.savePayInfos();
        File file = new File(Robolectric.buildActivity(Activity.class).get().getFilesDir(), "payinfos/u7.txt");
        String[] lines = new String(Files.readAllBytes(file.toPath())).split("\n");
        Files.write(file.toPath(), (lines[0] + "\n{\"gameOrderId\":\n" + lines[1] + "\n").getBytes());

        mMgr.readLocalPayInfos();
        assertEquals(1, mMgr.payInfos.size());
        assertEquals("A1", mMgr.payInfos.get(0).gameOrderId);
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd")))
        {
            assertFalse(fds.map(zbPayInfoMgrTest::openedFile).anyMatch(file.toPath()::equals));
        }
    }

    private static Path openedFile(Path fd)
    {
        try { return Files.readSymbolicLink(fd); } catch (Exception e) { return fd; }
    }

    @Test
    public void aPurchaseMatchesThePendingRecordClosestBeforeItElseTheNewest()
    {
        mMgr.insertPayInfo(info("A1", "", 1000));
        mMgr.insertPayInfo(info("A2", "", 1500));
        mMgr.insertPayInfo(info("A3", "", 1700));
        mMgr.insertPayInfo(info("A4", "o4", 1590));
        assertEquals("A2", mMgr.getPayInfoByGoodIdAndOrderIdNul("gem", 1600).gameOrderId);
        assertEquals("A3", mMgr.getPayInfoByGoodIdAndOrderIdNul("gem", 900).gameOrderId);
        assertNull(mMgr.getPayInfoByGoodIdAndOrderIdNul("coin", 1600));
    }
}
