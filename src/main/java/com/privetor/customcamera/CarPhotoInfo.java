package com.privetor.customcamera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo slot description that can be passed between components through a Parcel or copied with
 * clone().
 */
public class CarPhotoInfo implements Parcelable,Cloneable{
    private String id;
    private String name;
    private String comments;
    private String guide_image;
    private String path;
    private String save_dir;
    private String tips;
    private String simple_img;
    private String simple_text;
    private String simple_posture;
    private String simple_angle;
    public boolean allow_local;
    public boolean optional;
    public boolean not_compress;
    /**
     * Only objects built with the no-arg constructor start with true. The Parcel constructor
     * overwrites it with the written value.
     */
    public boolean can_modified=true;
    public CarPhotoInfo(){

    }

    /**
     * Reads must follow the exact order and types of writeToParcel: eleven strings, then four flag
     * bytes. A new field must be added at the same position in both methods, or every later field
     * shifts.
     */
    protected CarPhotoInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        comments = in.readString();
        guide_image = in.readString();
        path = in.readString();
        save_dir = in.readString();
        tips = in.readString();
        simple_img = in.readString();
        simple_text = in.readString();
        simple_posture = in.readString();
        simple_angle = in.readString();
        // Any nonzero byte reads as true. The writer only ever emits 1 or 0.
        allow_local = in.readByte() != 0;
        optional = in.readByte() != 0;
        not_compress = in.readByte() != 0;
        can_modified = in.readByte() != 0;
    }

    /**
     * This is a shallow copy. All fields are Strings or booleans, so the copy and the original
     * share no mutable state. Callers must still handle null, which is returned when an exception
     * is caught.
     */
    @Override
    public CarPhotoInfo clone(){
        try {
            return (CarPhotoInfo)super.clone();
        } catch (ClassCastException | CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string is written as-is and read back as null.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(comments);
        dest.writeString(guide_image);
        dest.writeString(path);
        dest.writeString(save_dir);
        dest.writeString(tips);
        dest.writeString(simple_img);
        dest.writeString(simple_text);
        dest.writeString(simple_posture);
        dest.writeString(simple_angle);
        dest.writeByte((byte) (allow_local ? 1 : 0));
        dest.writeByte((byte) (optional ? 1 : 0));
        dest.writeByte((byte) (not_compress ? 1 : 0));
        dest.writeByte((byte) (can_modified ? 1 : 0));
    }

    /**
     * Android finds the Parcelable factory by this exact field name, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<CarPhotoInfo> CREATOR = new Parcelable.Creator<CarPhotoInfo>() {
        @Override
        public CarPhotoInfo createFromParcel(Parcel in) {
            return new CarPhotoInfo(in);
        }

        @Override
        public CarPhotoInfo[] newArray(int size) {
            return new CarPhotoInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getGuide_image() {
        return guide_image;
    }

    public void setGuide_image(String guide_image) {
        this.guide_image = guide_image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSave_dir() {
        return save_dir;
    }

    public void setSave_dir(String save_dir) {
        this.save_dir = save_dir;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getSimple_img() {
        return simple_img;
    }

    public void setSimple_img(String simple_img) {
        this.simple_img = simple_img;
    }

    public String getSimple_text() {
        return simple_text;
    }

    public void setSimple_text(String simple_text) {
        this.simple_text = simple_text;
    }

    public String getSimple_posture() {
        return simple_posture;
    }

    public void setSimple_posture(String simple_posture) {
        this.simple_posture = simple_posture;
    }

    public String getSimple_angle() {
        return simple_angle;
    }

    public void setSimple_angle(String simple_angle) {
        this.simple_angle = simple_angle;
    }

    public boolean isAllow_local() {
        return allow_local;
    }

    public void setAllow_local(boolean allow_local) {
        this.allow_local = allow_local;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public boolean isNot_compress() {
        return not_compress;
    }

    public void setNot_compress(boolean not_compress) {
        this.not_compress = not_compress;
    }

    public boolean isCan_modified() {
        return can_modified;
    }

    public void setCan_modified(boolean can_modified) {
        this.can_modified = can_modified;
    }

    @Override
    public String toString() {
        return "CarPhotoInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", comments='" + comments + '\'' +
                ", guide_image='" + guide_image + '\'' +
                ", path='" + path + '\'' +
                ", save_dir='" + save_dir + '\'' +
                ", tips='" + tips + '\'' +
                ", simple_img='" + simple_img + '\'' +
                ", simple_text='" + simple_text + '\'' +
                ", simple_posture='" + simple_posture + '\'' +
                ", simple_angle='" + simple_angle + '\'' +
                ", allow_local=" + allow_local +
                ", optional=" + optional +
                ", not_compress=" + not_compress +
                ", can_modified=" + can_modified +
                '}';
    }
}
