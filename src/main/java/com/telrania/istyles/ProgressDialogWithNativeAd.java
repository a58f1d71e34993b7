package com.telrania.istyles;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;

import com.telrania.istyles.model.DisplayNativeAd;

/**
 * A progress dialog (spinner and "downloading..." text) with a native ad slot below, shown while
 * server packs download. The ad is requested when the dialog is created and released on dismiss.
 */
public class ProgressDialogWithNativeAd extends Dialog {
    private final DisplayNativeAd mDisplayNativeAd;

    public ProgressDialogWithNativeAd(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress_native_ad);
        mDisplayNativeAd = new DisplayNativeAd(getLayoutInflater(), context,
                (LinearLayout) findViewById(R.id.ll_progress_native_ad),
                context.getString(R.string.facebook_progress_native),
                context.getString(R.string.ad_mob_progress_native));
    }

    @Override
    public void dismiss() {
        mDisplayNativeAd.destroyNativeAd();
        super.dismiss();
    }
}
