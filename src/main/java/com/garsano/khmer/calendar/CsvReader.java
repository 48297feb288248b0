package com.garsano.khmer.calendar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a comma-separated file whose first line is a header.
 */
class CsvReader {
    private final String filePath; //the path to the CSV file
    /**
     * Rows build up over calls, so calling readRows twice returns every row twice.
     */
    private final List<String[]> rows = new ArrayList<>(); //the List of rows, each containing an array of values
    public CsvReader(String csvFilePath) //constructor for a new CsvReader, taking as parameter the path to the CSV file
    {
        filePath = csvFilePath; //store the CSV file path internally
    }
    public List<String[]> readRows() throws IOException //returns the rows after the header line as a List of String[] (String array) rows, each containing a set of values
    {
        FileInputStream finstr; BufferedReader br;
        // The reader is closed whether or not a read throws. An empty file gives no rows, because
        // the header read returns null and the loop never runs.
        finstr = new FileInputStream(new File(filePath)); InputStreamReader read = new InputStreamReader(finstr); br = new BufferedReader(read);
        try {
            br.readLine();String line;while ((line = br.readLine()) != null) // skip the header line, then read each line
            {
                // Plain split ignores quotes, so a quoted comma splits a value and trailing empty
                // fields are dropped.
                String[] values = line.split(","); // split the line into multiple values using the splitter
                rows.add(values); // add the current row to the List
            }
        } finally {
            br.close();
        }
        return rows; // return the resulting List of rows
    }
}
