/*
 * Loads exit cross-promotion items on a background thread from the ADNet exit data, skips entries
 * whose link Utils.isInstall reports, and fetches their images ahead of time through
 * ImageDownloader. getCurPushItem picks one item by comparing item ids with the last shown id kept
 * in SharedPreferences, and caches that choice in mCurPushItem. exitGame either ends the process
 * or shows an ExitDialog for that item and stores its id, so the next session moves on to a later
 * item. Initialize must run first, because every other method reads mContext or mDownloader.
 */
package com.games.gp.sdks.exit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.games.gp.sdks.ImageDownloader;
import com.games.gp.sdks.Utils;
import com.games.gp.sdks.ad.net.ADNet;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitPushManager
{
    private ExitPushData mPushData;
    private Context mContext = null;
    private ImageDownloader mDownloader = null;
    /**
     * Cached last shown id, where -1 means not read yet; only values above 0 are trusted, so a
     * stored 0 is read again from preferences on each call.
     */
    private int mLastPushItemId = -1;
    /**
     * Set on the first successful pick and kept for the life of the instance; RefreshData does not
     * clear it.
     */
    private ExitPushItem mCurPushItem = null;
    
    private ExitPushManager()
    {
    }
    
    private static ExitPushManager _instance = null;
    /**
     * Created on first call; all state lives in this one instance.
     */
    public static ExitPushManager getInstance()
    {
        if(_instance == null)
            _instance = new ExitPushManager();
        return _instance;
    }
    
    /** 初始化 */
    public void Initialize(final Context context)
    {
        // Stored before the thread starts, because the parsing code calls Utils.isInstall and
        // getLastPushItemId with it.
        mContext = context;
        mDownloader = new ImageDownloader(mContext);
        new Thread(new Runnable(){public void run()
        {
            // Until this line runs, mPushData stays null and getCurPushItem and canShowExit report
            // nothing to show.
            mPushData = new ExitPushData();
            mPushData.items = new ArrayList<>();
            String exitData = ADNet.getInstance().GetExitData();
            try
            {
                JSONObject obj = new JSONObject(exitData);
                // Missing or malformed data ends parsing here; the outer catch swallows errors,
                // leaving whatever items were added so far.
                if(!obj.has("data"))return;
                JSONObject data = obj.optJSONObject("data");
                if(data == null)return;
                if(data.has("images"))
                {
                    try
                    {
                        JSONObject imgObj = data.optJSONObject("images");
                        if(imgObj != null)
                        {
                            Iterator<String> keys = imgObj.keys();
                            if(keys != null)
                            {
                                while(keys.hasNext())
                                {
                                    // Keys under "images" are item ids; a key that is not an
                                    // integer gives id 0.
                                    String _id = keys.next();
                                    JSONObject _data = imgObj.optJSONObject(_id);
                                    int id = 0;
                                    try{id = Integer.parseInt(_id);}catch(Exception e){}
                                    ExitPushItem item = ExitPushItem.Parse(id, _data);
                                    if(item == null)continue;
                                    if(Utils.isInstall(mContext, item.linkUrl))continue;
                                    mPushData.items.add(item);
                                }
                            }
                        }
                        // canShowExit only looks for an image already held by the downloader, so
                        // the current item's image is fetched here and the bitmap is recycled at
                        // once.
                        new Thread(new Runnable(){public void run()
                        {
                            ExitPushItem _item = getCurPushItem();
                            if(_item == null)return;
                            Bitmap bit = mDownloader.getPic(_item.imgUrl);
                            if(bit != null)bit.recycle();
                        }}).start();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if(data.has("mores"))
                {
                    try
                    {
                        JSONArray arr = data.optJSONArray("mores");
                        for(int i = 0;i < arr.length();i++)
                        {
                            JSONObject _obj = arr.getJSONObject(i);
                            // Entries under "mores" take their array index as id and go into the
                            // same items list as the "images" entries.
                            ExitPushItem item = ExitPushItem.Parse(i, _obj);
                            if(item == null)continue;
                            if(Utils.isInstall(mContext, item.linkUrl))continue;
                            mPushData.items.add(item);
                            final ExitPushItem _item = item;
                            // Tries a direct fetch first; if it returns null, the fetch is retried
                            // once on its own thread.
                            Bitmap bit = mDownloader.getPic(item.imgUrl);
                            if(bit != null)bit.recycle();
                            else
                            {
                                new Thread(new Runnable(){public void run()
                                {
                                    Bitmap bit = mDownloader.getPic(_item.imgUrl);
                                    if(bit != null)bit.recycle();
                                }}).start();
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch(Exception e1)
            {
            }
            // Runs after both sections, even after a parse error, so the chosen item's image is
            // requested whenever any item was added.
            ExitPushItem _item = getCurPushItem();
            if(_item == null)return;
            Bitmap bit = mDownloader.getPic(_item.imgUrl);
            if(bit != null)bit.recycle();
        }}).start();
    }
    
    /** 点击交叉信息 */
    public void OnClick(ExitPushItem item)
    {
        String link = item.linkUrl;
        if(link.startsWith("http"))
        {
            Utils.callWebBrowser(mContext, link);
        }
        else if(link.startsWith("www"))
        {
            Utils.callWebBrowser(mContext, link);
        }
        else
        {
            Uri uri = Uri.parse("market://details?id=" + link);
            Utils.startIntent(mContext, uri, "com.android.vending");
        }
    }
    
    /** 刷新数据 */
    public void RefreshData()
    {
        // Drops entries whose link is now reported installed from both lists; an already cached
        // mCurPushItem stays chosen.
        if(mPushData == null)return;
        if(mPushData.items == null && mPushData.mores == null)return;
        if(mPushData.items != null)
        {
            ArrayList<ExitPushItem> dels = new ArrayList<>();
            for(int i = 0;i < mPushData.items.size();i++)
            {
                ExitPushItem _item = mPushData.items.get(i);
                if(Utils.isInstall(mContext, _item.linkUrl))dels.add(_item);
            }
            if(dels.size() > 0)mPushData.items.removeAll(dels);
        }
        if(mPushData.mores != null)
        {
            ArrayList<ExitPushItem> dels = new ArrayList<>();
            for(int i = 0;i < mPushData.mores.size();i++)
            {
                ExitPushItem _item = mPushData.mores.get(i);
                if(Utils.isInstall(mContext, _item.linkUrl))dels.add(_item);
            }
            if(dels.size() > 0)mPushData.mores.removeAll(dels);
        }
    }
    
    /** 获取上次推送游戏ID */
    public int getLastPushItemId()
    {
        if(mLastPushItemId > 0)
            return mLastPushItemId;
        SharedPreferences sp = mContext.getSharedPreferences("exit_push", Context.MODE_PRIVATE);
        mLastPushItemId = sp.getInt("exit_push_last_id", 0);
        return mLastPushItemId;
    }
    
    /** 设置上次推送游戏ID */
    public void setLastPushItemId(int id)
    {
        // Writes only to preferences, not to mLastPushItemId, so a value already cached above 0 is
        // what getLastPushItemId keeps returning in this process.
        SharedPreferences sp = mContext.getSharedPreferences("exit_push", Context.MODE_PRIVATE);
        sp.edit().putInt("exit_push_last_id", id).apply();
    }
    
    /** 获取推送数据 */
    public ExitPushData getData()
    {
        return mPushData;
    }
    
    /**  获取当前推送的游戏 */ 
    public ExitPushItem getCurPushItem()
    {
        if(mCurPushItem != null)return mCurPushItem;
        if(mPushData == null || mPushData.items == null || mPushData.items.size() == 0)
            return null;
        // Picks the first item whose id is above the last shown id, e.g. ids [3, 7, 9] with last 7
        // gives 9, and with last 9 it wraps to the first item, 3.
        int current = getLastPushItemId();
        for(int i = 0;i < mPushData.items.size();i++)
        {
            ExitPushItem _item = mPushData.items.get(i);
            if(_item.id > current)
            {
                mCurPushItem = _item;
                return _item;
            }
        }
        mCurPushItem = mPushData.items.get(0);
        return mCurPushItem;
    }
    
    /** 能否弹出交叉信息 */
    public boolean canShowExit()
    {
        ExitPushItem _item = getCurPushItem();
        if(_item == null)return false;
        if(mDownloader == null)return false;
        if(mPushData == null)return false;
        if(TextUtils.isEmpty(_item.linkUrl))return false;
        if(TextUtils.isEmpty(_item.imgUrl))return false;
        // Requires the image to be present already; no download is started here.
        Bitmap bit = mDownloader.getPicWithoutDownload(_item.imgUrl);
        if(bit == null)
            return false;
        bit.recycle();
        return true;
    }
    
    /** 退出游戏 */
    public void exitGame()
    {
        if(!canShowExit())
        {
            // With nothing to show, the process is ended at once.
            System.exit(0);
            return;
        }
        ExitPushItem item = getCurPushItem();
        ExitDialog dlg = new ExitDialog(mContext, item, mDownloader.getPicWithoutDownload(item.imgUrl));
        dlg.show();
        // Recorded after showing, so the next pick starts after this id.
        setLastPushItemId(item.id);
    }
}
