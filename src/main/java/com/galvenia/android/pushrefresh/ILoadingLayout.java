/*
 * Declares the setters a pull-to-refresh loading header exposes for its labels, icon drawable and
 * text typeface, leaving how each is shown to the implementation. The pull, release and refreshing
 * labels match the three header stages described on their setters.
 */
package com.galvenia.android.pushrefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    /**
     * Takes the label for when the content was last updated, kept separate from the three stage
     * labels below.
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * Set the Drawable set the Loading icon.
     *
     * @param imageDrawable - Drawable to display
     *
     */
    public void setLoadingDrawable(Drawable imageDrawable);

    /**
     * Set the text to be shown when the header is pulled, but not yet far
     * enough to trigger a refresh
     *
     * @param pullLabel - Pull Label
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Typeface for the header's text labels.
     */
    public void setTextTypeface(Typeface tf);

    /**
     * Set the text to be shown when the header is refreshing.
     * @param refreshingLabel - Refreshing Label
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set the text to be shown when the header is being pulled, and is at a
     * state to be released (and trigger the refresh).
     *
     * @param releaseLabel - Release Label
     */
    public void setReleaseLabel(CharSequence releaseLabel);
}
