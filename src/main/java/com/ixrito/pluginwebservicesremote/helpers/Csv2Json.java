package com.ixrito.pluginwebservicesremote.helpers;

import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns semicolon-separated text into one map per data row, keyed by the header row's cells.
 */
public class Csv2Json {

    public static List<Map<String, Object>> convertNodesFromCSV(final String stream) throws Exception {

        // getBytes() uses the platform default charset, so non-ASCII input depends on the device
        // encoding.
        InputStream inputStream = new ByteArrayInputStream(stream.getBytes());
        CsvParserSettings settings = new CsvParserSettings();
        settings.getFormat().setLineSeparator("\n");
        settings.getFormat().setDelimiter(';');

        CsvParser reader = new CsvParser(settings);
        List<String[]> lines = reader.parseAll(inputStream);

        return transformToJson(lines, 0);

    }

    private static List<Map<String, Object>> transformToJson(final List<String[]> lines, final int indexTitleLine) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

        // Row indexTitleLine is the header and is skipped; a one-line input yields an empty list.
        for (int i = indexTitleLine+1; i < lines.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();

            // Cells of a row longer than the header are keyed by their column index.
            for (int y = 0; y < lines.get(i).length; y++) {
                if (lines.get(i)[y] != null) {
                    // Null cells are dropped; a null or missing header cell falls back to the column
                    // index, e.g. column 2 becomes key "2".
                    item.put(y >= lines.get(indexTitleLine).length || lines.get(indexTitleLine)[y] == null ? "" + y : lines.get(indexTitleLine)[y], lines.get(i)[y]);
                }
            }
            result.add(item);
        }

        return result;
    }



}
