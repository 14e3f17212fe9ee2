/*
 * Immutable holder for one ride post's display data: the constructor sets every value once and
 * getters read it back, with no setters or checks. Prices, dates, times and flags stay as the text
 * the caller passes.
 */
package com.ralvevik.easepool.model;

/**
 * One ride post as shown on a card: the poster's photo and contacts, the route, date or days,
 * time, price and flags, the creator's user id (added) and the post's id (offerid).
 */
public class DummyModel {

    /**
     * A numeric id chosen by the caller, distinct from the text id kept in mOfferid.
     */
    private long mId;
    private String mImageURL;
    private String mUserName;
    private String mMobileNo;
    private String mEmailID;
    private String mFrom;
    private String mTo;
    private String mDate;
    private String mDays;
    private String mTime;
    private String mPrice;
    /**
     * Kept as the given text rather than a boolean, so callers compare strings to read it; the
     * same holds for mShareContact.
     */
    private String mFemaleOnly;
    private String mShareContact;
    private String mAdded;
    private String mOfferid;

    /**
     * Fourteen String parameters follow the id, so swapping two arguments compiles without error;
     * keep the same order as the field list.
     */
    public DummyModel(long id, String image, String name, String mobile, String email, String from,
                      String to, String date, String days, String time, String price, String female,
                      String shareContact, String added, String offerid) {
        mId = id;
        mImageURL = image;
        mUserName = name;
        mMobileNo = mobile;
        mEmailID = email;
        mFrom = from;
        mTo = to;
        mDate = date;
        mDays = days;
        mTime = time;
        mPrice = price;
        mFemaleOnly = female;
        mShareContact = shareContact;
        mAdded = added;
        mOfferid = offerid;
    }

    public long getId() {
        return mId;
    }

    public String getImageURL() {
        return mImageURL;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getMobileNo() {
        return mMobileNo;
    }

    public String getEmailID() {
        return mEmailID;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public String getDate() {
        return mDate;
    }

    public String getDays() {
        return mDays;
    }

    public String getTime() {
        return mTime;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getFemaleOnly() {
        return mFemaleOnly;
    }

    public String getShareContact() {
        return mShareContact;
    }

    public String getAdded() {
        return mAdded;
    }

    public String getOfferid() {
        return mOfferid;
    }
}
