package com.telrania.istyles.services;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

/**
 * Deletes the two eye crops given in the extras "leftEyePath" and "rightEyePath", each if given.
 */
public class DeleteCroppedBitmapService extends IntentService {

    public DeleteCroppedBitmapService() {
        super("DeleteCroppedBitmapService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        for (String path : new String[]{intent.getStringExtra("leftEyePath"), intent.getStringExtra("rightEyePath")}) {
            if (path != null) {
                new File(path).delete();
            }
        }
    }
}
