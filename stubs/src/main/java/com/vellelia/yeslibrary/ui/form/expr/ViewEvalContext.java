// Stand-in for the YES framework's form evaluation context (outside product): the screen a script
// runs in.
package com.vellelia.yeslibrary.ui.form.expr;

import android.content.Context;

import com.vellelia.yigo.parser.IEvalContext;

public class ViewEvalContext implements IEvalContext {

    private final Context context;

    public ViewEvalContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context.getApplicationContext();
    }
}
