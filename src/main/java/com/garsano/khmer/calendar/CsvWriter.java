package com.garsano.khmer.calendar;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes lines that quote every value and double embedded quotes, in the form CsvReader's plain
 * split cannot read back.
 */
class CsvWriter {
    private final PrintWriter writer; //the PrintWriter used to write to the underlying writer
    private final char delimiter; // the delimiter between values within a line
    private final char quoteChar; // the character to wrap each value with
    private final char escapeChar; // the escape character used to escape the quote character
    private final String lineEnd; // the string to use as a line ending
    public CsvWriter(Writer stream) { this(stream, ','); } //constructor for a new CsvWriter using the given writer and a comma as a delimiter
    private CsvWriter(Writer stream, char delim) //constructor for CsvWriter taking stream and delimiter as parameters
    {
        writer = new PrintWriter(stream); //create the PrintWriter 
        delimiter = delim; //store the delimiter internally 
        quoteChar = '"'; //use " as a quote character
        // With quote and escape the same, the escape branch below never adds a second copy, so a
        // quote becomes exactly two.
        escapeChar = '"'; //use " as an escape character
        lineEnd = "\n"; //use \n as the line ending for the file
    }
    public void close() //closes this CSV writer, flushing the stream and closing the writer 
    {
        writer.flush(); //flush the writer buffer
        writer.close(); //close the writer
    }
    public void writeLine(String[] values) // write a single line, with the values separated by the delimiter and each non-null value wrapped in quotes
    {
        // A null array writes nothing, not even a line ending.
        if (values == null) return; StringBuilder builder = new StringBuilder(); //the StringBuilder used to build the line before it is written
        for (int i = 0; i < values.length; i++) //for each of the values to write
        {
            if (i != 0) builder.append(delimiter); // if this is not the first value in the line, append the delimiter; 
            String current = values[i]; // get the current value to write
            // The delimiter is already added, so a null value leaves an empty unquoted field:
            // {"a", null} gives "a",.
            if (current == null) continue; // if it is a null value, treat it as empty value to write
            if (quoteChar != '\0') builder.append(quoteChar); //if quotes aren't explicitly turned off, append the quote char first
            for (int j = 0; j < current.length(); j++) //for each of the character in the value
            {
                char c = current.charAt(j); //get the current character from the value
                // A value of say "x" comes out as "say ""x""" once it is wrapped in quotes.
                if (escapeChar != '\0' && c == quoteChar) builder.append(escapeChar); //if escaping isn't turned off, check if the current character is the quote character and if it is append the escape character to escape it 
                else if (escapeChar != '\0' && c == escapeChar) builder.append(escapeChar); //if escaping isn't turned off, also check if it is the escape character and if it is append the escape character to escape it as well
                builder.append(c); //append the character itself
            }
            if (quoteChar != '\0') builder.append(quoteChar); // after processing each of the characters within the value, append the closing quote character, but only if they haven't been explicitly turned off
        }
        builder.append(lineEnd); //append the line ending string
        writer.write(builder.toString()); //write the line to the file
    }
}
