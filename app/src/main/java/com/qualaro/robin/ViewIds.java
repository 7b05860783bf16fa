package com.qualaro.robin;

import com.spoonstream.botella.R;

/** The views the code looks up by these names. */
public class ViewIds {
    public static final int toastMessageText = R.id.toastMessageText;
    public static final int toastAnimationView = R.id.toastAnimationView;
    public static final int eventKeyTextView = R.id.eventKeyTextView;
    public static final int eventValueTextView = R.id.eventValueTextView;
    public static final int pushNotificationAnalyticsTitleTextView = R.id.pushNotificationAnalyticsTitleTextView;
    public static final int pushNotificationAnalyticsBodyTextView = R.id.pushNotificationAnalyticsBodyTextView;
    public static final int pushNotificationAnalyticsTotalDeviceTextView = R.id.pushNotificationAnalyticsTotalDeviceTextView;
    public static final int pushNotificationAnalyticsOpenTextView = R.id.pushNotificationAnalyticsOpenTextView;
    public static final int pushNotificationAnalyticsCTRTextView = R.id.pushNotificationAnalyticsCTRTextView;
    public static final int pushNotificationAnalyticsCampaignTextView = R.id.pushNotificationAnalyticsCampaignTextView;
    public static final int pushNotificationAnalyticsDateTimeTextView = R.id.pushNotificationAnalyticsDateTimeTextView;
    public static final int pushnotificationitemlistloader = R.id.pushnotificationitemlistloader;
    public static final int pushNotificationAnalyticsCampaignTextimage = R.id.pushNotificationAnalyticsCampaignTextimage;
    public static final int logoUrl = R.id.logoUrl;
    public static final int websiteUrl = R.id.websiteUrl;
    public static final int clientName = R.id.clientName;
    public static final int clientCard = R.id.clientCard;
    public static final int appid = R.id.appid;
    public static final int title = R.id.title;
    public static final int card = R.id.card;
    public static final int imageView = R.id.imageView;
    public static final int deleteIcon = R.id.deleteIcon;
    public static final int progress = R.id.progress;
    public static final int productKeyTextView = R.id.tvProductName;
    public static final int productCountTextView = R.id.tvProductCount;
    public static final int collectionLayout = R.id.collectionLayout;
    public static final int viewAllView = R.id.viewAllView;
    public static final int containerLayout = R.id.containerLayout;
    public static final int alertTitleText = R.id.alertTitleText;
    public static final int alertMessageText = R.id.alertMessageText;
    public static final int alertPositiveButton = R.id.alertPositiveButton;
    public static final int alertNegativeButton = R.id.alertNegativeButton;
    public static final int noInternetTitleText = R.id.noInternetTitleText;
    public static final int noInternetMessageText = R.id.noInternetMessageText;
    public static final int retryText = R.id.retryText;
    public static final int retryLayout = R.id.retryLayout;
    public static final int tvStoreName = R.id.tvStoreName;
    public static final int ivFlag = R.id.ivFlag;
    public static final int tvSoldOutProductTitle = R.id.tvSoldOutProductTitle;
}
