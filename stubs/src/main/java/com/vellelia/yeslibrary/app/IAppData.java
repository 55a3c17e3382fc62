// Stand-in for the YES app framework's signed-in app data (outside product).
package com.vellelia.yeslibrary.app;

public interface IAppData {

    String getClientID();

    String getUserID();

    String getGuestUserID();
}
