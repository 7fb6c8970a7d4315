// Stand-in for the AppsFlyer SDK's LinkGenerator (no network, link built locally): see README.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;

public class LinkGenerator {
  private String channel, campaign, referrerName, referrerCustomerId;

  LinkGenerator() { }

  public LinkGenerator setChannel(String channel) {
    this.channel = channel;
    return this;
  }

  public LinkGenerator setCampaign(String campaign) {
    this.campaign = campaign;
    return this;
  }

  public LinkGenerator setReferrerName(String referrerName) {
    this.referrerName = referrerName;
    return this;
  }

  public LinkGenerator setReferrerCustomerId(String referrerCustomerId) {
    this.referrerCustomerId = referrerCustomerId;
    return this;
  }

  public void generateLink(Context context, final CreateOneLinkHttpTask.ResponseListener listener) {
    final String oneLinkId = AppsFlyerLib.getInstance().getAppInviteOneLink();
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (oneLinkId == null || oneLinkId.isEmpty()) {
          listener.onResponseError("No one-link id set");
        } else {
          listener.onResponse(Uri.parse("https://app.onelink.me/" + oneLinkId).buildUpon()
              .appendQueryParameter("pid", channel)
              .appendQueryParameter("c", campaign)
              .appendQueryParameter("af_referrer_customer_id", referrerCustomerId)
              .appendQueryParameter("af_referrer_name", referrerName)
              .build().toString());
        }
      }
    });
  }
}
