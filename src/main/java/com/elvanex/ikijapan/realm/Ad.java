/*
 * Realm-persisted ad record keyed by id, with static helpers that each open a Realm from the
 * application context. addOrUpdate copies a Recommendation into a new unmanaged Ad and upserts it
 * in its own transaction. getAll and getById query stored ads. imageDownloaded checks that the
 * files named by the last path segment of both the image and thumbnail URLs exist.
 */
package com.elvanex.ikijapan.realm;

import android.content.Context;

import com.elvanex.ikijapan.IkiJapanApplication;
import com.elvanex.ikijapan.models.Recommendation;
import com.elvanex.ikijapan.utils.Utils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import timber.log.Timber;

public class Ad extends RealmObject {

    @PrimaryKey
    private int id;

    private String image;
    private String thumbnail;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static void addOrUpdate(Recommendation r) {
        Ad ad = new Ad();
        // r.getId() is unboxed here, so the Recommendation must carry a non-null id.
        ad.setId(r.getId());
        ad.setImage(r.getImage());
        ad.setThumbnail(r.getThumbnail());
        ad.setUrl(r.getUrl());

        Context context = IkiJapanApplication.Companion.getApplicationContext();
        Realm realm = Realm.getInstance(context);
        realm.beginTransaction();
        // Replaces any stored row with the same primary key, so saving one ad twice leaves a
        // single row.
        realm.copyToRealmOrUpdate(ad);
        realm.commitTransaction();
        realm.close();
    }

    public static RealmResults<Ad> getAll() {
        Context context = IkiJapanApplication.Companion.getApplicationContext();
        Realm realm = Realm.getInstance(context);
        // The Realm stays open here because the returned results are read through it.
        return realm.where(Ad.class).findAll();
    }

    public static Ad getById(Integer id) {
        Context context = IkiJapanApplication.Companion.getApplicationContext();
        Realm realm = Realm.getInstance(context);
        return realm.where(Ad.class).equalTo("id", id.intValue()).findFirst();
    }

    public static Boolean imageDownloaded(Integer id) {
        // Stays false when no Ad has this id.
        Boolean downloaded = false;
        Ad ad = Ad.getById(id);
        if (ad != null) {
            // Keeps the text after the last slash, so ".../ads/banner.png" gives "banner.png". A
            // string with no slash is kept whole, since lastIndexOf returns -1.
            String imageName = ad.getImage().substring(ad.getImage().lastIndexOf('/') + 1, ad.getImage().length());
            String thumbnailName = ad.getThumbnail().substring(ad.getThumbnail().lastIndexOf('/') + 1, ad.getThumbnail().length());
            Boolean imageExists = Utils.Companion.isFileExists(imageName);
            Boolean thumbnailExists = Utils.Companion.isFileExists(thumbnailName);
            Timber.d("Image=" + imageName + ", exists?:" + imageExists + ", Thumbnail=" + thumbnailName + ", exists?:" + thumbnailExists);

            // Only counts as downloaded when both files are present.
            downloaded = imageExists && thumbnailExists;
        }

        return downloaded;
    }
}
