/*
 * Keeps a per-user list of purchase records in memory and mirrors it to a text file under the
 * app's files directory, in a payinfos folder, with one JSON object per line. The constructor
 * creates that folder, and setUserId picks the file name, so setUserId must run before
 * readLocalPayInfos or savePayInfos touch the file. Records are unique by game order id. They are
 * looked up by purchase token, or by goods id for records that still lack a Play order id. Any
 * change made through deletePayInfoByGameOrderId or savePayInfos rewrites the whole file, leaving
 * out records older than five days.
 */
package com.zenlaren;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 计费订单管理
 */
public class zbPayInfoMgr 
{
    /**
     * In-memory records; they reach the file only when savePayInfos runs.
     */
    public ArrayList<zbPayInfo> payInfos = null;

    private Activity mMainActivity = null;

    /**
     * Until setUserId runs, the file name is empty and the path points at the folder itself, so
     * readLocalPayInfos finds no file to read.
     */
    private String mUserId = "";
    private String mPayInfoPath = "";
    private String mPayInfoFileName = "";

    /**
     * 构造函数
     */
    public zbPayInfoMgr(Activity p)
    {
        mMainActivity  = p;
        init();
    }

    /**
     * 初始化用户id
     * @param s
     */
    public void setUserId(String s)
    {
        // Each user id gets its own file, for example "u1" maps to payinfos/u1.txt.
        mUserId = s;
        mPayInfoFileName = mUserId + ".txt";
    }

    /**
     * 初始化计费订单信息，存本地文件名
     */
    private void init()
    {
        // Starts empty; records arrive through insertPayInfo or readLocalPayInfos.
        payInfos = new ArrayList<zbPayInfo>();
        mPayInfoPath = mMainActivity.getFilesDir().getAbsolutePath() + "/payinfos/";
        File file = new File(mPayInfoPath);
        // mkdirs also creates any missing parent folders; its result is ignored, so a failure only
        // shows later as a file error that is caught and printed.
        if (!file.exists())
            file.mkdirs();
    }

    /**
     *  是否存在计费订单
     * @param gameOrderId　游戏订单id
     * @return　true, 存在
     */
    private boolean containsOrder(String gameOrderId)
    {
        // Linear scan; the equals call runs on the stored id, so a record whose gameOrderId is
        // null would throw here.
        for (zbPayInfo info : payInfos)
        {
            if (info.gameOrderId.equals(gameOrderId))
                return true;
        }
        return false;
    }

    /**
     * 插入订单信息
     * @param info
     */
    public void insertPayInfo(zbPayInfo info)
    {
        // Duplicates are ignored silently, so the first record with a given game order id wins,
        // both for live inserts and for lines read from the file.
        if (containsOrder(info.gameOrderId))
            return;

        payInfos.add(info);
    }

    /**
     * 删除游戏id
     * @param gameOrderId
     */
    public void deletePayInfoByGameOrderId(String gameOrderId)
    {
        for (zbPayInfo info : payInfos)
        {
            if (info.gameOrderId.equals(gameOrderId))
            {
                // Removing inside the for-each is followed at once by break, so the iterator is
                // never advanced after the list changes; only the first match is removed.
                payInfos.remove(info);
                break;
            }
        }
        // Saves even when no record matched, which still prunes expired records from the file.
        savePayInfos();
    }

