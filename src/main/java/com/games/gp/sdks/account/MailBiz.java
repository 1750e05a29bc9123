/*
 * Keeps a local mailbox by merging mail from the server with a copy saved in SharedPreferences,
 * ordering unread before read, and counting unread mail. One shared instance holds mailList, which
 * every method reads or replaces. Both getMailList variants rebuild the list from server data,
 * drop ids stored under "delete_mail_id", carry read and reward flags over from the saved copy,
 * and write the result back under "mail". loadData reorders the list or reloads it from storage,
 * and saveMailState persists it. timerGetMail repeats the string fetch every ten minutes, and
 * showMailDialog opens the dialog on the UI thread.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.games.gp.sdks.GlobalHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailBiz {
    /**
     * Created on the first getInstance call; later calls return the same object, so mailList and
     * spf are shared by every caller.
     */
    private static MailBiz instance = null;
    SharedPreferences spf;
    public int neverReadNum = 0;
    public MailBiz() {
        // Needs GlobalHelper's current activity to be set before the first getInstance call; the
        // private "mail_file" store holds the keys "mail" and "delete_mail_id".
        spf = GlobalHelper.getmCurrentActivity().getSharedPreferences("mail_file", Context.MODE_PRIVATE);
    }
    public static MailBiz getInstance() {
        if (instance == null) {
            instance = new MailBiz();
        }
        return instance;
    }
    /**
     * Stays null until loadData or a getMailList call builds it.
     */
    public ArrayList<Mail> mailList = null;

    /**
     * Splits mail into unread and read groups and rebuilds mailList with unread first, keeping the
     * order inside each group; for example isRead values A=1, B=0, C=2 give B, C, A.
     */
    public void loadData(){
        ArrayList<Mail> readMailList = new ArrayList<>();
        ArrayList<Mail> noReadMailList = new ArrayList<>();
        if (mailList != null && mailList.size() != 0){
            for (Mail mail : mailList){
                // Only an isRead of 1 counts as read; 0 or any other value is placed with the
                // unread mail.
                if (mail.isRead == 0){
                    //未读
                    noReadMailList.add(mail);
                }else if (mail.isRead == 1){
                    //已读
                    readMailList.add(mail);
                }else {
                    noReadMailList.add(mail);
                }
            }
        }else {
            // Reached only when the in-memory list is null or empty, so the saved JSON is the
            // fallback source.
            String string = spf.getString("mail", "");
            if (!"".equals(string)){
                try {
                    JSONArray jsonArray = new JSONArray(string);
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Mail mail = new Mail(jsonObject);
                        if (mail.isRead == 0){
                            noReadMailList.add(mail);
                        }else if (mail.isRead == 1){
                            readMailList.add(mail);
                        }else {
                            noReadMailList.add(mail);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure partway through keeps the mail read before the error, and
                    // those still become the new list.
                    e.printStackTrace();
                }
            }
        }
        // After loadData, mailList is never null, even when nothing is stored.
        mailList = new ArrayList<>();
        mailList.addAll(noReadMailList);
        mailList.addAll(readMailList);
    }

    /**
     * Returns a JSON array of {"id":…} objects; for example mails with ids 3 and 7 give
     * [{"id":3},{"id":7}]. A null or empty list, or a JSON error, gives the empty string.
     */
    public String getDelIds(ArrayList<Mail> mailDelIds){
        String result = "";
        if (mailDelIds != null && mailDelIds.size() != 0){
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i< mailDelIds.size(); i++){
                    Mail mail = mailDelIds.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", mail.id);
                    jsonArray.put(jsonObject);
                }
                result = jsonArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Counts only isRead == 0, while loadData also treats other non-1 values as unread; a null
     * list gives 0.
     */
    public int getNeverReadMailNum(){
        int num = 0;

        if (mailList != null && mailList.size() != 0){
            for (Mail mail : mailList){
                if (mail.isRead == 0){
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * Writes the whole current list as JSON under "mail", replacing what was stored before.
     */
    public void saveMailState(){
        String mailString = new Mail().toJson(mailList);
        if (spf != null){
            SharedPreferences.Editor edit = spf.edit();
            edit.putString("mail", mailString);
            edit.apply();
        }
    }
    /**
     * Builds the list from an already parsed server array instead of fetching it; the merge and
     * pruning steps match the String overload.
     */
    public void getMailList(JSONArray jsonArray){
        try {
            mailList = new ArrayList<>();
            ArrayList<Mail> data = new ArrayList<>();
            // A malformed delete list is skipped after logging, so no server mail is filtered out.
            String delString = spf.getString("delete_mail_id", "");
            ArrayList<Integer> delMailIdList = new ArrayList<>();
            if (!"".equals(delString)) {
                try {
                    JSONArray jsonArray1 = new JSONArray(delString);
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                        delMailIdList.add(jsonObject1.getInt("id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Server mail whose id appears in the delete list is left out of both data and
                // mailList.
                if (jsonArray != null && jsonArray.length() > 0){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Mail mail = new Mail(jsonObject);
                        boolean isDelete = false;
                        for (int id : delMailIdList) {
                            if (mail.id == id) {
                                isDelete = true;
                                break;
                            }
                        }
                        if (!isDelete) {
                            data.add(mail);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // mailList was created at the start of the method, so this check always passes.
                if (mailList != null) {
                    mailList.addAll(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            ArrayList<Mail> delList = new ArrayList<>();
            try {
                // For each saved mail with the same id as server mail, its local isRead and
                // isReward are copied onto the server object. Saved mail the server didn't send is
                // appended after the server mail, and the read ones are noted in delList.
                String mailString = spf.getString("mail", "");
                if (!"".equals(mailString)) {
                    JSONArray jsonArray1 = new JSONArray(mailString);
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        boolean isAdd = true;
                        JSONObject jsonObject = jsonArray1.getJSONObject(i);
                        Mail mail = new Mail(jsonObject);
                        for (int j = 0; j < data.size(); j++) {
                            if (mail.id == data.get(j).id) {
                                data.get(j).isRead = mail.isRead;
                                data.get(j).isReward = mail.isReward;
                                isAdd = false;
                            }
                        }
                        if (isAdd) {
                            if (mail.isRead != 0) {
                                delList.add(mail);
                            }
                            mailList.add(mail);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Pruning runs only when the merged list has at least 10 entries, and it removes only
            // saved-only mail that was read. For example, 6 server mails plus 5 saved-only mails
            // (3 read) make 11, leaving 8; 4 plus 5 make 9, so nothing is removed.
            int num = 10;
            if (mailList.size() >= num){
                for (Mail mail : delList){
                    // Removes the same objects that were added to mailList above.
                    mailList.remove(mail);
                }
            }
            // The saved order is server mail first, then saved-only mail; unread-first ordering
            // happens only in loadData.
            SharedPreferences.Editor edit = spf.edit();
            edit.putString("mail", new Mail().toJson(mailList));
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Gets the server response synchronously from PlaneBiz with the given params, then applies the
     * same delete filter, flag merge, pruning and save as the JSONArray overload.
     */
    public void getMailList(final String params) {
        try {
            mailList = new ArrayList<>();
            ArrayList<Mail> data = new ArrayList<>();
            String delString = spf.getString("delete_mail_id", "");
            ArrayList<Integer> delMailIdList = new ArrayList<>();
            if (!"".equals(delString)) {
                try {
                    JSONArray jsonArray1 = new JSONArray(delString);
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                        delMailIdList.add(jsonObject1.getInt("id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                String response = PlaneBiz.getInstance().getMailList(params);
                JSONObject jsonObject = new JSONObject(response);
                // A missing status or a status other than 1 leaves data empty, so the new list
                // holds only the saved mail.
                if (jsonObject.has("status") && (jsonObject.getInt("status") == 1)) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        Mail mail = new Mail(jsonObject1);

                        boolean isDelete = false;
                        for (int id : delMailIdList) {
                            if (mail.id == id) {
                                isDelete = true;
                                break;
                            }
                        }
                        if (!isDelete) {
                            data.add(mail);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (mailList != null) {
                    mailList.addAll(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            ArrayList<Mail> delList = new ArrayList<>();
            try {
                String mailString = spf.getString("mail", "");
                if (!"".equals(mailString)) {
                    JSONArray jsonArray1 = new JSONArray(mailString);
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        boolean isAdd = true;
                        JSONObject jsonObject = jsonArray1.getJSONObject(i);
                        Mail mail = new Mail(jsonObject);
                        for (int j = 0; j < data.size(); j++) {
                            if (mail.id == data.get(j).id) {
                                data.get(j).isRead = mail.isRead;
                                data.get(j).isReward = mail.isReward;
                                isAdd = false;
                            }
                        }
                        if (isAdd) {
                            if (mail.isRead != 0) {
                                delList.add(mail);
                            }
                            mailList.add(mail);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int num = 10;
            if (mailList.size() >= num){
                for (Mail mail : delList){
                    mailList.remove(mail);
                }
            }
            SharedPreferences.Editor edit = spf.edit();
            edit.putString("mail", new Mail().toJson(mailList));
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定时拉取邮件
     */
    public void timerGetMail(final String params){
        // A Handler created without a Looper binds to the calling thread's Looper, so this must be
        // called on a thread that has one.
        final Handler handler = new Handler();
        // The first fetch runs ten minutes (600000 ms) after this call. Each run then posts itself
        // again, and every call to this method starts another independent chain.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fetches through the shared instance rather than the object that started the
                // timer.
                MailBiz.getInstance().getMailList(params);
                // schedule the next fetch
                handler.postDelayed(this, 10*60*1000);
            }
        }, 10*60*1000);
    }

    public static void showMailDialog(MailCloseListener mailCloseListener) {
        // The listener is stored in a static field before the dialog is posted, so it is already
        // set when the dialog runs.
        SDKCallbacks.mMailListener = mailCloseListener;
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Uses whichever activity is current when the UI thread runs this, not when
                // showMailDialog was called.
                new MailDialog(GlobalHelper.getmCurrentActivity()).show();
            }
        });
    }

}
