/*
 * Yields trimmed, non-blank lines, first draining a queue of pending lines and then reading a
 * BufferedReader. hasNextLine fills currentLine as a one-line lookahead, and nextLine hands that
 * line out and clears it, so repeated hasNextLine calls consume nothing. Queued lines are returned
 * as they are, without trimming or blank-skipping.
 */
package com.alravo.core.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Queue;

import kotlin.jvm.internal.Intrinsics;

public final class LineReader {
    public String currentLine;
    public final Queue<String> extraLines;
    public final BufferedReader reader;

    public LineReader(Queue<String> extraLines, BufferedReader reader) {
        Intrinsics.checkNotNullParameter(extraLines, "extraLines");
        Intrinsics.checkNotNullParameter(reader, "reader");
        this.extraLines = extraLines;
        this.reader = reader;
    }

    public final boolean hasNextLine() throws IOException {
        boolean nonEmpty;
        // A line buffered by an earlier call is reported again without reading.
        if (this.currentLine != null) {
            return true;
        }
        if (!this.extraLines.isEmpty()) {
            this.currentLine = this.extraLines.poll();
            return true;
        }
        // Skip blank lines, trimming each line read
        do {
            String readLine = this.reader.readLine();
            this.currentLine = readLine;
            nonEmpty = false;
            if (readLine == null) {
                // End of stream leaves currentLine null, so a following nextLine throws
                // NoSuchElementException.
                return false;
            }
            String line = readLine;
            int end = line.length() - 1;
            int start = 0;
            boolean startFound = false;
            while (start <= end) {
                // Any char at or below U+0020 counts as whitespace, so tabs and control chars are
                // cut too. The scan moves start forward to the first non-space, then moves end
                // back. For "  ab \t", start becomes 2 and end becomes 3, giving "ab".
                boolean isWhitespace = Intrinsics.compare(line.charAt(!startFound ? start : end), 32) <= 0;
                if (!startFound) {
                    if (!isWhitespace) {
                        startFound = true;
                    } else {
                        start++;
                    }
                } else if (!isWhitespace) {
                    break;
                } else {
                    end--;
                }
            }
            // For an all-blank line, start passes end and the result is an empty string, which the
            // check below rejects so the loop reads on.
            this.currentLine = line.subSequence(start, end + 1).toString();
            String trimmed = this.currentLine;
            if (trimmed != null && trimmed.length() > 0) {
                nonEmpty = true;
            }
        } while (!nonEmpty);
        return true;
    }

    public final String nextLine() throws IOException {
        // Calls hasNextLine itself, so nextLine works without a preceding check.
        if (!hasNextLine()) {
            throw new NoSuchElementException();
        }
        String line = this.currentLine;
        Intrinsics.checkNotNull(line);
        // Clearing the lookahead makes the next hasNextLine advance to a new line.
        this.currentLine = null;
        return line;
    }
}
