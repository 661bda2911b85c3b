package com.sonyericsson.video.browser.adapter;

import android.content.Intent;

import com.sonyericsson.video.browser.provider.BrowserContextMenuInfo;
import com.sonyericsson.video.common.ImageResource;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores modified information for a card item.
 */
class BrowserCardItemUpdateInfo {

    /**
     * Holds the column keys that have an override. A key can be present while its value is null,
     * which means "override with null" rather than "no override". Adding a key twice has no
     * further effect.
     */
    private final Set<String> mIsValidSet = new HashSet<String>();

    private CharSequence mSubText1;

    private CharSequence mSubText1ForList;

    private ImageResource mSubTextIcon1;

    private ImageResource mSubTextIcon1ForList;

    private CharSequence mSubText2;

    private CharSequence mSubText2ForList;

    private ImageResource mSubTextIcon2;

    private ImageResource mSubTextIcon2ForList;

    private ImageResource mContentTypeIcon;

    private ImageResource mButtonIcon;

    private Intent mIntent;

    private Intent mButtonIntent;

    private BrowserContextMenuInfo mContextMenuInfo;

    private ImageResource mThumbnailOverlay;

    private Intent mThumbnailIntent;

    /**
     * Each setter stores its value and marks its key as valid. The keys match the cursor column
     * names read by BrowserCardItem, for example "sub_text1" or "title1".
     */
    private CharSequence mTitle1;

    /**
     * Sets the new sub text1 value to this update info.
     *
     * @param subText1 The new sub text1 value.
     */
    void setSubText1(CharSequence subText1) {
        mSubText1 = subText1;
        mIsValidSet.add("sub_text1");
    }

    /**
     * Sets the new sub text for the list view.
     *
     * @param subText1 The sub text for the list view.
     */
    void setSubText1ForList(CharSequence subText1) {
        mSubText1ForList = subText1;
        mIsValidSet.add("sub_text1_for_list");
    }

    /**
     * Sets the new sub text icon 1 value to this update info.
     *
     * @param subTextIcon1 The new sub text icon 1 value.
     */
    void setSubTextIcon1(ImageResource subTextIcon1) {
        mSubTextIcon1 = subTextIcon1;
        mIsValidSet.add("sub_text_icon1");
    }

    /**
     * Sets the new sub text icon 1 value for the list view of this update info.
     *
     * @param subTextIcon1 The new sub text icon 1 value.
     */
    void setSubTextIcon1ForList(ImageResource subTextIcon1) {
        mSubTextIcon1ForList = subTextIcon1;
        mIsValidSet.add("sub_text_icon1_for_list");
    }

    /**
     * Sets the new sub text2 value to this update info.
     *
     * @param subText2 The new sub text2 value.
     */
    void setSubText2(CharSequence subText2) {
        mSubText2 = subText2;
        mIsValidSet.add("sub_text2");
    }

    /**
     * Sets the new sub text2 value for the list view to this update info.
     *
     * @param subText2 The new sub text2 value for the list view.
     */
    void setSubText2ForList(CharSequence subText2) {
        mSubText2ForList = subText2;
        mIsValidSet.add("sub_text2_for_list");
    }

    /**
     * Sets the new sub text icon 2 value to this update info.
     *
     * @param subTextIcon2 The new sub text icon 2 value.
     */
    void setSubTextIcon2(ImageResource subTextIcon2) {
        mSubTextIcon2 = subTextIcon2;
        mIsValidSet.add("sub_text_icon2");
    }

    /**
     * Sets the new sub text icon 2 value for the list view to this update info.
     *
     * @param subTextIcon2 The new sub text icon 2 value.
     */
    void setSubTextIcon2ForList(ImageResource subTextIcon2) {
        mSubTextIcon2ForList = subTextIcon2;
        mIsValidSet.add("sub_text_icon2_for_list");
    }

    /**
     * Sets the new content type icon value to this update info.
     *
     * @param contentTypeIcon The new content type icon value.
     */
    void setContentTypeIcon(ImageResource contentTypeIcon) {
        mContentTypeIcon = contentTypeIcon;
        mIsValidSet.add("content_type_icon");
    }

    /**
     * Sets the new action button icon to this update info.
     *
     * @param buttonIcon The new action button icon.
     */
    void setButtonIcon(ImageResource buttonIcon) {
        mButtonIcon = buttonIcon;
        // Uses the same key as the cursor column for the button icon, not a name derived from the
        // setter.
        mIsValidSet.add("action_button_icon");
    }

    /**
     * Sets the new intent to this update info.
     *
     * @param intent The new intent.
     */
    void setIntent(Intent intent) {
        mIntent = intent;
        mIsValidSet.add("intent");
    }

    /**
     * Sets the new button intent to this update info.
     *
     * @param buttonIntent The new button intent.
     */
    void setButtonIntent(Intent buttonIntent) {
        mButtonIntent = buttonIntent;
        mIsValidSet.add("button_intent");
    }

