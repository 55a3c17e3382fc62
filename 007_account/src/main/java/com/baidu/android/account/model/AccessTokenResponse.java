/*
 * Carries an AccessTokenResult in content next to the inherited ret and msg status fields.
 */
package com.baidu.android.account.model;

import java.io.Serializable;

public class AccessTokenResponse extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -435838417454393708L;

    public AccessTokenResult content;
}
