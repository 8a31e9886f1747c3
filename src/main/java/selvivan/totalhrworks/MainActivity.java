/*
 * Runs the shared web view activity against the live server.
 */
package selvivan.totalhrworks;

import zeyt.mobile.ServerMode;
import zeyt.mobile.StartWebView;

public class MainActivity extends StartWebView {

    public MainActivity() {
        mode = ServerMode.LIVE;
    }
}
