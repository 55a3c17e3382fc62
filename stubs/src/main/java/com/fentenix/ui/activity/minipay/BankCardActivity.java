// Stand-in for the fentenix pay SDK core (outside product): the bound-card list; it only opens.
package com.fentenix.ui.activity.minipay;

import com.fentenix.interfaces.activity.BaseActivity;

public class BankCardActivity extends BaseActivity {
}
