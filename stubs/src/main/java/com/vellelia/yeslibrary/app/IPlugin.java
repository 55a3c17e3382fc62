// Stand-in for the YES app framework's plug-in type (outside product): the framework inits each
// plug-in in the application and in its service.
package com.vellelia.yeslibrary.app;

import android.app.Application;

public interface IPlugin {

    void initInApplicationOnCreate(Application application);

    boolean initInService(Application application);
}
