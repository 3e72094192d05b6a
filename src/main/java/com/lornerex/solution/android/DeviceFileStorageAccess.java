/*
 * File-backed storage access rooted at a directory, which is the app's files directory when built
 * from a Context. Text is read as UTF-8 in chunks of up to 2048 chars. loadFileTextStream sends
 * paths ending in .pdf to PDFReader and everything else to the text reader. readTextStream
 * resolves the name with openRootFile and always uses the text reader.
 */
package com.lornerex.solution.android;

import android.content.Context;

import com.lornerex.solution.util.IStorageAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import mk.advanced.computing.util.android.DeviceFileStorage;
import mk.app.service.system.PDFReader;

public class DeviceFileStorageAccess extends DeviceFileStorage implements IStorageAccess{
    private final String TAG = DeviceFileStorageAccess.class.getSimpleName(); 

    private static final String PDF_EXT = ".pdf";

    public DeviceFileStorageAccess() {
        super();
    }

    public DeviceFileStorageAccess(File rootLocation) {
        super(rootLocation);
    }

    public DeviceFileStorageAccess(Context context) {
        this(context.getFilesDir());
    }

    @Override
    public String getLabel() {
        return File.class.getSimpleName();
    }

    @Override
    public String readTextStream(String filename) { 
        // Missing paths and directories yield "" rather than null.
        String data = "";
        File file = openRootFile(filename);
        if (file.exists() && file.isDirectory() == false) {
            data = loadTXTTextStream(file);
        }
        return data;
    }

    @Override
    protected String loadFileTextStream(File file) {
        String absPath = file.getAbsolutePath();
        // Lowercasing first makes the match case-insensitive, so "Report.PDF" ends in ".pdf" at
        // index length - 4 and is read as a PDF.
        absPath = absPath.toLowerCase();
        int index = absPath.indexOf(PDF_EXT);
        boolean isPDF = index == absPath.length() - PDF_EXT.length();

        return isPDF ? loadPDFTextStream(file) : loadTXTTextStream(file);
    }

    private String loadTXTTextStream(File file) {
        String data = "";
        char[] tmp = new char[2048];            

        try {  
            FileInputStream fileinputstream=new FileInputStream(file); 
            InputStreamReader reader = new InputStreamReader(fileinputstream, "UTF-8");   

            BufferedReader buffer = new BufferedReader(reader); 

            StringBuilder total = new StringBuilder();
            // Continues only while the last read returned data and the reader reports more ready;
            // a read of -1 ends the loop.
            while (true) {
                int read = buffer.read(tmp);
                if(read > 0) {
                    total.append(tmp, 0, read);  
                }
                
                if((read > 0) && (buffer.ready())) {
                	continue;
                }
                break;
            }
            data = total.toString();
            
            buffer.close(); 
            reader.close();
            fileinputstream.close();
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return data;
    }

    private String loadPDFTextStream(File file) {
        String data;
        PDFReader pdfReader = new PDFReader(file);
        data = pdfReader.getText();
        return data;
    }
}
