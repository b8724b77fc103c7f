/*
 * Receives message lists or error text from WSClient; type marks them as received (TYPE_RCV) or
 * sent (TYPE_SEND).
 */
package com.galvenia.android.chat;

import com.galvenia.android.util.Message;

import java.util.ArrayList;

public interface CallBack {
    public static final int TYPE_RCV = 0;
    public static final int TYPE_SEND = 1;
    public void update(ArrayList<Message> msg, int type);
    public void error(String err);
}
