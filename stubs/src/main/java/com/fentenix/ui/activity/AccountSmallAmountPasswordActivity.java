// Stand-in for the fentenix pay SDK core (outside product): the small-amount password screen; account screens are not
// rebuilt, it only opens.
package com.fentenix.ui.activity;

import com.fentenix.interfaces.activity.BaseActivity;

public class AccountSmallAmountPasswordActivity extends BaseActivity {
}
