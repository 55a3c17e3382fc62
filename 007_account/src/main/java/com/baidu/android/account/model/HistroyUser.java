/*
 * Serializable record pairing a user string with a long timesap value.
 */
package com.baidu.android.account.model;

import java.io.Serializable;

public class HistroyUser implements Serializable {
    private static final long serialVersionUID = -2051109091668501932L;

    public String user;
    public long timesap;
}
