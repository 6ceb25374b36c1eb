/*
 * Orders capture files by name in descending order, so the timestamp names made by MainFragment
 * put the newest first; if either side is null, the two compare equal.
 */
package jp.co.alneto.android.packetcapture;

import java.io.Serializable;
import java.util.Comparator;

final class FileNameComparator implements Serializable, Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        CaptureFile f1 = (CaptureFile) o1;
        CaptureFile f2 = (CaptureFile) o2;

        if (f1 != null && f2 != null) {
            return -(f1.fileName.compareTo(f2.fileName));
        }

        return 0;
    }

}
