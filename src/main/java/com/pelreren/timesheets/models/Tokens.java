/*
 * Holds a token response parsed with Gson, plus a locally set `timestamp` that Gson does not fill.
 * `isExpired` measures age from that timestamp against `expires_in` seconds, so the timestamp must
 * be set first. `currentToken` is a single shared static slot.
 */
package com.pelreren.timesheets.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Tokens {

  @Expose
  @SerializedName("access_token")
  private String access_token;

  @Expose
  @SerializedName("error")
  private String error;

  @Expose
  @SerializedName("expires_in")
  private long expires_in;

  @Expose
  @SerializedName("refresh_token")
  private String refresh_token;

  private Date timestamp;


  /**
   * Process-wide holder for the token in use; any caller may replace it.
   */
  public static Tokens currentToken;

  public boolean isExpired() {
    Date currentDate = new Date();
    // Requires a non-null `timestamp`. Elapsed milliseconds are divided to whole seconds and
    // compared strictly: with `expires_in` 3600, a token 3600 seconds old is not yet expired, but
    // at 3601 it is.
    return (currentDate.getTime() - getTimestamp().getTime()) / 1000 > getExpiresIn();
  }

  public String getAccessToken() {
    return access_token;
  }

  public String getError() {
    return error;
  }

  public long getExpiresIn() {
    return expires_in;
  }

  public String getRefreshToken() {
    return refresh_token;
  }

  public java.util.Date getTimestamp() {
    return timestamp;
  }

  public void setAccessToken(String access_token) {
    this.access_token = access_token;
  }

  public void setError(String error) {
    this.error = error;
  }

  public void setExpiresIn(long expires_in) {
    this.expires_in = expires_in;
  }

  public void setRefreshToken(String refresh_token) {
    this.refresh_token = refresh_token;
  }

  public void setTimestamp(java.util.Date timestamp) {
    this.timestamp = timestamp;
  }


}
