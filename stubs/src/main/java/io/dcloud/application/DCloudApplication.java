// Stand-in for the uni-app runtime (DCloud): the Application class apps that host mini programs extend.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
