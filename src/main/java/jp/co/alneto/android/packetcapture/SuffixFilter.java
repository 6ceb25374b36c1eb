/*
 * Accepts a file name only when it ends with the suffix given at construction; the directory
 * argument is not used.
 */
package jp.co.alneto.android.packetcapture;

import java.io.File;
import java.io.FilenameFilter;

public final class SuffixFilter implements FilenameFilter {
    private String suffix;

    public SuffixFilter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.endsWith(suffix);
    }
}
