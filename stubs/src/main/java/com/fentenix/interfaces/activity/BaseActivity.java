// Stand-in for the fentenix pay SDK core (outside product): the base of its pay screens.
package com.fentenix.interfaces.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().remove(this);
        super.onDestroy();
    }

    /** Closes the whole pay hub, this screen and the ones under it. */
    public void finishFullPyaHub() {
        ActivityManager.getInstance().finishAll();
    }

    public void showToastAtCenter(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
