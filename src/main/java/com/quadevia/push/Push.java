/*
 * Wraps the JSON form of a push message and makes it Parcelable by writing that JSON as a single
 * string. This lets PushHandler attach it to intents and PushHeadless read it back. The getters
 * pull typed fields out by the serializer's keys and return fallbacks instead of throwing.
 */
package com.quadevia.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.WritableMap;
import com.quadevia.push.utils.MapUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Push implements Parcelable {
  protected JSONObject message;

  public Push(JSONObject message) {
    this.message = message;
  }

  protected Push(Parcel in) {
    try {
      // If the string does not parse, the exception is printed and message stays null.
      message = new JSONObject(in.readString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public static final Creator<Push> CREATOR = new Creator<Push>() {
    @Override
    public Push createFromParcel(Parcel in) {
      return new Push(in);
    }

    @Override
    public Push[] newArray(int size) {
      return new Push[size];
    }
  };

  public WritableMap toMap() {
    try {
      return MapUtil.convertJsonToWritableMap(message);
    } catch (Exception e) {
      e.printStackTrace();
      // A null result tells PushHeadless to start no task.
      return null;
    }
  }

  public JSONObject getJson() {
    return this.message;
  }

  public String getMessageId() {
    try {
      return this.message.getString(CloudMessagingSerializer.KEY_MESSAGE_ID);
    } catch (Exception e) {
      return null;
    }
  }

  public long getSentTime() {
    try {
      return this.message.getLong(PushHandler.KEY_SENT_TIME);
    } catch (JSONException e) {
      e.printStackTrace();
      return -1;
    }
  }

  public int getTtl() {
    try {
      return this.message.getInt(PushHandler.KEY_TTL);
    } catch (JSONException e) {
      e.printStackTrace();
      // The fallback converts the 72-hour default from milliseconds to seconds: 259,200,000 / 1000
      // = 259,200.
      return PushHandler.DEFAULT_TTL / 1000;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    if (message != null) {
      dest.writeString(message.toString());
    }
  }

  public boolean hasOnlyData() {
    return true;
  }
}
