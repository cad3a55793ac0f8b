package com.dalvaren;

import android.text.TextUtils;

import com.airbnb.android.react.maps.o;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.ReactPackage;
import com.facebook.react.z.b;
import com.horcrux.svg.k;
import com.olo.newks.R;
import com.galberia.rnpc.bridges.RnpcPackage;
import com.radiusnetworks.flybuy.sdk.FlyBuy;
import com.reactnative.ivpusic.imagepicker.d_2;
import com.reactnativecommunity.asyncstorage.c;

import sdk.core.app.base.BaseReactApplication;
import sdk.core.app.remote.OkHttpClientFactory;
import sdk.core.app.util.AppUtils;
import sdk.react.bridge.BridgePackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainApplication extends BaseReactApplication {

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
      List<ReactPackage> PACKAGES = Arrays.asList(

              new b(),
              new c(),
              new RnpcPackage(),
              new com.learnium.RNDeviceInfo.a(),
              new org.reactnative.camera.c(),
              new com.gds.quickfirebase.a(),
              new com.oblador.vectoricons.a(),
              new d_2(),
              new o(),
              new com.facebook.reactnative.androidsdk.b(),
              new com.reactNativeQuickActions.a(),
              new com.swmansion.gesturehandler.react.c(),
              new k(),

              new BridgePackage(),
              new com.airbnb.android.react.lottie.b(),
              new com.reactnativecommunity.webview.b(),
              new com.th3rdwave.safeareacontext.c(),

              new com.swmansion.reanimated.c(),
              new com.reactnativecommunity.geolocation.a(),
              new com.zoontek.rnpermissions.a(),
              new com.henninghall.date_picker.b(),
              new cl.json.a(),
              new AppReactPackage(),
              new com.reactnativecommunity.netinfo.d_2());

      packages = new ArrayList<ReactPackage>(PACKAGES);

      packages.add((ReactPackage) Class.forName("im.shimo.react.prompt.c").newInstance());
      packages.add((ReactPackage) Class.forName("com.cardio.a").newInstance());
      packages.add((ReactPackage) Class.forName("com.beefe.picker.a").newInstance());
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
    OkHttpClientProvider.setOkHttpClientFactory(new OkHttpClientFactory());
    if(AppUtils.getBaseUrl() != null) {
      configureFlyBuy();
    } else {
      FlyBuy.configure(this,getString(R.string.FLYBUY_TOKEN_PRODUCTION));
    }
  }

}
