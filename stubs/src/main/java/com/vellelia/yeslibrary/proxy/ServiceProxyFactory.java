// Stand-in for the YES app framework's service proxy (outside product) and the app server behind
// it: there is no app server; a call is logged (tag "ServiceProxy": service name and parameters)
// and answered with its parameters; a call without a service name fails.
package com.vellelia.yeslibrary.proxy;

import android.text.TextUtils;
import android.util.Log;

import com.vellelia.yeslibrary.app.IAppProxy;

import java.util.Map;
import java.util.TreeMap;

public final class ServiceProxyFactory {

    private ServiceProxyFactory() {
    }

    public static ServiceProxy newServiceProxy(Object form, IAppProxy appProxy) {
        return new ServiceProxy();
    }

    public static final class ServiceProxy {
        public Object invokeService(String serviceName, Object form, Map<String, Object> params) throws Exception {
            if (TextUtils.isEmpty(serviceName)) {
                throw new IllegalArgumentException("no service name");
            }
            Log.i("ServiceProxy", serviceName + " " + new TreeMap<>(params));
            return params;
        }
    }
}
