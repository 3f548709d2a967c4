/*
 * Mutable holder for one profile's id, name, pending transaction count and mCivilite value. The
 * constructor sets only the id and the name, so the count starts at 0 and mCivilite at null until
 * their setters run.
 */
package com.ixrito.pluginprofilemanagement;

public class ProfileWrapper {

  private int mId;

  private String mName;

  private int mPendingTransactions;

  private String mCivilite;
  public ProfileWrapper(int id, String name) {
    this.mName = name;
    this.mId = id;
  }

  public int getId() {
    return mId;
  }

  public String getName() {
    return mName;
  }

  public int getPendingTransactions() {
    return mPendingTransactions;
  }

  public String getmCivilite() {
    return mCivilite;
  }

  public void setId(int mId) {
    this.mId = mId;
  }

  public void setName(String mName) {
    this.mName = mName;
  }

  public void setPendingTransactions(int mPendingTransactions) {
    this.mPendingTransactions = mPendingTransactions;
  }

  public void setmCivilite(String mCivilite) {
    this.mCivilite = mCivilite;
  }
}
