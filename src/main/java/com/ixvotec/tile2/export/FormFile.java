package com.ixvotec.tile2.export;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FormFile {

    /** Upload file */
    private File file;
    /** Form field name */
    private String formName;

    public FormFile(){
    }

    /** Get upload file */
    public File getFile() {
        return file;
    }

    /** Set upload file */
    public void setFile(File file) {
        this.file = file;
    }

    /** Get the form name */
    public String getFormName() {
        return formName;
    }

    /** Set the form name */
    public void setFormName(String formName) {
        this.formName = formName;
    }

    /** Get the file name */
    public String getFileName() {
        return file.getName();
    }


    public byte[] getData() {
        byte[] data = null;
        FileInputStream fIn = null;
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        try {
            fIn = new FileInputStream(file);
            byte[] buffers = new byte[1024];
            int index;
            // Note: read data until the end of the file
            while ((index = fIn.read(buffers, 0, 1024)) != -1) {
                bOut.write(buffers,0, index);
            }
            data = bOut.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

}
