/*
 * Checks how the CSV writer escapes values and how the reader returns rows. The reader test writes
 * a file with the writer, so the two have to agree on format. The reader skips the header row and
 * keeps the quotes around each field, so callers strip them with replace.
 */
package com.garsano.khmer.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CsvTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writerQuotesValuesDoublesQuotesAndLeavesNullEmpty() {
        StringWriter out = new StringWriter();
        CsvWriter writer = new CsvWriter(out);
        writer.writeLine(new String[]{"1", "say \"hi\"", null, ""});
        writer.writeLine(null);
        writer.close();
        // Every non-null value is quoted and inner quotes are doubled. A null field is written as
        // nothing between commas, and an empty string as "". A null line writes nothing.
        assertEquals("\"1\",\"say \"\"hi\"\"\",,\"\"\n", out.toString());
    }

    @Test
    public void readerSkipsHeaderAndImportStripsTheQuotes() throws Exception {
        File file = folder.newFile("e.csv");
        CsvWriter writer = new CsvWriter(new FileWriter(file));
        writer.writeLine(new String[]{"Id", "Note", "Date"});
        writer.writeLine(new String[]{"7", "Trip", "15/3/2030"});
        writer.writeLine(new String[]{"8", "Work", "1/1/2031"});
        writer.close();

        List<String[]> rows = new CsvReader(file.getPath()).readRows();
        // Three lines are written, but the header is skipped, so two rows remain.
        assertEquals(2, rows.size());
        assertEquals("\"7\"", rows.get(0)[0]);
        assertEquals("Trip", rows.get(0)[1].replace("\"", ""));
        assertEquals("1/1/2031", rows.get(1)[2].replace("\"", ""));
    }
}
