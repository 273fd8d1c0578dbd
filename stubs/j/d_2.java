// Stand-in for the "safe-parcel" reader/writer helpers that c0.d_2 and the sign-in classes call
// under a shrunk name.
//
// Format (designed here, read and written only by this class):
//   - every entry starts with an int header: low 16 bits = id, high 16 bits = payload byte size;
//   - if the size bits are 0xFFFF the real size follows as one more int (used for all
//     variable-length payloads and for the object itself);
//   - an object is one entry with id OBJECT_ID whose payload is its list of field entries.
package j;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class d_2 {
    /** Id of the header that opens an object. */
    public static final int OBJECT_ID = 0x4F45;

    private static final int LONG_SIZE = 0xFFFF;

    private d_2() {
    }

    // ---- reading ----

    /** Payload size of the entry whose header was just read; reads the extra size int if present. */
    private static int size(Parcel parcel, int header) {
        int size = header >>> 16;
        return size == LONG_SIZE ? parcel.readInt() : size;
    }

    /** Reads the object header and returns the position where the object ends. */
    public static int M(Parcel parcel) {
        int header = parcel.readInt();
        if ((char) header != OBJECT_ID) {
            throw new IllegalArgumentException("Expected object header, got 0x" + Integer.toHexString(header));
        }
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        return start + size;
    }

    /** Throws unless the parcel is exactly at the object's end. */
    public static void y(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new IllegalStateException("Object size mismatch: at " + parcel.dataPosition() + ", expected " + end);
        }
    }

    /** Skips the field. */
    public static void L(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    private static void expect(Parcel parcel, int header, int expected) {
        int size = size(parcel, header);
        if (size != expected) {
            throw new IllegalStateException("Field " + (char) header + " has size " + size + ", expected " + expected);
        }
    }

    /** int field. */
    public static int H(Parcel parcel, int header) {
        expect(parcel, header, 4);
        return parcel.readInt();
    }

    /** long field. */
    public static long I(Parcel parcel, int header) {
        expect(parcel, header, 8);
        return parcel.readLong();
    }

    /** boolean field. */
    public static boolean G(Parcel parcel, int header) {
        expect(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    /** String field (null when the payload is empty). */
    public static String r(Parcel parcel, int header) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Parcelable field (null when the payload is empty). */
    public static <T> T q(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    /** List of typed parcelables (null when the payload is empty). */
    public static <T> ArrayList<T> t(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList<T> value = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(start + size);
        return value;
    }

    // ---- writing (the mirror of the readers above) ----

    /** Writes a long-form header for id with a placeholder size; returns where the payload starts. */
    private static int begin(Parcel parcel, int id) {
        parcel.writeInt((LONG_SIZE << 16) | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Fills in the size of the entry whose payload started at start. */
    private static void end(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** Opens an object; pass the result to endObject once all fields are written. */
    public static int beginObject(Parcel parcel) {
        return begin(parcel, OBJECT_ID);
    }

    public static void endObject(Parcel parcel, int start) {
        end(parcel, start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt((4 << 16) | id);
        parcel.writeInt(value);
    }

    public static void writeLong(Parcel parcel, int id, long value) {
        parcel.writeInt((8 << 16) | id);
        parcel.writeLong(value);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        parcel.writeInt((4 << 16) | id);
        parcel.writeInt(value ? 1 : 0);
    }

    /** A null value is written as an empty payload. */
    public static void writeString(Parcel parcel, int id, String value) {
        int start = begin(parcel, id);
        if (value != null) {
            parcel.writeString(value);
        }
        end(parcel, start);
    }

    /** A null value is written as an empty payload. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        int start = begin(parcel, id);
        if (value != null) {
            value.writeToParcel(parcel, flags);
        }
        end(parcel, start);
    }

    /** A null list is written as an empty payload. */
    public static <T extends Parcelable> void writeTypedList(Parcel parcel, int id, List<T> value) {
        int start = begin(parcel, id);
        if (value != null) {
            parcel.writeTypedList(value);
        }
        end(parcel, start);
    }
}
