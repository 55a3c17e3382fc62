package com.baidu.android.pay.model;

import java.io.Serializable;

/** The server's answer to a request for a card's SMS code. */
public class CheckCardInfoResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public Content content;

    public static class Content implements Serializable {
        private static final long serialVersionUID = 1L;
        /** Whether the wallet itself sent the code (else the bank did). */
        public boolean send_sms_by_bfb;
    }
}
