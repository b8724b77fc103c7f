/*
 * Declares two ways to set a view's empty view, one public and one marked for internal use.
 */
package com.galvenia.android.pushrefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);
   
    //内部使用
    public void setEmptyViewInternal(View emptyView);
}
