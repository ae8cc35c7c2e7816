/*
 * Holds a fixed major.minor.patch version that orders by fields in turn, prints as dotted text,
 * and travels through Android Parcels. Equality, hashing, ordering and parcelling use only major,
 * minor and patch; legacyPatch copies patch.
 */
package app.version;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public final class Version implements Comparable<Version>, Parcelable {

    public final int minor;

    public final int patch;

    public final int major;

    /**
     * The two-part form fills major with 0, so new Version(2, 5) prints as 0.2.5.
     */
    public Version(final int minor, final int patch) {
        this(0, minor, patch);
    }

    public Version(final int major, final int minor, final int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.legacyPatch = patch;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order alone swaps
     * values. legacyPatch is rebuilt from patch, not read.
     */
    public Version(final Parcel source) {
        this.major = source.readInt();
        this.minor = source.readInt();
        this.patch = source.readInt();
        this.legacyPatch = patch;
    }

    @Override
    public int compareTo(final Version other) {
        // Minor and patch decide only on ties: 1.2.3 against 1.3.0 gives 0, then -1, so negative.
        int difference = (this.major - other.major);
        if (difference == 0) {
            difference = (this.minor - other.minor);
            if (difference == 0) {
                difference = (this.patch - other.patch);
            }
        }
        return difference;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        return (this == other) || ((other != null) && getClass() == other.getClass() && ((this.major == ((Version) other).major) && (this.minor == ((Version) other).minor) && (this.patch == ((Version) other).patch)));
    }

    @Override
    public int hashCode() {
        // 1.2.3 hashes to (1*31+2)*31+3 = 1026.
        int result = (this.major * 31) + this.minor;
        return (result * 31) + this.patch;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(major).append(".").append(minor).append(".").append(patch).toString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.major);
        dest.writeInt(this.minor);
        dest.writeInt(this.patch);
    }

    @Deprecated
    public final int legacyPatch;

    public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
        @Override
        public Version createFromParcel(final Parcel source) {
            return new Version(source);
        }

        @Override
        public Version[] newArray(final int size) {
            return new Version[size];
        }
    };

}