    /**
     * Sets the new context menu info to this update info.
     *
     * @param contextMenuInfo The new context menu info.
     */
    void setContextMenuInfo(BrowserContextMenuInfo contextMenuInfo) {
        mContextMenuInfo = contextMenuInfo;
        mIsValidSet.add("context_menu_info");
    }

    /**
     * Sets the new thumbnail overlay icon to this update info.
     *
     * @param thumbnailOverlay The new thumbnail overlay.
     */
    void setThumbnailOverlay(ImageResource thumbnailOverlay) {
        mThumbnailOverlay = thumbnailOverlay;
        mIsValidSet.add("thumbnail_overlay");
    }

    /**
     * Sets the thumbnail {@link Intent} to this update info.
     *
     * @param intent The thumbnail {@link Intent}.
     */
    void setThumbnailIntent(Intent intent) {
        mThumbnailIntent = intent;
        mIsValidSet.add("thumbnail_intent");
    }

    /**
     * Sets the title for the item.
     *
     * @param title The title.
     */
    void setTitle1(CharSequence title) {
        mTitle1 = title;
        mIsValidSet.add("title1");
    }

    /**
     * Checks if this update info has a valid value saved for a specific column.
     *
     * @param column The column to check.
     * @return True if this update info contains a valid value for the column, false otherwise.
     */
    boolean isValid(String column) {
        // Getters do not check this. A caller must test isValid first to tell a null override from
        // an unset field.
        return mIsValidSet.contains(column);
    }

    /**
     * Removes the value for a specific column for this update info. If a value is removed it can be
     * said that the value in the card item is valid.
     *
     * @param column The column to remove.
     */
    void clear(String column) {
        // Only the key is removed; the stored value stays, so the getter still returns it
        // afterwards.
        mIsValidSet.remove(column);
    }

    /**
     * Gets the new sub text 1 value.
     *
     * @return The new sub text 1 value.
     */
    CharSequence getSubText1() {
        // All getters return the last value set, or null if never set, whether or not the key is
        // currently valid.
        return mSubText1;
    }

    /**
     * Gets the new sub text 1 value for the list view.
     *
     * @return The new sub text 1 value for the list view.
     */
    CharSequence getSubText1ForList() {
        return mSubText1ForList;
    }

    /**
     * Gets the new sub text icon 1 value.
     *
     * @return The new sub text icon 1 value.
     */
    ImageResource getSubTextIcon1() {
        return mSubTextIcon1;
    }

    /**
     * Gets the new sub text icon 1 value for the list view.
     *
     * @return The new sub text icon 1 value for the list view.
     */
    ImageResource getSubTextIcon1ForList() {
        return mSubTextIcon1ForList;
    }

    /**
     * Gets the new sub text 2 value.
     *
     * @return The new sub text 2 value.
     */
    CharSequence getSubText2() {
        return mSubText2;
    }

    /**
     * Gets the new sub text 2 value for the list view.
     *
     * @return The new sub text 2 value for the list view.
     */
    CharSequence getSubText2ForList() {
        return mSubText2ForList;
    }

    /**
     * Gets the new sub text icon 2 value.
     *
     * @return The new sub text icon 2 value.
     */
    ImageResource getSubTextIcon2() {
        return mSubTextIcon2;
    }

    /**
     * Gets the new sub text icon 2 value for the list view.
     *
     * @return The new sub text icon 2 value for the list view.
     */
    ImageResource getSubTextIcon2ForList() {
        return mSubTextIcon2ForList;
    }

    /**
     * Gets the new content type icon value.
     *
     * @return The new content type icon value.
     */
    ImageResource getContentTypeIcon() {
        return mContentTypeIcon;
    }

    /**
     * Returns the new button icon.
     *
     * @return The new button icon.
     */
    ImageResource getButtonIcon() {
        return mButtonIcon;
    }

    /**
     * Gets the new intent.
     *
     * @return The new intent.
     */
    Intent getIntent() {
        return mIntent;
    }

    /**
     * Gets the new button intent.
     *
     * @return The new button intent.
     */
    Intent getButtonIntent() {
        return mButtonIntent;
    }

    /**
     * Gets the new context menu info.
     *
     * @return The new context menu info.
     */
    BrowserContextMenuInfo getContextMenuInfo() {
        // The context menu handler reads this only while it is valid and falls back to the
        // cursor's menu info when it is null.
        return mContextMenuInfo;
    }

    /**
     * Returns the new thumbnail overlay icon.
     *
     * @return The new thumbnail overlay icon.
     */
    ImageResource getThumbnailOverlay() {
        return mThumbnailOverlay;
    }

    /**
     * Gets the thumbnail {@link Intent}.
     *
     * @return The thumbnail {@link Intent}.
     */
    Intent getThumbnailIntent() {
        return mThumbnailIntent;
    }

    /**
     * Gets the new title1.
     *
     * @return The new title1.
     */
    CharSequence getTitle1() {
        return mTitle1;
    }
}
