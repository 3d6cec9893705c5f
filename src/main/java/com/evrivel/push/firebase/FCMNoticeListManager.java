/*
 * Hands out notification ids from a rotating pool of at most five.
 */
package com.evrivel.push.firebase;

import java.util.ArrayList;
import java.util.List;

public class FCMNoticeListManager {

    private static final FCMNoticeListManager mFCMNoticeListManager = new FCMNoticeListManager();
    private List<Integer> mNoticeList;
    private static final int MAX_MSG = 5;

    public static FCMNoticeListManager getIntance(){
        return mFCMNoticeListManager;
    }

    /**
     * The list is created lazily and keeps ids in use order. The first five calls return 1 to 5;
     * after that each call moves the oldest id to the tail and reuses it, so the sixth call
     * returns 1 and the seventh returns 2.
     */
    public int generateNoticeId(){
        if (mNoticeList == null) {
            mNoticeList = new ArrayList<>();
        }

        int nId;
        if (mNoticeList.size() > MAX_MSG - 1) {
            Integer integer = mNoticeList.get(0);
            // remove is given an Integer object, so it removes by value, not by index.
            mNoticeList.remove(integer);
            mNoticeList.add(integer);
            nId = integer;
        } else {
            nId = mNoticeList.size() + 1;
            mNoticeList.add(nId);
        }
        return nId;
    }

}
