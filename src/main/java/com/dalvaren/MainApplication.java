/*
 * Configures the application at startup and lists the React Native packages it registers. onCreate
 * sets the app package and the APIGuard key pair on the base application. It also installs an
 * OkHttp client factory for React Native networking and configures FlyBuy with a token chosen by
 * the current base URL. getPackages combines packages built directly with four more loaded by
 * class name at runtime.
 */
package com.dalvaren;

import android.text.TextUtils;

import com.airbnb.android.react.maps.MapsPackage;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.olo.newks.R;
import com.galberia.rnpc.bridges.RnpcPackage;
import com.radiusnetworks.flybuy.sdk.FlyBuy;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;

import sdk.core.app.base.BaseReactApplication;
import sdk.core.app.remote.OkHttpClientFactory;
import sdk.core.app.util.AppUtils;
import sdk.react.bridge.BridgePackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainApplication extends BaseReactApplication {

  /**
   * Both branches set the API key and the secret key together, so the base application always gets
   * them from one pair.
   */
  private void setupApiGuardKeys() {
    if (!AppUtils.useDefaultKeys(this) &&
            !TextUtils.isEmpty("")) {
      setApiKey("");
      setSecretKey("");
    } else {
      setApiKey("API_KEY_PLACEHOLDER");
      setSecretKey("SECRET_KEY_PLACEHOLDER");
    }
  }

  private void configureFlyBuy() {
    // Only a base URL equal to the production string resource selects the production token. Any
    // other base URL gets the sandbox token.
    if(AppUtils.getBaseUrl().equals(getString(R.string.BASE_PRODUCTION_API))) {
      FlyBuy.configure(this, getString(R.string.FLYBUY_TOKEN_PRODUCTION));
    } else {
      FlyBuy.configure(this, getString(R.string.FLYBUY_TOKEN_SANDBOX));
    }
  }
  
  @Override
  protected List<ReactPackage> getPackages() {
    String[] RNList = new String[] {"braintree", "heartland", "payeezy"};

    List<ReactPackage> packages = null;

    try {
      // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before anything
      // is added.
      List<ReactPackage> PACKAGES = Arrays.asList(

              new MainReactPackage(),
              new AsyncStoragePackage(),
              new RnpcPackage(),
              new com.learnium.RNDeviceInfo.RNDeviceInfo(),
              new org.reactnative.camera.RNCameraPackage(),
              new com.gds.quickfirebase.a(),
              new com.oblador.vectoricons.VectorIconsPackage(),
              new PickerPackage(),
              new MapsPackage(),
              new com.facebook.reactnative.androidsdk.FBSDKPackage(),
              new com.reactNativeQuickActions.AppShortcutsPackage(),
              new com.swmansion.gesturehandler.react.RNGestureHandlerPackage(),
              new SvgPackage(),

              new BridgePackage(),
              new com.airbnb.android.react.lottie.LottiePackage(),
              new com.reactnativecommunity.webview.RNCWebViewPackage(),
              new com.th3rdwave.safeareacontext.SafeAreaContextPackage(),

              new com.swmansion.reanimated.ReanimatedPackage(),
              new com.reactnativecommunity.geolocation.GeolocationPackage(),
              new com.zoontek.rnpermissions.RNPermissionsPackage(),
              new com.henninghall.date_picker.DatePickerPackage(),
              new cl.json.RNSharePackage(),
              new AppReactPackage(),
              new com.reactnativecommunity.netinfo.NetInfoPackage());

      packages = new ArrayList<ReactPackage>(PACKAGES);

      // Each reflective load throws if its class is absent or cannot be instantiated. The catch
      // logs the exception, packages added before that point stay in the list, and the later ones
      // are skipped.
      packages.add((ReactPackage) Class.forName("im.shimo.react.prompt.RNPromptPackage").newInstance());
      packages.add((ReactPackage) Class.forName("com.cardio.RNCardIOPackage").newInstance());
      packages.add((ReactPackage) Class.forName("com.beefe.picker.PickerViewPackage").newInstance());
      packages.add((ReactPackage) Class.forName("com.mellavia.MellaViaPackage").newInstance());

      if (Arrays.asList(RNList).contains("")) {
        packages.add((ReactPackage) Class.forName("com.giftcard.GalberiaGCPackage").newInstance());
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return packages;

  }

  @Override public void onCreate() {
    super.onCreate();
    setAppPackage("com.olo.newks");
    setEnabled(true);
    setupApiGuardKeys();
    // This is set in onCreate, before React Native creates its network clients, so those clients
    // are built through this factory.
    OkHttpClientProvider.setOkHttpClientFactory(new OkHttpClientFactory());
    // configureFlyBuy calls equals on the base URL, so a null URL is sent straight to the
    // production token here instead.
    if(AppUtils.getBaseUrl() != null) {
      configureFlyBuy();
    } else {
      FlyBuy.configure(this,getString(R.string.FLYBUY_TOKEN_PRODUCTION));
    }
  }

}
