// Stand-in for the fentenix pay SDK core (outside product): the service center screen; account screens are not
// rebuilt, it only opens.
package com.fentenix.ui.activity;

import com.fentenix.interfaces.activity.BaseActivity;

public class ServiceCenterActivity extends BaseActivity {
}
