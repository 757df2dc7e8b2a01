/*
 * Reads a whole text file into one string. readLine drops line breaks, so a file with the lines
 * "ab" and "cd" yields "abcd".
 */
package com.seltezo.beautycontest;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {

    public static String readFile(String file) {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String data;
                while ((data = reader.readLine()) != null) {
                    stringBuilder.append(data);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // On any read error the trace is printed and the text gathered so far is returned,
            // which is empty if opening failed.
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }
}
