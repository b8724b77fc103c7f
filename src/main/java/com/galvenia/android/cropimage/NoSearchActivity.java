/*
 * Subclasses inherit an onSearchRequested that returns false, so no search starts.
 */
package com.galvenia.android.cropimage;

import android.app.Activity;

/**
 * Activity with the search dialog disabled.
 */
public class NoSearchActivity extends Activity {
    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
