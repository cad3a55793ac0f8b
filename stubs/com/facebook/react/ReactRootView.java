// Stand-in for React Native's root view (com.facebook.react.ReactRootView): the view a component is
// started in. Starting it starts the instance manager; the view keeps the component name and
// launch options it was started with.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        jsModuleName = moduleName;
        appProperties = initialProperties;
        manager.createReactContextInBackground();
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }
}
