/*
 * Realm-persisted impression counter per ad, with static helpers that open a Realm from the
 * application context. The adId field is not a primary key, so increment's lookup-then-create is
 * what keeps rows one per ad. increment and remove run their lookup and change inside one write
 * transaction, while getAll and getByAdId return live results and objects read from the open
 * Realm.
 */
package com.elvanex.ikijapan.realm;

import android.content.Context;

import com.elvanex.ikijapan.IkiJapanApplication;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

public class Impression extends RealmObject {

    private int adId;
    /**
     * A new row gets its count from increment, which sets 1 directly.
     */
    private int count = 0;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public static RealmResults<Impression> getAll() {
        Context context = IkiJapanApplication.Companion.getApplicationContext();
        Realm realm = Realm.getInstance(context);
        return realm.allObjects(Impression.class);
    }

    public static Impression getByAdId(Integer adId) {
        Context context = IkiJapanApplication.Companion.getApplicationContext();
        Realm realm = Realm.getInstance(context);
        // Returns the first matching row, or null if the ad has no impressions yet.
        return realm.where(Impression.class).equalTo("adId", adId.intValue()).findFirst();
    }

    /**
     * Deletes only the first row for this adId; with no row for it, nothing is deleted.
     */
    public static void remove(Integer adId) {
        Context context = IkiJapanApplication.Companion.getApplicationContext();
        Realm realm = Realm.getInstance(context);
        // The lookup runs inside the transaction so that the row it finds can be deleted before
        // the commit.
        realm.beginTransaction();
        Impression imp = getByAdId(adId);
        if (imp != null) {
            imp.removeFromRealm();
        }
        realm.commitTransaction();
    }

    public static void increment(Integer adId) {
        Context context = IkiJapanApplication.Companion.getApplicationContext();
        Realm realm = Realm.getInstance(context);
        realm.beginTransaction();
        Impression imp = getByAdId(adId);
        // The first impression for an ad creates its row with count 1, and later calls add one
        // each, so three calls leave 3.
        if (imp == null) {
            imp = realm.createObject(Impression.class);
            imp.setAdId(adId);
            imp.setCount(1);
        } else {
            imp.setCount(imp.getCount() + 1);
        }
        // Committing before close writes the new count, because closing the Realm would end the
        // write without it.
        realm.commitTransaction();
        realm.close();
    }
}
