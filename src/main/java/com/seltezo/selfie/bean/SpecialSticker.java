/*
 * Parcelable model of a sticker within a group, holding flags for selection, download, active,
 * lock and pin plus an attached server StickerMessage. Identity rests only on stickerId and
 * groupId: equals and hashCode ignore every flag and the message, while matchesGroup and matchesId
 * also require the sticker to be active. writeToParcel writes the fields in a fixed order, and the
 * Parcel constructor reads them back in that same order.
 */
package com.seltezo.selfie.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarel.sticker.server.response.StickerMessage;

public class SpecialSticker implements Parcelable {
    private int stickerId;
    private int groupId;
    private boolean selected;
    private boolean downloaded;
    private StickerMessage message;
    private boolean active;
    private boolean locked;
    private boolean pinned;

    public int getStickerId() {
        return stickerId;
    }

    public int getGroupId() {
        return groupId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public StickerMessage getMessage() {
        return message;
    }

    /**
     * Returns false for any inactive sticker, even when the group id matches.
     */
    public boolean matchesGroup(int groupId) {
        return active && groupId == this.getGroupId();
    }

    public boolean matchesId(int stickerId) {
        return active && stickerId == this.getStickerId();
    }
    public boolean isInactive() {
        return !active;
    }

    @Override
    public int hashCode()
    {
        // Multiplication and addition bind tighter than XOR, so this computes (stickerId*2) ^
        // ((groupId*2+4) ^ 4). For stickerId 3 and groupId 1 that is 6 ^ (6 ^ 4) = 6 ^ 2 = 4.
        // Equal id pairs always give equal hashes, which keeps it consistent with equals.
        return stickerId * 2 ^ (groupId* 2 + 4 ^ 4);
    }

    @Override
    public boolean equals(Object obj) {
        // For null or an object of another type this falls back to Object.equals, an identity
        // check, so the result is false.
        if(obj == null || !(obj instanceof SpecialSticker)) return super.equals(obj);
        SpecialSticker sticker = (SpecialSticker) obj;
        return sticker.getStickerId() == this.getStickerId() && sticker.getGroupId() == this.getGroupId();
    }

    public SpecialSticker() {
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly: two ints, two flag bytes, the
        // serialized message, then three flag bytes. A new field has to be added at the same
        // position in both.
        dest.writeInt(this.stickerId);
        dest.writeInt(this.groupId);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.downloaded ? (byte) 1 : (byte) 0);
        // StickerMessage goes through Java serialization, so it must be Serializable. A null
        // message is written and read back as null.
        dest.writeSerializable(this.message);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pinned ? (byte) 1 : (byte) 0);
    }

    protected SpecialSticker(Parcel in) {
        this.stickerId = in.readInt();
        this.groupId = in.readInt();
        this.selected = in.readByte() != 0;
        this.downloaded = in.readByte() != 0;
        this.message = (StickerMessage) in.readSerializable();
        this.active = in.readByte() != 0;
        this.locked = in.readByte() != 0;
        this.pinned = in.readByte() != 0;
    }

    /**
     * Required by Parcelable; unparcelling goes through the protected Parcel constructor.
     */
    public static final Creator<SpecialSticker> CREATOR = new Creator<SpecialSticker>() {
        public SpecialSticker createFromParcel(Parcel source) {
            return new SpecialSticker(source);
        }

        public SpecialSticker[] newArray(int size) {
            return new SpecialSticker[size];
        }
    };

}
