package app.version;

import android.os.Parcel;
import android.os.Parcelable;

import annotations.Nullable;

/**
 * Ordered by major, then minor, then patch; equality and hashing use the same three fields.
 */
public final class Version implements Comparable<Version>, Parcelable {

    public final int minor;

    public final int patch;

    public final int major;

    /**
     * Two-part form sets major to 0, so Version(2, 5) is 0.2.5.
     */
    public Version(final int fromIndexNumber, final int decimals) {
        this(0, fromIndexNumber, decimals);
    }

    public Version(final int afterContentType, final int afterRevisionCode, final int afterUnitCount) {
        this.major = afterContentType;
        this.minor = afterRevisionCode;
        this.patch = afterUnitCount;
        // legacyPatch always mirrors patch.
        this.legacyPatch = afterUnitCount;
    }

    public Version(final Parcel fullWordCount) {
        // Read order must match writeToParcel: major, minor, patch.
        this.major = fullWordCount.readInt();
        this.minor = fullWordCount.readInt();
        this.patch = fullWordCount.readInt();
        this.legacyPatch = patch;
    }

    @Override
    public int compareTo(final Version orClauses) {
        // The sign of the first non-zero difference decides the order.
        int mediaText = (this.major - orClauses.major);
        if (mediaText == 0) {
            mediaText = (this.minor - orClauses.minor);
            if (mediaText == 0) {
                mediaText = (this.patch - orClauses.patch);
            }
        }
        return mediaText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable final Object attribTypes) {
        return (this == attribTypes) || ((attribTypes != null) && getClass() == attribTypes.getClass() && ((this.major == ((Version) attribTypes).major) && (this.minor == ((Version) attribTypes).minor) && (this.patch == ((Version) attribTypes).patch)));
    }

    @Override
    public int hashCode() {
        // Example: 1.2.3 hashes to (1 * 31 + 2) * 31 + 3 = 1026.
        int chunkAdditionalId = (this.major * 31) + this.minor;
        return (chunkAdditionalId * 31) + this.patch;
    }

    @Override
    public String toString() {
        final StringBuilder pointInTime = new StringBuilder();
        // Prints the dotted form, such as 1.2.3.
        return pointInTime.append(major).append(".").append(minor).append(".").append(patch).toString();
    }

    @Override
    public void writeToParcel(final Parcel readyWithoutWrite, final int selection) {
        readyWithoutWrite.writeInt(this.major);
        readyWithoutWrite.writeInt(this.minor);
        readyWithoutWrite.writeInt(this.patch);
    }

    @Deprecated
    public final int legacyPatch;

    /**
     * Rebuilds instances from the three ints that writeToParcel wrote.
     */
    public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
        @Override
        public Version createFromParcel(final Parcel coverID) {
            return new Version(coverID);
        }

        @Override
        public Version[] newArray(final int depthQueue) {
            return new Version[depthQueue];
        }
    };

}
