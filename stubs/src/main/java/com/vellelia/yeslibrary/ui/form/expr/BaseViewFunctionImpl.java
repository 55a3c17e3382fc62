// Stand-in for the YES framework's script function base (outside product): eval keeps the call's
// arguments and runs the function; a function that is not async hands its value to the executor,
// and an error stops the script through the executor.
package com.vellelia.yeslibrary.ui.form.expr;

import com.vellelia.yigo.parser.IEvalContext;
import com.vellelia.yigo.parser.IExecutor;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseViewFunctionImpl {

    private Object[] args = new Object[0];

    public abstract Object evalImpl(String name, ViewEvalContext context, Object[] args, IExecutor exec)
            throws Throwable;

    public boolean checkAsync(String name, IEvalContext context, Object[] args) {
        return false;
    }

    /** The argument at index as a JSON array (given as one or as its text), or null. */
    protected JSONArray getJSONArray(int index) {
        if (index >= args.length || args[index] == null) {
            return null;
        }
        if (args[index] instanceof JSONArray) {
            return (JSONArray) args[index];
        }
        try {
            return new JSONArray(String.valueOf(args[index]));
        } catch (JSONException e) {
            return null;
        }
    }

    public synchronized void eval(String name, ViewEvalContext context, Object[] args, IExecutor exec) {
        this.args = args;
        try {
            Object result = evalImpl(name, context, args, exec);
            if (!checkAsync(name, context, args)) {
                exec.resume(result);
            }
        } catch (Throwable e) {
            exec.terminate(false, e);
        }
    }
}
