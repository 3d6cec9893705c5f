/*
 * Keeps the history of accounts signed in on this device, newest first, as JSON in SPUtil. An
 * account signed in again replaces its older entry; accounts without a user name are not kept.
 */
package com.evrivel.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrivel.bean.ModoUserinfoBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SaveLoginUtil {
    /**
     * Preferences key for the JSON array of saved accounts, read and written by both methods.
     */
    private static final String KEY_ACCOUNTS = "accountHistory";
    private static final int MAX_ACCOUNTS = 10;

    public static void savePwd(Context context, String username, String password, String loginType) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        List<ModoUserinfoBean> accounts = getUserData(context);
        // Drops every stored entry with the same user name and login type, so duplicates already
        // in the JSON go too; the same name under another login type is kept.
        Iterator<ModoUserinfoBean> it = accounts.iterator();
        while (it.hasNext()) {
            ModoUserinfoBean old = it.next();
            if (TextUtils.equals(old.username, username) && TextUtils.equals(old.loginType, loginType)) {
                it.remove();
            }
        }
        ModoUserinfoBean account = new ModoUserinfoBean();
        account.username = username;
        account.password = password;
        account.loginType = loginType;
        accounts.add(0, account);
        // Keeps the ten newest: with ten stored, the new one makes eleven and the last, oldest
        // entry is removed.
        while (accounts.size() > MAX_ACCOUNTS) {
            accounts.remove(accounts.size() - 1);
        }
        SPUtil.getInstance(context).putString(KEY_ACCOUNTS, JSON.toJSONString(accounts));
    }

    public static List<ModoUserinfoBean> getUserData(Context context) {
        String json = SPUtil.getInstance(context).getString(KEY_ACCOUNTS);
        if (!TextUtils.isEmpty(json)) {
            try {
                // A mutable copy, since savePwd adds and removes on it; if parsing throws, an
                // empty list comes back and the next save overwrites the stored history.
                return new ArrayList<>(JSON.parseArray(json, ModoUserinfoBean.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }
}
