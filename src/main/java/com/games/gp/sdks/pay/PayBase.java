/*
 * Base for payment backends that turns each public request into a Message sent through
 * SendMessage. OnHandlerMessage then dispatches each message by its what code to the matching
 * abstract hook. Callers get no direct result; outcomes arrive later through the PayCallback or
 * _Callback carried in the message. Requests with several arguments are bundled into small holder
 * objects because a Message carries a single obj.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.games.gp.sdks.HandlerAble;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks._Callback;

import java.util.List;

import org.json.JSONObject;

public abstract class PayBase extends HandlerAble {
    public static final int REQUEST_BUY = 7901;

    /**
     * Only queues the activity; dealInit runs when the handler delivers the message.
     */
    public void InitPay(Activity activity) {
        Message msg = new Message();
        msg.what = MSG_DO_INIT;
        msg.obj = activity;
        SendMessage(msg);
    }

    public void Buy(BuyInfo buyInfo) {
        Message msg = new Message();
        msg.what = MSG_DO_BUY;
        msg.obj = buyInfo;
        SendMessage(msg);
    }

    public void CheckMulMonthValidate(List<BuyInfo> buyInfos, PayCallback callback) {
        Message msg = new Message();
        msg.what = MSG_DO_CHECK_MULMONTH;
        CheckMulMonthInfo cm = new CheckMulMonthInfo();
        cm.callback = callback;
        cm.infos = buyInfos;
        msg.obj = cm;
        SendMessage(msg);
    }

    public void upgradeMonthCharge(BuyInfo oldData, BuyInfo newData, final PayCallback callback) {
        Message msg = new Message();
        msg.what = MSG_DO_UPGRADE_MONTH;
        UpgardeInfo ui = new UpgardeInfo();
        ui.newInfo = newData;
        ui.oldInfo = oldData;
        ui.callback = callback;
        msg.obj = ui;
        SendMessage(msg);
    }


    /******************类继承方法******************************/

    protected abstract void dealInit(Activity activity);

    protected abstract void dealBuy(BuyInfo data);

    public abstract boolean onHandleActivityResult(int requestCode, int resultCode, final Intent data);

    protected boolean doExit(Activity activity) {
        return false;
    }

    protected abstract void doCheckMulMonthValidate(List<BuyInfo> buyInfos, PayCallback payCallback);

    protected abstract void doUpgradeMonthCharge(BuyInfo oldData, BuyInfo newData, PayCallback callback);

    /**
     * 获取计费信息
     */
    public JSONObject getChargeDetailImmediate(final int itemChargePriceIndex, final String productId) {
        // The default returns null, so backends without product details report none.
        return null;
    }

    /**
     * The default answers with a null result instead of leaving the callback waiting; a null
     * callback is tolerated.
     */
    public void doGetChargesDetailLogic(List<BuyInfo> 计费列表, final _Callback callback) {
        if (callback != null) {
            callback.OnResult(null);
        }
    }

    /**
     * Final, so every backend's detail query passes through the handler before reaching
     * doGetChargesDetailLogic.
     */
    public final void doGetChargesDetail(List<BuyInfo> 计费列表, _Callback callback) {
        Logger.e("doGetChargesDetail");
        Message msg = new Message();
        msg.what = MSG_DO_GET_CHARGE_DETAILS;
        GetChargeDetailsInfo cm = new GetChargeDetailsInfo();
        cm.callback = callback;
        cm.infos = 计费列表;
        msg.obj = cm;
        SendMessage(msg);
    }


    /**
     * Message codes for OnHandlerMessage; a message with any other what falls through the switch
     * unhandled.
     */
    private static final int MSG_DO_INIT = 0x9001;
    private static final int MSG_DO_BUY = 0x9002;
    private static final int MSG_DO_UPGRADE_MONTH = 0x9004;
    private static final int MSG_DO_CHECK_MULMONTH = 0x9005;
    private static final int MSG_DO_GET_CHARGE_DETAILS = 0x9006;

    @SuppressWarnings("unchecked")
    @Override
    protected void OnHandlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_DO_INIT:
                dealInit((Activity) msg.obj);
                break;
            case MSG_DO_BUY:
                dealBuy((BuyInfo) msg.obj);
                break;
            case MSG_DO_UPGRADE_MONTH:
                UpgardeInfo ui = (UpgardeInfo) msg.obj;
                doUpgradeMonthCharge(ui.oldInfo, ui.newInfo, ui.callback);
                break;
            case MSG_DO_CHECK_MULMONTH:
                CheckMulMonthInfo cm = (CheckMulMonthInfo) msg.obj;
                doCheckMulMonthValidate(cm.infos, cm.callback);
                break;
            case MSG_DO_GET_CHARGE_DETAILS:
                GetChargeDetailsInfo skus = (GetChargeDetailsInfo) msg.obj;
                doGetChargesDetailLogic(skus.infos, skus.callback);
                break;
        }
    }

    /**
     * Holders that carry a BuyInfo list or pair together with its callback as the single
     * Message.obj.
     */
    static class GetChargeDetailsInfo {
        public _Callback callback;
        public List<BuyInfo> infos;
    }

    static class CheckMulMonthInfo {
        public PayCallback callback;
        public List<BuyInfo> infos;
    }

    static class UpgardeInfo {
        public PayCallback callback;
        public BuyInfo newInfo;
        public BuyInfo oldInfo;
    }

    /**
     * Notifies Unity of a recovered purchase by sending the chargeId to the SDKLinkUI object's
     * GMGMissionOrders method. Any exception is printed and dropped, so the caller carries on.
     */
    protected void dealMissOrder(String chargeId) {
        try {
            Logger.i("dealMissOrder >> " + chargeId);
            UnityHelper.UnitySendMessage("SDKLinkUI",
                    "GMGMissionOrders", chargeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
