// Stand-in for the YES app framework's app proxy (outside product), handed in by the host program.
package com.vellelia.yeslibrary.app;

public interface IAppProxy {

    IAppData getAppData();
}
