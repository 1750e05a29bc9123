/*
 * Draws the mail box in a translucent full-screen dialog and switches between a list screen and a
 * detail screen by rebuilding the whole content view each time. Both screens read and change the
 * shared MailBiz singleton. Its mailList feeds the adapter, read and reward flags go back through
 * saveMailState, and deletions go to its spf preferences. show has to run first, since it measures
 * the window and loads the stored mails before it builds the list. The close button and a touch
 * outside both end in dismiss, which tells the listener held in SDKCallbacks.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.gp.sdks.BaseDialog;
import com.games.gp.sdks.Logger;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The mail box: the stored mails, unread first. A mail opened is marked read; its reward goes to
 * the game through SDKCallbacks.giveUserReward; the clear button deletes the read mails whose
 * reward is taken, and their ids stay out of later lists. On dismiss SDKCallbacks.mMailListener
 * is told.
 */
public class MailDialog extends BaseDialog {
    /**
     * Both screens use these fixed ids for their title and bottom bar. newCenterParams places the
     * middle area between them.
     */
    private static final int ID_TITLE = 0x00006001;
    private static final int ID_BOTTOM = 0x00006002;

    private Context mContext = null;
    /**
     * Set in show to the shorter side of the window. Each panel is a square seven eighths of this
     * size, so it fits in either orientation.
     */
    private int curWidth = 0;
    private boolean isLandscape = false;
    /**
     * Set anew by each showList. clearReadMails, reached only from the list's Delete button,
     * refreshes it after removing mails.
     */
    private MailAdapter adapter = null;

