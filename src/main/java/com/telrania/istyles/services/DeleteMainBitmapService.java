package com.telrania.istyles.services;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

/**
 * Deletes the file given in the extra "path", if any.
 */
public class DeleteMainBitmapService extends IntentService {

    public DeleteMainBitmapService() {
        super("DeleteMainBitmapService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String path = intent.getStringExtra("path");
        if (path != null) {
            new File(path).delete();
        }
    }
}