    /**
     * 从本地文件读取订单
     */
    public void readLocalPayInfos()
    {
        // Replaces memory with the file contents, so records not yet saved are lost.
        payInfos.clear();

        String fileName = mPayInfoPath + mPayInfoFileName;
        File file = new File(fileName);
        // With no file yet, for example a new user, the list simply stays empty.
        if (file.isFile() && file.exists())
        {
            FileInputStream fileInputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try
            {
                fileInputStream = new FileInputStream(file);
                inputStreamReader = new InputStreamReader(fileInputStream);
                bufferedReader = new BufferedReader(inputStreamReader);

                String strFileLine = "";
                // Each line must be one full JSON object with all six keys; a missing key or bad
                // number throws and ends the read, keeping only the records parsed before that
                // line.
                while ((strFileLine = bufferedReader.readLine()) != null)
                {
                    // String转换为json
                    JSONObject jb = new JSONObject(strFileLine);
                    String orderId = jb.getString("orderId");
                    String purchaseToken = jb.getString("purchaseToken");
                    String gameOrderId = jb.getString("gameOrderId");
                    String goodsId = jb.getString("goodsId");
                    String price = jb.getString("price");
                    // purchaseTm is read as a string and parsed; JSONObject.getString also returns
                    // the text of a number written by savePayInfos.
                    long purchaseTm = Long.parseLong(jb.getString("purchaseTm"));

                    zbPayInfo pi = new zbPayInfo();
                    pi.purchaseToken = purchaseToken;
                    pi.gameOrderId = gameOrderId;
                    pi.goodsId = goodsId;
                    pi.orderId = orderId;
                    pi.price = price;
                    pi.purchaseTm = purchaseTm;
                    // Goes through insertPayInfo so repeated game order ids in the file collapse
                    // to one record.
                    insertPayInfo(pi);
                }

            } catch (Exception e) {
                // Read errors are printed, not thrown, so callers cannot tell a partial read from
                // a full one.
                e.printStackTrace();
            } finally {
                // Closing the reader closes the stream under it, also when a line ended the read.
                try
                {
                    if (bufferedReader != null)
                        bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存计费订单到本地
     */
    public void savePayInfos()
    {
        BufferedWriter bufferedWriter = null;
        try
        {
            // 创建文件
            String fileName = mPayInfoPath + mPayInfoFileName;
            File file = new File(fileName);
            // Creates an empty target file so the later rename has a file to replace.
            if (!file.exists())
                file.createNewFile();

            // Each save rewrites the whole list into a new file, which then replaces the old
            // one, so a save that fails partway leaves the last saved list whole.
            File newFile = new File(fileName + ".new");
            FileWriter fileWriter = new FileWriter(newFile);
            bufferedWriter = new  BufferedWriter(fileWriter);

            // Only records newer than five days are written: 5*24*3600*1000 is 432,000,000 ms, so
            // a record bought six days ago is dropped from the file while it stays in memory until
            // the next read.
            for (zbPayInfo info : payInfos)
            {
                // 超过5天的订单不再保存
                long expireTm = 5 * 24 * 3600*1000;
                if (System.currentTimeMillis()-info.purchaseTm < expireTm)
                {
                    // 订单转换为Json
                    JSONObject jb = new JSONObject();
                    jb.put("gameOrderId", info.gameOrderId);
                    jb.put("goodsId", info.goodsId);
                    jb.put("purchaseToken", info.purchaseToken);
                    jb.put("orderId", info.orderId);
                    jb.put("price", info.price);
                    jb.put("purchaseTm", info.purchaseTm);

                    // Writes one compact JSON line per record, matching what readLocalPayInfos
                    // parses line by line.
                    bufferedWriter.write(jb.toString());
                    bufferedWriter.newLine();
                }
            }
            // The writer must be flushed and closed before the rename so the new file is complete
            // on disk.
            bufferedWriter.flush();
            bufferedWriter.close();
            // A failed rename is turned into an exception, which is printed like any other save
            // error.
            if (!newFile.renameTo(file))
                throw new IOException("cannot replace " + fileName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try
            {
                if (bufferedWriter != null)
                    bufferedWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取订单信息
     * @param token
     * @return
     */
    public zbPayInfo getPayInfoByToken(String token)
    {
        // Returns the first record whose token matches; pending records have an empty token, so an
        // empty token would match the oldest pending one.
        for (zbPayInfo info : payInfos)
        {
            if (info.purchaseToken.equals(token))
                return info;
        }
        return null;
    }

    /**
     * Finds the pending record, one with an empty Play order id, for a goods id that a Play
     * purchase at purchaseTm most likely belongs to.
     */
    public zbPayInfo getPayInfoByGoodIdAndOrderIdNul(String goodsId, long purchaseTm)
    {
        List<zbPayInfo> list  = new ArrayList<zbPayInfo>();

        zbPayInfo retInfo = null;
        // Scans from the end, so the list holds candidates newest first and list.get(0) is the
        // most recently added one.
        for (int i=payInfos.size()-1;i>=0;i--){
            zbPayInfo info = payInfos.get(i);
            if (info == null) continue;
            // A record with a null orderId or goodsId would throw here; records built by this code
            // always set both.
            if (info.orderId.equals("") && info.goodsId.equals(goodsId)){
                list.add(info);
            }
        }

        // 取购买时间之前最近的一条未完成订单
        long minLen = purchaseTm;
        for(zbPayInfo info:list){
            // Only records created strictly before the purchase time count.
            if (info.purchaseTm < purchaseTm){
                // minLen starts at purchaseTm, so the chosen gap must be smaller than the purchase
                // time itself. Example: records for goods g at 100, 400 and 700 with purchaseTm
                // 500 give gaps 400 then 100, and the record at 400 wins.
                if ((purchaseTm-info.purchaseTm) < minLen){
                    minLen = purchaseTm-info.purchaseTm;
                    retInfo = info;
                }
            }
        }
        // When no record predates the purchase, for example purchaseTm 50 in the example above,
        // the newest candidate (700) is used instead.
        if (retInfo == null  &&  list.size() > 0)
        {
            retInfo = list.get(0);
        }

        // Null when no pending record has this goods id.
        return retInfo;
    }

}
