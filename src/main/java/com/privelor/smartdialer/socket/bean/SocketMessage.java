/*
 * Carries one message between the phone and the TELPAD across process boundaries as a Parcelable
 * with five fields. writeToParcel and the Parcel constructor must handle the fields in the same
 * order (message, type, from, to, userIp), because a Parcel holds values without names. CREATOR is
 * the entry point Android uses to rebuild instances from that stream.
 */
package com.privelor.smartdialer.socket.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message between the phone and the TELPAD: its text, its type code (see Custom) and, for the
 * socket service, sender, receiver and the sender's IP.
 */
public class SocketMessage implements Parcelable {
    private String message;
    /**
     * Defaults to 0 when it is never set.
     */
    private int type;
    private String from;
    private String to;
    private String userIp;

    public SocketMessage() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
     * the same position in both.
     */
    protected SocketMessage(Parcel in) {
        message = in.readString();
        type = in.readInt();
        from = in.readString();
        to = in.readString();
        userIp = in.readString();
    }

    /**
     * Android looks up this static field by name when unmarshalling, so it must stay public static
     * final and be named CREATOR.
     */
    public static final Creator<SocketMessage> CREATOR = new Creator<SocketMessage>() {
        @Override
        public SocketMessage createFromParcel(Parcel in) {
            return new SocketMessage(in);
        }

        @Override
        public SocketMessage[] newArray(int size) {
            return new SocketMessage[size];
        }
    };

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeInt(type);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(userIp);
    }
}