    public MailDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        // Runs however the dialog closes, so SDKCallbacks.mMailListener is told once per
        // dismissal. When no listener is set, nothing happens.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MailCloseListener listener = SDKCallbacks.mMailListener;
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // width and height come from BaseDialog and are read after super.show(). The smaller one
        // sizes the panel: for example, 1920x1080 gives curWidth 1080 and a 945-pixel square.
        isLandscape = width > height;
        curWidth = isLandscape ? height : width;
        // The stored mails are loaded before showList, so the adapter's first getCount sees them.
        MailBiz.getInstance().loadData();
        showList();
        this.setCanceledOnTouchOutside(true);
    }

    private String getString(String key) {
        return Res.getString(mContext, key);
    }

    @SuppressWarnings("deprecation")
    private RelativeLayout newPanel(String background) {
        RelativeLayout rlRoot = new RelativeLayout(mContext);
        rlRoot.setGravity(Gravity.CENTER);
        RelativeLayout rlContent = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rlContentParams = new RelativeLayout.LayoutParams(
                curWidth * 7 / 8, curWidth * 7 / 8);
        rlContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlContent.setLayoutParams(rlContentParams);
        rlContent.setBackgroundDrawable(util.getDrawable(background, scale));
        rlRoot.addView(rlContent);
        this.setContentView(rlRoot);
        return rlContent;
    }

    @SuppressWarnings("deprecation")
    private Button newButton(String background, String text) {
        Button button = new Button(mContext);
        button.setBackgroundDrawable(util.getDrawable(background, scale));
        button.setText(text);
        button.setTextColor(Res.color.title);
        return button;
    }

    @SuppressWarnings("deprecation")
    private void showList() {
        // The background art follows the orientation found in show.
        RelativeLayout panel = newPanel(isLandscape ? Res.drawable.draw_mail_bg_landscape : Res.drawable.draw_mail_bg);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setId(ID_TITLE);
        tvTitle.setText(getString(Res.string.lab_email));
        tvTitle.setTextColor(Res.color.title);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setBackgroundDrawable(util.getDrawable(Res.drawable.draw_mail_title, scale));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.setMargins(0, getWidth(20), 0, getWidth(20));
        panel.addView(tvTitle, titleParams);

        Button btnClose = newButton(Res.drawable.draw_mail_close_btn, getString(Res.string.lab_Close));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panel.addView(btnClose, closeParams);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailDialog.this.dismiss();
            }
        });

        LinearLayout bottom = new LinearLayout(mContext);
        bottom.setId(ID_BOTTOM);
        bottom.setGravity(Gravity.CENTER);
        bottom.setBackgroundDrawable(util.getDrawable(isLandscape
                ? Res.drawable.draw_mail_bottom_bg_landscape : Res.drawable.draw_mail_bottom_bg, scale));
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This button's label is fixed text, not a resource string.
        Button btnClear = newButton(Res.drawable.draw_mail_clear_btn, "Delete");
        bottom.addView(btnClear);
        panel.addView(bottom, bottomParams);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearReadMails();
            }
        });

        TextView tvEmpty = new TextView(mContext);
        tvEmpty.setText(getString(Res.string.lab_no_email));
        tvEmpty.setTextColor(Color.GRAY);
        tvEmpty.setGravity(Gravity.CENTER);
        // The empty-state text sits in the same middle area as the list. setEmptyView below shows
        // it only while the adapter counts zero mails.
        panel.addView(tvEmpty, newCenterParams());

        ListView listView = new ListView(mContext);
        listView.setId(Res.id.listview);
        adapter = new MailAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(tvEmpty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes MailBiz.mailList directly, because the adapter reads that
                // list live.
                showDetail((Mail) adapter.getItem(position));
            }
        });
        panel.addView(listView, newCenterParams());
    }

    /** Fills the panel between the title and the bottom bar. */
    private RelativeLayout.LayoutParams newCenterParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Both screens give their title and bottom views ID_TITLE and ID_BOTTOM in the same panel,
        // so these rules resolve there.
        params.addRule(RelativeLayout.BELOW, ID_TITLE);
        params.addRule(RelativeLayout.ABOVE, ID_BOTTOM);
        params.setMargins(getWidth(20), 0, getWidth(20), 0);
        return params;
    }

    @SuppressWarnings("deprecation")
    private void showDetail(final Mail mail) {
        // A mail is marked read only on its first opening. saveMailState stores the flag so the
        // list label and the unread count reflect it.
        if (mail.isRead != 1) {
            mail.isRead = 1;
            MailBiz.getInstance().saveMailState();
        }
        // Replaces the list screen. Back calls showList, which builds a new list and a new
        // adapter.
        RelativeLayout panel = newPanel(Res.drawable.draw_mail_detail_bg);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setId(ID_TITLE);
        tvTitle.setText(mail.title);
        tvTitle.setTextColor(Res.color.title);
        tvTitle.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, getWidth(20), 0, getWidth(20));
        panel.addView(tvTitle, titleParams);

        LinearLayout bottom = new LinearLayout(mContext);
        bottom.setId(ID_BOTTOM);
        bottom.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.setMargins(0, getWidth(20), 0, getWidth(20));
        panel.addView(bottom, bottomParams);

        // There are three cases. With no reward text, only Back shows. A taken reward shows a grey
        // note. An untaken reward shows the get button.
        if (!TextUtils.isEmpty(mail.reward)) {
            if (mail.isReward == 1) {
                TextView tvGot = new TextView(mContext);
                tvGot.setText(getString(Res.string.lab_has_get_reward));
                tvGot.setTextColor(Color.GRAY);
                bottom.addView(tvGot);
            } else {
                Button btnGet = newButton(Res.drawable.draw_mail_detail_lingqu_btn, getString(Res.string.lab_free_get));
                bottom.addView(btnGet);
                btnGet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mail is marked before the game is told, so a second tap gives
                        // nothing.
                        mail.isReward = 1;
                        MailBiz.getInstance().saveMailState();
                        SDKCallbacks.giveUserReward(mail.reward);
                        // Redrawing the same mail now goes through the taken-reward branch, so the
                        // get button is gone.
                        showDetail(mail);
                    }
                });
            }
        }
        Button btnBack = newButton(Res.drawable.draw_mail_detail_close_btn, getString(Res.string.lab_Close));
        bottom.addView(btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });

        TextView tvContent = new TextView(mContext);
        tvContent.setText(mail.content);
        tvContent.setTextColor(Color.DKGRAY);
        tvContent.setPadding(getWidth(15), getWidth(15), getWidth(15), getWidth(15));
        tvContent.setBackgroundDrawable(util.getDrawable(Res.drawable.draw_mail_detail_content_bg, scale));
        panel.addView(tvContent, newCenterParams());
    }

    /**
     * Deletes the read mails that have no reward left to take. Their ids join the stored
     * "delete_mail_id" list, which MailBiz leaves out of every later fetch.
     */
    private void clearReadMails() {
        MailBiz biz = MailBiz.getInstance();
        if (biz.mailList == null) {
            return;
        }
        // Starts from the ids already stored so that earlier deletions survive the rewrite. On a
        // malformed stored value the error is logged and the ids read before it are kept.
        ArrayList<Mail> delMails = new ArrayList<>();
        try {
            String delString = biz.spf.getString("delete_mail_id", "");
            if (!"".equals(delString)) {
                JSONArray jsonArray = new JSONArray(delString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Mail mail = new Mail();
                    mail.id = jsonArray.getJSONObject(i).getInt("id");
                    delMails.add(mail);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        // The loop runs over a copy, so removing from mailList inside it does not disturb the
        // iteration.
        for (Mail mail : new ArrayList<>(biz.mailList)) {
            // For example, a read mail with reward text and isReward 0 stays, while a read mail
            // with no reward, or one whose reward was taken, is removed. Unread mails always stay.
            if (mail.isRead == 1 && (TextUtils.isEmpty(mail.reward) || mail.isReward == 1)) {
                delMails.add(mail);
                biz.mailList.remove(mail);
            }
        }
        // The stored list is rewritten from the earlier ids plus the newly removed mails. The
        // trimmed mailList is then saved and the list redrawn.
        biz.spf.edit().putString("delete_mail_id", biz.getDelIds(delMails)).apply();
        biz.saveMailState();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads MailBiz.mailList on every call instead of holding a copy, so any change to that list
     * shows after notifyDataSetChanged.
     */
    private class MailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            ArrayList<Mail> list = MailBiz.getInstance().mailList;
            // A list not yet loaded counts as empty, which brings up the empty-state text.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return MailBiz.getInstance().mailList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift when mails are removed.
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Mail mail = (Mail) getItem(position);
            TextView item = new TextView(mContext);
            item.setId(Res.id.item_content);
            item.setPadding(getWidth(20), getWidth(20), getWidth(20), getWidth(20));
            item.setTextColor(Res.color.title);
            String text = mail.title;
            // Read rows get the read label after two spaces, plus the read background. The
            // landscape row backgrounds are used in both orientations.
            if (mail.isRead == 1) {
                text += "  " + getString(Res.string.lab_readied);
            }
            item.setText(text);
            item.setBackgroundDrawable(util.getDrawable(mail.isRead == 1
                    ? Res.drawable.draw_mail_item_read_bg_landscape : Res.drawable.draw_mail_item_bg_landscape, scale));
            return item;
        }
    }
}
