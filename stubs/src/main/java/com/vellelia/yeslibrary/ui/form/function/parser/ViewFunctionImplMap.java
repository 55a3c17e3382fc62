// Stand-in for the YES framework's script function table (outside product): functions are
// registered by name from their groups, and eval runs one by name.
package com.vellelia.yeslibrary.ui.form.function.parser;

import com.vellelia.yeslibrary.ui.form.expr.BaseViewFunctionImpl;
import com.vellelia.yeslibrary.ui.form.expr.ViewEvalContext;
import com.vellelia.yigo.parser.BaseFunImplCluster;
import com.vellelia.yigo.parser.IExecutor;

import java.util.HashMap;
import java.util.Map;

public final class ViewFunctionImplMap {

    private static final ViewFunctionImplMap VIEW = new ViewFunctionImplMap();

    private final Map<String, BaseViewFunctionImpl> functions = new HashMap<>();

    public static ViewFunctionImplMap getViewInstance() {
        return VIEW;
    }

    public synchronized void regFunctionImplCluster(BaseFunImplCluster cluster) {
        for (Object[] row : cluster.getImplTable()) {
            functions.put((String) row[0], (BaseViewFunctionImpl) row[1]);
        }
    }

    public void eval(String name, ViewEvalContext context, Object[] args, IExecutor exec) {
        BaseViewFunctionImpl function;
        synchronized (this) {
            function = functions.get(name);
        }
        if (function == null) {
            exec.terminate(false, new IllegalArgumentException("no script function " + name));
        } else {
            function.eval(name, context, args, exec);
        }
    }
}
