/*
 * Small helpers that log to standard output and read comma-separated text files into arrays of
 * fields.
 */
package jp.co.obraria.net;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FileUtil {

    public static void log(String msg) {
        System.out.println(msg);
    }

    /**
     * One String[] per CSV line, its fields split at commas. Empty lines and lines starting with
     * '#' are skipped. A file that cannot be read gives an empty list.
     */
    public static ArrayList readLines(String path, String charset) {
        ArrayList lines = new ArrayList();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The '#' test runs on the untrimmed line, so a '#' line with leading spaces is
                // read as data.
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                    // Limit -1 keeps trailing empty fields, so "a,," gives three fields and fixed
                    // column indexes stay in range.
                    lines.add(line.split(",", -1));
                }
            }
        } catch (IOException e) {
            // A missing file or an unknown charset ends up here and is logged; any rows read
            // before the error are still returned.
            log(path + ": " + e.getMessage());
        }
        return lines;
    }

    /**
     * The first argument as a number.
     */
    public static int toInt(String[] args) {
        // An empty array or a non-numeric first argument throws.
        return Integer.parseInt(args[0].trim());
    }
}
